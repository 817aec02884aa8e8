// Hand-on stand-in for iText 5's Image over OpenPDF (com.lowagie.text.Image).
package com.itextpdf.text;

import java.io.IOException;

public class Image extends com.lowagie.text.Image {

	// Public: OpenPDF copies an image through this constructor by reflection when it goes into a cell.
	public Image(com.lowagie.text.Image image) {
		super(image);
	}

	public static Image getInstance(byte[] imgb) throws IOException {
		return new Image(com.lowagie.text.Image.getInstance(imgb));
	}
}
