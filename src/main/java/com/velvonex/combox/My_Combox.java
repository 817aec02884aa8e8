/*
 * A TextView used as a drop-down: AddText supplies the entries, setSelectIndex shows one, and a
 * tap opens a single-choice AlertDialog over the same array with the current index checked.
 * Picking an entry closes the dialog, selects it and only then tells the callback.
 */
package com.velvonex.combox;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * A drop-down box: shows the chosen entry; a tap offers the list and reports the choice.
 */
public class My_Combox extends TextView {

	private String[] items = new String[0];
	/**
	 * -1 means nothing is chosen yet, so the dialog opens with no entry checked.
	 */
	private int selectIndex = -1;
	private OnMyComboxSelectCallback callback;

	public interface OnMyComboxSelectCallback {
		void onSelect(View v, int position);
	}

	public My_Combox(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(getContext())
						.setSingleChoiceItems(items, selectIndex, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								setSelectIndex(which);
								if (callback != null) {
									callback.onSelect(My_Combox.this, which);
								}
							}
						}).show();
			}
		});
	}

	/**
	 * Replaces the entries but keeps selectIndex and the shown text as they were.
	 */
	public void AddText(String[] items) {
		this.items = items;
	}

	public void setSelectIndex(int index) {
		if (index >= 0 && index < items.length) {
			selectIndex = index;
			setText(items[index]);
		}
	}

	public void setOnSelectCallback(OnMyComboxSelectCallback callback) {
		this.callback = callback;
	}
}
