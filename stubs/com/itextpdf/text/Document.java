// A small working replacement for iText's Document, handing on to OpenPDF.
package com.itextpdf.text;

public class Document extends com.lowagie.text.Document {
	public Document(Rectangle pageSize, float marginLeft, float marginRight, float marginTop, float marginBottom) {
		super(pageSize, marginLeft, marginRight, marginTop, marginBottom);
	}
}
