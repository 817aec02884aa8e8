package com.norribex.tools;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission helpers.
 */
public class PermissionUtils {

	/**
	 * The permissions of the list that are not granted yet.
	 */
	public static String[] checkSelfPermissionArray(Context context, String[] permissions) {
		List<String> list = new ArrayList<String>();
		for (String permission : permissions) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
					&& context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				list.add(permission);
			}
		}
		return list.toArray(new String[0]);
	}

	/**
	 * True when all are granted; else asks the system for the missing ones, whose answer comes to
	 * the activity's onRequestPermissionsResult with requestCode.
	 */
	public static boolean checkPermissionArray(Activity activity, String[] permissions, int requestCode) {
		String[] missing = checkSelfPermissionArray(activity, permissions);
		if (missing.length == 0) {
			return true;
		}
		activity.requestPermissions(missing, requestCode);
		return false;
	}

	public static boolean verifyPermissions(int[] grantResults) {
		if (grantResults.length < 1) {
			return false;
		}
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}
}
