package com.norribex.seek.socket;

import java.util.List;

// Replacement of the camera SDK (stubs/): the camera's file list (answer to getFCameFileType) and
// the photos it takes, on the SDK's own thread.
public interface IRReadFileInfoCallback {
	void onWifiFileList(List<DownLoadModel> flist);

	void IRTakePhoto(IRFileInfo irFile);
}
