package com.norribex.ir.file.image.tools;

/**
 * Where LoadLocalImageUtil takes an image from.
 */
public enum ImageType {
	URL
}
