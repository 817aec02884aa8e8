package com.norribex.ir.edit.view;

/** A spot: one IR pixel. Its temperature is the avg of its Ir_Temp_obj. */
public class IRPointObj extends IRDrawBaseObj {

	private float pointX, pointY;

	public IRPointObj() {
		super(IRObjType.Point);
	}

	public float getPointX() {
		return pointX;
	}

	public float getPointY() {
		return pointY;
	}

	public void setPoint(float x, float y) {
		pointX = x;
		pointY = y;
	}
}
