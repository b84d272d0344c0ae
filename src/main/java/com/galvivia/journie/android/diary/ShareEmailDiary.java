/*
 * Plain holder pairing a text body with a list of ShareDiary entries; the list is stored by
 * reference, not copied, and toString prints both fields.
 */
package com.galvivia.journie.android.diary;

import java.util.List;

public class ShareEmailDiary {
	private String content;

	private List<ShareDiary> shareDiaryList;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public List<ShareDiary> getShareDiaryList() {
		return shareDiaryList;
	}

	public void setShareDiaryList(List<ShareDiary> shareDiaryList) {
		this.shareDiaryList = shareDiaryList;
	}

	public ShareEmailDiary(String content, List<ShareDiary> shareDiaryList) {
		this.content = content;
		this.shareDiaryList = shareDiaryList;
	}

	/**
	 * Leaves both fields null until the setters run.
	 */
	public ShareEmailDiary() {
	}

	@Override
	public String toString() {
		return "ShareEmailDiary [content=" + content + ", shareDiaryList="
				+ shareDiaryList + "]";
	}

}
