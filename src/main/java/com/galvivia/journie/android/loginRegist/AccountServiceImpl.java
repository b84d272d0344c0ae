/*
 * Signs each account request and passes it to a new AccountServiceDaoImpl. Every method reads the
 * client id from string resources, takes the current time in whole seconds, draws a three-digit
 * nonce from the shared SecureRandom, and joins key=value pairs in alphabetical key order with the
 * resource journie_client_sercert appended last. It digests that string with Md5Util and hands the
 * digest, timestamp, nonce and client id, plus the caller's fields, to the matching DAO method,
 * whose result it returns as is. The random source is the only state shared between calls.
 */
package com.galvivia.journie.android.loginRegist;

import android.content.Context;

import com.galvivia.journie.android.R;
import com.galvivia.journie.android.account.ResponseInfo;
import com.galvivia.journie.android.account.ResponseLoginInfo;
import com.galvivia.journie.android.util.Md5Util;

import java.security.SecureRandom;
import java.util.Calendar;

/** 
 * 类名称：AccountServiceImpl
 * 类描述：登录、注册、等账号相关接口实现类
 */
public class AccountServiceImpl implements AccountService {
	
	/**
	 * The one nonce source for every method and every instance of this class.
	 */
	private static final SecureRandom RANDOM = new SecureRandom();
	
	@Override
	public ResponseInfo registNewUser(Context context, String userName, String password, String language) {
		// Each call builds its own DAO, so nothing is cached between requests.
		AccountServiceDao asd = new AccountServiceDaoImpl();
		String clientId = context.getString(R.string.journie_client_id);
		// Milliseconds since the epoch divided by 1000 give whole seconds, e.g. 1700000000999
		// becomes "1700000000". The same string is both signed and sent.
		String timeStamp = String.valueOf(Calendar.getInstance().getTimeInMillis() / 1000);
		// nextInt(455) yields 0 to 454, and adding 100 gives 100 to 554, so the nonce is always
		// three digits. Equal nonces can occur on different calls.
		int randNum = RANDOM.nextInt(455) + 100;
		String nonce = String.valueOf(randNum);
		StringBuilder builder = new StringBuilder();  
		// Keys go in alphabetical order, each pair followed by "&", and the resource value goes
		// last with no key. With language "en", password "b" and username "a" the input reads
		// client_id=<id>&language=en&nonce=123&password=b&timestamp=<ts>&username=a&<resource>.
		// Values go in without encoding, and a null value adds the text "null". Any change to
		// order, spelling or separators changes the digest.
		builder.append("client_id=").append(clientId).append("&")
			   .append("language=").append(language).append("&")
		       .append("nonce=").append(nonce).append("&")
		       .append("password=").append(password).append("&")
		       .append("timestamp=").append(timeStamp).append("&")
		       .append("username=").append(userName).append("&")
		       .append(context.getString(R.string.journie_client_sercert));
		// The whole concatenated string is digested in one pass, and the result becomes the sign
		// argument.
		String sign = Md5Util.getMd5ForString(builder.toString(), "MD5");
		// The clientId, timeStamp and nonce passed here are the same strings that went into the
		// sign.
		return asd.sendRegistNewUserRequest(context, clientId, sign, timeStamp, nonce, userName, password,language);
	}

	@Override
	public ResponseInfo verifyEmail(Context context, String userName, int type) {
		AccountServiceDao asd = new AccountServiceDaoImpl();
		String clientId = context.getString(R.string.journie_client_id);
		String timeStamp = String.valueOf(Calendar.getInstance().getTimeInMillis() / 1000);
		int randNum = RANDOM.nextInt(455) + 100;
		String nonce = String.valueOf(randNum);
		StringBuilder builder = new StringBuilder();  
		// The int type is appended as its decimal text.
		builder.append("client_id=").append(clientId).append("&")
		       .append("nonce=").append(nonce).append("&")
		       .append("timestamp=").append(timeStamp).append("&")
		       .append("type=").append(type).append("&")
		       .append("username=").append(userName).append("&")
		       .append(context.getString(R.string.journie_client_sercert));
		String sign = Md5Util.getMd5ForString(builder.toString(), "MD5");
		return asd.sendVerifyEmailRequest(context, clientId, sign, timeStamp, nonce, userName, type);
	}

