/*
 * Mutable holder that pairs a local note id with a MomentServerDiary, a version number, a resource
 * string and an md5 string. It is filled either through the full constructor or through the empty
 * one followed by setters. The three public constants hold key names and are not used inside the
 * class itself.
 */
package com.galvivia.journie.android.syn;

public class UpdateServerDiary {
	/**日记内容版本号*/
	public static final String VERSION = "version";
	/**资源ID*/
	public static final String RESOURCES = "resources";
	/**资源MD5校验码*/
	public static final String RESOURCES_MD5 = "resources_md5";
	private MomentServerDiary serverDiary;
	private long version;
	private long noteId;
	private String resources;
	private String md5s;
	
	/**
	 * Arguments come in the order note id, diary, version, resources, md5s, which differs from the
	 * field declaration order.
	 */
	public UpdateServerDiary(long noteId, MomentServerDiary serverDiary, long version, String resources,
			String md5s) {
		super();
		this.noteId = noteId;
		this.serverDiary = serverDiary;
		this.version = version;
		this.resources = resources;
		this.md5s = md5s;
	}
	
	public UpdateServerDiary() {
	}

	public MomentServerDiary getServerDiary() {
		return serverDiary;
	}
	public void setServerDiary(MomentServerDiary serverDiary) {
		this.serverDiary = serverDiary;
	}
	public long getVersion() {
		return version;
	}
	public void setVersion(long version) {
		this.version = version;
	}
	public String getResources() {
		return resources;
	}
	public void setResources(String resources) {
		this.resources = resources;
	}
	public String getMd5s() {
		return md5s;
	}
	public void setMd5s(String md5s) {
		this.md5s = md5s;
	}

	public long getNoteId() {
		return noteId;
	}

	public void setNoteId(long noteId) {
		this.noteId = noteId;
	}

	/**
	 * Prints all five fields, and the diary appears through its own toString.
	 */
	@Override
	public String toString() {
		return "UpdateServerDiary [noteId=" + noteId + ", serverDiary="
				+ serverDiary + ", version=" + version + ", resources="
				+ resources + ", md5s=" + md5s + "]";
	}
	
}
