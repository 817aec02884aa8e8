// Hand-on stand-in for iText 5's Paragraph over OpenPDF (com.lowagie.text.Paragraph).
package com.itextpdf.text;

public class Paragraph extends com.lowagie.text.Paragraph implements Element {

	public Paragraph(String string, Font font) {
		super(string, font);
	}
}
