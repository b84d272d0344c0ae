// A small working replacement for iText's Rectangle, handing on to OpenPDF.
package com.itextpdf.text;

public class Rectangle extends com.lowagie.text.Rectangle {
	public Rectangle(com.lowagie.text.Rectangle rect) {
		super(rect);
	}
}
