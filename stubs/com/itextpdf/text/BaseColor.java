// A small working replacement for iText's BaseColor: the java.awt.Color that OpenPDF takes.
package com.itextpdf.text;

public class BaseColor extends java.awt.Color {
	public BaseColor(int red, int green, int blue, int alpha) {
		super(red, green, blue, alpha);
	}
}
