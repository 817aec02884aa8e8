// Hand-on stand-in for iText 5's PdfPTable over OpenPDF (com.lowagie.text.pdf.PdfPTable).
package com.itextpdf.text.pdf;

import com.itextpdf.text.Element;

public class PdfPTable extends com.lowagie.text.pdf.PdfPTable implements Element {

	public PdfPTable(int numColumns) {
		super(numColumns);
	}

	public float writeSelectedRows(int rowStart, int rowEnd, float xPos, float yPos, PdfContentByte canvas) {
		return super.writeSelectedRows(rowStart, rowEnd, xPos, yPos, canvas.cb);
	}
}
