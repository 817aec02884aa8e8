package com.norribex.ir.file.image.tools;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * Keeps the camera network's name and password; initWifiInfo asks WifiManager to join that
 * network when WiFi is on and on another network.
 */
public class WifiTool {
	private static WifiTool wifiTool;
	private String ssid;
	private String password;

	public static synchronized WifiTool getInstance() {
		if (wifiTool == null) {
			wifiTool = new WifiTool();
		}
		return wifiTool;
	}

	public void initWifiInfo(Context context, String ssid, String password) {
		this.ssid = ssid;
		this.password = password;
		WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (manager == null || !manager.isWifiEnabled()) {
			return;
		}
		WifiInfo info = manager.getConnectionInfo();
		// WifiManager reports the name in quotes.
		if (info != null && ("\"" + ssid + "\"").equals(info.getSSID())) {
			return;
		}
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = "\"" + ssid + "\"";
		config.preSharedKey = "\"" + password + "\"";
		int id = manager.addNetwork(config);
		if (id != -1) {
			manager.enableNetwork(id, true);
		}
	}
}
