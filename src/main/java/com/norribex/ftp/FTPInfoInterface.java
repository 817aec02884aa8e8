package com.norribex.ftp;

/**
 * The outcome of CEMFTPClient.upFile: true when every file reached the camera. Called on the
 * upload thread.
 */
public interface FTPInfoInterface {
	void upLoadState(boolean state);
}
