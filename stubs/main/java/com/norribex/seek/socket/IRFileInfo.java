package com.norribex.seek.socket;

// Replacement of the camera SDK (stubs/): a photo the camera took: its name and its URL.
public class IRFileInfo {
	public String FileName;
	public String FileUrl;
}
