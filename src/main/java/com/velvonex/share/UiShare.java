/*
 * Lazily made singleton whose initClass must run before getShareAppList, which needs the stored
 * context. The list asks the PackageManager for each activity taking ACTION_SEND of any type,
 * wraps it in an AppInfo and sorts by the order ShareUIConfig saved.
 */
package com.velvonex.share;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The apps a file can be shared to, from the PackageManager, in the saved order.
 */
public class UiShare {

	private static UiShare instance;
	private Context context;

	public static synchronized UiShare getInstance() {
		if (instance == null) {
			instance = new UiShare();
		}
		return instance;
	}

	public void initClass(Context context) {
		// The application context is kept rather than the caller's, so the singleton does not hold
		// an activity.
		this.context = context.getApplicationContext();
	}

	/** Targets saved by ShareUIConfig come first in their order, the others after them. */
	public List<AppInfo> getShareAppList() {
		PackageManager pm = context.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("*/*");
		List<AppInfo> apps = new ArrayList<AppInfo>();
		for (ResolveInfo ri : pm.queryIntentActivities(intent, 0)) {
			AppInfo app = new AppInfo();
			app.setAppPkgName(ri.activityInfo.packageName);
			app.setAppLauncherClassName(ri.activityInfo.name);
			app.setAppName(ri.loadLabel(pm).toString());
			app.setAppIcon(ri.loadIcon(pm));
			apps.add(app);
		}
		final List<String> order = ShareUIConfig.ReadConfig(context);
		Collections.sort(apps, new Comparator<AppInfo>() {
			@Override
			public int compare(AppInfo a, AppInfo b) {
				return rank(order, a) - rank(order, b);
			}
		});
		return apps;
	}

	/**
	 * A saved target ranks by its index in the order and any other by order.size(), so unsaved
	 * apps tie behind all saved ones; with order [a, b], a ranks 0, b 1 and the rest 2.
	 * Collections.sort is stable, so tied apps keep the PackageManager's order.
	 */
	private static int rank(List<String> order, AppInfo app) {
		int i = order.indexOf(ShareUIConfig.key(app));
		return i < 0 ? order.size() : i;
	}
}
