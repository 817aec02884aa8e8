package com.ir.file.image.irdata;

import com.norribex.ir.edit.view.IRDrawBaseObj;

import java.util.ArrayList;
import java.util.List;

/** The user data of a .hir file: the drawn objects and the user's settings (zero when unset). */
public class IR_User_SaveData {

	private List<IRDrawBaseObj> uerObj = new ArrayList<IRDrawBaseObj>();
	private short userColor, userImageType;
	private float userLevel, userSpan, maxTemp, minTemp;

	public List<IRDrawBaseObj> getUerObj() {
		return uerObj;
	}

	public short getUserColor() {
		return userColor;
	}

	public void setUserColor(short userColor) {
		this.userColor = userColor;
	}

	public short getUserImageType() {
		return userImageType;
	}

	public void setUserImageType(short userImageType) {
		this.userImageType = userImageType;
	}

	public float getUserLevel() {
		return userLevel;
	}

	public void setUserLevel(float userLevel) {
		this.userLevel = userLevel;
	}

	public float getUserSpan() {
		return userSpan;
	}

	public void setUserSpan(float userSpan) {
		this.userSpan = userSpan;
	}

	/** Top of the shown range. */
	public float getMaxTemp() {
		return maxTemp;
	}

	public void setMaxTemp(float maxTemp) {
		this.maxTemp = maxTemp;
	}

	/** Bottom of the shown range. */
	public float getMinTemp() {
		return minTemp;
	}

	public void setMinTemp(float minTemp) {
		this.minTemp = minTemp;
	}
}
