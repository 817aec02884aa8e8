/*
 * Sends two local files to the FTP host given to setServer, through one shared instance. upFile
 * snapshots the host and starts a thread. That thread connects with a 5-second timeout, logs in,
 * switches to binary and passive mode, stores both files under their own names, logs out and
 * disconnects. The combined result then goes to the callback, if one is set.
 */
package com.norribex.ftp;

import com.velvonex.Tools.log;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Uploads the firmware files to the camera's FTP server (port 21, anonymous login, into its home
 * folder) on a thread of its own; the outcome goes to FTPInfoInterface.upLoadState.
 */
public class CEMFTPClient {
	private static CEMFTPClient ftpClient;
	private String server;
	private FTPInfoInterface callback;

	public static synchronized CEMFTPClient getInstance() {
		if (ftpClient == null) {
			ftpClient = new CEMFTPClient();
		}
		return ftpClient;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public void setFtpStateCallback(FTPInfoInterface callback) {
		this.callback = callback;
	}

	public void upFile(final String file1, final String file2) {
		// Copied before the thread starts, so a later setServer does not redirect an upload
		// already begun.
		final String host = server;
		new Thread() {
			@Override
			public void run() {
				boolean ok = false;
				FTPClient ftp = new FTPClient();
				try {
					ftp.setConnectTimeout(5000);
					ftp.connect(host);
					if (ftp.login("anonymous", "camera") && ftp.setFileType(FTP.BINARY_FILE_TYPE)) {
						ftp.enterLocalPassiveMode();
						// && stops at the first failed store, so file2 is not sent when file1
						// fails. ok stays false when login or the type switch fails.
						ok = store(ftp, file1) && store(ftp, file2);
					}
					ftp.logout();
				} catch (IOException e) {
					log.e("FTP 上传失败：" + e.getMessage());
					ok = false;
				} finally {
					try {
						// Runs whether or not connect succeeded. An error here is swallowed so the
						// callback is still reached.
						ftp.disconnect();
					} catch (IOException e) {
					}
				}
				if (callback != null) {
					callback.upLoadState(ok);
				}
			}
		}.start();
	}

	private boolean store(FTPClient ftp, String path) throws IOException {
		File file = new File(path);
		InputStream in = new FileInputStream(file);
		try {
			return ftp.storeFile(file.getName(), in);
		} finally {
			in.close();
		}
	}
}
