/*
 * Holds one diary entry as the server lists it: ids, version, dates, length, status, text fields
 * and two string lists. Every field is set through a setter; long fields stay 0 and object fields
 * stay null until then. appId and length can be set, but this class offers no getter to read them
 * back.
 */
package com.galvivia.journie.android.syn;

import java.util.List;

public class ServerListDiaryBean {

	private long noteId;
	private long appId;
	private long userId;
	private long version;
	private long createDate;
	private long lastModified;
	private long length;
	private int status;
	private String summary;
	private String stickerName;
	private String weather;
	private String wallPaper;
	private String content;
	/**
	 * The setter stores the list it is given and the getter returns that same list, so changes
	 * made through either reference are seen by both.
	 */
	private List<String> resourceList;
	/**
	 * Same sharing as resourceList: the caller's list is stored as it is, not copied.
	 */
	private List<String> md5List;

	public long getNoteId() {
		return noteId;
	}
	public void setNoteId(long noteId) {
		this.noteId = noteId;
	}
	public void setAppId(long appId) {
		this.appId = appId;
	}
	public long getUserId() {
		return userId;
	}
	public void setUserId(long userId) {
		this.userId = userId;
	}
	public long getVersion() {
		return version;
	}
	public void setVersion(long version) {
		this.version = version;
	}
	public long getCreateDate() {
		return createDate;
	}
	public void setCreateDate(long createDate) {
		this.createDate = createDate;
	}
	public long getLastModified() {
		return lastModified;
	}
	public void setLastModified(long lastModified) {
		this.lastModified = lastModified;
	}
	public void setLength(long length) {
		this.length = length;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getSummary() {
		return summary;
	}
	public void setSummary(String summary) {
		this.summary = summary;
	}
	public String getStickerName() {
		return stickerName;
	}
	public void setStickerName(String stickerName) {
		this.stickerName = stickerName;
	}
	public String getWeather() {
		return weather;
	}
	public void setWeather(String weather) {
		this.weather = weather;
	}
	public String getWallPaper() {
		return wallPaper;
	}
	public void setWallPaper(String wallPaper) {
		this.wallPaper = wallPaper;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public List<String> getResourceList() {
		return resourceList;
	}
	public void setResourceList(List<String> resourceList) {
		this.resourceList = resourceList;
	}
	public List<String> getMd5List() {
		return md5List;
	}
	public void setMd5List(List<String> md5List) {
		this.md5List = md5List;
	}
}
