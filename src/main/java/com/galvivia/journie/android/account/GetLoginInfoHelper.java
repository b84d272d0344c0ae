package com.galvivia.journie.android.account;

import android.content.Context;
import android.content.SharedPreferences;

import com.galvivia.journie.android.util.Util;

public class GetLoginInfoHelper {
	
	
	public static boolean isLogin(Context context) {
		
		boolean isLogin = Util.getInstance(context).getBoolean("loginInfo", "isLogin");
		if(isLogin) {
			boolean isExpire = OauthUtil.isExpireDateForAccessToken(context);
			if(isExpire) {
				isLogin = false;
				setLoginState(context,true);
				setNoLoginInfo(context);
			}
		}
		
		return isLogin;
	}
	
	/**
	 * save login state
	 * @param context
	 * @param isLoginOut 
	 * @return
	 */
	public static boolean setLoginState(Context context,boolean isLoginOut) {
		
		SharedPreferences sp = context.getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
		return sp.edit().putBoolean("isLogin", !isLoginOut).commit();

	}

	/**
	 * get info of login
	 * @param context
	 * @return true: exist record; false: not has
	 */
	public static boolean hasLoginInfo(Context context) {
		
		SharedPreferences sp = context.getSharedPreferences("saveLogin", Context.MODE_PRIVATE);
		
		return sp.getBoolean("hasRecord", false);
		
	}
	/**
	 * save info of login; the password is not kept
	 * @param context
	 * @param email
	 * @param pwd
	 * @return commit success ? true : false
	 */
	public static boolean setLoginInfo(Context context,String email,String pwd) {
		 
        SharedPreferences sp = context.getSharedPreferences("saveLogin", Context.MODE_PRIVATE);
 
        return sp.edit().putBoolean("hasRecord", true).putString("loginEmail", email).commit();
 
	}
	/**
	 * get info of login
	 * @param context
	 * @return
	 */
	public static LoginInfo getLoginInfo(Context context) {
		 

        SharedPreferences sp = context.getSharedPreferences("saveLogin", Context.MODE_PRIVATE);
 
        LoginInfo info = new LoginInfo();
        
        info.setEmail(sp.getString("loginEmail", ""));
        info.setPwd(sp.getString("loginPwd", ""));
        
        return info;
 
	}
	/**
	 * mark that no login record is saved
	 * @param context
	 * @return
	 */
	public static boolean setNoLoginInfo(Context context) {
		SharedPreferences sp = context.getSharedPreferences("saveLogin", Context.MODE_PRIVATE);
 
        return sp.edit().putBoolean("hasRecord", false).commit();
	}
	
}
