/*
 * Builds signed requests for the theme store and hands each to a new ThemeDownloadDaoImpl, which
 * sends it and returns the parsed response. A signed call puts the client id, a timestamp in
 * seconds, a random nonce and its own arguments into a key-sorted map. getSignByParmas turns that
 * map into an MD5 sign, and the same values plus the sign go to the DAO. The list, buy and
 * charge-info calls first check whether the stored access token has expired and, if so, replace it
 * through refreshToken before signing. Banner images and charge retrieval skip signing; the class
 * keeps no state of its own.
 */
package com.galvivia.journie.android.iap.service;

import android.content.Context;

import com.galvivia.journie.android.R;
import com.galvivia.journie.android.account.GetLoginInfoHelper;
import com.galvivia.journie.android.account.OauthUtil;
import com.galvivia.journie.android.account.ResponseLoginInfo;
import com.galvivia.journie.android.iap.ThemeDownloadDao;
import com.galvivia.journie.android.iap.ThemeDownloadDaoImpl;
import com.galvivia.journie.android.iap.bean.ResponseIAPBanner;
import com.galvivia.journie.android.iap.bean.ResponseIAPBuy;
import com.galvivia.journie.android.iap.bean.ResponseIAPGet;
import com.galvivia.journie.android.iap.bean.ResponseIAPListDownload;
import com.galvivia.journie.android.iap.bean.ResponseIAPUrlInfo;
import com.galvivia.journie.android.iap.bean.ResponseSingleIAP;
import com.galvivia.journie.android.loginRegist.AccountService;
import com.galvivia.journie.android.loginRegist.AccountServiceImpl;
import com.galvivia.journie.android.util.Md5Util;
import com.galvivia.journie.android.util.StringUtils;

import java.io.InputStream;
import java.security.SecureRandom;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import org.apache.http.HttpResponse;

public class ThemeDownloadService implements ThemeDownloadSupport {

	/**
	 * The list and free-download calls use this as both key and value of one extra parameter, so
	 * it also enters their signs.
	 */
	public static final String IAP_PARMS_ANDROID = "android";
	
	/**
	 * The expiry check runs only when a token is passed. Returns null when the refresh gives no
	 * result, and a response carrying the refresh error code and message with no payload when the
	 * refresh fails.
	 */
	public ResponseIAPListDownload getIAPDownloadList(Context mContext,
			String accessToken, String device_width, String language, int type) {
		if (accessToken != null) {
			if (OauthUtil.isExpireDateForAccessToken(mContext)) {
				String refreshToken = OauthUtil.getRefreshToken(mContext);
				ResponseLoginInfo result = refreshToken(mContext, refreshToken);
				if (result != null) {
					// Code 0 marks a successful refresh: the new login info is stored under the
					// current OAuth email, and its token replaces the caller's token for the rest
					// of the call.
					if (result.getCode() == 0) {
						//save token
						OauthUtil.saveOauthLoginInfo(mContext, result.getInfo(), OauthUtil.getOauthEmail(mContext));
						GetLoginInfoHelper.setNoLoginInfo(mContext);
						GetLoginInfoHelper.setLoginState(mContext, false);
						accessToken = result.getInfo().getAccessToken();
					} else {
						return new ResponseIAPListDownload(result.getCode(), result.getMessage(), null);
					}
				} else {
					return null;
				}
			}
		}
		ThemeDownloadDao tdd = new ThemeDownloadDaoImpl();

		String clientId = mContext.getString(R.string.journie_client_id);
		// Whole seconds, because integer division drops the remainder: 123456 ms becomes "123".
		String timeStamp = String.valueOf(Calendar.getInstance()
				.getTimeInMillis() / 1000);
		Random random = new SecureRandom();
		// nextInt(0x1c7) yields 0 to 454, so the nonce is a decimal string from 100 to 554. The
		// same string is both signed and sent.
		int randNum = random.nextInt(0x1c7) + 100;
		String nonce = String.valueOf(randNum);
		
		// The comparator gives plain String.compareTo order, so keys iterate in ascending order
		// and the sign text is the same for the same values on every call; an unordered map would
		// make the order, and so the MD5, unpredictable.
		Map<String, String> parmMap = new TreeMap<String, String>(
				new Comparator<String>() {
					public int compare(String lhs, String rhs) {
						return lhs.compareTo(rhs);
					}
				});
		parmMap.put("client_id", clientId);
		parmMap.put("nonce", nonce);
		parmMap.put("timestamp", timeStamp);
		// The token enters the sign only when StringUtils.isEmpty does not report it empty.
		if (!StringUtils.isEmpty(accessToken)) {
			parmMap.put("access_token", accessToken);
		}
		parmMap.put("device_width", device_width);
		parmMap.put("language", language);
		parmMap.put("type", String.valueOf(type));
		// With a token, the keys come out as access_token, android, client_id, device_width,
		// language, nonce, timestamp, type.
		parmMap.put(IAP_PARMS_ANDROID, IAP_PARMS_ANDROID);

		String sign = getSignByParmas(mContext, parmMap);
			
		// clientId, timeStamp and nonce are the exact strings that went into the sign;
		// regenerating any of them here would make the request differ from its sign.
		return tdd.sendIAPDownloadRequest(clientId, sign, timeStamp, nonce,
				mContext, accessToken, device_width, language, type, IAP_PARMS_ANDROID);
	}

