// Hand-on stand-in for iText 5's PdfContentByte: holds the writer's OpenPDF content byte.
package com.itextpdf.text.pdf;

public class PdfContentByte {

	final com.lowagie.text.pdf.PdfContentByte cb;

	PdfContentByte(com.lowagie.text.pdf.PdfContentByte cb) {
		this.cb = cb;
	}
}
