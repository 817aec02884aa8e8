// Hand-on stand-in for iText 5's Element over OpenPDF (com.lowagie.text.Element): same constants.
package com.itextpdf.text;

public interface Element extends com.lowagie.text.Element {
}
