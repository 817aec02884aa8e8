package com.norribex.ir.object;

/**
 * One row of the left menu: its title, icon and position in leftMenuItem.
 */
public class Left_menu_object {

	private String title;
	private int iamgeID;
	private int index;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getIamgeID() {
		return iamgeID;
	}

	public void setIamgeID(int iamgeID) {
		this.iamgeID = iamgeID;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
}
