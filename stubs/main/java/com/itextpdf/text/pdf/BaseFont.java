// Hand-on stand-in for iText 5's BaseFont over OpenPDF (com.lowagie.text.pdf.BaseFont), whose jar
// holds the CJK fonts (STSong-Light with UniGB-UCS2-H).
package com.itextpdf.text.pdf;

import com.itextpdf.text.DocumentException;

import java.io.IOException;

public class BaseFont {

	public final com.lowagie.text.pdf.BaseFont base;

	private BaseFont(com.lowagie.text.pdf.BaseFont base) {
		this.base = base;
	}

	public static BaseFont createFont(String name, String encoding, boolean embedded) throws DocumentException, IOException {
		try {
			return new BaseFont(com.lowagie.text.pdf.BaseFont.createFont(name, encoding, embedded));
		} catch (com.lowagie.text.DocumentException e) {
			throw new DocumentException(e);
		}
	}
}
