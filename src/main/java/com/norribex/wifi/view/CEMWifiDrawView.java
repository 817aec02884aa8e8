package com.norribex.wifi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;

import com.norribex.ir.edit.view.BaseEditView;
import com.norribex.ir.edit.view.IRDrawBaseObj;
import com.norribex.ir.file.image.tools.IRPrefsClass;
import com.norribex.ir.tools.IR_Tools;

/**
 * The live view's overlay: the measurement objects drawn over the player's picture. The objects
 * are in IR pixels of the camera's frame (iRImageSize), shown in the rect where the player draws
 * the picture (setDrawRef), so they match the camera's realtime data.
 */
public class CEMWifiDrawView extends BaseEditView {

	private final RectF drawRef = new RectF();
	private boolean showDrawObj = true, showSelectObjTemp = true;
	private float centerTemp;
	private boolean hasCenter;

	public CEMWifiDrawView(Context context) {
		super(context);
	}

	/** The rect of the view the picture is shown in. */
	public void setDrawRef(RectF rect) {
		drawRef.set(rect);
		invalidate();
	}

	/** The camera frame's size in IR pixels. */
	public void setiRImageSize(int width, int height) {
		imgWidth = width;
		imgHeight = height;
		invalidate();
	}

	@Override
	protected RectF getDrawRect() {
		return new RectF(drawRef);
	}

	/** Offsets of the picture in the view. */
	public float getOfficeX() {
		return drawRef.left;
	}

	public float getOfficeY() {
		return drawRef.top;
	}

	/** The frame's centre temperature, shown at the picture's centre. */
	public void setPointTemp(float center, float max, float min, int face, int imageMode, int colorIndex) {
		centerTemp = center;
		hasCenter = true;
		invalidate();
	}

	public void setShowDrawObj(boolean show) {
		showDrawObj = show;
	}

	/** Whether the selected object shows its temperatures (hidden while it is dragged). */
	public void setShowSelectObjTemp(boolean show) {
		showSelectObjTemp = show;
		invalidate();
	}

	@Override
	protected void drawObjs(Canvas canvas) {
		if (!showDrawObj || drawRef.isEmpty())
			return;
		super.drawObjs(canvas);
		if (hasCenter) {
			PointF c = new PointF(drawRef.centerX(), drawRef.centerY());
			float s = 8 * density;
			linePaint.setColor(objColor);
			canvas.drawLine(c.x - s, c.y, c.x + s, c.y, linePaint);
			canvas.drawLine(c.x, c.y - s, c.x, c.y + s, linePaint);
			if (showTemp) {
				textPaint.setColor(objColor);
				canvas.drawText(IR_Tools.tempToString(centerTemp, IRPrefsClass.getInstance().getTempUnit(), 0), c.x + s, c.y - s, textPaint);
			}
		}
	}

	@Override
	protected void drawObj(Canvas canvas, IRDrawBaseObj obj, boolean withTemp) {
		super.drawObj(canvas, obj, withTemp && (showSelectObjTemp || obj != selectObj));
	}
}
