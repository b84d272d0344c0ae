// A small working replacement for iText's Paragraph, handing on to OpenPDF.
package com.itextpdf.text;

public class Paragraph extends com.lowagie.text.Paragraph {
	public Paragraph(Chunk chunk) {
		super(chunk);
	}
}
