// Hand-on stand-in for iText 5's PdfWriter over OpenPDF (com.lowagie.text.pdf.PdfWriter).
package com.itextpdf.text.pdf;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;

import java.io.OutputStream;

public class PdfWriter {

	private final com.lowagie.text.pdf.PdfWriter writer;
	private final Document document;

	private PdfWriter(com.lowagie.text.pdf.PdfWriter writer, Document document) {
		this.writer = writer;
		this.document = document;
	}

	public static PdfWriter getInstance(Document document, OutputStream os) throws DocumentException {
		try {
			return new PdfWriter(com.lowagie.text.pdf.PdfWriter.getInstance(document, os), document);
		} catch (com.lowagie.text.DocumentException e) {
			throw new DocumentException(e);
		}
	}

	public void setPageEvent(final PdfPageEventHelper event) {
		writer.setPageEvent(new com.lowagie.text.pdf.PdfPageEventHelper() {
			@Override
			public void onStartPage(com.lowagie.text.pdf.PdfWriter w, com.lowagie.text.Document d) {
				event.onStartPage(PdfWriter.this, document);
			}

			@Override
			public void onEndPage(com.lowagie.text.pdf.PdfWriter w, com.lowagie.text.Document d) {
				event.onEndPage(PdfWriter.this, document);
			}

			@Override
			public void onCloseDocument(com.lowagie.text.pdf.PdfWriter w, com.lowagie.text.Document d) {
				event.onCloseDocument(PdfWriter.this, document);
			}
		});
	}

	public PdfContentByte getDirectContent() {
		// Each call makes a new wrapper, so two calls give different objects, unlike iText 5,
		// which returns the same PdfContentByte each time.
		return new PdfContentByte(writer.getDirectContent());
	}

	public PdfContentByte getDirectContentUnder() {
		return new PdfContentByte(writer.getDirectContentUnder());
	}
}