	@Override
	public ResponseInfo sendResetPasswordRequest(Context context, String userName, String language) {
		AccountServiceDao asd = new AccountServiceDaoImpl();
		String clientId = context.getString(R.string.journie_client_id);
		String timeStamp = String.valueOf(Calendar.getInstance().getTimeInMillis() / 1000);
		int randNum = RANDOM.nextInt(455) + 100;
		String nonce = String.valueOf(randNum);
		StringBuilder builder = new StringBuilder();  
		// Same layout as registration, with the password pair left out.
		builder.append("client_id=").append(clientId).append("&")
		       .append("language=").append(language).append("&")
		       .append("nonce=").append(nonce).append("&")
		       .append("timestamp=").append(timeStamp).append("&")
		       .append("username=").append(userName).append("&")
		       .append(context.getString(R.string.journie_client_sercert));
		String sign = Md5Util.getMd5ForString(builder.toString(), "MD5");
		return asd.sendResetPasswordRequest(context, clientId, sign, timeStamp, nonce, userName,language);
	}

	@Override
	public ResponseInfo changePassword(Context context, String userName, String oldPassword, String newPassword) {
		AccountServiceDao asd = new AccountServiceDaoImpl();
		String clientId = context.getString(R.string.journie_client_id);
		String timeStamp = String.valueOf(Calendar.getInstance().getTimeInMillis() / 1000);
		int randNum = RANDOM.nextInt(455) + 100;
		String nonce = String.valueOf(randNum);
		StringBuilder builder = new StringBuilder();  
		// Under alphabetical order new_password comes before nonce and old_password comes after
		// it, so the two password pairs are not next to each other.
		builder.append("client_id=").append(clientId).append("&")
			   .append("new_password=").append(newPassword).append("&")
		       .append("nonce=").append(nonce).append("&")
		       .append("old_password=").append(oldPassword).append("&")
		       .append("timestamp=").append(timeStamp).append("&")
		       .append("username=").append(userName).append("&")
		       .append(context.getString(R.string.journie_client_sercert));
		String sign = Md5Util.getMd5ForString(builder.toString(), "MD5");
		return asd.sendChangePasswordRequest(context, clientId, sign, timeStamp, nonce, userName, oldPassword, newPassword);
	}

	@Override
	public ResponseLoginInfo verifyUser(Context context, String grantType, 
									 	String userName, String password, 
									 	String refreshToken) {
		AccountServiceDao asd = new AccountServiceDaoImpl();
		String clientId = context.getString(R.string.journie_client_id);
		String timeStamp = String.valueOf(Calendar.getInstance().getTimeInMillis() / 1000);
		int randNum = RANDOM.nextInt(455) + 100;
		String nonce = String.valueOf(randNum);
		StringBuilder builder = new StringBuilder();  
		// grantType is compared without regard to case against "password" and "refresh_token", but
		// it is signed with the caller's own casing. A null grantType throws NullPointerException
		// here, before any request is made.
		if (grantType.equalsIgnoreCase(LoginPostParms.USER_PWD)) {
			builder.append("client_id=").append(clientId).append("&")
				   .append("grant_type=").append(grantType).append("&")
			       .append("nonce=").append(nonce).append("&")
			       .append("password=").append(password).append("&")
			       .append("timestamp=").append(timeStamp).append("&")
			       .append("username=").append(userName).append("&")
			       .append(context.getString(R.string.journie_client_sercert));
		} else if (grantType.equalsIgnoreCase(LoginPostParms.REFRESH_TOKEN)) {
			// The refresh form signs refresh_token and leaves out username and password.
			builder.append("client_id=").append(clientId).append("&")
				   .append("grant_type=").append(grantType).append("&")
			       .append("nonce=").append(nonce).append("&")
			       .append("refresh_token=").append(refreshToken).append("&")
			       .append("timestamp=").append(timeStamp).append("&")
			       .append(context.getString(R.string.journie_client_sercert));
		}
		// All user fields go to the DAO whichever branch built the signed string.
		String sign = Md5Util.getMd5ForString(builder.toString(), "MD5");
		return asd.sendVerifyUserRequest(context, clientId, sign, timeStamp, nonce, grantType, userName, password, refreshToken);
	}

