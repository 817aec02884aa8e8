/*
 * Fetches a URL into a file on a new thread. It writes to a ".part" file beside the target and
 * renames that onto the target only after the whole body has been read.
 */
package com.norribex.DownLoadServer;

import android.content.Context;

import com.velvonex.Tools.log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads a photo the camera took into the given file, on a thread of its own.
 */
public class DownloadPhoto {

	public void downLoadFile(Context context, final String url, final File file) {
		new Thread() {
			@Override
			public void run() {
				File part = new File(file.getPath() + ".part");
				try {
					InputStream in = new URL(url).openStream();
					OutputStream out = new FileOutputStream(part);
					try {
						byte[] buf = new byte[64 * 1024];
						int n;
						// Copies in 64 KB chunks until read returns -1 at the end of the stream.
						while ((n = in.read(buf)) > 0) {
							out.write(buf, 0, n);
						}
					} finally {
						out.close();
						in.close();
					}
					part.renameTo(file);
				} catch (IOException e) {
					log.e("图片下载失败：" + e.getMessage());
					part.delete();
				}
			}
		}.start();
	}
}
