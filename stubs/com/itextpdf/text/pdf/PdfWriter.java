// A small working replacement for iText's PdfWriter: OpenPDF's getInstance(Document, OutputStream).
package com.itextpdf.text.pdf;

public class PdfWriter extends com.lowagie.text.pdf.PdfWriter {
	private PdfWriter() {
	}
}
