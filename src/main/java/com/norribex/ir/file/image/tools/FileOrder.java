package com.norribex.ir.file.image.tools;

import java.io.File;
import java.util.Arrays;

/**
 * Folder contents in a fixed order.
 */
public class FileOrder {

	/** The entries of dir sorted by name; empty when it cannot be read. */
	public static File[] orderByName(File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			return new File[0];
		}
		Arrays.sort(files);
		return files;
	}
}
