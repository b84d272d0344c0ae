package com.galvivia.journie.android.iap;

import android.content.Context;

import com.galvivia.journie.android.iap.bean.ResponseIAPBanner;
import com.galvivia.journie.android.iap.bean.ResponseIAPBuy;
import com.galvivia.journie.android.iap.bean.ResponseIAPGet;
import com.galvivia.journie.android.iap.bean.ResponseIAPListDownload;
import com.galvivia.journie.android.iap.bean.ResponseIAPUrlInfo;
import com.galvivia.journie.android.iap.bean.ResponseSingleIAP;

import java.io.InputStream;

import org.apache.http.HttpResponse;

/**
 * Network access for the theme store. Each request takes the caller's user id, OAuth access token
 * and language, and most return a parsed response bean.
 */
public interface ThemeDownloadDao {
	
		/**
		 * Get banner image stream by url
		 * @param context
		 * @param serverUrl
		 */
		public InputStream getBannerBitmap(Context context,String serverUrl);
	
		/**
		 * Send DownloadIAP list request
		 * @param userId
		 * @param oauthAccessToken
		 * @param language
		 * @param appVersion
		 * @param cl
		 */
		public ResponseIAPListDownload sendIAPDownloadRequest(String userId,String oauthAccessToken,String language,String appVersion,Context cl,String urlPath,String deviceId,
				String platform,int usecase,String requestVersion);
		
		/**
		 * Send banner request
		 * @param userId
		 * @param oauthAccessToken
		 * @param platform
		 * @param language
		 * @param cl
		 * @param version
		 */
		public ResponseIAPBanner sendIAPBannerListGetRequest(String userId,String oauthAccessToken,String platform,String language,Context cl,String urlPath,String deviceId,
				String version);

		/**
		 * Returns the raw HTTP response rather than a bean, so the caller reads the status and
		 * body itself.
		 */
		public HttpResponse retrieveIAPCharge(Context context,int usecase,String themeId,String payInfo);
		
		public ResponseIAPUrlInfo getDownUrlForFreeIAP(String userId,String oauth,String iapId,String language,Context context,String url,String transactionId,String version);
		
		/**
		 * Unlike the other requests, this one takes an int type and no version or device id.
		 */
		public ResponseIAPBuy sendIAPBuyRequest(String userId,String oauthAccessToken,String iapId,String language,Context cl,String urlPath,int type);
		
		public ResponseIAPGet sendIAPRetrieveChargeRequest(String userId,String oauthAccessToken,String iapId,String language,Context cl,String urlPath,String payInfo);

		
		public ResponseIAPGet sendIAPGetRequest(String userId,String oauthAccessToken,String language,String url,Context context,String iapId,String version);
		
		public ResponseSingleIAP getIAPInfoByThemeId(String userId,String oauthAccessToken,String language,String url,Context context,int themeId,String iapId,String version);
}
