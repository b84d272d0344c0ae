package com.galvivia.journie.android.account;

import android.content.Context;
import android.content.SharedPreferences;

import com.galvivia.journie.android.util.StringUtils;

import java.util.Calendar;

/**
 * The used to save oauth Info in Android durative memory.
 *
 */
public class OauthUtil{
	

	
	
	/**
	 * 
	 * @param context the information about present android system
	 * @param oauthinfo obtain the information about login and authorization 
	 * @param email the email of account
	 * @return commit success ? true : false
	 * 
	 */
	public static boolean saveOauthLoginInfo(Context context,OauthInfo oauthinfo,String email) {
		 
        SharedPreferences sp = context.getSharedPreferences("oauthInfoForLogin", Context.MODE_PRIVATE);
 
        return sp
        .edit()
        .putBoolean("hasOauthInfoForLogin", true)
        .putInt("app_id", oauthinfo.getAppId())
        .putInt("user_id", oauthinfo.getUserId())
        .putString("access_token", oauthinfo.getAccessToken())
        .putString("expire_date", oauthinfo.getExpireDate())
        .putString("refresh_token", oauthinfo.getRefreshToken())
        .putString("email", email)
        .commit();
	}
	/**
	 * 
	 * @param contex about current android system
	 * @return commit success ? true : false
	 */
	public static boolean clearOauthLoginInfo(Context contex) {
		SharedPreferences sp = contex.getSharedPreferences("oauthInfoForLogin", Context.MODE_PRIVATE);
		return sp.edit().clear().commit();
		
	}
	/**
	 * @param context the information about current android system
	 * @return
	 */
	public static OauthInfo getOauthLoginInfo(Context context) {
		 
        SharedPreferences sp = context.getSharedPreferences("oauthInfoForLogin", Context.MODE_PRIVATE);
 
        OauthInfo info = new OauthInfo();
        
        info.setUserId(sp.getInt("user_id", -1));
        info.setAppId(sp.getInt("app_id", -1));
        info.setAccessToken(sp.getString("access_token", ""));
        info.setExpireDate(sp.getString("expire_date", ""));
        info.setRefreshToken(sp.getString("refresh_token", ""));
        info.setEmail(sp.getString("email", ""));
        
        return info;
	}
	/**
	 * 
	 * @param context 
	 * @return checkout authorization on current android system is true or false
	 */
	public static boolean hasOauthLoginInfo(Context context) {
		
		SharedPreferences sp = context.getSharedPreferences("oauthInfoForLogin", Context.MODE_PRIVATE);
		
		return sp.getBoolean("hasOauthInfoForLogin", false);
		
	}
	/**
	 * 
	 * @param contex the use of saving information for current android system
	 * @return user_id or -1 
	 */
	public static int getUserID(Context contex) {
		
		SharedPreferences sp = contex.getSharedPreferences("oauthInfoForLogin", Context.MODE_PRIVATE);
		return sp.getInt("user_id", -1);
		
	}
	/**
	 * 
	 * @param contex the information on current android system
	 * @return access_token or ""
	 */
	public static String getOauthAccessToken(Context contex) {
		
		SharedPreferences sp = contex.getSharedPreferences("oauthInfoForLogin", Context.MODE_PRIVATE);
		return sp.getString("access_token", "");
		
	}
	
	public static boolean saveOauthAccessToken(Context contex,String accessToken) {
		SharedPreferences sp = contex.getSharedPreferences("oauthInfoForLogin", Context.MODE_PRIVATE);
		return sp.edit().putString("access_token", accessToken).commit();
		
		
	}
	/**
	 * 
	 * @param context the use of saving information for current android system
	 * @return the information of access_token_expireTime from context
	 */
	public static String getAccessTokenExpireDate(Context context) {
		 
        SharedPreferences sp = context.getSharedPreferences("oauthInfoForLogin", Context.MODE_PRIVATE);
        
        return sp.getString("expire_date", "");
 
	}
	/**
	 * 
	 * @param contex 
	 * @return the marker for expire_Date is Expiring 
	 */
	public static boolean isExpireDateForAccessToken(Context contex) {

		boolean isExpire = true;
		String expireDate = getAccessTokenExpireDate(contex);
		
		if(!StringUtils.isEmpty(expireDate)) {
			long currentDate = Calendar.getInstance().getTimeInMillis();
			long desDate = Long.parseLong(expireDate) ;
			if(currentDate < desDate) {
				isExpire = false;
			}
		}
		
		return isExpire;
		
	}
	/**
	 * @return the information of refresh_token
	 *
	 */
	public static String getRefreshToken(Context contex) {
		
		SharedPreferences sp = contex.getSharedPreferences("oauthInfoForLogin", Context.MODE_PRIVATE);
		
		return sp.getString("refresh_token", "");
	}
	/**
	 * @return the information of email from SharedReferences
	 *
	 */
	public static String getOauthEmail(Context contex) {
		SharedPreferences sp = contex.getSharedPreferences("oauthInfoForLogin", Context.MODE_PRIVATE);
		return sp.getString("email", "");
	}
	
