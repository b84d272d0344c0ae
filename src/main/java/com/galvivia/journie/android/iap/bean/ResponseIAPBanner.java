/*
 * Server reply for banners: a result code, an error message, the carousel switch time and the list
 * of Banner pictures, accessed through plain getters and setters.
 */
package com.galvivia.journie.android.iap.bean;

import java.util.List;

/**
 * 服务器返回，IAP的横幅数据；
 * */
public class ResponseIAPBanner {

	/** 返回码 */
	private int code;
	/** 错误信息 */
	private String message;
	/** 轮播时间 */
	private String switchTime;
	private List<Banner> picList;// 图片的集合

	public ResponseIAPBanner() {
	}

	/**
	 * Stores the arguments as given; switchTime stays a String, and nothing here parses it.
	 */
	public ResponseIAPBanner(int code, String message, String switchTime,
			List<Banner> picList) {
		super();
		this.code = code;
		this.message = message;
		this.switchTime = switchTime;
		this.picList = picList;
	}

	/**
	 * Defaults to 0 under the no-argument constructor, where message, switchTime and picList stay
	 * null.
	 */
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

	public String getSwitchTime() {
		return switchTime;
	}

	public void setSwitchTime(String switchTime) {
		this.switchTime = switchTime;
	}

	public List<Banner> getPicList() {
		return picList;
	}

	public void setPicList(List<Banner> picList) {
		this.picList = picList;
	}

	@Override
	public String toString() {
		return "ResponseIAPBanner [code=" + code + ", message=" + message
				+ ", switchTime=" + switchTime + ", picList=" + picList + "]";
	}

}
