package com.norribex.DownLoadServer;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.norribex.seek.socket.DownLoadModel;
import com.velvonex.Tools.log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a camera file: ACTION_START with the extra fileInfo (a DownLoadModel) fetches its URL
 * into DOWNLOAD_PATH on a thread of its own, broadcasting ACTION_UPDATE with "finished" (the percent
 * done, -1 when it failed) and fileInfo, then ACTION_FINISHED with fileInfo when the file is
 * complete. IRMainActivity moves it from there into the default folder.
 */
public class DownloadService extends Service {
	public static String DOWNLOAD_PATH;

	@Override
	public void onCreate() {
		super.onCreate();
		DOWNLOAD_PATH = getExternalCacheDir().getPath() + "/download";
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		if (intent != null && "ACTION_START".equals(intent.getAction())) {
			final DownLoadModel model = (DownLoadModel) intent.getSerializableExtra("fileInfo");
			new Thread() {
				@Override
				public void run() {
					download(model);
					stopSelf(startId);
				}
			}.start();
		}
		return START_NOT_STICKY;
	}

	private void download(DownLoadModel model) {
		File dir = new File(DOWNLOAD_PATH);
		dir.mkdirs();
		File file = new File(dir, new File(model.getFileName()).getName());
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(model.getFileUrl()).openConnection();
			long total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buf = new byte[64 * 1024];
				long done = 0;
				int last = -1;
				int n;
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
					done += n;
					int percent = total > 0 ? (int) (done * 100 / total) : 0;
					if (percent != last && percent < 100) {
						last = percent;
						progress(model, percent);
					}
				}
			} finally {
				out.close();
				in.close();
			}
		} catch (IOException e) {
			log.e("下载失败：" + e.getMessage());
			file.delete();
			progress(model, -1);
			return;
		}
		Intent done = new Intent("ACTION_FINISHED");
		done.putExtra("fileInfo", model);
		sendBroadcast(done);
	}

	private void progress(DownLoadModel model, int finished) {
		Intent update = new Intent("ACTION_UPDATE");
		update.putExtra("finished", finished);
		update.putExtra("fileInfo", model);
		sendBroadcast(update);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
