/*
 * One store banner: the picture field, an action code, a URL and an id, all held as delivered.
 */
package com.galvivia.journie.android.iap.bean;

public class Banner {

	private String pics;
	private int action;
	private String url;
	private int id;

	public String getPics() {
		return pics;
	}
	public void setPics(String pics) {
		this.pics = pics;
	}
	public int getAction() {
		return action;
	}
	public void setAction(int action) {
		this.action = action;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
}
