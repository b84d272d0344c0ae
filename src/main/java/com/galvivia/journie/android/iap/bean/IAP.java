/*
 * Plain holder for one purchasable item from the server: its ids, name, version, price, icon and
 * preview image URLs, file size, ownership flag and download URL. The TYPE_ constants give the
 * item kinds the values 1 to 4. The String constants hold key names that line up with the fields;
 * for example, VERSION is android_version for version. Every field is read and written through
 * getters and setters with no checks.
 */
package com.galvivia.journie.android.iap.bean;

import java.util.List;

/**
 * 一种IAP(主题、表情、心动等)；
 * */
public class IAP {

	/** 主题 */
	public static final int TYPE_THEME = 1;
	/** 表情 */
	public static final int TYPE_EMOJ = 2;
	/** 心动表情 */
	public static final int TYPE_HEART = 3;
	/** 横版表情 */
	public static final int TYPE_PAPER = 4;

	public static final String ID = "id";
	public static final String NAME = "name";
	public static final String VERSION = "android_version";
	public static final String URL = "url";
	public static final String ICON = "icon";
	public static final String PREVIEW = "preview";
	public static final String SIZE = "android_size";
	public static final String PRICE = "price";
	public static final String IS_OWN = "is_own";
	public static final String IAP_ID = "android_iap_id";

	/** ID */
	private int id;
	private String name;// 名称
	private String version;// 版本号
	private String iconUrl;// icon图片
	private List<String> showPageImgUrlList;// 用于详情页显示的url图片
	/**
	 * size is an int, while price below is a String kept exactly as given.
	 */
	private int size;// 文件大小
	private String price;// 价格
	/**
	 * Stored as an int rather than a boolean; this class gives no meaning to particular values.
	 */
	private int isOwn;// 是否拥有
	private String iapID;// IAP_ID
	/** 下载路径 */
	private String url;

	public IAP() {
	}

	/**
	 * Parameter order differs from field order: iapID comes second and price comes before iconUrl,
	 * so positional calls must follow this signature.
	 */
	public IAP(int id, String iapID, String name, String version,
			String price, String iconUrl, List<String> showPageImgUrlList,
			int size, int isOwn, String url) {
		super();
		this.id = id;
		this.iapID = iapID;
		this.name = name;
		this.version = version;
		this.price = price;
		this.iconUrl = iconUrl;
		this.showPageImgUrlList = showPageImgUrlList;
		this.size = size;
		this.isOwn = isOwn;
		this.url = url;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public List<String> getShowPageImgUrlList() {
		return showPageImgUrlList;
	}

	public void setShowPageImgUrlList(List<String> showPageImgUrlList) {
		this.showPageImgUrlList = showPageImgUrlList;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public int getIsOwn() {
		return isOwn;
	}

	public void setIsOwn(int isOwn) {
		this.isOwn = isOwn;
	}

	public String getIapID() {
		return iapID;
	}

	public void setIapID(String iapID) {
		this.iapID = iapID;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public String toString() {
		// Concatenation prints null fields as the text null and prints the preview list through
		// its own toString.
		return "IAP [id=" + id + ", iapID=" + iapID + ", name=" + name
				+ ", version=" + version + ", price=" + price + ", iconUrl="
				+ iconUrl + ", showPageImgUrlList=" + showPageImgUrlList
				+ ", size=" + size + ", isOwn=" + isOwn + ", url=" + url + "]";
	}
}
