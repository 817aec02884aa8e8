package com.velvonex.Tools;

import android.util.Log;

/**
 * Debug log of the app.
 */
public class log {

	private static final String TAG = "IRImage";

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}
}
