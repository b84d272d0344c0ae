/*
 * Server reply listing downloadable items: a code, an error message and a list of IAP objects.
 */
package com.galvivia.journie.android.iap.bean;

import java.util.List;

/**
 * 服务器返回IAP下载列表
 * */
public class ResponseIAPListDownload {

	private int code;// 返回码
	private String message;// 错误信息
	private List<IAP> iapList;// IAP下载列表

	/**
	 * Stores all three arguments as given; the no-argument constructor below leaves iapList null
	 * and code at 0.
	 */
	public ResponseIAPListDownload(int code, String message, List<IAP> iapList) {
		super();
		this.code = code;
		this.message = message;
		this.iapList = iapList;
	}

	public ResponseIAPListDownload() {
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

	/**
	 * Returns the stored list itself, so changes a caller makes to it show here.
	 */
	public List<IAP> getIapList() {
		return iapList;
	}

	public void setIapList(List<IAP> iapList) {
		this.iapList = iapList;
	}

	@Override
	public String toString() {
		return "ResponseIAPListDownload [code=" + code + ", message="
				+ message + ", iapList=" + iapList + "]";
	}
}
