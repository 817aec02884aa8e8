package com.velvonex.share;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The share popup's settings: how many targets show before "show all", and the saved order of
 * the targets (the last chosen first).
 */
public class ShareUIConfig {

	public static final int MaxShowItem = 5;

	private static final String PREFS = "ShareUIConfig";
	private static final String ORDER = "order";

	public static void SaveConfig(Context context, List<AppInfo> apps) {
		StringBuilder order = new StringBuilder();
		for (AppInfo app : apps) {
			order.append(key(app)).append('\n');
		}
		prefs(context).edit().putString(ORDER, order.toString()).commit();
	}

	/** The saved targets as package/class keys, in order. */
	public static List<String> ReadConfig(Context context) {
		String order = prefs(context).getString(ORDER, "");
		return order.length() == 0 ? new ArrayList<String>() : Arrays.asList(order.split("\n"));
	}

	static String key(AppInfo app) {
		return app.getAppPkgName() + "/" + app.getAppLauncherClassName();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