	/**
	 * Checks expiry even when no token is passed. On a failed refresh it returns the error code
	 * and message with an empty-string payload, and it returns null when the refresh returns
	 * nothing.
	 */
	public ResponseIAPBuy gotoBuyIAP(Context mContext, String accessToken,
			int id) {
		if (OauthUtil.isExpireDateForAccessToken(mContext)) {
			String refreshToken = OauthUtil.getRefreshToken(mContext);
			ResponseLoginInfo result = refreshToken(mContext, refreshToken);
			if (result != null) {
				if (result.getCode() == 0) {
					//save token
					OauthUtil.saveOauthLoginInfo(mContext, result.getInfo(), OauthUtil.getOauthEmail(mContext));
					GetLoginInfoHelper.setNoLoginInfo(mContext);
					GetLoginInfoHelper.setLoginState(mContext, false);
					accessToken = result.getInfo().getAccessToken();
				} else {
					return new ResponseIAPBuy(result.getCode(), result.getMessage(), "");
				}
			} else {
				return null;
			}
		}
		ThemeDownloadDao tdd = new ThemeDownloadDaoImpl();

		String clientId = mContext.getString(R.string.journie_client_id);
		String timeStamp = String.valueOf(Calendar.getInstance()
				.getTimeInMillis() / 1000);
		Random random = new SecureRandom();
		int randNum = random.nextInt(0x1c7) + 100;
		String nonce = String.valueOf(randNum);
		Map<String, String> parmMap = new TreeMap<String, String>(
				new Comparator<String>() {
					public int compare(String lhs, String rhs) {
						return lhs.compareTo(rhs);
					}
				});
		parmMap.put("client_id", clientId);
		parmMap.put("nonce", nonce);
		parmMap.put("timestamp", timeStamp);
		// access_token is signed unconditionally here; a null token would enter the sign as the
		// text null, because StringBuffer.append writes "null".
		parmMap.put("access_token", accessToken);
		parmMap.put("id", String.valueOf(id));

		String sign = getSignByParmas(mContext, parmMap);
			
		return tdd.sendIAPBuyRequest(clientId, sign, timeStamp, nonce,
				mContext, accessToken, id);
	}

