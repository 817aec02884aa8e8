package com.norribex.ir.file.image.tools;

/**
 * Keeps the address of the camera that uploads go to; IRMainActivity sets it when the camera
 * connects.
 */
public class UploadFile {
	private static UploadFile uploadFile;
	private String url;

	public static synchronized UploadFile getInstance() {
		if (uploadFile == null) {
			uploadFile = new UploadFile();
		}
		return uploadFile;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
