/*
 * Shows a colour picker dialog seeded by setColor with a starting colour and label. While the user
 * drags, the picker view reports RGB arrays into selectcolor. OK dismisses the dialog and hands
 * getColor's result plus the stored position to the callback. Cancel only dismisses.
 */
package com.velvonex.color.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norribex.ir.file.image.ui.MyDialog;
import com.norribex.ir.file.imagepro.R;

public class My_Color_Dialog extends MyDialog {
	private SuperdryColorPickerView colorview;
	private Button buttonok ,buttoncancel;
	/**
	 * Last RGB array from the picker; null means untouched since setColor, so getColor falls back
	 * to colors.
	 */
	private int[] selectcolor;
	private int position;
	private TextView colorname;
	private int colors;
	private ColorSelectCallback callback;
	public My_Color_Dialog(Context context) {
		super(context);
		setContentView(R.layout.ir_set_color_layout);
		loadview();
	}

	private void loadview() {
		colorview = (SuperdryColorPickerView) findViewById(R.id.mycolor);
		buttonok = (Button) findViewById(R.id.color_ok);
		buttoncancel = (Button) findViewById(R.id.color_cancel);
		colorname = (TextView) findViewById(R.id.color_name);
		buttonok.setOnClickListener(new viewclick());
		buttoncancel.setOnClickListener(new viewclick());
		colorview.setColorCallback(new SuperdryColorPickerView.ColorPickHSVCallback() {
			@Override
			public void onChangeColor(int[] rgb) {
				selectcolor = rgb;
			}
		});
	}
	public void setColor(int color, String name) {
		colors=color;
		// Clears the previous pick so it cannot override the newly set colour.
		selectcolor=null;
		colorview.setColor(color);
		colorname.setText(name);
	}
	/**
	 * The position is not used here; it is passed back unchanged so the caller can tell which item
	 * was edited.
	 */
	public void setColor(int color, int pos, String name) {
		setColor(color, name);
		this.position=pos;
	}
	class viewclick implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			dismiss();
			// Both buttons dismiss, but only OK reports a colour.
			if (view.getId() == R.id.color_ok) {
				if (callback != null) {
					callback.onChangeColor(getColor(),position);
				}

			}
		}
	}

	public int getColor() {
		int color;
		// Needs at least three components and forces alpha to 255, so {10, 20, 30} gives an opaque
		// colour.
		if (selectcolor != null && selectcolor.length > 2) {
			color = Color.argb(255, selectcolor[0], selectcolor[1], selectcolor[2]);
		} else {
			color = colors;
		}
		return color;
	}
	public interface ColorSelectCallback {
		public void onChangeColor(int color, int pos);
	}

	public void setColorSelectCallback(ColorSelectCallback callback) {
		this.callback = callback;
	}
}