	/**
	 * Refresh handling matches gotoBuyIAP, except the payload is null on a failed refresh.
	 */
	public ResponseIAPGet getIAPGetInfo(Context mContext, String accessToken,
			String language) {
		if (OauthUtil.isExpireDateForAccessToken(mContext)) {
			String refreshToken = OauthUtil.getRefreshToken(mContext);
			ResponseLoginInfo result = refreshToken(mContext, refreshToken);
			if (result != null) {
				if (result.getCode() == 0) {
					//save token
					OauthUtil.saveOauthLoginInfo(mContext, result.getInfo(), OauthUtil.getOauthEmail(mContext));
					GetLoginInfoHelper.setNoLoginInfo(mContext);
					GetLoginInfoHelper.setLoginState(mContext, false);
					accessToken = result.getInfo().getAccessToken();
				} else {
					return new ResponseIAPGet(result.getCode(), result.getMessage(), null);
				}
			} else {
				return null;
			}
			
		}
		ThemeDownloadDao tdd = new ThemeDownloadDaoImpl();

		String clientId = mContext.getString(R.string.journie_client_id);
		String timeStamp = String.valueOf(Calendar.getInstance()
				.getTimeInMillis() / 1000);
		Random random = new SecureRandom();
		int randNum = random.nextInt(0x1c7) + 100;
		String nonce = String.valueOf(randNum);
		Map<String, String> parmMap = new TreeMap<String, String>(
				new Comparator<String>() {
					public int compare(String lhs, String rhs) {
						return lhs.compareTo(rhs);
					}
				});
		parmMap.put("client_id", clientId);
		parmMap.put("nonce", nonce);
		parmMap.put("timestamp", timeStamp);
		parmMap.put("access_token", accessToken);
		// String.valueOf turns a null language into "null" for the sign, while the DAO still
		// receives the raw argument.
		parmMap.put("language", String.valueOf(language));

		String sign = getSignByParmas(mContext, parmMap);
			
		return tdd.sendIAPRetrieveChargeRequest(clientId, sign, timeStamp,
				nonce, mContext, accessToken, language);
	}

	/**
	 * Needs no login: there is no token check and no access_token in the sign. The hashed text is
	 * client_id=C&device=D&device_width=W&language=L&nonce=N&timestamp=T& followed by the resource
	 * string; device sorts before device_width because it is a prefix of it.
	 */
	public ResponseIAPBanner getIAPBannerList(Context mContext,
			String language, String device_width, String device) {
		ThemeDownloadDao tdd = new ThemeDownloadDaoImpl();

		String clientId = mContext.getString(R.string.journie_client_id);
		String timeStamp = String.valueOf(Calendar.getInstance()
				.getTimeInMillis() / 1000);
		Random random = new SecureRandom();
		int randNum = random.nextInt(0x1c7) + 100;
		String nonce = String.valueOf(randNum);
		Map<String, String> parmMap = new TreeMap<String, String>(
				new Comparator<String>() {
					public int compare(String lhs, String rhs) {
						return lhs.compareTo(rhs);
					}
				});
		parmMap.put("client_id", clientId);
		parmMap.put("nonce", nonce);
		parmMap.put("timestamp", timeStamp);
		parmMap.put("device_width", device_width);
		parmMap.put("language", language);
		parmMap.put("device", device);

		String sign = getSignByParmas(mContext, parmMap);
			
		return tdd.sendIAPBannerListGetRequest(clientId, sign, timeStamp,
				nonce, mContext, language, device_width, device);
	}

	/**
	 * Nothing is signed; the URL goes to the DAO unchanged.
	 */
	public InputStream getBannerBitmap(Context mContext, String url) {
		ThemeDownloadDao tdd = new ThemeDownloadDaoImpl();
		return tdd.getBannerBitmap(mContext, url);
	}

