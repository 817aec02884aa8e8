package com.norribex.ir.edit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

import uk.co.senab.photoview.PhotoView;

/** The edit screen's visible picture; in fusion mode it outlines the window the IR picture covers. */
public class VisibleImage extends PhotoView {

	private boolean showRect;
	private RectF rect;
	private Paint paint = new Paint();

	public VisibleImage(Context context) {
		super(context);
		initPaint();
	}

	public VisibleImage(Context context, AttributeSet attr) {
		super(context, attr);
		initPaint();
	}

	private void initPaint() {
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
		paint.setColor(Color.WHITE);
	}

	public Bitmap getBitmap() {
		return getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) getDrawable()).getBitmap() : null;
	}

	public void setEanbleShowRect(boolean show) {
		showRect = show;
		invalidate();
	}

	/** The fusion window in view pixels (copied: PhotoView reuses its display rect). */
	public void setShowRect(RectF rect) {
		this.rect = new RectF(rect);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (showRect && rect != null)
			canvas.drawRect(rect, paint);
	}
}
