// Hand-on stand-in for iText 5's ColumnText over OpenPDF (com.lowagie.text.pdf.ColumnText).
package com.itextpdf.text.pdf;

import com.itextpdf.text.Phrase;

public class ColumnText {

	public static void showTextAligned(PdfContentByte canvas, int alignment, Phrase phrase, float x, float y, float rotation) {
		com.lowagie.text.pdf.ColumnText.showTextAligned(canvas.cb, alignment, phrase, x, y, rotation);
	}
}
