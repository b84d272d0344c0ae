/*
 * Reply to a diary list request: a time value, a count and the list of ServerListDiaryBean
 * entries.
 */
package com.galvivia.journie.android.loginRegist;

import java.util.List;

import com.galvivia.journie.android.account.ResponseInfo;
import com.galvivia.journie.android.syn.ServerListDiaryBean;

public class ResponseGetList extends ResponseInfo {

	private long time;
	/**
	 * Held apart from the list, so nothing here keeps it equal to the size of noteList.
	 */
	private int count;
	private List<ServerListDiaryBean> noteList;

	public void setTime(long time) {
		this.time = time;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public List<ServerListDiaryBean> getNoteList() {
		return noteList;
	}
	public void setNoteList(List<ServerListDiaryBean> noteList) {
		this.noteList = noteList;
	}
}
