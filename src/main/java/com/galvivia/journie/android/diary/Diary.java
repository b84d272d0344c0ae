/*
 * Holds one diary entry in memory and can be written out through Java serialization. The string
 * constants spell exactly the column names of the diary_info table that DBHelper creates. The
 * constructors fill different subsets of fields, and none of them sets resourceList, md5List or
 * resourceState, so those start as null, null and 0 until their setters run. Apart from toString,
 * the remaining members are plain getters and setters.
 */
package com.galvivia.journie.android.diary;

import java.io.Serializable;

public class Diary implements Serializable {
	/**
	 * Declared explicitly so the serialized form keeps the same identifier when fields change.
	 * Without it, Java derives the identifier from the class shape, and objects written earlier
	 * would fail to deserialize.
	 */
	private static final long serialVersionUID = 316390420498176007L;

	public static final String ID = "_id";
	public static final String HEART_ID = "heart_id";
	public static final String DATE = "_date";
	public static final String WEATHER = "_weather";
	public static final String IMG_PATH = "img_path";
	public static final String CONTENT = "_content";
	public static final String TEMPERATURE = "_temperature";
	public static final String FONTS = "_fonts";
	public static final String CHARACTER_SIZE = "_size";
	public static final String FONTS_COLOR = "_color";
	
	public static final String OPEARATION_TYPE = "_operation";
	public static final String VERSION = "_version";
	public static final String CREATE_DATE = "_createdate";
	public static final String LAST_MODIFIED = "_lastmodified";
	public static final String USER_ID = "_userid";
	public static final String SUMMARY = "_summary";
	
	public static final String DATE_GROUP = "_group";
	public static final String HEART_STR = "_heart";
	public static final String WALLPAPER = "_wallpaper";
	
	/**
	 * The resource table has its own _noteid column of the same name.
	 */
	public static final String NOTE_ID = "_noteid";
	public static final String RESOURCE_LIST = "_resources";
	public static final String RESOURCE_MD5_LIST = "_md5s";
	/**
	 * The database default for _resource_state is 2200, while the resourceState field starts at
	 * Java's 0.
	 */
	public static final String RESOURCE_SYN_STATE = "_resource_state";
	
	/**
	 * It is -1 after the no-argument constructor and after the constructor that takes heartId but
	 * no id. It is 0 after Diary(String) and after the two constructors without heartId.
	 */
	private long id;
	private long heartId ;
	private String resourceList;
	private String md5List;
	private int weather;
	private String imgDir;
	private String date;
	private String content;
	private String temperature;
	private String fonts;
	private int characterSize;
	private String color;
	private String heart;
	private String group;
	private String wallPaper;
	private String summary;
	private int operation;
	private long version;
	private long noteID;
	private long createDate;
	private long lastModified;
	private long userId;
	private int resourceState;
	
	/**
	 * Uses the same fonts and characterSize values that DBHelper's version 1 upgrade puts in the
	 * _fonts and _size columns. imgDir starts as noPic rather than null.
	 */
	public Diary(){
		this.id = -1;
		this.imgDir = "noPic";
		this.fonts = "0|fonts/snFontP2.TTF";
		this.color = "fontColor";
		this.characterSize = -1;
	}
	
	/**
	 * Sets only date, so id stays 0 rather than -1 as in the no-argument constructor, and fonts,
	 * color and imgDir stay null.
	 */
	public Diary(String date){
		this.date = date;
	}
	
	/**
	 * Takes no id, heartId, date, imgDir or temperature, so those keep their Java defaults of 0 or
	 * null.
	 */
	public Diary(int weather, String content, String fonts,
			int characterSize, String color, String heart, int operation,
			long version, long createDate, long lastModified, long userId,
			String summary, String group, String wallPaper, long noteID) {
		super();
		this.weather = weather;
		this.content = content;
		this.fonts = fonts;
		this.characterSize = characterSize;
		this.color = color;
		this.heart = heart;
		this.operation = operation;
		this.version = version;
		this.createDate = createDate;
		this.lastModified = lastModified;
		this.userId = userId;
		this.summary = summary;
		this.group = group;
		this.wallPaper = wallPaper;
		this.noteID = noteID;
	}

