package com.norribex.ir.file.image.tools;

import java.io.File;
import java.io.Serializable;
import java.util.Date;

/**
 * One entry of a file list: a local file or folder, the folder-up entry (a folder with no name),
 * or a file on the camera (WiFi file, known by its URLs until it is copied).
 */
public class IrFileInfo implements Serializable, Comparable<IrFileInfo> {

	private static final long serialVersionUID = 1L;

	private String fileName;
	private String filePath;
	private String parentPath;
	private boolean directory;
	private Date fileTime;
	private int fileID;
	private boolean selcet;
	private boolean sysnc;
	private boolean wifiFile;
	private String small_url;
	private String src_url;
	private int downPG = -1;
	private Object tag;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getParentPath() {
		return parentPath;
	}

	public void setParentPath(String parentPath) {
		this.parentPath = parentPath;
	}

	public boolean isDirectory() {
		return directory;
	}

	public void setDirectory(boolean directory) {
		this.directory = directory;
	}

	public Date getFileTime() {
		return fileTime;
	}

	public void setFileTime(Date fileTime) {
		this.fileTime = fileTime;
	}

	public int getFileID() {
		return fileID;
	}

	public void setFileID(int fileID) {
		this.fileID = fileID;
	}

	public boolean isSelcet() {
		return selcet;
	}

	public void setSelcet(boolean selcet) {
		this.selcet = selcet;
	}

	public boolean isSysnc() {
		return sysnc;
	}

	public void setSysnc(boolean sysnc) {
		this.sysnc = sysnc;
	}

	public boolean isWifiFile() {
		return wifiFile;
	}

	public void setWifiFile(boolean wifiFile) {
		this.wifiFile = wifiFile;
	}

	public String getSmall_url() {
		return small_url;
	}

	public void setSmall_url(String small_url) {
		this.small_url = small_url;
	}

	public String getSrc_url() {
		return src_url;
	}

	public void setSrc_url(String src_url) {
		this.src_url = src_url;
	}

	/** Download progress 0..100, -1 while no download has started. */
	public int getDownPG() {
		return downPG;
	}

	public void setDownPG(int downPG) {
		this.downPG = downPG;
	}

	/** Any Serializable object (the camera's DownLoadModel), since the entry goes through an Intent. */
	public Object getTag() {
		return tag;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	public boolean isExists() {
		return filePath != null && new File(filePath).exists();
	}

	/**
	 * The folder-up entry first, then folders, then files; each group by name, ignoring case.
	 */
	@Override
	public int compareTo(IrFileInfo other) {
		if (rank() != other.rank()) {
			return rank() - other.rank();
		}
		if (fileName == null || other.fileName == null) {
			return 0;
		}
		return fileName.compareToIgnoreCase(other.fileName);
	}

	private int rank() {
		if (directory) {
			return fileName == null ? 0 : 1;
		}
		return 2;
	}

	/** Two entries are equal when they name the same file. */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof IrFileInfo)) {
			return false;
		}
		IrFileInfo other = (IrFileInfo) o;
		return filePath != null && other.filePath != null
				&& new File(filePath).equals(new File(other.filePath));
	}

	@Override
	public int hashCode() {
		return filePath == null ? 0 : new File(filePath).hashCode();
	}
}
