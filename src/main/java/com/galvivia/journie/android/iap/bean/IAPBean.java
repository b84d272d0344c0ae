/*
 * Serializable bundle of an item's id and iapID with a list of DownloadIAP entries and a list of
 * MyEmoj selections. Either constructor builds it, and plain getters and setters give access.
 */
package com.galvivia.journie.android.iap.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 可序列化的IAP数据
 * */
public class IAPBean implements Serializable{

	/**
	 * Streams written under a different value of this field fail to deserialize, so changing it
	 * breaks reading older data.
	 */
	private static final long serialVersionUID = 5110742524202153929L;

	private int id;
	private String iapID;
	/**
	 * Java serialization writes the contents of these lists too, so their elements must be
	 * serializable as well.
	 */
	private List<DownloadIAP> iapList;// iap的集合
	private List<MyEmoj> emojList;// 表情的集合

	public IAPBean() {
	}

	public IAPBean(int id, String iapID, List<DownloadIAP> iapList,
			List<MyEmoj> emojList) {
		super();
		this.id = id;
		this.iapID = iapID;
		this.iapList = iapList;
		this.emojList = emojList;
	}

	/**
	 * Leaves iapID null.
	 */
	public IAPBean(int id, List<DownloadIAP> iapList, List<MyEmoj> emojList) {
		super();
		this.id = id;
		this.iapList = iapList;
		this.emojList = emojList;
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

	public List<DownloadIAP> getIapList() {
		return iapList;
	}

	public void setIapList(List<DownloadIAP> iapList) {
		this.iapList = iapList;
	}

	public List<MyEmoj> getEmojList() {
		return emojList;
	}

	public void setEmojList(List<MyEmoj> emojList) {
		this.emojList = emojList;
	}

	@Override
	public String toString() {
		return "IAPBean [id=" + id + ", iapID=" + iapID + ", iapList="
				+ iapList + ", emojList=" + emojList + "]";
	}

}
