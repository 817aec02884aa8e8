/*
 * Keeps lists of point, line and rect objects over a zoomable picture and turns touches into
 * drawing, selecting and dragging them. dispatchTouchEvent offers each event to onObjTouch first
 * and passes it to PhotoView's zoom and pan only when that returns false. onDraw draws the
 * picture, then the rects, lines and points, then the object being drawn. Object coordinates go
 * through toImage and toView, which both depend on getDrawRect and the image size, so an override
 * moves both touch and drawing. touchObj, drawing, moved and last describe one gesture, from
 * ACTION_DOWN to ACTION_UP or ACTION_CANCEL.
 */
package com.norribex.ir.edit.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.norribex.ir.file.image.tools.IRPrefsClass;
import com.norribex.ir.tools.IR_Tools;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

/**
 * A PhotoView holding the point, line and rect measurement objects: it draws them over the picture,
 * a touch in a draw mode makes one object, a tap on an object clicks it and a drag moves it.
 * Object coordinates are image pixels (imgWidth x imgHeight, 0 = pixels of the draw rect) mapped
 * onto getDrawRect(), which subclasses may override.
 */
public class BaseEditView extends PhotoView {

	/**
	 * onDrawOver fires when an object is added and onClickObj on a tap without a drag. onMoveObj
	 * fires on each move step that changed coordinates, and onMoveOverObj when a drag ends.
	 */
	public interface OnOverDrawObjCallback {
		void onDrawOver(IRDrawBaseObj obj);

		void onClickObj(IRDrawBaseObj obj);

		void onMoveObj(IRDrawBaseObj obj);

		void onMoveOverObj(IRDrawBaseObj obj);
	}

