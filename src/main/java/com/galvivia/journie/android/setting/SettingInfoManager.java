/*
 * Stores one per-user boolean, whether syncing runs only on Wi-Fi, in a private SharedPreferences
 * file whose name comes from the user id. Saving and reading both build that name with
 * getSettingHabbitInfoKeyForUser, so they address the same file.
 */
package com.galvivia.journie.android.setting;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * <p>
 * 设置的信息保存类
 * 
 */
public class SettingInfoManager {
	/** 设置项中是否只在wifi下同步 */
	private static final String SETTING_WIFI = "wifi";
	
	/**
	 * 
	 * 保存当前用户的 设置信息到Key对应的SharedPreferences
	 * 
	 * @param context
	 * @param userId
	 * @param isSynOnlyWifi
	 * 设置是否只在wifi下同步
	 * @return
	 */
	public static boolean saveCurrentUserInfo(Context context, long userId, boolean isSynOnlyWifi) {
		String key = getSettingHabbitInfoKeyForUser(context, userId);
		SharedPreferences sp = context.getSharedPreferences(key, Context.MODE_PRIVATE);
		// commit writes synchronously and reports whether the write succeeded, and that result is
		// what the caller receives.
		return sp.edit()
				 .putBoolean(SETTING_WIFI, isSynOnlyWifi)
				 .commit();
	}
	
	/**
	 * 
	 * 获得用户的设置信息
	 * 
	 * @param context
	 * @param userId
	 * @return
	 */
	public static boolean getCurrentUserSettingInfo(Context context, long userId) {
		String key = getSettingHabbitInfoKeyForUser(context, userId);
		// A user who has never saved the setting reads true.
		return context.getSharedPreferences(key, Context.MODE_PRIVATE)
				      .getBoolean(SETTING_WIFI, true);
	}

	/**
	 * 
	 * 获得用于存储用户设置信息的Key
	 * 
	 * @param context
	 * @param userId
	 * @return
	 */
	private static String getSettingHabbitInfoKeyForUser(Context context, long userId) {
		String user;
        // An id of -1 maps to "default", so -1 gives "default_setting_habbit_info" and 42 gives
        // "42_setting_habbit_info"; each user id gets its own file.
        if ( userId == -1 ) {
            user = "default";
        } else {
            user = String.valueOf(userId);
        }
        return new StringBuilder(user).append("_setting_habbit_info").toString();
	}
}
