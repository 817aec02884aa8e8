package com.norribex.ir.file.image.tools;

import java.io.File;

/**
 * Folder delete and file copy for the main screen's tools.
 */
public class FileOperation {

	/** Deletes the folder with everything in it (or a single file). */
	public static boolean delAllFile(String path) {
		return delete(new File(path));
	}

	private static boolean delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		return file.delete();
	}

	/**
	 * Copies a file, making the target's folder. An existing target is replaced only with rewrite;
	 * a file copied onto itself is left as it is.
	 */
	public static boolean copyfile(String fromFile, String toFile, Boolean rewrite) {
		File from = new File(fromFile);
		File to = new File(toFile);
		if (!from.isFile() || !from.canRead()) {
			return false;
		}
		if (from.getAbsoluteFile().equals(to.getAbsoluteFile())) {
			return true;
		}
		if (to.exists() && !rewrite) {
			return false;
		}
		if (to.getParentFile() != null && !to.getParentFile().exists()) {
			to.getParentFile().mkdirs();
		}
		return SD_tools.copyFile(fromFile, toFile);
	}
}
