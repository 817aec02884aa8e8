package com.velvonex.color.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Colour field: hue across, white at the top to black at the bottom, the chosen colour in a strip
 * below. A touch picks the colour under the finger and reports {red, green, blue}.
 */
public class SuperdryColorPickerView extends View {

	private static final int STRIP = 40;
	private Bitmap field;
	private final Paint paint = new Paint();
	private int color = Color.WHITE;
	private ColorPickHSVCallback callback;

	public interface ColorPickHSVCallback {
		void onChangeColor(int[] rgb);
	}

	public SuperdryColorPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setColorCallback(ColorPickHSVCallback callback) {
		this.callback = callback;
	}

	public void setColor(int color) {
		this.color = color;
		invalidate();
	}

	private int colorAt(float x, float y, int w, int h) {
		float hue = 360f * Math.max(0, Math.min(x, w - 1)) / w;
		float f = Math.max(0, Math.min(y, h - 1)) / (h - 1f) * 2;
		// Upper half: white to full colour; lower half: full colour to black.
		float[] hsv = f <= 1 ? new float[] { hue, f, 1 } : new float[] { hue, 1, 2 - f };
		return Color.HSVToColor(hsv);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight() - STRIP;
		if (w <= 0 || h <= 1) {
			return;
		}
		if (field == null || field.getWidth() != w || field.getHeight() != h) {
			field = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					field.setPixel(x, y, colorAt(x, y, w, h));
				}
			}
		}
		canvas.drawBitmap(field, 0, 0, null);
		paint.setColor(color);
		canvas.drawRect(0, h, w, getHeight(), paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int h = getHeight() - STRIP;
		if (getWidth() <= 0 || h <= 1 || event.getY() > h) {
			return true;
		}
		setColor(colorAt(event.getX(), event.getY(), getWidth(), h));
		if (callback != null) {
			callback.onChangeColor(new int[] { Color.red(color), Color.green(color), Color.blue(color) });
		}
		return true;
	}
}
