/*
 * Describes one stored resource of a diary note: the owning note id, a type code, a key, the md5,
 * its length and content type, and a date kept as text.
 */
package com.galvivia.journie.android.diary;

public class ResourceBean {

	private long id;
	private long noteId;
	private int type;
	private String key;
	private String md5;
	/**
	 * A long, so lengths past Integer.MAX_VALUE are held without overflow.
	 */
	private long contentLength;
	private String contentType;
	private String date;

	public long getId() {
		return id;
	}
	public long getNoteId() {
		return noteId;
	}
	public void setNoteId(long noteId) {
		this.noteId = noteId;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public String getMd5() {
		return md5;
	}
	public void setMd5(String md5) {
		this.md5 = md5;
	}
	public long getContentLength() {
		return contentLength;
	}
	public void setContentLength(long contentLength) {
		this.contentLength = contentLength;
	}
	public String getContentType() {
		return contentType;
	}
	public void setContentType(String contentType) {
		this.contentType = contentType;
	}
	public void setDate(String date) {
		this.date = date;
	}
}
