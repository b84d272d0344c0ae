/*
 * Declares the theme store operations that ThemeDownloadService implements: the signed list, buy,
 * charge-info, banner, single-theme and free-download calls, plus the banner stream, charge
 * retrieval and token refresh. Each takes an Android Context, from which the implementation reads
 * the client id and sign resources.
 */
package com.galvivia.journie.android.iap.service;

import android.content.Context;

import com.galvivia.journie.android.account.ResponseLoginInfo;
import com.galvivia.journie.android.iap.bean.ResponseIAPBanner;
import com.galvivia.journie.android.iap.bean.ResponseIAPBuy;
import com.galvivia.journie.android.iap.bean.ResponseIAPGet;
import com.galvivia.journie.android.iap.bean.ResponseIAPListDownload;
import com.galvivia.journie.android.iap.bean.ResponseIAPUrlInfo;
import com.galvivia.journie.android.iap.bean.ResponseSingleIAP;

import java.io.InputStream;

import org.apache.http.HttpResponse;

public interface ThemeDownloadSupport {
	ResponseIAPListDownload getIAPDownloadList(Context context,
			String accessToken, String device_width, String language, int type);
	ResponseIAPBuy gotoBuyIAP(Context context, String accessToken, int id);
	ResponseIAPGet getIAPGetInfo(Context context, String accessToken,
			String language);
	ResponseIAPBanner getIAPBannerList(Context context, String language,
			String device_width, String device);
	InputStream getBannerBitmap(Context mContext, String url);
	ResponseSingleIAP getSingleIAPInfoById(Context mContext, int themeId, String language, String device_width);
	/**
	 * The list, buy and charge-info calls check this result: null or a nonzero code stops them
	 * before any request is sent.
	 */
	ResponseLoginInfo refreshToken(Context mContext, String refreshToken);
	HttpResponse retrieveIAPCharge(Context mContext, int flag, String url, String userID);
	ResponseIAPUrlInfo getDownUrlForFreeIAP(Context context,
			String device_width, String iap_id);
}