	/**
	 * Same as the next constructor, but with id fixed at -1.
	 */
	public Diary(long heartId, String date, int weather, String imgDir,
			String content, String temperature, String fonts,
			int characterSize, String color, String heart, int operation,
			long version, long createDate, long lastModified, long userId,
			String summary, String group, String wallPaper, long noteID) {
		super();
		this.id = -1;
		this.heartId = heartId;
		this.date = date;
		this.weather = weather;
		this.imgDir = imgDir;
		this.content = content;
		this.temperature = temperature;
		this.fonts = fonts;
		this.characterSize = characterSize;
		this.color = color;
		this.heart = heart;
		this.operation = operation;
		this.version = version;
		this.createDate = createDate;
		this.lastModified = lastModified;
		this.userId = userId;
		this.summary = summary;
		this.group = group;
		this.wallPaper = wallPaper;
		this.noteID = noteID;
	}

	/**
	 * Sets every field except resourceList, md5List and resourceState.
	 */
	public Diary(long id, long heartId, String date, int weather,
			String imgDir, String content, String temperature, String fonts,
			int characterSize, String color, String heart, int operation,
			long version, long createDate, long lastModified, long userId,
			String summary, String group, String wallPaper, long noteID) {
		super();
		this.id = id;
		this.heartId = heartId;
		this.date = date;
		this.weather = weather;
		this.imgDir = imgDir;
		this.content = content;
		this.temperature = temperature;
		this.fonts = fonts;
		this.characterSize = characterSize;
		this.color = color;
		this.heart = heart;
		this.operation = operation;
		this.version = version;
		this.createDate = createDate;
		this.lastModified = lastModified;
		this.userId = userId;
		this.summary = summary;
		this.group = group;
		this.wallPaper = wallPaper;
		this.noteID = noteID;
	}

	/**
	 * Like the first long constructor but without version and noteID, which stay 0.
	 */
	public Diary(int weather, String content, String fonts,
			int characterSize, String color, String heart, int operation,
			long createDate, long lastModified, long userId,
			String summary, String group, String wallPaper) {
		super();
		this.weather = weather;
		this.content = content;
		this.fonts = fonts;
		this.characterSize = characterSize;
		this.color = color;
		this.heart = heart;
		this.operation = operation;
		this.createDate = createDate;
		this.lastModified = lastModified;
		this.userId = userId;
		this.summary = summary;
		this.group = group;
		this.wallPaper = wallPaper;
	}
	
	public int getResourceState() {
		return resourceState;
	}

	public void setResourceState(int resourceState) {
		this.resourceState = resourceState;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getWeather() {
		return weather;
	}

	public void setWeather(int weather) {
		this.weather = weather;
	}

	public String getImgDir() {
		return imgDir;
	}

	public void setImgDir(String imgDir) {
		this.imgDir = imgDir;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getHeartId() {
		return heartId;
	}

	public void setHeartId(long heartId) {
		this.heartId = heartId;
	}

	public String getTemperature() {
		return temperature;
	}

	public void setTemperature(String temperature) {
		this.temperature = temperature;
	}

	public String getFonts() {
		return fonts;
	}

	public void setFonts(String fonts) {
		this.fonts = fonts;
	}

	public int getCharacterSize() {
		return characterSize;
	}

	public void setCharacterSize(int characterSize) {
		this.characterSize = characterSize;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public int getOperation() {
		return operation;
	}

	public void setOperation(int operation) {
		this.operation = operation;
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

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getHeart() {
		return heart;
	}

	public void setHeart(String heart) {
		this.heart = heart;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public String getWallPaper() {
		return wallPaper;
	}

	public void setWallPaper(String wallPaper) {
		this.wallPaper = wallPaper;
	}

	public long getNoteID() {
		return noteID;
	}

	public void setNoteID(long noteID) {
		this.noteID = noteID;
	}

	public String getResourceList() {
		return resourceList;
	}

	public void setResourceList(String resourceList) {
		this.resourceList = resourceList;
	}

	public String getMd5List() {
		return md5List;
	}

	public void setMd5List(String md5List) {
		this.md5List = md5List;
	}

	/**
	 * Prints all 23 fields, including the full content text, so the output grows with the entry.
	 */
	@Override
	public String toString() {
		return "Diary [id=" + id + ", heartId=" + heartId + ", date=" + date
				+ ", weather=" + weather + ", imgDir=" + imgDir + ", content="
				+ content + ", temperature=" + temperature + ", fonts="
				+ fonts + ", characterSize=" + characterSize + ", color="
				+ color + ", heart=" + heart + ", operation=" + operation
				+ ", version=" + version + ", createDate=" + createDate
				+ ", lastModified=" + lastModified + ", userId=" + userId
				+ ", summary=" + summary + ", group=" + group + ", wallPaper="
				+ wallPaper + ", noteID=" + noteID + ", resourceState="
				+ resourceState + ", resourceList=" + resourceList
				+ ", md5List=" + md5List + "]";
	}
}
