/*
 * Pairs a share type code with a file path for a diary being shared; both are set and read as they
 * are.
 */
package com.galvivia.journie.android.diary;

public class ShareDiary {

	private int type;
	private String path;

	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
}
