package com.norribex.ir.edit.view;

/**
 * A measurement object. Coordinates (in the subclasses) are IR pixels of the picture, as
 * Irimage_data.getRectTemp reads them; officeX/officeY keep the drawing view's offsets at the time
 * the object was drawn. The name is set by whoever numbers the objects (the Global rect has none).
 */
public abstract class IRDrawBaseObj {

	private String name = "";
	private int index;
	private IRObjType type;
	private float officeX, officeY;
	private Ir_Temp_obj tempobj = new Ir_Temp_obj();

	protected IRDrawBaseObj(IRObjType type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public IRObjType getType() {
		return type;
	}

	public float getOfficeX() {
		return officeX;
	}

	public void setOfficeX(float officeX) {
		this.officeX = officeX;
	}

	public float getOfficeY() {
		return officeY;
	}

	public void setOfficeY(float officeY) {
		this.officeY = officeY;
	}

	public Ir_Temp_obj getTempobj() {
		return tempobj;
	}

	public void setTempobj(Ir_Temp_obj tempobj) {
		this.tempobj = tempobj;
	}

	public void setMaxTemp(float temp) {
		tempobj.setMaxTemp(temp);
	}

	public void setMinTemp(float temp) {
		tempobj.setMinTemp(temp);
	}

	public void setAvgTemp(float temp) {
		tempobj.setAvgTemp(temp);
	}
}