	/**
	 * No login is needed; the int id is signed as its decimal text under the key id.
	 */
	public ResponseSingleIAP getSingleIAPInfoById(Context mContext, int themeId, String language, String device_width) {
		ThemeDownloadDao tdd = new ThemeDownloadDaoImpl();

		String clientId = mContext.getString(R.string.journie_client_id);
		String timeStamp = String.valueOf(Calendar.getInstance()
				.getTimeInMillis() / 1000);
		Random random = new SecureRandom();
		int randNum = random.nextInt(0x1c7) + 100;
		String nonce = String.valueOf(randNum);
		Map<String, String> parmMap = new TreeMap<String, String>(
				new Comparator<String>() {
					public int compare(String lhs, String rhs) {
						return lhs.compareTo(rhs);
					}
				});
		parmMap.put("client_id", clientId);
		parmMap.put("nonce", nonce);
		parmMap.put("timestamp", timeStamp);
		parmMap.put("id", String.valueOf(themeId));
		parmMap.put("language", language);
		parmMap.put("device_width", device_width);

		String sign = getSignByParmas(mContext, parmMap);
			
		return tdd.getIAPInfoByThemeId(clientId, sign, timeStamp, nonce,
				mContext, themeId, language, device_width);
	}

	/**
	 * Calls verifyUser with "refresh_token" and two null arguments. The list, buy and charge-info
	 * calls treat a null result as failure and code 0 as success.
	 */
	public ResponseLoginInfo refreshToken(Context mContext,
			String refreshToken) {
		AccountService as = new AccountServiceImpl();
		return as.verifyUser(mContext,
				"refresh_token", null, null,
				refreshToken);
	}

	public HttpResponse retrieveIAPCharge(Context mContext, int flag, String url, String userID) {
		ThemeDownloadDao tdd = new ThemeDownloadDaoImpl();
		return tdd.retrieveIAPCharge(mContext, flag, url, userID);
	}
	
	/**
	 * Appends key=value& for each entry in the map's iteration order, then the string
	 * R.string.journie_client_sercert, and returns Md5Util's MD5 of that text. For {client_id=C,
	 * nonce=N}, the hashed text is client_id=C&nonce=N& followed by that string. The fixed order
	 * holds only because every caller passes a sorted TreeMap.
	 */
	private String getSignByParmas (Context mContext, Map<String, String> parmMap) {
		if (parmMap != null && parmMap.size() != 0) {
			StringBuffer buff = new StringBuffer();
			Iterator<String> it = parmMap.keySet().iterator();
			while (it.hasNext()) {
				String key = it.next();
				String value = parmMap.get(key);
				buff.append(key).append("=").append(value).append("&");
			}
			buff.append(mContext.getString(R.string.journie_client_sercert));
			return Md5Util.getMd5ForString(buff.toString(), "MD5");
		} else {
			return mContext.getString(R.string.journie_client_sercert);
		}
	}

	@Override
	public ResponseIAPUrlInfo getDownUrlForFreeIAP(Context context, String device_width, String iap_id) {
		ThemeDownloadDao tdd = new ThemeDownloadDaoImpl();

		String clientId = context.getString(R.string.journie_client_id);
		String timeStamp = String.valueOf(Calendar.getInstance()
				.getTimeInMillis() / 1000);
		Random random = new SecureRandom();
		int randNum = random.nextInt(0x1c7) + 100;
		String nonce = String.valueOf(randNum);
		
		Map<String, String> parmMap = new TreeMap<String, String>(
				new Comparator<String>() {
					public int compare(String lhs, String rhs) {
						return lhs.compareTo(rhs);
					}
				});
		parmMap.put("client_id", clientId);
		parmMap.put("nonce", nonce);
		parmMap.put("timestamp", timeStamp);
		// iap_id is already a String, so String.valueOf keeps it unchanged and turns only null
		// into "null".
		parmMap.put("id", String.valueOf(iap_id));
		parmMap.put("device_width", device_width);
		parmMap.put(IAP_PARMS_ANDROID, IAP_PARMS_ANDROID);

		String sign = getSignByParmas(context, parmMap);
			
		// No token is involved; only the android marker is added to the base fields.
		return tdd.getDownUrlForFreeIAP(clientId, sign, timeStamp, nonce, context, iap_id, device_width, IAP_PARMS_ANDROID);

	}
}
