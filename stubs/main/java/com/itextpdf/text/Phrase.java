// Hand-on stand-in for iText 5's Phrase over OpenPDF (com.lowagie.text.Phrase).
package com.itextpdf.text;

public class Phrase extends com.lowagie.text.Phrase implements Element {

	public Phrase(String string) {
		super(string);
	}

	public Phrase(String string, Font font) {
		super(string, font);
	}
}
