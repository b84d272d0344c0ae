/*
 * Holds one server reply: a numeric code, a text message and the returned user record. One
 * constructor sets all three fields, the no-argument one leaves them at their defaults (0, null,
 * null), and toString prints all three.
 */
package com.galvivia.journie.android.loginRegist;

import com.galvivia.journie.android.account.ServerUserInfo;

public class ResponseUserInfo {
	/**
	 * Response code.
	 */
	private int code;
	/**
	 * Response message.
	 */
	private String message;
	/**
	 * Usr's information.
	 */
	private ServerUserInfo userInfo;
	
	public ResponseUserInfo(int code, String message, ServerUserInfo userInfo) {
		super();
		this.code = code;
		this.message = message;
		this.userInfo = userInfo;
	}
	public ResponseUserInfo() {
		super();
	}
	public int getCode() {
		return code;
	}
	public void setCode(int code) {
		this.code = code;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public ServerUserInfo getUserInfo() {
		return userInfo;
	}
	public void setUserInfo(ServerUserInfo userInfo) {
		this.userInfo = userInfo;
	}
	@Override
	public String toString() {
		// The user record is printed through its own toString, so a null record appears as "null".
		return "ResponseUserInfo [code=" + code + ", message=" + message
				+ ", userInfo=" + userInfo + "]";
	}
	
}
