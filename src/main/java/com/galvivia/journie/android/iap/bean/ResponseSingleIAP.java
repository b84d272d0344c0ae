/*
 * Server reply for one item: a code, an error message and a single IAP, set through either
 * constructor or the setters.
 */
package com.galvivia.journie.android.iap.bean;

/**
 * 服务器返回单一IAP下载响应数据
 * */
public class ResponseSingleIAP {

	/** 返回码 */
	private int code;
	/** 错误信息 */
	private String message;
	private IAP iap;

	public ResponseSingleIAP() {
	}

	public ResponseSingleIAP(int code, String message, IAP iap) {
		super();
		this.code = code;
		this.message = message;
		this.iap = iap;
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

	/**
	 * Null until the three-argument constructor or setIap sets it.
	 */
	public IAP getIap() {
		return iap;
	}

	public void setIap(IAP iap) {
		this.iap = iap;
	}

	@Override
	public String toString() {
		return "ResponseSingleIAP [code=" + code + ", message=" + message
				+ ", iap=" + iap + "]";
	}

}