	@Override
	public ResponseUserInfo getUserInfo(Context context, String accessToken) {
		AccountServiceDao asd = new AccountServiceDaoImpl();
		String clientId = context.getString(R.string.journie_client_id);
		String timeStamp = String.valueOf(Calendar.getInstance().getTimeInMillis() / 1000);
		int randNum = RANDOM.nextInt(455) + 100;
		String nonce = String.valueOf(randNum);
		StringBuilder builder = new StringBuilder();  
		// access_token sorts before client_id, so here it opens the signed string.
		builder.append("access_token=").append(accessToken).append("&")
			   .append("client_id=").append(clientId).append("&")
		       .append("nonce=").append(nonce).append("&")
		       .append("timestamp=").append(timeStamp).append("&")
		       .append(context.getString(R.string.journie_client_sercert));
		String sign = Md5Util.getMd5ForString(builder.toString(), "MD5");
		return asd.sendGetUserInfoRequest(context, clientId, sign, timeStamp, nonce, accessToken);
	}

	@Override
	public ResponseUpgradeInfo upgradeVIP(Context context, String accessToken, String month) {
		AccountServiceDao asd = new AccountServiceDaoImpl();
		String clientId = context.getString(R.string.journie_client_id);
		String timeStamp = String.valueOf(Calendar.getInstance().getTimeInMillis() / 1000);
		int randNum = RANDOM.nextInt(455) + 100;
		String nonce = String.valueOf(randNum);
		StringBuilder builder = new StringBuilder();  
		// month is a String and is signed exactly as passed, with no numeric check.
		builder.append("access_token=").append(accessToken).append("&")
			   .append("client_id=").append(clientId).append("&")
			   .append("month=").append(month).append("&")
		       .append("nonce=").append(nonce).append("&")
		       .append("timestamp=").append(timeStamp).append("&")
		       .append(context.getString(R.string.journie_client_sercert));
		String sign = Md5Util.getMd5ForString(builder.toString(), "MD5");
		return asd.sendUpgradeVIPRequest(context, clientId, sign, timeStamp, nonce, accessToken, month);
	}

	@Override
	public ResponseAppVersion getAPPVersionInfo(Context context, String language, String device) {
		// The device value signed and sent is always DEVICE_ANDROID, i.e. "2".
		String deviceType = DEVICE_ANDROID;
		AccountServiceDao asd = new AccountServiceDaoImpl();
		String clientId = context.getString(R.string.journie_client_id);
		String timeStamp = String.valueOf(Calendar.getInstance().getTimeInMillis() / 1000);
		int randNum = RANDOM.nextInt(455) + 100;
		String nonce = String.valueOf(randNum);
		StringBuilder builder = new StringBuilder();  
		// This request signs the language under the key "lang", not "language" as the others do.
		builder.append("client_id=").append(clientId).append("&")
			   .append("device=").append(deviceType).append("&")
			   .append("lang=").append(language).append("&")
		       .append("nonce=").append(nonce).append("&")
		       .append("timestamp=").append(timeStamp).append("&")
		       .append(context.getString(R.string.journie_client_sercert));
		String sign = Md5Util.getMd5ForString(builder.toString(), "MD5");
		// deviceType is passed here, so the sent device matches the signed one.
		return asd.sendGetAPPVersionInfoRequest(context, clientId, sign, timeStamp, nonce, language, deviceType);
	}
}