	private static final String USER_VIP_INFO = "userVipInfo";
	
	public static boolean saveUserVipInfo(Context context,ServerUserInfo userInfo) {
		
		SharedPreferences sp = context.getSharedPreferences(USER_VIP_INFO, Context.MODE_PRIVATE);
		
		return sp.edit().putInt(ServerUserInfo.SERVER_USER_INFO_IS_VIP, userInfo.getIsVip())
		.putLong(ServerUserInfo.SERVER_USER_INFO_USAGE, userInfo.getUsage())
		.putLong(ServerUserInfo.SERVER_USER_INFO_TOTAL, userInfo.getTotal())
		.putLong(ServerUserInfo.SERVER_USER_INFO_VIP_EXPIRE, userInfo.getVipExpire())
		.commit();

	}
	
	public static ServerUserInfo getUserVipInfo(Context context) {
		 
        SharedPreferences sp = context.getSharedPreferences(USER_VIP_INFO, Context.MODE_PRIVATE);
 
        ServerUserInfo userInfo = new ServerUserInfo();
		int vip = sp.getInt(ServerUserInfo.SERVER_USER_INFO_IS_VIP, 0);
		userInfo.setIsVip(vip);
		long usage = sp.getLong(ServerUserInfo.SERVER_USER_INFO_USAGE, 0L);
		userInfo.setUsage(usage);
		// default total: 10 MB
		long total = sp.getLong(ServerUserInfo.SERVER_USER_INFO_TOTAL, 10485760L);
		userInfo.setTotal(total);
		long vipExpire = sp.getLong(ServerUserInfo.SERVER_USER_INFO_VIP_EXPIRE, 0l);
		userInfo.setVipExpire(vipExpire);
		
        return userInfo;
 
	}
	
	private static final String USER_VIP_REM_INFO = "userVipRemInfo";
	
	private static final String USER_VIP_REM_TIME = "userVipRemTime"; 
	
	public static boolean saveUserVIPRemInfo(Context context,Calendar cal) {
		SharedPreferences sp = context.getSharedPreferences(USER_VIP_REM_INFO, Context.MODE_PRIVATE);
		return sp.edit().putLong(USER_VIP_REM_TIME, cal.getTimeInMillis()).commit();
	}
	
	public static Calendar getUserVIPRemTime(Context context) {
		 
        SharedPreferences sp = context.getSharedPreferences(USER_VIP_REM_INFO, Context.MODE_PRIVATE);
        Calendar cal;
        long showTime = sp.getLong(USER_VIP_REM_TIME, -1);
        if(showTime == -1) {
        	cal = null;
		}else {
			cal = Calendar.getInstance();
			cal.setTimeInMillis(showTime);
		}
        
        return cal;
	}
	
	public static boolean isVipForUser(Context context) {
		
		SharedPreferences sp = context.getSharedPreferences(USER_VIP_INFO, Context.MODE_PRIVATE);
		int vip = sp.getInt(ServerUserInfo.SERVER_USER_INFO_IS_VIP, 0);
		return vip==1?true:false;
	}
	/**
	 * 判断用量是否已达上限
	 * @param context
	 * @return
	 */
	public static boolean isNoUploadDiary(Context context) {
		
		SharedPreferences sp = context.getSharedPreferences(USER_VIP_INFO, Context.MODE_PRIVATE);
		
		long usage = sp.getLong(ServerUserInfo.SERVER_USER_INFO_USAGE, 0L);
		long total = sp.getLong(ServerUserInfo.SERVER_USER_INFO_TOTAL, 0L);
		return usage >= total;
	}
}
