/*
 * Reply to an app version check: a version string, a text, a list of picture strings and a map of
 * alert texts, on top of the code and message.
 */
package com.galvivia.journie.android.loginRegist;

import java.util.List;
import java.util.Map;

import com.galvivia.journie.android.account.ResponseInfo;

public class ResponseAppVersion extends ResponseInfo {

	private String version;
	private String text;
	private List<String> picList;
	/**
	 * Kept as assigned; the setter makes no copy or check.
	 */
	private Map<String,String> alertContentMap;

	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public List<String> getPicList() {
		return picList;
	}
	public void setPicList(List<String> picList) {
		this.picList = picList;
	}
	public Map<String,String> getAlertContentMap() {
		return alertContentMap;
	}
	public void setAlertContentMap(Map<String,String> alertContentMap) {
		this.alertContentMap = alertContentMap;
	}
}
