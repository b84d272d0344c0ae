/*
 * A font choice: a display name and the path of the font file, both fixed at construction.
 */
package com.galvivia.journie.android.home;

public class FontInfo {

	private String name;
	private String path;

	public FontInfo(String name, String path) {
		super();
		this.name = name;
		this.path = path;
	}
	public String getPath() {
		return path;
	}
}
