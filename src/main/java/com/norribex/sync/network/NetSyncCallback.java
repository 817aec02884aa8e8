package com.norribex.sync.network;

import com.norribex.ir.file.image.tools.IrFileInfo;

import java.util.List;

/**
 * What the sync server holds: the files of one folder (FolderInfo) or one file it already has
 * (FileInfo). path is the local folder, ending in "/".
 */
public interface NetSyncCallback {
	public void FolderInfo(String path, List<IrFileInfo> list);

	public void FileInfo(String path, IrFileInfo info);
}
