package com.galvivia.journie.android.syn;

/**
 * Diary as read back from the server, with the display settings (wallpaper, font, size, color)
 * that ServerDiary lacks.
 */
public class MomentServerDiary {
	
    /**
     * These key strings match the ServerDiary post keys of the same name, so renaming one side
     * breaks the pairing.
     */
    public static final String CREATE_DATE = "create_date";
	
	public static final String LAST_MODIFIED = "last_modified";
	
	public static final String SUMMARY = "summary";
	
	public static final String CONTENT = "content";
	
	public static final String STICKER_NAME = "sticker_name";
	
	public static final String WEATHER = "weather";
	
	/**
	 * No key constants are declared for font, characterSize or color, although the fields exist.
	 */
	public static final String WALLPAPER = "wallpaper";
	
	/**
	 * The id here is a long, while ServerDiaryUpdate keeps its id as a String.
	 */
	public static final String ID = "id";
	//唯一id
	private long id;
	//创建时间
	private long createDate;
	//最后编辑时间
	private long lastModified;
	//摘要
	private String summary;
	//内容
	private String content;
	//贴纸
	private String stickerName;
	//天气信息
	private String weather;
	//纸张 
	private String wallPaper;
	//字体
	private String font;
	//字体大小
	private float characterSize;
	//字体颜色
	private String color;

	/**
	 * Strings stay null and numbers stay zero until the setters are called.
	 */
	public MomentServerDiary() {
		super();
	}

	/**
	 * @param id
	 * @param createDate
	 * @param lastModified
	 * @param summary
	 * @param content
	 * @param stickerName
	 * @param weather
	 * @param wallPaper
	 * @param font
	 * @param characterSize
	 * @param color
	 */
	public MomentServerDiary(long id, long createDate, long lastModified,
			String summary, String content, String stickerName, String weather,
			String wallPaper,String font,float characterSize,String color) {
		// Argument order is id, dates, summary, content, sticker, weather, wallpaper, font, size,
		// color; several neighbours are Strings, so a swap compiles silently.
		super();
		this.id = id;
		this.createDate = createDate;
		this.lastModified = lastModified;
		this.summary = summary;
		this.content = content;
		this.stickerName = stickerName;
		this.weather = weather;
		this.wallPaper =wallPaper;
		this.font = font;
		this.characterSize = characterSize;
		this.color = color;
	}

	/**
	 * @return the createDate
	 */
	public long getCreateDate() {
		return createDate;
	}

	/**
	 * @param createDate
	 *            the createDate to set
	 */
	public void setCreateDate(long createDate) {
		this.createDate = createDate;
	}

	/**
	 * @return the lastModified
	 */
	public long getLastModified() {
		return lastModified;
	}

	/**
	 * @param lastModified
	 *            the lastModified to set
	 */
	public void setLastModified(long lastModified) {
		this.lastModified = lastModified;
	}

	/**
	 * @return the summary
	 */
	public String getSummary() {
		return summary;
	}

	/**
	 * @param summary
	 *            the summary to set
	 */
	public void setSummary(String summary) {
		this.summary = summary;
	}

	/**
	 * @return the content
	 */
	public String getContent() {
		return content;
	}

	/**
	 * @param content
	 *            the content to set
	 */
	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * @return the stickerName
	 */
	public String getStickerName() {
		return stickerName;
	}

	/**
	 * @param stickerName
	 *            the stickerName to set
	 */
	public void setStickerName(String stickerName) {
		this.stickerName = stickerName;
	}

	/**
	 * @return the weather
	 */
	public String getWeather() {
		return weather;
	}

	/**
	 * @param weather
	 *            the weather to set
	 */
	public void setWeather(String weather) {
		this.weather = weather;
	}

	/**
	 * @return the wallPaper
	 */
	public String getWallPaper() {
		return wallPaper;
	}

	/**
	 * @param wallPaper the wallPaper to set
	 */
	public void setWallPaper(String wallPaper) {
		this.wallPaper = wallPaper;
	}

	/**
	 * @return the id
	 */
	public long getId() {
		return id;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(long id) {
		this.id = id;
	}

	/**
	 * @return the font
	 */
	public String getFont() {
		return font;
	}

	/**
	 * @param font the font to set
	 */
	public void setFont(String font) {
		this.font = font;
	}

	/**
	 * @return the characterSize
	 */
	public float getCharacterSize() {
		return characterSize;
	}

	/**
	 * @param characterSize the characterSize to set
	 */
	public void setCharacterSize(float characterSize) {
		// No range check is made, so zero or negative sizes are stored as given.
		this.characterSize = characterSize;
	}

	/**
	 * @return the color
	 */
	public String getColor() {
		return color;
	}

	/**
	 * @param color the color to set
	 */
	public void setColor(String color) {
		this.color = color;
	}

	@Override
	public String toString() {
		// The output holds the full content, so it grows with the diary text.
		return "MomentServerDiary [id=" + id + ", createDate=" + createDate
				+ ", lastModified=" + lastModified + ", summary=" + summary
				+ ", content=" + content + ", stickerName=" + stickerName
				+ ", weather=" + weather + ", wallPaper=" + wallPaper
				+ ", font=" + font + ", characterSize=" + characterSize
				+ ", color=" + color + "]";
	}

	
}
