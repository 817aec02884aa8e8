package com.norribex.ir.tools;

public class IR_Tools {

	/**
	 * deg C as text in the unit at position unit of R.array.IR_Temp_Unit (0 deg C, 1 deg F, 2 K):
	 * one decimal for Temp_Range 0, whole degrees for the higher ranges.
	 */
	public static String tempToString(float temp, int unit, int range) {
		String sunit = "°C";
		if (unit == 1) {
			temp = temp * 9 / 5 + 32;
			sunit = "°F";
		} else if (unit == 2) {
			temp += 273.15f;
			sunit = "K";
		}
		return String.format(range == 0 ? "%.1f" : "%.0f", temp) + sunit;
	}
}
