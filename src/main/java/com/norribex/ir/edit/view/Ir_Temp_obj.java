package com.norribex.ir.edit.view;

import android.graphics.PointF;

/**
 * The temperatures of one measurement object (deg C), the IR pixels where its max and min lie,
 * which of them are shown, and the file's Temp_Range they are written with.
 */
public class Ir_Temp_obj {

	private float maxTemp, minTemp, avgTemp;
	private PointF maxTempPoint = new PointF(), minTempPoint = new PointF();
	private boolean showMaxTemp = true, showMinTemp = true, showAvg = true, showMark = true;
	private int range;

	public float getMaxTemp() {
		return maxTemp;
	}

	public void setMaxTemp(float maxTemp) {
		this.maxTemp = maxTemp;
	}

	public float getMinTemp() {
		return minTemp;
	}

	public void setMinTemp(float minTemp) {
		this.minTemp = minTemp;
	}

	public float getAvgTemp() {
		return avgTemp;
	}

	public void setAvgTemp(float avgTemp) {
		this.avgTemp = avgTemp;
	}

	public PointF getMaxTempPoint() {
		return maxTempPoint;
	}

	public void setMaxTempPoint(PointF p) {
		maxTempPoint = p;
	}

	public void setMaxTempPoint(float x, float y) {
		maxTempPoint.set(x, y);
	}

	public PointF getMinTempPoint() {
		return minTempPoint;
	}

	public void setMinTempPoint(PointF p) {
		minTempPoint = p;
	}

	public void setMinTempPoint(float x, float y) {
		minTempPoint.set(x, y);
	}

	public boolean isShowMaxTemp() {
		return showMaxTemp;
	}

	public void setShowMaxTemp(boolean show) {
		showMaxTemp = show;
	}

	public boolean isShowMinTemp() {
		return showMinTemp;
	}

	public void setShowMinTemp(boolean show) {
		showMinTemp = show;
	}

	public boolean isShowAvgTemp() {
		return showAvg;
	}

	public void setShowAvg(boolean show) {
		showAvg = show;
	}

	/** The max and min marks drawn on the picture. */
	public boolean isShowMark() {
		return showMark;
	}

	public void setShowMark(boolean show) {
		showMark = show;
	}

	/** Temp_Range of the file the temperatures come from (IR_Tools.tempToString's third argument). */
	public int getRange() {
		return range;
	}

	public void setRange(int range) {
		this.range = range;
	}
}
