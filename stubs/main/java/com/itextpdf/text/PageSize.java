// Hand-on stand-in for iText 5's PageSize over OpenPDF (com.lowagie.text.PageSize).
package com.itextpdf.text;

import com.lowagie.text.Rectangle;

public class PageSize {

	public static final Rectangle A4 = com.lowagie.text.PageSize.A4;
}
