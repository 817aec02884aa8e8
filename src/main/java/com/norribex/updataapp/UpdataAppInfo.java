/*
 * Plain holder for the update server's answer, filled by its setters and read by its getters; it
 * parses and checks nothing, so each field stays null until set. Both version fields are strings,
 * so comparing versions as numbers needs parsing first.
 */
package com.norribex.updataapp;

/**
 * The update server's answer: where the APK lies (url + appName), its version and what changed.
 */
public class UpdataAppInfo {
	private String url;
	private String versionName;
	private String versionCode;
	private String appName;
	private String updatainfo;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getUpdatainfo() {
		return updatainfo;
	}

	public void setUpdatainfo(String updatainfo) {
		this.updatainfo = updatainfo;
	}
}
