/*
 * Carries one store pack: its numeric id and string iapID, icon, description, type, price, size,
 * download progress and max, an ownership flag, version, preview page URLs and the package URL. It
 * implements Serializable, so a whole instance can be written with Java serialization as long as
 * the list it holds is serializable too.
 */
package com.galvivia.journie.android.iap.bean;

import java.io.Serializable;
import java.util.List;

public class DownloadIAP implements Serializable {

	/**
	 * Fixed at 1, so serialized copies stay readable for as long as the fields are unchanged.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	private String iapID;
	private String icon;
	private String description;
	private int type;
	private String price;
	private int size;
	private int progress;
	private int max;
	/**
	 * Stored as an int flag rather than a boolean.
	 */
	private int isOwn;
	private String version;
	/**
	 * Preview page URLs, kept as passed in; neither the constructor nor the setter copies the
	 * list.
	 */
	private List<String> showPageUrlList;
	private String url;

	public DownloadIAP() {
		super();
	}

	/**
	 * Sets every field in one call; the no-argument constructor instead leaves ints at 0 and
	 * references at null, to be filled through the setters.
	 */
	public DownloadIAP(int id, String iapID, String icon, String description, int type, String price, int size, int progress, int max, int isOwn, String version, List<String> showPageUrlList, String url) {
		super();
		this.id = id;
		this.iapID = iapID;
		this.icon = icon;
		this.description = description;
		this.type = type;
		this.price = price;
		this.size = size;
		this.progress = progress;
		this.max = max;
		this.isOwn = isOwn;
		this.version = version;
		this.showPageUrlList = showPageUrlList;
		this.url = url;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getIapID() {
		return iapID;
	}
	public void setIapID(String iapID) {
		this.iapID = iapID;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public int getSize() {
		return size;
	}
	public void setSize(int size) {
		this.size = size;
	}
	public int getProgress() {
		return progress;
	}
	public void setProgress(int progress) {
		this.progress = progress;
	}
	public int getMax() {
		return max;
	}
	public void setMax(int max) {
		this.max = max;
	}
	public int getIsOwn() {
		return isOwn;
	}
	public void setIsOwn(int isOwn) {
		this.isOwn = isOwn;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public List<String> getShowPageUrlList() {
		return showPageUrlList;
	}
	public void setShowPageUrlList(List<String> showPageUrlList) {
		this.showPageUrlList = showPageUrlList;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
}
