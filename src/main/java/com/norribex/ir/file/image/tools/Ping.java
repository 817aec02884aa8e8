package com.norribex.ir.file.image.tools;

import android.os.AsyncTask;

import com.velvonex.Tools.log;

import java.net.InetAddress;

/**
 * Checks in the background whether a host answers. The Java system property device.ip, when set,
 * replaces the host (the camera's address is a setting).
 */
public class Ping extends AsyncTask<String, Void, Boolean> {

	@Override
	protected Boolean doInBackground(String... params) {
		String host = System.getProperty("device.ip", params[0]);
		try {
			boolean reach = InetAddress.getByName(host).isReachable(1000);
			log.e("ping " + host + ": " + reach);
			return reach;
		} catch (Exception e) {
			log.e("ping " + host + ": " + e.getMessage());
			return false;
		}
	}
}
