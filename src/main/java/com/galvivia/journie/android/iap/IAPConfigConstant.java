/*
 * String constants for the IAP feature. They name the local cache file for each kind (theme,
 * emoji, heart, paper) and give the server method paths along with their request parameter names.
 * IAPSupport prefixes the cache names with a user id or "default", e.g.
 * "default_iap_heart_my.xml".
 */
package com.galvivia.journie.android.iap;

/**
 * The file names carry no kind code, so callers must pair each name with IAPSupport's type number
 * (1 theme, 2 emoj, 3 heart, 4 paper). Shared keys such as access_token are separate constants per
 * method, so changing one request's key leaves the others unchanged.
 */
public class IAPConfigConstant {
	// 保存不同配置文件所使用的配置文件的文件名
	// 主题
	/** 主题IAP本地存储主题信息的文件名称 */
	public static final String THEME_INFO_CONFIG_DOWNLOAD = "iap_theme_download.xml";
	/** 主题IAP本地存储已购买主题信息的文件名称 */
	public static final String THEME_INFO_CONFIG_CHARE = "iap_theme_charge.xml";
	/** 主题IAP本地存储我的主题信息的文件名称 */
	public static final String THEME_INFO_CONFIG_MY = "iap_theme_my.xml";

	// 表情
	/** 表情IAP本地存储下载表情信息的文件名称 */
	public static final String EMOJ_INFO_CONFIG_DOWNLOAD = "iap_emoj_download.xml";
	/** 表情IAP本地存储收费表情信息的文件名称 */
	public static final String EMOJ_INFO_CONFIG_CHARGE = "iap_emoj_charge.xml";
	/** 表情IAP本地存储我的表情信息的文件名称 */
	public static final String EMOJ_INFO_CONFIG_MY = "iap_emoj_my.xml";

	// 心形
	/** 心形IAP本地存储下载心形信息的文件名称 */
	public static final String HEART_INFO_CONFIG_DOWNLOAD = "iap_heart_download.xml";
	/** 心形IAP本地存储收费心形信息的文件名称 */
	public static final String HEART_INFO_CONFIG_CHARGE = "iap_heart_charge.xml";
	/** 心形IAP本地存储我的心形信息的文件名称 */
	public static final String HEART_INFO_CONFIG_MY = "iap_heart_my.xml";

	// 便签
	/** 便签IAP本地存储下载便签信息的文件名称 */
	public static final String PAPER_INFO_CONFIG_DOWNLOAD = "iap_paper_download.xml";
	/** 便签IAP本地存储收费便签信息的文件名称 */
	public static final String PAPER_INFO_CONFIG_CHARGE = "iap_paper_charge.xml";
	/** 便签IAP本地存储我的便签信息的文件名称 */
	public static final String PAPER_INFO_CONFIG_MY = "iap_paper_my.xml";

	/* IAP 接口 */
	/** 获取IAP列表的方法 */
	public static final String IAP_DOWNLOAD_LIST_METHOD_NAME = "iap/iap_list";
	/** 获取IAP列表时，传递参数access_token的参数名称 */
	public static final String IAP_DOWNLOAD_LIST_PARMAS_ACCESSTOKEN = "access_token";
	/** 获取IAP列表时，传递参数语言的参数名称 */
	public static final String IAP_DOWNLOAD_LIST_LANGUAGE = "language";
	/** 获取IAP列表时，传递屏幕的width的参数名称 */
	public static final String IAP_DOWNLOAD_LIST_DEVICE_WIDTH = "device_width";
	/** 获取IAP列表时，传递当前IAP种类的参数名称 */
	public static final String IAP_DOWNLOAD_LIST_TYPE = "type";
	
	/** 获取单个IAP的方法 */
	public static final String IAP_SINGLE_INFO_METHOD_NAME = "iap/iap_get";
	
	/** 获取免费IAP的方法 */
	public static final String IAP_GET_URL_FOR_FREE_IAP = "iap/iap_free";
	
	/** 获取购买信息的方法 */
	public static final String IAP_BUY_INFO_QUERY = "iap/get";
	/** 获取购买信息时，传递参数access_token的参数名称 */
	public static final String IAP_BUY_INFO_QUERY_PAMARS_ACCESSTOKEN = "access_token";
	/** 获取购买信息时，传递参数语言的参数名称 */
	public static final String IAP_BUY_INFO_QUERY_PAMARS_LANGUAGE = "language";
	
	/** 购买IAP的方法 */
	public static final String IAP_BUY_METHOD_NAME = "iap/buy";
	/** 购买IAP时，传递参数access_token的参数名称 */
	public static final String IAP_BUY_PAMARS_ACCESSTOKEN = "access_token";
	/** 购买IAP时，传递参数IAP的ID的参数名称 */
	public static final String IAP_BUY_PAMARS_IAP_ID = "id";
	
	/** 恢复已购IAP的方法 */
	public static final String IAP_RETRIEVE_CHARGE = "iap/restore";
	
	/** 获取Banner列表的方法 */
	public static final String IAP_BANNER_URL_METHOD_NAME = "iap/banner";
}
