package com.norribex.seek.socket;

import java.io.Serializable;

// Replacement of the camera SDK (stubs/): one file on the camera: its name, thumbnail URL and URL.
public class DownLoadModel implements Serializable {
	private String fileName;
	private String thumbUrl;
	private String fileUrl;

	public DownLoadModel(String fileName, String thumbUrl, String fileUrl) {
		this.fileName = fileName;
		this.thumbUrl = thumbUrl;
		this.fileUrl = fileUrl;
	}

	public String getFileName() {
		return fileName;
	}

	public String getThumbUrl() {
		return thumbUrl;
	}

	public String getFileUrl() {
		return fileUrl;
	}
}
