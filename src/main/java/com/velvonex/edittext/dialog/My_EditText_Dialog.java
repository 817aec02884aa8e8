/*
 * Shows a text input dialog with a title and an editable field. The two-argument setTitle
 * overloads also store an id. OK dismisses the dialog and passes the typed text and that id to the
 * callback. Cancel only dismisses.
 */
package com.velvonex.edittext.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norribex.ir.file.image.ui.MyDialog;
import com.norribex.ir.file.imagepro.R;

public class My_EditText_Dialog extends MyDialog {
	private TextView titletextview;
	private Button buttonok, buttoncancel;
	private EditText eidttext;
	private EditDlalogCallback callback;
	/**
	 * Echoed back in the callback; starts at 0, and the one-argument setTitle leaves the previous
	 * value in place.
	 */
	private int viewid = 0;

	public My_EditText_Dialog(Context context) {
		super(context, R.style.myDialogfull);
		setContentView(R.layout.ir_edittext_dialog);
		loadview();
	}

	private void loadview() {
		titletextview = (TextView) findViewById(R.id.EditText_titele);
		eidttext = (EditText) findViewById(R.id.EditText_info);
		buttonok = (Button) findViewById(R.id.editText_ok);
		buttoncancel = (Button) findViewById(R.id.editText_cancel);
		buttonok.setOnClickListener(new viewclick());
		buttoncancel.setOnClickListener(new viewclick());
	}

	public void setTitle(String title) {
		titletextview.setText(title);
	}

	public void setTitle(int title) {
		titletextview.setText(title);
	}

	public void setTitle(int title, int pos) {
		setTitle(title);
		this.viewid = pos;
	}

	public void setTitle(String title, int pos) {
		setTitle(title);
		this.viewid = pos;
	}

	public void setMsg(String msg) {
		eidttext.setText(msg);
	}

	/**
	 * Passing true limits the field to one line.
	 */
	public void setHint(String msg, boolean lines) {
		eidttext.setHint(msg);
		eidttext.setSingleLine(lines);
	}

	/**
	 * Returns null when the field has no text object, unlike the OK path, which sends "".
	 */
	public String getMsg() {
		if (eidttext.getText() != null) {
			return eidttext.getText().toString();
		}
		return null;
	}

	class viewclick implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			dismiss();
			if (view.getId() == R.id.editText_ok) {
				if (callback != null) {
					// Defaults to "" so the callback never receives null.
					String msg="";
					if(eidttext.getText()!=null){
						msg=eidttext.getText().toString();
					}
					
					callback.onChangeText(msg, viewid);
				}
			}
		}
	}

	public interface EditDlalogCallback {
		void onChangeText(String text, int viewid);
	}

	public void setEditDlalogCallback(EditDlalogCallback callback) {
		this.callback = callback;
	}

}
