package com.norribex.ir.file.image.tools;

import android.os.Build;

/**
 * Small checks shared by the screens.
 */
public class OtherTools {

	/**
	 * True from Android 10 (API 29), where files go to the app's own storage (scoped storage).
	 */
	public static boolean AndroidFileSaveVersion() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
	}
}
