// A small working replacement for iText's BaseFont: holds the font OpenPDF creates.
package com.itextpdf.text.pdf;

import com.lowagie.text.DocumentException;

import java.io.IOException;

public class BaseFont {
	public static final String IDENTITY_H = com.lowagie.text.pdf.BaseFont.IDENTITY_H;

	public final com.lowagie.text.pdf.BaseFont font;

	private BaseFont(com.lowagie.text.pdf.BaseFont font) {
		this.font = font;
	}

	public static BaseFont createFont(String name, String encoding, boolean embedded) throws DocumentException, IOException {
		return new BaseFont(com.lowagie.text.pdf.BaseFont.createFont(name, encoding, embedded));
	}
}
