// Hand-on stand-in for iText 5's checked DocumentException, carrying OpenPDF's unchecked one.
package com.itextpdf.text;

public class DocumentException extends Exception {

	public DocumentException(Exception ex) {
		super(ex);
	}
}
