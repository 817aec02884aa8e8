package com.norribex.ir.edit.view;

/** A line from (startX, startY) to (endX, endY) in IR pixels; measured over the pixels along it. */
public class IRLineObj extends IRDrawBaseObj {

	private float startX, startY, endX, endY;

	public IRLineObj() {
		super(IRObjType.Line);
	}

	public float getStartX() {
		return startX;
	}

	public float getStartY() {
		return startY;
	}

	public float getEndX() {
		return endX;
	}

	public float getEndY() {
		return endY;
	}

	public void setLine(float startX, float startY, float endX, float endY) {
		this.startX = startX;
		this.startY = startY;
		this.endX = endX;
		this.endY = endY;
	}
}
