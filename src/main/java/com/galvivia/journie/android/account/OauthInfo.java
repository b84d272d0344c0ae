/*
 * Holds the sign-in result carried by ResponseLoginInfo: the app and user ids, the access and
 * refresh tokens, the expiry as text, and the email.
 */
package com.galvivia.journie.android.account;

public class OauthInfo {

	private int appId;
	private int userId;
	private String accessToken;
	/**
	 * Kept as the text of the reply; nothing here parses or checks it as a date.
	 */
	private String expireDate;
	private String refreshToken;
	private String email;

	public int getAppId() {
		return appId;
	}
	public void setAppId(int appId) {
		this.appId = appId;
	}
	public int getUserId() {
		return userId;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	public String getAccessToken() {
		return accessToken;
	}
	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}
	public String getExpireDate() {
		return expireDate;
	}
	public void setExpireDate(String expireDate) {
		this.expireDate = expireDate;
	}
	public String getRefreshToken() {
		return refreshToken;
	}
	public void setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
	}
	public void setEmail(String email) {
		this.email = email;
	}
}
