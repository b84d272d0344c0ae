/*
 * Declares NoteContent, the shape of one diary note from the server: its id, version, app and user
 * ids, creation and modification times, summary, length, sticker name, weather, status, text
 * content and resource list.
 */
package com.galvivia.journie.android.loginRegist;

import java.util.List;

import com.galvivia.journie.android.account.ResponseInfo;

public class ResponseNoteContent extends ResponseInfo {

	/**
	 * A non-static inner class, so each instance needs an enclosing ResponseNoteContent; it
	 * exposes setters only.
	 */
	public class NoteContent {

		private long id;
		private long version;
		private int appId;
		private int userId;
		private long createDate;
		private long lastModified;
		private String summary;
		private int length;
		private String stickerName;
		private String weather;
		private int status;
		private String content;
		private List<String> resList;

		public void setId(long id) {
			this.id = id;
		}
		public void setVersion(long version) {
			this.version = version;
		}
		public void setAppId(int appId) {
			this.appId = appId;
		}
		public void setUserId(int userId) {
			this.userId = userId;
		}
		public void setCreateDate(long createDate) {
			this.createDate = createDate;
		}
		public void setLastModified(long lastModified) {
			this.lastModified = lastModified;
		}
		public void setSummary(String summary) {
			this.summary = summary;
		}
		public void setLength(int length) {
			this.length = length;
		}
		public void setStickerName(String stickerName) {
			this.stickerName = stickerName;
		}
		public void setWeather(String weather) {
			this.weather = weather;
		}
		public void setStatus(int status) {
			this.status = status;
		}
		public void setContent(String content) {
			this.content = content;
		}
		public void setResList(List<String> resList) {
			this.resList = resList;
		}
	}
}
