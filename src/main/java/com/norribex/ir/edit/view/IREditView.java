package com.norribex.ir.edit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

/** The edit screen's IR picture: objects and touches in IR pixels of the shown picture. */
public class IREditView extends BaseEditView {

	public IREditView(Context context) {
		super(context);
	}

	public IREditView(Context context, AttributeSet attr) {
		super(context, attr);
	}

	/** The IR picture's size in pixels: touches map to these pixels, as Irimage_data reads them. */
	public void setiRImageSize(int width, int height) {
		imgWidth = width;
		imgHeight = height;
	}

	public Bitmap getBitmap() {
		return getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) getDrawable()).getBitmap() : null;
	}

	/** The picture as shown, with its objects drawn (none selected). */
	public Bitmap GetIRDrawImage() {
		RectF r = getDrawRect();
		if (getWidth() == 0 || r.width() < 1)
			return getBitmap();
		Bitmap all = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		IRDrawBaseObj select = selectObj;
		selectObj = null;
		draw(new Canvas(all));
		selectObj = select;
		int left = Math.max(0, (int) r.left), top = Math.max(0, (int) r.top);
		return Bitmap.createBitmap(all, left, top, Math.min(getWidth(), (int) r.right) - left,
				Math.min(getHeight(), (int) r.bottom) - top);
	}
}
