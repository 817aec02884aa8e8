package com.norribex.sync.network;

import android.content.Context;
import android.os.Handler;

import com.loopj.android.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Process-wide poster of the sync service. PostData sends the params' fields as a form POST,
 * multipart when a file is among them, on a worker thread, and hands the answer to the callback on
 * the main thread.
 */
public class BaseNetwork {
	private static BaseNetwork instance = new BaseNetwork();
	private static final String BOUNDARY = "----IrSyncBoundary";
	private Handler handler;
	private NetWorkCallback callback;

	public static BaseNetwork getInstance() {
		return instance;
	}

	public void Init(Context context) {
		handler = new Handler(context.getMainLooper());
	}

	public void setOnNetWorkCallback(NetWorkCallback callback) {
		this.callback = callback;
	}

	public void PostData(String url) {
		PostData(url, null);
	}

	public void PostData(final String url, final RequestParams params) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean result = false;
				String data = "";
				URI uri = null;
				try {
					uri = URI.create(url);
					data = post(url, params);
					result = true;
				} catch (Exception e) {
					data = String.valueOf(e.getMessage());
				}
				final boolean res = result;
				final URI ruri = uri;
				final String body = data;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (callback != null)
							callback.NetRecData(res, ruri, params, body);
					}
				});
			}
		}).start();
	}

	private String post(String url, RequestParams params) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		boolean multipart = false;
		if (params != null) {
			for (String key : params.keySet())
				multipart |= params.get(key) instanceof File;
		}
		OutputStream out;
		if (multipart) {
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			out = conn.getOutputStream();
			for (String key : params.keySet()) {
				Object value = params.get(key);
				String head = "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + key + "\"";
				if (value instanceof File) {
					out.write((head + "; filename=\"" + ((File) value).getName()
							+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
					InputStream in = new FileInputStream((File) value);
					byte[] buf = new byte[8192];
					int n;
					while ((n = in.read(buf)) > 0)
						out.write(buf, 0, n);
					in.close();
					out.write("\r\n".getBytes("UTF-8"));
				} else {
					out.write((head + "\r\n\r\n" + value + "\r\n").getBytes("UTF-8"));
				}
			}
			out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		} else {
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			StringBuilder form = new StringBuilder();
			if (params != null) {
				for (String key : params.keySet()) {
					if (form.length() > 0)
						form.append('&');
					form.append(URLEncoder.encode(key, "UTF-8")).append('=')
							.append(URLEncoder.encode(String.valueOf(params.get(key)), "UTF-8"));
				}
			}
			out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
		}
		out.close();
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0)
			body.write(buf, 0, n);
		in.close();
		conn.disconnect();
		return body.toString("UTF-8");
	}
}
