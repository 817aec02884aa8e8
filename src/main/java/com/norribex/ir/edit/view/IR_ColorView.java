/*
 * Draws a vertical palette bar with the max label above it and the min label below it, and turns
 * vertical drags on the bar into a new shown range. setColor builds a one-pixel-wide bitmap that
 * onDraw stretches into barRect, and setTemp stores the range and the Temp_Range used to format
 * the labels. On touch down the starting values and a degrees-per-pixel rate are captured. Each
 * move then works the range out again from those saved values, so errors do not build up, and
 * reports it to the callback.
 */
package com.norribex.ir.edit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.norribex.ir.file.image.tools.IRPrefsClass;
import com.norribex.ir.tools.IR_Tools;

/**
 * The palette bar with the shown max (top) and min (bottom). A drag on its upper third moves the
 * max, on its lower third the min, in between both (the level); onTemp gets the new range.
 */
public class IR_ColorView extends View {

	public interface OnColorPositionCallback {
		void onTemp(float maxtemp, float mintemp);

		void onPosition(float possition);
	}

	private OnColorPositionCallback callback;
	private Bitmap colorBar;
	private float maxTemp, minTemp, downMax, downMin, downY, rate;
	private int range, zone;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public IR_ColorView(Context context) {
		super(context);
		initPaint();
	}

	public IR_ColorView(Context context, AttributeSet attr) {
		super(context, attr);
		initPaint();
	}

	private void initPaint() {
		paint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(Color.WHITE);
		paint.setShadowLayer(2, 0, 0, Color.BLACK);
	}

	public void setOnColorPossitionCallback(OnColorPositionCallback callback) {
		this.callback = callback;
	}

	/** The palette's colours, coldest first; drawn hottest at the top. */
	public void setColor(int[] colors) {
		int[] bar = new int[colors.length];
		for (int i = 0; i < colors.length; i++)
			bar[i] = colors[colors.length - 1 - i] | 0xff000000;
		colorBar = Bitmap.createBitmap(bar, 1, bar.length, Bitmap.Config.ARGB_8888);
		invalidate();
	}

	/** The shown range; range is the file's Temp_Range, for the text. */
	public void setTemp(float max, float min, int range) {
		maxTemp = max;
		minTemp = min;
		this.range = range;
		invalidate();
	}

	public float getMaxTemp() {
		return maxTemp;
	}

	public float getMinTemp() {
		return minTemp;
	}

	private RectF barRect() {
		// Leaves one and a half text heights above and below the bar for the labels.
		float th = paint.getTextSize() * 1.5f;
		return new RectF(getWidth() / 4f, th, getWidth() * 3 / 4f, getHeight() - th);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		RectF bar = barRect();
		if (colorBar != null)
			canvas.drawBitmap(colorBar, null, bar, null);
		int unit = IRPrefsClass.getInstance().getTempUnit();
		canvas.drawText(IR_Tools.tempToString(maxTemp, unit, range), getWidth() / 2f, bar.top - paint.descent(), paint);
		canvas.drawText(IR_Tools.tempToString(minTemp, unit, range), getWidth() / 2f, bar.bottom - paint.ascent(), paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float y = event.getY();
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downY = y;
				downMax = maxTemp;
				downMin = minTemp;
				// Degrees per pixel of bar height: with max 40, min 20 and a 200 px bar the rate
				// is 0.1, so a 50 px drag moves the range by 5 degrees.
				rate = (maxTemp - minTemp) / barRect().height();
				// The zones are thirds of the whole view's height, not of the bar.
				zone = y < getHeight() / 3f ? 0 : y > getHeight() * 2 / 3f ? 2 : 1;
				// Returning true on down is what makes the following move events arrive here.
				return true;
			case MotionEvent.ACTION_MOVE:
				// Dragging up makes y smaller, so d is positive and the temperatures rise.
				float d = (downY - y) * rate;
				if (zone != 2)
					maxTemp = zone == 0 ? Math.max(downMax + d, minTemp + 0.1f) : downMax + d;
				if (zone != 0)
					minTemp = zone == 2 ? Math.min(downMin + d, maxTemp - 0.1f) : downMin + d;
				invalidate();
				if (callback != null) {
					// The position is the finger's fraction of the view height and is sent before
					// the new range.
					callback.onPosition(y / getHeight());
					callback.onTemp(maxTemp, minTemp);
				}
				return true;
		}
		// Up, cancel and any other action go to the default View handling.
		return super.onTouchEvent(event);
	}
}
