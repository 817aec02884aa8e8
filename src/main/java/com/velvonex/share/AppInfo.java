/*
 * Data holder for one share target as UiShare builds it from a resolved ACTION_SEND activity;
 * package and activity class name together form the key ShareUIConfig saves the order by, while
 * the label and icon are only for showing it.
 */
package com.velvonex.share;

import android.graphics.drawable.Drawable;

/**
 * One share target: an app's activity that takes ACTION_SEND.
 */
public class AppInfo {

	private String appPkgName;
	private String appLauncherClassName;
	private String appName;
	private Drawable appIcon;

	public String getAppPkgName() {
		return appPkgName;
	}

	public void setAppPkgName(String appPkgName) {
		this.appPkgName = appPkgName;
	}

	public String getAppLauncherClassName() {
		return appLauncherClassName;
	}

	public void setAppLauncherClassName(String appLauncherClassName) {
		this.appLauncherClassName = appLauncherClassName;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public Drawable getAppIcon() {
		return appIcon;
	}

	public void setAppIcon(Drawable appIcon) {
		this.appIcon = appIcon;
	}
}
