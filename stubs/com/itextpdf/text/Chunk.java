// A small working replacement for iText's Chunk, handing on to OpenPDF.
package com.itextpdf.text;

public class Chunk extends com.lowagie.text.Chunk {
	public Chunk(String content, Font font) {
		super(content, font);
	}

	public Chunk(Image image, float offsetX, float offsetY) {
		super(image, offsetX, offsetY);
	}
}
