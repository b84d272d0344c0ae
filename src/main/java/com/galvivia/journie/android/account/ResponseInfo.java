package com.galvivia.journie.android.account;

/**
 * A server reply: numeric code and message. The other reply beans extend it.
 */
public class ResponseInfo {

	private int code;
	private String message;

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

	@Override
	public String toString() {
		return getClass().getSimpleName() + " [code=" + code + ", message=" + message + "]";
	}
}
