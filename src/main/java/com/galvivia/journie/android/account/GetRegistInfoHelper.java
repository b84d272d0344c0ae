package com.galvivia.journie.android.account;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * save info of user's email and password for register.
 *
 */
public class GetRegistInfoHelper {
	
	/**
	 * save info of user for register to persistence of system.
	 * @param context
	 * @param email
	 * @param pwd
	 * @return
	 */
	public static boolean saveSettingRegistInfo(Context context,String email,String pwd) {
		 
        SharedPreferences sp = context.getSharedPreferences("settingRegistInfo", Context.MODE_PRIVATE);
 
        return sp.edit().putString("settingRegistUserName", email).putString("settingRegistPwd", pwd).commit();
 
	}
	/**
	 * get info of user for register
	 * @param context
	 * @return
	 */
	public static RegistInfo getSettingRegistInfo(Context context) {
		 

        SharedPreferences sp = context.getSharedPreferences("settingRegistInfo", Context.MODE_PRIVATE);
 
        RegistInfo info = new RegistInfo();
        
        info.setEmail(sp.getString("settingRegistUserName", ""));
        info.setPwd(sp.getString("settingRegistPwd", ""));
        
        return info;
 
	}
	/**
	 * get record of persistence
	 * @param context
	 * @return true: exist record; false: not has
	 */
	public static boolean hasRegistInfo(Context context) {
		
		SharedPreferences sp = context.getSharedPreferences("registInfo", Context.MODE_PRIVATE);
		
		return sp.getBoolean("noRegist", false);
		
	}
	/**
	 * save info of user for register; the password is not kept
	 * @param context
	 * @param email
	 * @param pwd
	 * @return commit success ? true : false
	 */
	public static boolean setRegistInfo(Context context,String email,String pwd) {
		 
        SharedPreferences sp = context.getSharedPreferences("registInfo", Context.MODE_PRIVATE);
 
        return sp.edit().putBoolean("noRegist", true).putString("email", email).commit();
 
	}
	/**
	 * get info of user for register
	 * @param context
	 * @return
	 */
	public static RegistInfo getRegistInfo(Context context) {
		 

        SharedPreferences sp = context.getSharedPreferences("registInfo", Context.MODE_PRIVATE);
 
        RegistInfo info = new RegistInfo();
        
        info.setEmail(sp.getString("email", ""));
        info.setPwd(sp.getString("password", ""));
        
        return info;
 
	}
	/**
	 * mark that no register record is saved
	 * @param context
	 * @return
	 */
	public static boolean setNoRegistInfo(Context context) {
		SharedPreferences sp = context.getSharedPreferences("registInfo", Context.MODE_PRIVATE);
 
        return sp.edit().putBoolean("noRegist", false).commit();
	}
	

	
	
}
