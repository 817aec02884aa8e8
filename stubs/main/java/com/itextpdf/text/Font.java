// Hand-on stand-in for iText 5's Font over OpenPDF (com.lowagie.text.Font).
package com.itextpdf.text;

import com.itextpdf.text.pdf.BaseFont;

public class Font extends com.lowagie.text.Font {

	public Font() {
		super();
	}

	public Font(BaseFont bf, float size, int style) {
		super(bf.base, size, style);
	}
}