	private List<IRPointObj> pointObjs = new ArrayList<IRPointObj>();
	private List<IRLineObj> lineObjs = new ArrayList<IRLineObj>();
	/**
	 * When a Global rect has been added, it sits at index 0, since AddDrawObj inserts it at the
	 * front.
	 */
	private List<IRRectObj> rectObjs = new ArrayList<IRRectObj>();
	private OnOverDrawObjCallback callback;
	private IRObjType drawMode = IRObjType.None;
	// 0 = no limit
	private int maxPoint, maxLine, maxRect;
	/**
	 * updataObj records user edits. drawing and moved describe the gesture in progress.
	 */
	private boolean updataObj, doubleLock, drawing, moved;
	protected boolean showTemp = true, showGlobal = true, showGPS;
	/**
	 * Image size in its own pixels. A value of 0 means the draw rect's size in view pixels is used
	 * instead.
	 */
	protected int imgWidth, imgHeight;
	protected IRDrawBaseObj selectObj;
	/**
	 * Object of the current gesture: a new one while drawing, otherwise the one found on
	 * ACTION_DOWN. It is null between gestures.
	 */
	private IRDrawBaseObj touchObj;
	private float downX, downY;
	/**
	 * Image pixel of the previous move step, so each step moves by the difference since that step.
	 */
	private PointF last;
	protected int selectColor = Color.YELLOW, objColor = Color.WHITE, maxColor = Color.RED, minColor = Color.BLUE,
			rectColor = Color.BLUE;
	protected Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG), textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected float density;

	public BaseEditView(Context context) {
		super(context);
		initPaint();
	}

	public BaseEditView(Context context, AttributeSet attr) {
		super(context, attr);
		initPaint();
	}

	private void initPaint() {
		density = getResources().getDisplayMetrics().density;
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(2 * density);
		textPaint.setTextSize(14 * density);
		textPaint.setShadowLayer(2 * density, 0, 0, Color.BLACK);
	}

	public void setOnOverDrawObjCallback(OnOverDrawObjCallback callback) {
		this.callback = callback;
	}

	public void setDrawMode(IRObjType mode) {
		drawMode = mode;
	}

	public IRObjType getDrawMode() {
		return drawMode;
	}

	public void setMaxPointLength(int max) {
		maxPoint = max;
	}

	public void setMaxLineLength(int max) {
		maxLine = max;
	}

	public void setMaxRectLength(int max) {
		maxRect = max;
	}

	public List<IRPointObj> getAllPointObj() {
		return pointObjs;
	}

	public List<IRLineObj> getAllLineObj() {
		return lineObjs;
	}

	public List<IRRectObj> getAllRectObj() {
		return rectObjs;
	}

	/** True once the user has drawn, moved or deleted an object. */
	public boolean isUpdataObj() {
		return updataObj;
	}

	/** Objects cannot be moved while locked. */
	public void setDoubleLock(boolean lock) {
		doubleLock = lock;
	}

	public void setShowTemp(boolean show) {
		showTemp = show;
		invalidate();
	}

	public void setShowGlobal(boolean show) {
		showGlobal = show;
		invalidate();
	}

	public void setShowGPS(boolean show) {
		showGPS = show;
	}

	public void setTextSize(float size) {
		textPaint.setTextSize(size);
		invalidate();
	}

	public void setDrawIRobjSelectColor(int color) {
		selectColor = color;
		invalidate();
	}

	public void setDrawIRobjColor(int color) {
		objColor = color;
		invalidate();
	}

	public void setMaxTempColor(int color) {
		maxColor = color;
		invalidate();
	}

	public void setMinTempColor(int color) {
		minColor = color;
		invalidate();
	}

	public void setDrawIRRecCOlor(int color) {
		rectColor = color;
		invalidate();
	}

	/** Adds an object (the Global rect first in the rect list) and hands it to onDrawOver. */
	public void AddDrawObj(IRDrawBaseObj obj) {
		switch (obj.getType()) {
			case Point:
				pointObjs.add((IRPointObj) obj);
				break;
			case Line:
				lineObjs.add((IRLineObj) obj);
				break;
			case Rect:
				rectObjs.add((IRRectObj) obj);
				break;
			case Global:
				rectObjs.add(0, (IRRectObj) obj);
				break;
			default:
				// Other types are ignored without a redraw or callback.
				return;
		}
		invalidate();
		if (callback != null)
			callback.onDrawOver(obj);
	}

	public void RemoveDrawObj(IRDrawBaseObj obj) {
		// remove returns false when the object is absent, so || tries the next list only then.
		// updataObj is set only when something was removed.
		if (pointObjs.remove(obj) || lineObjs.remove(obj) || rectObjs.remove(obj))
			updataObj = true;
		// Clears the selection so selectObj does not keep pointing at a removed object.
		if (selectObj == obj)
			selectObj = null;
		invalidate();
	}

	private List<? extends IRDrawBaseObj> listOf(IRObjType type) {
		// Global, Rect and any other type all map to rectObjs.
		return type == IRObjType.Point ? pointObjs : type == IRObjType.Line ? lineObjs : rectObjs;
	}

	/** Points first, so a point inside a rect is found before it. */
	private List<IRDrawBaseObj> allObjs() {
		List<IRDrawBaseObj> all = new ArrayList<IRDrawBaseObj>(pointObjs);
		all.addAll(lineObjs);
		all.addAll(rectObjs);
		return all;
	}

	/** The rect the image pixels are shown in, in view pixels. */
	protected RectF getDrawRect() {
		Drawable d = getDrawable();
		// Without a drawable, the whole view serves as the draw rect.
		if (d == null)
			return new RectF(0, 0, getWidth(), getHeight());
		RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		// Maps the drawable's bounds through the current zoom and pan, so the rect follows
		// PhotoView's matrix.
		getImageMatrix().mapRect(r);
		return r;
	}

	/** Width and height of the image, in its own pixels. */
	private PointF imageSize(RectF r) {
		return new PointF(imgWidth > 0 ? imgWidth : r.width(), imgHeight > 0 ? imgHeight : r.height());
	}

	/** View pixels to the image pixel under them, kept inside the image. */
	protected PointF toImage(float x, float y) {
		RectF r = getDrawRect();
		PointF s = imageSize(r);
		// Example: a 320-pixel-wide image over a draw rect from 0 to 640 maps view x = 101 to
		// floor(101 * 320 / 640) = 50.
		x = (float) Math.floor((x - r.left) * s.x / r.width());
		y = (float) Math.floor((y - r.top) * s.y / r.height());
		// Clamped into 0..size-1, so touches outside the picture land on its edge pixels.
		return new PointF(Math.max(0, Math.min(x, s.x - 1)), Math.max(0, Math.min(y, s.y - 1)));
	}

	/** Image pixel (its centre) to view pixels. */
	protected PointF toView(float x, float y) {
		RectF r = getDrawRect();
		PointF s = imageSize(r);
		// Adds 0.5 to reach the pixel's centre. At the same scale, image x = 50 maps to 50.5 * 640
		// / 320 = 101.
		return new PointF(r.left + (x + 0.5f) * r.width() / s.x, r.top + (y + 0.5f) * r.height() / s.y);
	}

	/** x1, y1, x2, y2 of an object (a point twice). */
	protected static float[] getCoords(IRDrawBaseObj obj) {
		if (obj instanceof IRPointObj) {
			IRPointObj p = (IRPointObj) obj;
			return new float[]{p.getPointX(), p.getPointY(), p.getPointX(), p.getPointY()};
		}
		if (obj instanceof IRLineObj) {
			IRLineObj l = (IRLineObj) obj;
			return new float[]{l.getStartX(), l.getStartY(), l.getEndX(), l.getEndY()};
		}
		IRRectObj r = (IRRectObj) obj;
		return new float[]{r.getLeft(), r.getTop(), r.getRight(), r.getBottom()};
	}

	protected static void setCoords(IRDrawBaseObj obj, float x1, float y1, float x2, float y2) {
		// A point takes the second corner, the one a drag in onObjTouch updates.
		if (obj instanceof IRPointObj)
			((IRPointObj) obj).setPoint(x2, y2);
		else if (obj instanceof IRLineObj)
			((IRLineObj) obj).setLine(x1, y1, x2, y2);
		else
			((IRRectObj) obj).setRect(x1, y1, x2, y2);
	}

	private float[] viewCoords(IRDrawBaseObj obj) {
		float[] c = getCoords(obj);
		PointF p1 = toView(c[0], c[1]), p2 = toView(c[2], c[3]);
		return new float[]{p1.x, p1.y, p2.x, p2.y};
	}

	/** The object (not the Global rect) under a touch in view pixels, or null. */
	protected IRDrawBaseObj findObj(float x, float y) {
		// Hit tolerance of 20 dp, in view pixels.
		float d = 20 * density;
		for (IRDrawBaseObj obj : allObjs()) {
			float[] c = viewCoords(obj);
			// A rect is hit anywhere inside its outline widened by d.
			if (obj.getType() == IRObjType.Rect) {
				if (x > Math.min(c[0], c[2]) - d && x < Math.max(c[0], c[2]) + d && y > Math.min(c[1], c[3]) - d
						&& y < Math.max(c[1], c[3]) + d)
					return obj;
			} else if (obj.getType() != IRObjType.Global) {
				float dx = c[2] - c[0], dy = c[3] - c[1], len = dx * dx + dy * dy;
				// Projects the touch onto the segment and clamps t to 0..1, so beyond the ends
				// distance is measured from the endpoints. A point (len 0) is measured from
				// itself.
				float t = len == 0 ? 0 : Math.max(0, Math.min(1, ((x - c[0]) * dx + (y - c[1]) * dy) / len));
				if (Math.hypot(x - c[0] - t * dx, y - c[1] - t * dy) < d)
					return obj;
			}
		}
		return null;
	}

	/** Moves an object by whole pixels, kept inside the image; false when it did not move. */
	private boolean moveObj(IRDrawBaseObj obj, float dx, float dy) {
		float[] c = getCoords(obj);
		PointF s = imageSize(getDrawRect());
		// Clamps the shift so the smallest coordinate stays at or above 0 and the largest at or
		// below size-1. In a 320-wide image, an object spanning x 300..315 asked to move +10 moves
		// +4.
		dx = Math.max(-Math.min(c[0], c[2]), Math.min(dx, s.x - 1 - Math.max(c[0], c[2])));
		dy = Math.max(-Math.min(c[1], c[3]), Math.min(dy, s.y - 1 - Math.max(c[1], c[3])));
		// A shift clamped to zero at an edge reports no move, so onMoveObj is not fired.
		if (dx == 0 && dy == 0)
			return false;
		setCoords(obj, c[0] + dx, c[1] + dy, c[2] + dx, c[3] + dy);
		return true;
	}

	/** Numbers a new object with the lowest free index of its type: P1, L1, R1. */
	private void nameObj(IRDrawBaseObj obj) {
		// Starts at 1 and rises until no object in the same list uses that index. With P1 and P3
		// present, a new point becomes P2.
		int index = 0;
		boolean used = true;
		while (used) {
			index++;
			used = false;
			for (IRDrawBaseObj o : listOf(obj.getType()))
				used |= o.getIndex() == index;
		}
		obj.setIndex(index);
		obj.setName(obj.getType().name().substring(0, 1) + index);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		return onObjTouch(event) || super.dispatchTouchEvent(event);
	}

	/** Drawing, clicking and moving objects; false hands the touch to the PhotoView. */
	protected boolean onObjTouch(MotionEvent event) {
		PointF p = toImage(event.getX(), event.getY());
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// In a draw mode, any touch starts a new object, even over an existing one.
				drawing = drawMode != IRObjType.None;
				moved = false;
				touchObj = null;
				if (drawing) {
					int max = drawMode == IRObjType.Point ? maxPoint : drawMode == IRObjType.Line ? maxLine : maxRect;
					// At the limit, the whole gesture goes to PhotoView, because touchObj stays
					// null and the later events return false.
					if (max > 0 && listOf(drawMode).size() >= max)
						return false;
					touchObj = drawMode == IRObjType.Point ? new IRPointObj()
							: drawMode == IRObjType.Line ? new IRLineObj() : new IRRectObj();
					setCoords(touchObj, p.x, p.y, p.x, p.y);
				} else {
					touchObj = findObj(event.getX(), event.getY());
					if (touchObj == null)
						return false;
				}
				// Selection changes on down, before it is known whether the gesture is a tap or a
				// drag.
				selectObj = touchObj;
				downX = event.getX();
				downY = event.getY();
				last = p;
				invalidate();
				return true;
			case MotionEvent.ACTION_MOVE:
				if (touchObj == null)
					return false;
				if (drawing) {
					float[] c = getCoords(touchObj);
					// The first corner stays at the down pixel while the second follows the
					// finger.
					setCoords(touchObj, c[0], c[1], p.x, p.y);
				} else if (!doubleLock && (moved || Math.hypot(event.getX() - downX, event.getY() - downY) > ViewConfiguration
						.get(getContext()).getScaledTouchSlop())) {
					// A drag starts only once the finger leaves the touch slop, and moved keeps it
					// going after that. doubleLock blocks it.
					moved = true;
					if (moveObj(touchObj, p.x - last.x, p.y - last.y) && callback != null)
						callback.onMoveObj(touchObj);
					// last advances even when the move was clamped, so the object does not jump
					// once the finger comes back.
					last = p;
				}
				invalidate();
				return true;
			case MotionEvent.ACTION_UP:
				if (touchObj == null)
					return false;
				IRDrawBaseObj obj = touchObj;
				touchObj = null;
				if (drawing) {
					float[] c = getCoords(obj);
					// A line or rect with both corners on one pixel is dropped without being
					// added. A point is kept.
					if (obj.getType() != IRObjType.Point && c[0] == c[2] && c[1] == c[3]) {
						invalidate();
						return true;
					}
					// Rects are stored with left and top as the smaller corner.
					if (obj.getType() == IRObjType.Rect)
						setCoords(obj, Math.min(c[0], c[2]), Math.min(c[1], c[3]), Math.max(c[0], c[2]),
								Math.max(c[1], c[3]));
					// Named before AddDrawObj, so onDrawOver already sees the name. The draw mode
					// then ends after this one object.
					nameObj(obj);
					drawMode = IRObjType.None;
					updataObj = true;
					AddDrawObj(obj);
				} else if (moved) {
					updataObj = true;
					if (callback != null)
						callback.onMoveOverObj(obj);
				} else if (callback != null)
					callback.onClickObj(obj);
				invalidate();
				return true;
			case MotionEvent.ACTION_CANCEL:
				// A cancelled draw is discarded, and a drag keeps its last position. No callback
				// fires.
				boolean mine = touchObj != null;
				touchObj = null;
				invalidate();
				return mine;
		}
		// Other actions, such as a second finger, stay with this view while a gesture owns an
		// object.
		return touchObj != null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawObjs(canvas);
	}

	protected void drawObjs(Canvas canvas) {
		// Rects go first so lines and points are drawn over them. The object being drawn is shown
		// without readings.
		for (IRDrawBaseObj obj : rectObjs)
			drawObj(canvas, obj, true);
		for (IRDrawBaseObj obj : lineObjs)
			drawObj(canvas, obj, true);
		for (IRDrawBaseObj obj : pointObjs)
			drawObj(canvas, obj, true);
		if (drawing && touchObj != null)
			drawObj(canvas, touchObj, false);
	}

	/** One object with its name and the temperatures its Ir_Temp_obj lets show. */
	protected void drawObj(Canvas canvas, IRDrawBaseObj obj, boolean withTemp) {
		Ir_Temp_obj t = obj.getTempobj();
		// The Global rect draws no outline, only the max and min marks of its Ir_Temp_obj.
		if (obj.getType() == IRObjType.Global) {
			if (showGlobal) {
				drawMark(canvas, t.getMaxTempPoint(), maxColor, true, showTemp ? tempString(t.getMaxTemp(), t) : null);
				drawMark(canvas, t.getMinTempPoint(), minColor, false, showTemp ? tempString(t.getMinTemp(), t) : null);
			}
			return;
		}
		float[] c = viewCoords(obj);
		// The selection colour takes precedence over the rect and default colours.
		int color = obj == selectObj ? selectColor : obj.getType() == IRObjType.Rect ? rectColor : objColor;
		linePaint.setColor(color);
		List<String> text = new ArrayList<String>();
		text.add(obj.getName());
		switch (obj.getType()) {
			case Point:
				float s = 8 * density;
				canvas.drawLine(c[0] - s, c[1], c[0] + s, c[1], linePaint);
				canvas.drawLine(c[0], c[1] - s, c[0], c[1] + s, linePaint);
				// A point's single reading is shown from its average.
				if (showTemp && withTemp)
					text.add(tempString(t.getAvgTemp(), t));
				break;
			case Line:
				canvas.drawLine(c[0], c[1], c[2], c[3], linePaint);
				break;
			default:
				canvas.drawRect(Math.min(c[0], c[2]), Math.min(c[1], c[3]), Math.max(c[0], c[2]), Math.max(c[1], c[3]),
						linePaint);
				break;
		}
		// Lines and rects list only the readings their Ir_Temp_obj enables. The preview (withTemp
		// false) shows just its name.
		if (obj.getType() != IRObjType.Point && withTemp) {
			if (t.isShowMark()) {
				drawMark(canvas, t.getMaxTempPoint(), maxColor, true, null);
				drawMark(canvas, t.getMinTempPoint(), minColor, false, null);
			}
			if (showTemp && t.isShowMaxTemp())
				text.add("Max:" + tempString(t.getMaxTemp(), t));
			if (showTemp && t.isShowMinTemp())
				text.add("Min:" + tempString(t.getMinTemp(), t));
			if (showTemp && t.isShowAvgTemp())
				text.add("Avg:" + tempString(t.getAvgTemp(), t));
		}
		textPaint.setColor(color);
		// Text starts 4 dp inside the top-left corner. y grows by one line height before each
		// drawText, which places text at its baseline.
		float x = Math.min(c[0], c[2]) + 4 * density, y = Math.min(c[1], c[3]) + 4 * density;
		for (String line : text)
			canvas.drawText(line, x, y += textPaint.getTextSize(), textPaint);
	}

	/** A triangle at an image pixel, pointing up for a max and down for a min, with its text. */
	protected void drawMark(Canvas canvas, PointF point, int color, boolean up, String text) {
		PointF p = toView(point.x, point.y);
		// d is positive for a max, which puts the base below the tip so the triangle points up.
		float s = 6 * density, d = up ? s : -s;
		Path path = new Path();
		path.moveTo(p.x, p.y);
		path.lineTo(p.x - s, p.y + d);
		path.lineTo(p.x + s, p.y + d);
		path.close();
		linePaint.setColor(color);
		// Switches to FILL for the triangle and back to STROKE, because linePaint is shared with
		// the outlines.
		linePaint.setStyle(Paint.Style.FILL);
		canvas.drawPath(path, linePaint);
		linePaint.setStyle(Paint.Style.STROKE);
		if (text != null) {
			textPaint.setColor(color);
			// Max text sits below the triangle's base. Min text ends at the base, above the
			// downward tip.
			canvas.drawText(text, p.x + s, up ? p.y + d + textPaint.getTextSize() : p.y + d, textPaint);
		}
	}

	protected String tempString(float temp, Ir_Temp_obj t) {
		// Formats in the unit from the shared preferences, using the object's range.
		return IR_Tools.tempToString(temp, IRPrefsClass.getInstance().getTempUnit(), t.getRange());
	}
}
