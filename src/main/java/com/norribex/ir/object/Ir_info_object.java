package com.norribex.ir.object;

/**
 * One row of the file info dialog: icon, name and value.
 */
public class Ir_info_object {

	private int imageID;
	private String name;
	private String detail;

	public int getImageID() {
		return imageID;
	}

	public void setImageID(int imageID) {
		this.imageID = imageID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}
}
