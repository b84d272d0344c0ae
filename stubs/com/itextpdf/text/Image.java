// A small working replacement for iText's Image, wrapping the image OpenPDF reads.
package com.itextpdf.text;

import com.lowagie.text.BadElementException;

import java.io.IOException;

public class Image extends com.lowagie.text.Image {
	public Image(com.lowagie.text.Image image) {
		super(image);
	}

	public static Image getInstance(String filename) throws BadElementException, IOException {
		return new Image(com.lowagie.text.Image.getInstance(filename));
	}

	public static Image getInstance(byte[] data) throws BadElementException, IOException {
		return new Image(com.lowagie.text.Image.getInstance(data));
	}
}
