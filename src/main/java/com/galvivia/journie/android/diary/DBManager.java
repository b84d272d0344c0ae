/*
 * Records the last database migration in the private SharedPreferences file db_upgrade_info.
 * DBHelper.onUpgrade writes the flag and both versions, the getters read them back, and
 * clearDBUpgradeInfo erases them.
 */
package com.galvivia.journie.android.diary;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Save Database upgrade flag
 */
public class DBManager {

	public static final String DB_UPGRADE_INFO = "db_upgrade_info";
	public static final String DB_UPGRADE_FLAG = "db_upgrade_flag";
	public static final String DB_UPGRADE_OLD_VERSION = "db_upgrade_old_version";
	public static final String DB_UPGRADE_NEW_VERSION = "db_upgrade_new_version";
	
	/**
	 * Writes all three values through one editor and returns the result of commit, so the write
	 * has finished, and its success is known, before onUpgrade goes on.
	 */
	public static boolean saveDBUpgradeInfo(Context ctx, boolean isUpgrade,int oldVersion,int newVersion){
		SharedPreferences sp = ctx.getSharedPreferences(DB_UPGRADE_INFO, Context.MODE_PRIVATE);
		return sp.edit().putBoolean(DB_UPGRADE_FLAG,isUpgrade).putInt(DB_UPGRADE_OLD_VERSION, oldVersion).putInt(DB_UPGRADE_NEW_VERSION, newVersion).commit();
	}
	
	public static boolean isUpgradeDB(Context ctx){
		SharedPreferences sp = ctx.getSharedPreferences(DB_UPGRADE_INFO, Context.MODE_PRIVATE);
		return sp.getBoolean(DB_UPGRADE_FLAG,false);
	}
	
	public static int getCurrentUpgradeOldVersion(Context ctx){
		SharedPreferences sp = ctx.getSharedPreferences(DB_UPGRADE_INFO, Context.MODE_PRIVATE);
		// Both version getters return 4, the current DATABASE_VERSION, when nothing has been
		// saved.
		return sp.getInt(DB_UPGRADE_OLD_VERSION, 4);
	}
	
	public static int getCurrentUpgradeNewVersion(Context ctx){
		SharedPreferences sp = ctx.getSharedPreferences(DB_UPGRADE_INFO, Context.MODE_PRIVATE);
		return sp.getInt(DB_UPGRADE_NEW_VERSION, 4);
	}
	
	public static void clearDBUpgradeInfo(Context ctx){
		SharedPreferences sp = ctx.getSharedPreferences(DB_UPGRADE_INFO, Context.MODE_PRIVATE);
		// Removes every key, so isUpgradeDB returns false again and both getters return 4.
		sp.edit().clear().commit();
	}
}
