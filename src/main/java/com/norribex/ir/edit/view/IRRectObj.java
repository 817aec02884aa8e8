package com.norribex.ir.edit.view;

/**
 * A rect in IR pixels (left may be greater than right while it is drawn). Type Rect, or Global for
 * the whole-picture object, which is measured over the whole picture whatever its coordinates.
 */
public class IRRectObj extends IRDrawBaseObj {

	private float left, top, right, bottom;

	public IRRectObj() {
		super(IRObjType.Rect);
	}

	public IRRectObj(IRObjType type) {
		super(type);
	}

	public float getLeft() {
		return left;
	}

	public float getTop() {
		return top;
	}

	public float getRight() {
		return right;
	}

	public float getBottom() {
		return bottom;
	}

	public void setRect(float left, float top, float right, float bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}
}
