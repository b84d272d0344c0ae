/*
 * Pairs one of the MEDIA_TYPE_ codes, 0 to 5, with a resource path string.
 */
package com.galvivia.journie.android.diary;

public class DiaryMedia {
	public static final int MEDIA_TYPE_PIC = 0;
	public static final int MEDIA_TYPE_DOODLE = 1;
	public static final int MEDIA_TYPE_RECORD = 2;
	public static final int MEDIA_TYPE_VIDEO = 3;
	public static final int MEDIA_TYPE_MAP = 4;
	public static final int MEDIA_TYPE_DEFAULT_ADD_PLUS_BUTTON = 5;
	public static final String MEDIA_TYPE_ADD_PLUS_BUTTON_BG = "annex_add_background";
	private int type;
	private String resPath;
	
	
	/**
	 * Leaves type at 0, the value of MEDIA_TYPE_PIC, and resPath at null, so an item that was
	 * never set reads as a picture with no path.
	 */
	public DiaryMedia() {
		super();
	}

	public DiaryMedia(int type, String resPath) {
		super();
		this.type = type;
		this.resPath = resPath;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getResPath() {
		return resPath;
	}

	public void setResPath(String resPath) {
		this.resPath = resPath;
	}

	@Override
	public String toString() {
		return "DiaryMedia [type=" + type + ", resPath=" + resPath + "]";
	}
	
	
}
