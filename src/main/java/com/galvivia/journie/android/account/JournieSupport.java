/*
 * Keeps small settings and flags in private SharedPreferences files and reads them back: whether
 * sync runs on Wi-Fi only or automatically, a counter and logout flag that decide whether the
 * account-page ad shows, and the upgrade details taken from a ResponseAppVersion. It also maps
 * server response objects to a code or a message, and restores the ringer mode. The upgrade
 * getters and hasNewAppVersion return defaults until saveCurrentAppUpgradeVersionInfo has stored a
 * version. clearAppUpgradeInfo resets that group, so a later hasNewAppVersion returns false again.
 */
package com.galvivia.journie.android.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.util.Log;

import com.galvivia.journie.android.loginRegist.ResponseAppVersion;
import com.galvivia.journie.android.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class JournieSupport {
	
	private static final String TAG = "journieSupport";
	/**
	 * log info->check
	 * @param info
	 * @return if log info is right return "isSuccessful";
	 * if log info is error return message, or null when info is null.
	 */
	public static String checkResponseInfoForRegist(ResponseInfo info) {
		
		String responseInfo = null;
		if(info == null) {
			return responseInfo;
		}
		
		// Code 0 becomes the fixed marker "isSuccessful"; any other code passes the server's own
		// message through, so callers compare the result with "isSuccessful" to tell success from
		// failure.
		switch (info.getCode()) {
		
		case 0:
			responseInfo = "isSuccessful";
			break;
			
		default:
			responseInfo = info.getMessage();
			break;
		}
		return responseInfo;
	}
	
	/**
	 * log info->check
	 * @param info
	 * @return the code of info, or -1 when info is null.
	 */
	public static int checkResponseCodeForRegist(ResponseInfo info) {
		
		// -1 marks a missing response, so callers can tell it apart from code 0, which means
		// success.
		int code = -1;
		if(info == null) {
			return code;
		}
		
		code = info.getCode();
		
		return code;
		
	}
	
	/**
	 * get the code of the login response information
	 * @param info the response information about login from server
	 * @return the code of response, or -1 when info is null
	 */
	public static int checkResponseLoginInfoForRegist(ResponseLoginInfo info) {
		
		int code = -1;
		if(info == null) {
			return code;
		}
		code = info.getCode();
		
		return code;
	}
	/**
	 * 保存用户是否wifi环境下开启同步
	 * @param context
	 * @param isWifi
	 * @return
	 */
	public static boolean saveWifiSetUpInfo(Context context,boolean isWifi) {
		SharedPreferences sp = context.getSharedPreferences("wifiInfo", Context.MODE_PRIVATE);
		
		return sp.edit().putBoolean("onlyWifi", isWifi).commit();
	}
	 public static boolean isSynOnlyWifi(Context context) {

		 SharedPreferences sp = context.getSharedPreferences("wifiInfo", Context.MODE_PRIVATE);
		
		// Defaults to true, so sync counts as Wi-Fi only until saveWifiSetUpInfo stores another
		// value.
		return sp.getBoolean("onlyWifi", true);
	}
	 
//	 是否自動同步设置
	 
	 
	 private static final String SYN_SETTING_INFO = "syn_setting_info";
	 
	 private static final String SYN_AUTO_KEY = "syn_auto_key";
	 
	 public static boolean saveSynSettingInfo(Context context,boolean isAutoSyn) {
		 SharedPreferences sp = context.getSharedPreferences(SYN_SETTING_INFO, Context.MODE_PRIVATE);
		 
		 return sp.edit().putBoolean(SYN_AUTO_KEY, isAutoSyn).commit();
	 }
	 
	 public static boolean isAutoSyn(Context context) {
		 SharedPreferences sp = context.getSharedPreferences(SYN_SETTING_INFO, Context.MODE_PRIVATE);
		 
		 // Unlike the Wi-Fi setting, automatic sync is off until it is saved as on.
		 return sp.getBoolean(SYN_AUTO_KEY, false);
	 }
	 
//	打开音量
	 
	 public static void openVolume(Context context) {
		 
		 AudioManager am= (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		 // Silent and vibrate modes both count as not normal and are switched to normal ringing;
		 // normal mode is left as it is.
		 if(am.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			 am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		 }
	 }
	 
//	 增加或减少账户页面广告操作
	 
	 public static final int REM_PAGE_SHOW_NUM_OPERATION_TYPE_ADD = 125; 
	 
	 public static final int REM_PAGE_SHOW_NUM_OPERATION_TYPE_MINUS = 236; 
	 
	 public static void saveComeInAccountAdPageNum(Context context,int type) {

		 SharedPreferences sp = context.getSharedPreferences("accountAdPageInfo", Context.MODE_PRIVATE);
		
		 // The counter changes only while it is below 5. From 0, five ADD calls reach 5, and after
		 // that every call leaves it frozen, whatever the type.
		 int num = sp.getInt("accountComeInNum", 0);
		 if(num < 5) {
			if(type == REM_PAGE_SHOW_NUM_OPERATION_TYPE_ADD) {
				num ++;
			}else if(type == REM_PAGE_SHOW_NUM_OPERATION_TYPE_MINUS) {
				num --;
			}
			 // A type other than ADD or MINUS still writes the unchanged count. Every write below
			 // 5 also resets the logout flag to false.
			 sp.edit().putInt("accountComeInNum", num).putBoolean("accountAdPageLogOutAfterIn", false).commit();
		}
	}
	 
//	 保存登录后是否已登出，用于决定账户页面广告是否显示
	 
	public static void saveWhetherToLogoutAfterLogin(Context context,boolean isLogout) {
		
		SharedPreferences sp = context.getSharedPreferences("accountAdPageInfo", Context.MODE_PRIVATE);
		sp.edit().putBoolean("accountAdPageLogOutAfterIn", isLogout).commit();		
	}
	 
	 public static boolean showAccountAdPage(Context context) {
		 SharedPreferences sp = context.getSharedPreferences("accountAdPageInfo", Context.MODE_PRIVATE);
		 int num = sp.getInt("accountComeInNum", 0);
		 boolean isLogout = sp.getBoolean("accountAdPageLogOutAfterIn", false);
		 // Example: count 3 with no logout returns true; count 5, or any count after a saved
		 // logout, returns false.
		 if(num < 5 && !isLogout) {
			 return true;
		 }
		 
		 return false;
	 }
	 
//	 应用程序升级
	 
	 private static final String APP_UPGRADE_INFO = "app_upgrade_info";
	 
	 private static final String APP_VERSION = "app_version";
	 
	 private static final String 	APP_UPGRADE_CONTENT = "app_upgrade_content";
	 
	 
	 private static final String APP_UPGRADE_ALERT_TITLE = "app_upgrade_alert_title";
	 
	 private static final String APP_UPGRADE_ALERT_CONTENT = "app_upgrade_alert_content";  
	 
	 private static final String APP_UPGRADE_NEW_FEATURE_PIC_LIST = "app_upgrade_new_feature_pic_list";
	 
	/**
	 * save app version information info local Android System.
	 * @param context
	 * @param appVersionInfo -> the object of ResponseAppVersion
	 * @return
	 */
	 public static boolean saveCurrentAppUpgradeVersionInfo(Context context,ResponseAppVersion appVersionInfo) {
		 
		 SharedPreferences sp = context.getSharedPreferences(APP_UPGRADE_INFO, Context.MODE_PRIVATE);
		 
		 // Version and text are always written. Title and content are written only when the alert
		 // map exists, and a key missing from the map stores null.
		 SharedPreferences.Editor editor = sp.edit().putString(APP_VERSION, appVersionInfo.getVersion()).putString(APP_UPGRADE_CONTENT, appVersionInfo.getText());
		 
		 Map<String,String> contentMap = appVersionInfo.getAlertContentMap();
		 if(contentMap != null) {
			 editor.putString(APP_UPGRADE_ALERT_TITLE, contentMap.get("title"))
			 .putString(APP_UPGRADE_ALERT_CONTENT, contentMap.get("content"));
		 }
		 
		 List<String> picList = appVersionInfo.getPicList();

		 if(picList != null) {
			 // Joins the paths with commas and then removes the trailing comma, so ["a","b"]
			 // becomes "a,b,", then "a,b". An empty list is stored as "".
			 StringBuffer buffer = new StringBuffer();
			 for (String picPath : picList) {
				buffer.append(picPath).append(",");
			}
			 if(picList.size() > 0) {
				 buffer.delete(buffer.length()-1, buffer.length());
			}

			editor.putString(APP_UPGRADE_NEW_FEATURE_PIC_LIST, buffer.toString());
		 }

		// All puts go through the same editor, so one commit writes them together.
		return editor.commit();
	 }
	 
	/**
	 * check app there is a high version about judging the number of existing versions
	 * @param context
	 * @return true -> has a high version of app, false ->no a high version of app
	 */
	public static boolean hasNewAppVersion(Context context) {
		
		SharedPreferences sp = context.getSharedPreferences(APP_UPGRADE_INFO, Context.MODE_PRIVATE);
		PackageManager pm = context.getPackageManager();
		PackageInfo info = null;
		try {
			info = pm.getPackageInfo(context.getPackageName(), 0);
			
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "hasNewAppVersion:NameNotFoundException->app package name not exists.");
			return false;
		}
		
		String currentAppVersion = info.versionName;
		// With no saved version, the installed one is the default, so the two are equal and the
		// result is false.
		String saveAppVersion = sp.getString(APP_VERSION, currentAppVersion);
		int result = 0;
		try {
			
			// The dot is escaped because split takes a regular expression.
			String[] currVersionArr = currentAppVersion.split("\\.");
			String[] saveVersionArr = saveAppVersion.split("\\.");
			
			int minLength = Math.min(currVersionArr.length, saveVersionArr.length);
			
			// Segments are compared as numbers, stopping at the first difference. Installed "1.2"
			// against saved "1.3" gives 3 - 2 = 1, so the result is true.
			for (int i = 0; i < minLength; i++) {
				
				int saveVersion = Integer.parseInt(saveVersionArr[i]);
				int currVersion = Integer.parseInt(currVersionArr[i]);
				if(saveVersion != currVersion) {
					result = (saveVersion - currVersion);
					break;
				}
			}
			
			// When the shared segments are equal, the longer version is the higher one. Saved
			// "1.2.1" against installed "1.2" gives 1, so the result is true.
			if(result == 0) {
				if(currVersionArr.length>minLength) {
					result = -1;
				}
				if(saveVersionArr.length>minLength) {
					result = 1;
				}
			}
			
		} catch (Exception e) {
			// A segment that is not a number, such as "1.2beta", throws. The result then falls
			// back to 0, which means no new version.
			Log.e(TAG, "hasNewAppVersion compare error:saveAppVersion->"+saveAppVersion+",currentAppVersion->"+currentAppVersion,e);
			result = 0;
		}
		
		return result > 0 ;
	}
	 
	public static String getAppUpgradeContent(Context context) {
		
		SharedPreferences sp = context.getSharedPreferences(APP_UPGRADE_INFO, Context.MODE_PRIVATE);
		
		return sp.getString(APP_UPGRADE_CONTENT, "");
	} 
	
	public static String getAppUpgradeAlertContent(Context context) {
		
		SharedPreferences sp = context.getSharedPreferences(APP_UPGRADE_INFO, Context.MODE_PRIVATE);
		
		return sp.getString(APP_UPGRADE_ALERT_CONTENT, "");
	}
	

	
	public static String getAppUpgradeAlertTitle(Context context) {
		
		SharedPreferences sp = context.getSharedPreferences(APP_UPGRADE_INFO, Context.MODE_PRIVATE);
		
		return sp.getString(APP_UPGRADE_ALERT_TITLE, "");
	}
	
	public static String getAppUpgradeVersion(Context context) {
		PackageManager pm = context.getPackageManager();
		PackageInfo packageInfo = null;
		try {
			packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "hasNewAppVersion:NameNotFoundException->app package name not exists.");
			return null;
		}
		
		String currentAppVersion = packageInfo.versionName;
		SharedPreferences sp = context.getSharedPreferences(APP_UPGRADE_INFO, Context.MODE_PRIVATE);
		
		// Returns the saved upgrade version, or the installed versionName if none is saved.
		// Returns null only when the package lookup fails.
		return sp.getString(APP_VERSION, currentAppVersion);
	}
	
	public static List<String> getAppUpgradePicList(Context context) {
		
		List<String> picList = new ArrayList<String>();
		SharedPreferences sp = context.getSharedPreferences(APP_UPGRADE_INFO, Context.MODE_PRIVATE);
		String picsStr = sp.getString(APP_UPGRADE_NEW_FEATURE_PIC_LIST, "");
		// An empty or missing string gives an empty list rather than a list holding one empty
		// entry.
		if(StringUtils.isEmpty(picsStr)) {
			return picList;
		}
		
		if(picsStr.length() > 0) {
			
			// A string without a comma is one path. When splitting, String.split drops trailing
			// empty strings, so the stored value "a,b" yields the two entries a and b.
			if(picsStr.contains(",")) {
				
				String[] picArr = picsStr.split(",");
				for (String pic : picArr) {
					picList.add(pic);
				}
			}else {
				picList.add(picsStr);
			}
		}
		
		return picList;
	}
	
	public static boolean clearAppUpgradeInfo(Context context) {
		
		SharedPreferences sp = context.getSharedPreferences(APP_UPGRADE_INFO, Context.MODE_PRIVATE);

		// Clears only the upgrade group. The show flag and the new-feature flag are kept in other
		// files and are not reset here.
		return sp.edit().clear().commit();
	}
	 
