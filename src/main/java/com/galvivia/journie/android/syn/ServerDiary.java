package com.galvivia.journie.android.syn;

/**
 * 
 * 简介 - diary信息 - 实例Diary数据模型
 * 
 */
public class ServerDiary {
	

	/**
	 * post access_token
	 */
	public static final String SERVER_DIARY_POST_PARMAS_ACCESS_TOKEN = "access_token";

	/**
	 * post create_date
	 */
	public static final String SERVER_DIARY_POST_PARMAS_CREATE_DATE = "create_date";

	/**
	 * post last_modified
	 */
	public static final String SERVER_DIARY_POST_PARMAS_LAST_MODIFIED = "last_modified";

	/**
	 * post summary
	 */
	public static final String SERVER_DIARY_POST_PARMAS_SUMMARY = "summary";

	/**
	 * post content
	 */
	public static final String SERVER_DIARY_POST_PARMAS_CONTENT = "content";

	/**
	 * post sticker_name
	 */
	public static final String SERVER_DIARY_POST_PARMAS_STICKER_NAME = "sticker_name";

	/**
	 * post weather
	 */
	public static final String SERVER_DIARY_POST_PARMAS_WEATHER = "weather";

	/**
	 * 用户accessToken
	 */
	private String accessToken;

	/**
	 *创建时间
	 */
	private long createDate;

	/**
	 *最后修改时间
	 */
	private long lastModified;

	/**
	 *日志概要
	 */
	private String summary;

	/**
	 *日志内容
	 */
	private String content;

	/**
	 *日志贴纸
	 */
	private String stickerName;

	/**
	 *日志天气
	 */
	private String weather;

	/**
	 * Strings stay null and dates stay zero until the setters are called.
	 */
	public ServerDiary() {
		super();

	}

	/**
	 * @param accessToken
	 * @param createDate
	 * @param lastModified
	 * @param summary
	 * @param content
	 * @param stickerName
	 * @param weather
	 */
	public ServerDiary(String accessToken, long createDate,
			long lastModified, String summary, String content,
			String stickerName, String weather) {
		// Every string is accepted as given, null included; DataHelper.getServerDiary is the
		// helper that returns null instead of building one with null fields.
		super();
		this.accessToken = accessToken;
		this.createDate = createDate;
		this.lastModified = lastModified;
		this.summary = summary;
		this.content = content;
		this.stickerName = stickerName;
		this.weather = weather;
	}

	/**
	 * @return the accessToken
	 */
	public String getAccessToken() {
		return accessToken;
	}

	/**
	 * @param accessToken
	 *            the accessToken to set
	 */
	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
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
		// lastModified is not compared with createDate here; any ordering between the two is left
		// to callers.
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

	@Override
	public String toString() {
		// The result contains the access token and the full content, not only ids, so anything
		// that prints this object prints both.
		return "ServerDiary [accessToken=" + accessToken + ", createDate="
				+ createDate + ", lastModified=" + lastModified + ", summary="
				+ summary + ", content=" + content + ", stickerName="
				+ stickerName + ", weather=" + weather + "]";
	}

}
