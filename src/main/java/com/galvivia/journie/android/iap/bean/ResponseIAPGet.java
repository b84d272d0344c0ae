/*
 * Server reply for downloads: a code, a message, and DownloadIAP lists grouped under String keys
 * in one map.
 */
package com.galvivia.journie.android.iap.bean;

import java.util.List;
import java.util.Map;

/**
 * 服务器返回下载IAP信息
 * */
public class ResponseIAPGet {

	private int code;
	private String message;
	/**
	 * The constructor and setter store the given map reference as is, and it stays null until one
	 * of them sets it.
	 */
	private Map<String, List<DownloadIAP>> iapMap;

	public ResponseIAPGet() {
	}

	public ResponseIAPGet(int code, String message,
			Map<String, List<DownloadIAP>> iapMap) {
		super();
		this.code = code;
		this.message = message;
		this.iapMap = iapMap;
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

	public Map<String, List<DownloadIAP>> getIapMap() {
		return iapMap;
	}

	public void setIapMap(Map<String, List<DownloadIAP>> iapMap) {
		this.iapMap = iapMap;
	}

	@Override
	public String toString() {
		return "ResponseIAPGet [code=" + code + ", message=" + message
				+ ", iapMap=" + iapMap + "]";
	}
}
