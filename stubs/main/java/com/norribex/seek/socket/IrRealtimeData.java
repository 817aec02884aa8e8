package com.norribex.seek.socket;

import java.util.ArrayList;

/**
 * Replacement of the camera SDK (stubs/): one frame's realtime data. Coordinates are the camera's
 * IR pixels. Max/Min: the colour scale's top and bottom; CenterTemp, MaxTemp, MinTemp: the centre
 * pixel and the frame's hottest and coldest pixels; IrPoint/IrRect: slot i holds the object with
 * index i + 1 (Temp 0 while that index is not shown); IrLine, IrFace: what the camera measures of
 * lines and faces (none here).
 */
public class IrRealtimeData {
	public float Max;
	public float Min;
	public int ImageMode;
	public int ColorIndex;
	public IRPoint CenterTemp = new IRPoint();
	public IRPoint MaxTemp = new IRPoint();
	public IRPoint MinTemp = new IRPoint();
	public ArrayList<IRPoint> IrPoint = new ArrayList<IRPoint>();
	public ArrayList<IRLine> IrLine = new ArrayList<IRLine>();
	public ArrayList<IRRect> IrRect = new ArrayList<IRRect>();
	public ArrayList<IRFace> IrFace = new ArrayList<IRFace>();

	public static class IRPoint implements Cloneable {
		public int ID;
		public int X;
		public int Y;
		public float Temp;

		public IRPoint clone() throws CloneNotSupportedException {
			return (IRPoint) super.clone();
		}
	}

	public static class IRLine implements Cloneable {
		public int ID;
		public float MaxTemp;
		public float MinTemp;
		public float AvgTemp;
		public int MaxTempX;
		public int MaxTempY;
		public int MinTempX;
		public int MinTempY;

		public IRLine clone() throws CloneNotSupportedException {
			return (IRLine) super.clone();
		}
	}

	public static class IRRect implements Cloneable {
		public int ID;
		public float MaxTemp;
		public float MinTemp;
		public float AvgTemp;
		public int MaxTempX;
		public int MaxTempY;
		public int MinTempX;
		public int MinTempY;

		public IRRect clone() throws CloneNotSupportedException {
			return (IRRect) super.clone();
		}
	}

	public static class IRFace implements Cloneable {
		public int ID;
		public int X;
		public int Y;
		public int Width;
		public int Height;
		public float Temp;

		public IRFace clone() throws CloneNotSupportedException {
			return (IRFace) super.clone();
		}
	}
}
