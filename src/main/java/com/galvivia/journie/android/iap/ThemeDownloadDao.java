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
 * Network access for the theme store. Each signed request takes the client id, sign, time stamp
 * and nonce its caller made, and most return a parsed response bean.
 */
public interface ThemeDownloadDao {
	
		/**
		 * Get banner image stream by url
		 * @param context
		 * @param url
		 */
		public InputStream getBannerBitmap(Context context,String url);
	
		/**
		 * Send DownloadIAP list request
		 * @param clientId
		 * @param sign
		 * @param timeStamp
		 * @param nonce
		 * @param context
		 */
		public ResponseIAPListDownload sendIAPDownloadRequest(String clientId,String sign,String timeStamp,String nonce,Context context,String accessToken,String deviceWidth,
				String language,int type,String device);
		
		/**
		 * Send banner request
		 * @param clientId
		 * @param sign
		 * @param timeStamp
		 * @param nonce
		 * @param context
		 * @param device
		 */
		public ResponseIAPBanner sendIAPBannerListGetRequest(String clientId,String sign,String timeStamp,String nonce,Context context,String language,String deviceWidth,
				String device);

		/**
		 * Returns the raw HTTP response rather than a bean, so the caller reads the status and
		 * body itself.
		 */
		public HttpResponse retrieveIAPCharge(Context context,int type,String url,String userID);
		
		public ResponseIAPUrlInfo getDownUrlForFreeIAP(String clientId,String sign,String timeStamp,String nonce,Context context,String iapId,String deviceWidth,String device);
		
		/**
		 * Unlike the other requests, this one is sent as a POST, and takes the theme id as an int and no
		 * language.
		 */
		public ResponseIAPBuy sendIAPBuyRequest(String clientId,String sign,String timeStamp,String nonce,Context context,String accessToken,int id);
		
		public ResponseIAPGet sendIAPRetrieveChargeRequest(String clientId,String sign,String timeStamp,String nonce,Context context,String accessToken,String language);

		
		public ResponseIAPGet sendIAPGetRequest(String clientId,String sign,String timeStamp,String nonce,Context context,String accessToken,String language);
		
		public ResponseSingleIAP getIAPInfoByThemeId(String clientId,String sign,String timeStamp,String nonce,Context context,int id,String language,String deviceWidth);
}
