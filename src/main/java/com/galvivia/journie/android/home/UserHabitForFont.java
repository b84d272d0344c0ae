/*
 * The user's saved font settings: the size as an int, the colour as a string and the path of the
 * font file.
 */
package com.galvivia.journie.android.home;

public class UserHabitForFont {

	private int fontSize;
	/**
	 * Kept as text; nothing here parses it into a colour value.
	 */
	private String fontColor;
	private String fontPath;

	public int getFontSize() {
		return fontSize;
	}
	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}
	public String getFontColor() {
		return fontColor;
	}
	public void setFontColor(String fontColor) {
		this.fontColor = fontColor;
	}
	public String getFontPath() {
		return fontPath;
	}
	public void setFontPath(String fontPath) {
		this.fontPath = fontPath;
	}
}
