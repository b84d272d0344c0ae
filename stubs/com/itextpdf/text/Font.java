// A small working replacement for iText's Font, handing on to OpenPDF.
package com.itextpdf.text;

import com.itextpdf.text.pdf.BaseFont;

public class Font extends com.lowagie.text.Font {
	public Font() {
	}

	public Font(BaseFont baseFont, float size, int style) {
		super(baseFont == null ? null : baseFont.font, size, style);
	}
}