//	 检查程序是升级成功后是否显示
	 
	 public static final String APP_UPGRADE_SHOW_TIME_INFO = "app_upgrade_show_time_info";
	 
	 public static final String APP_UPGRADE_IS_SHOW = "app_upgrade_is_show";
	 
	 public static boolean saveAppUpgradeShowCount(Context context,boolean isShow) {
		 
		 SharedPreferences sp = context.getSharedPreferences(APP_UPGRADE_SHOW_TIME_INFO, Context.MODE_PRIVATE);
		 
		 return sp.edit().putBoolean(APP_UPGRADE_IS_SHOW, isShow).commit();
	}
	 
	 public static boolean isShowAppUpgradeShowCount(Context context) {
		 
		 SharedPreferences sp = context.getSharedPreferences(APP_UPGRADE_SHOW_TIME_INFO, Context.MODE_PRIVATE);
		 // Defaults to true until saveAppUpgradeShowCount stores a value.
		 return sp.getBoolean(APP_UPGRADE_IS_SHOW, true);
	 }
//	 显示新功能界面
	 
	 private static final String SHOW_NEW_FEATURE_INFO = "show_new_feature_info";
	 
	 private static final String IS_SHOW_FEATURE = "is_show_feature";
	 
	 public static boolean isShowNewFeature(Context context) {
		 
		 SharedPreferences sp = context.getSharedPreferences(SHOW_NEW_FEATURE_INFO, Context.MODE_PRIVATE);
		 
		 // Returns true once and at the same time stores false, so only the first call ever
		 // returns true.
		 boolean isShow = sp.getBoolean(IS_SHOW_FEATURE, true);
		 if(isShow) {
		 sp.edit().putBoolean(IS_SHOW_FEATURE, false).commit();
		 }
		 
		 return isShow;
	}
	 
}
