/*
 * Manages the app's optional theme packages. Installed themes are found by a package-name
 * substring, and the chosen package name is stored in private shared preferences. getCurrentTheme
 * checks the stored name on every read: it must not be the default, it must be installed, and its
 * versionCode must equal the app's. getSkinContext and getSkinLayoutByActivity both start from
 * that check, build a package context for the theme, and inflate layouts through it.
 * getApkFileInfo reads the label, icon and version from an APK file by reflection,
 * getCurrentUserThemeSettingInfo picks a theme from cached purchase data, and replaceTheme saves a
 * theme and reopens MainActivity.
 */
package com.galvivia.journie.android.theme;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.galvivia.journie.android.R;
import com.galvivia.journie.android.account.GetLoginInfoHelper;
import com.galvivia.journie.android.account.OauthUtil;
import com.galvivia.journie.android.home.MainActivity;
import com.galvivia.journie.android.iap.IAPSupport;
import com.galvivia.journie.android.iap.bean.DownloadIAP;
import com.galvivia.journie.android.iap.bean.IAPBean;
import com.galvivia.journie.android.util.StringUtils;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("WorldWriteableFiles")
public class ThemeUtil {
    private static final String TAG = "ThemeUtil";	
	public static final String KEY_CURRENT_THEME = "current_theme";
    public static final String PREF_THEME = "moments_theme";
    /**
     * These int values from 1000 to 1028 are passed as whichActivity to getSkinLayoutByActivity.
     * ABOUT_US_ACTIVITY and SETTING_ABOUT_ACTIVITY have no case in its switch, so they yield null
     * there.
     */
    public static final int ABOUT_US_ACTIVITY = 1000;
    public static final int CALENDAR_AND_LIST_ACTIVITY = 1001;
	public static final int CREATE_NEW_USER_ACTIVITY = 1002;
	public static final int DIARY_LIST_ADAPTER_GROUP_VIEW = 1003;
	public static final int DIARY_LIST_HEADER_VIEW = 1004;
	public static final int FIND_PASSCODE_ACTIVITY = 1005;
	public static final int HOME_ACTIVITY = 1006;
	public static final int NEW_DIARY_ACTIVITY = 1007;
	public static final int NEW_USER_LOGIN_ACTIVITY = 1008;
	public static final int NEW_USER_REM_ACTIVITY = 1009;
	public static final int SETTING_ABOUT_ACTIVITY = 1010;
	public static final int SETTING_BACKUP_ACTIVITY = 1011;
	public static final int FONTCOLOR_MANAGE_ACTIVITY = 1012;
	public static final int PDF_SHOW_ACTIVITY = 1013;
	public static final int RETRIEVE_ACTIVITY = 1014;
	public static final int SMALL_PLUS_POP = 1015;
	public static final int SETTING_ACCOUNT_ACTIVITY = 1016;
	public static final int MOMENTS_HELP_ACTIVITY =1017;
	public static final int MOMENTS_HELP_CONTENTSHOW_ACTIVITY = 1018;
	public static final int MUSIC_ACTIVITY = 1019;
	public static final int RICH_MEDIA_MAP_SHOW_ACTIVITY = 1020;
	public static final int RICH_MEDIA_MAP_CHOOSE_ACTIVITY = 1021;
	public static final int SETTING_IAP_ACTIVITY = 1022;
	public static final int SETTING_PASS_ACTIVITY = 1023;
	public static final int SETTING_REMAIN_DIARY_ACTIVITY = 1024;
	public static final int SETTING_SHARE_ACTIVITY = 1025;
	public static final int SETTING_PROTECT_QUESTION_ACTIVITY = 1026;
	public static final int SETTING_PASSCODE_ACTIVITY = 1027;
	public static final int SETTING_RESET_PASS_ACTIVITY = 1028;
	/**
	 * getCurrentTheme turns a stored value equal to this name, ignoring case, into null.
	 * getCurrentUserThemeSettingInfo returns it when no purchased theme matches.
	 */
	public static final String DEFAULT_THEME_PACKAGE_NAME = "com.galvivia.journie.android.theme.default";
	

    //get all theme
	public static ArrayList<PackageInfo> getAllSkin(Context context){
		ArrayList<PackageInfo> skinList = new ArrayList<PackageInfo>();
		
		// contains() is a plain substring test, so any package whose name holds this text anywhere
		// is listed, the default theme package included if installed.
		String rex = "com.galvivia.journie.android.theme";
		// Flags of 0 fill each PackageInfo with basic fields such as packageName and the version,
		// but no component lists.
		List<PackageInfo> packs = context.getPackageManager().getInstalledPackages(0);
		for(PackageInfo p:packs){
		
			if(p.packageName.contains(rex)){
				skinList.add(p);
			}
		}
		 
		return skinList;
	}
	
	public static void saveCurrentTheme(Context context, String packageName) {
		SharedPreferences sp = context.getSharedPreferences(PREF_THEME, 
                Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		
		// save the current_theme
		editor.putString(KEY_CURRENT_THEME, packageName);
		// commit() writes synchronously, so a getCurrentTheme call or the restart in replaceTheme
		// right after it already sees the new value.
		editor.commit();
	}
	
	public static String getCurrentTheme(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREF_THEME, 
                Context.MODE_PRIVATE);
		// returns null if there is no such key
		String theme =  sp.getString(ThemeUtil.KEY_CURRENT_THEME, null);
		
		// Only a stored, non-empty, non-default name can become the active theme. Absent, empty
		// and default values all map to null, which callers read as "use the app's own resources".
		if(!StringUtils.isEmpty(theme) && !theme.equalsIgnoreCase(DEFAULT_THEME_PACKAGE_NAME)){
    		PackageManager pm = context.getPackageManager();
    		
    		try {
				PackageInfo themeInfo = pm.getPackageInfo(theme, PackageManager.GET_CONFIGURATIONS);
				PackageInfo currentInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
				// The versions must match exactly. For example, app versionCode 12 with theme 11
				// gives null, as if no theme were set.
				if (themeInfo.versionCode != currentInfo.versionCode) {
					theme = null;
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				theme = null;
			}
    	}else{
    		theme = null;
    	}
		
		return theme;
	}
	
	//determine whether the package is a skin package
	public static boolean isSkinPackage(String packageName){
		String rex = "com.galvivia.journie.android.theme";
		return packageName.contains(rex);
	}
	
	//get the context of skin package
	public static Context getSkinContext(Context context){
		  
		String packageName = getCurrentTheme(context);
	    Context friendContext = null;
		try {
			// With no active theme this returns null without an exception, so callers must treat
			// null as "no theme context".
			if(packageName != null){
				// The flags omit CONTEXT_INCLUDE_CODE, so the new context gives access to the
				// theme's resources, not its classes.
				friendContext = context.createPackageContext(packageName,
						Context.CONTEXT_IGNORE_SECURITY);
			}
		
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("nanoha", "getSkinContext error="+e);
			// Any failure returns null, including a theme removed between the check in
			// getCurrentTheme and this call.
			return null;
		}
		return friendContext;
	}
		
	//get the layout xml resource according to the activity
	public static View getSkinLayoutByActivity(Context context,int whichActivity){
		
		String packageName = getCurrentTheme(context);
		View view = null;
		if(packageName != null){
			try {
				// The package context is created again on every call; nothing is cached, and each
				// call also re-runs the preference and version checks.
				Context friendContext = context.createPackageContext(packageName,
						Context.CONTEXT_IGNORE_SECURITY);
				LayoutInflater inflater = LayoutInflater.from(friendContext);
				// The inflater is built from the theme context, so this app's R.layout ids are
				// looked up in the theme package's resources. Ids with no case, such as unknown
				// values, leave view null, the same result as having no theme.
				switch (whichActivity){
				case CALENDAR_AND_LIST_ACTIVITY:
					// Inflating with a null root means the layout params of the XML root are not
					// applied; the caller attaches the returned view.
					view =  inflater.inflate(R.layout.moments_calendar_and_list, null);
					break;
				case CREATE_NEW_USER_ACTIVITY:
					view =  inflater.inflate(R.layout.moments_create_new_user, null);
					break;
				case DIARY_LIST_ADAPTER_GROUP_VIEW:
					view =  inflater.inflate(R.layout.moments_diary_list_listview_group_view, null);
					break;
				case DIARY_LIST_HEADER_VIEW:
					view =  inflater.inflate(R.layout.moments_diary_listview_headview, null);
					break;
				case FIND_PASSCODE_ACTIVITY:
					view =  inflater.inflate(R.layout.moments_find_passcode, null);
					break;
				case HOME_ACTIVITY:
					view =  inflater.inflate(R.layout.moments_home_page, null);
					break;
				case NEW_DIARY_ACTIVITY:
					view =  null;
					break;
				case NEW_USER_LOGIN_ACTIVITY:
					view =  inflater.inflate(R.layout.moments_new_user_login, null);
					break;
				case NEW_USER_REM_ACTIVITY:
					view =  inflater.inflate(R.layout.moments_new_user_visit_rem, null);
					break;
				case SETTING_BACKUP_ACTIVITY:
					view =  inflater.inflate(R.layout.moments_setting_backup_retrieve, null);
					break;
				case FONTCOLOR_MANAGE_ACTIVITY:
					view =  inflater.inflate(R.layout.moments_setting_font_color_style_manage, null);
					break;
				case PDF_SHOW_ACTIVITY:
					view =  inflater.inflate(R.layout.moments_setting_pdf_show_list, null);
					break;
				case RETRIEVE_ACTIVITY:
					view =  inflater.inflate(R.layout.moments_setting_retrieve, null);
					break;
				case SMALL_PLUS_POP:
					view =  inflater.inflate(R.layout.moments_small_plus_pop_view, null);
					break;
				case SETTING_ACCOUNT_ACTIVITY:
					view =  inflater.inflate(R.layout.moments_success_login, null);
					break;
				case MOMENTS_HELP_ACTIVITY:
					view =  inflater.inflate(R.layout.setting_moments_help, null);
					break;
				case MOMENTS_HELP_CONTENTSHOW_ACTIVITY:
					view =  inflater.inflate(R.layout.setting_help_sub_page_view, null);
					break;
				case MUSIC_ACTIVITY:
					view =  inflater.inflate(R.layout.moments_media_music_listview, null);
					break;
				// The map show and map choose ids share one layout, as do SETTING_PASS_ACTIVITY
				// and SETTING_PASSCODE_ACTIVITY below.
				case RICH_MEDIA_MAP_SHOW_ACTIVITY:
					view =  inflater.inflate(R.layout.moments_new_diary_map, null);
					break;
				case RICH_MEDIA_MAP_CHOOSE_ACTIVITY:
					view =  inflater.inflate(R.layout.moments_new_diary_map, null);
					break;
				case SETTING_IAP_ACTIVITY:
					view =  inflater.inflate(R.layout.setting_iap, null);
					break;
				case SETTING_PASS_ACTIVITY:
					view =  inflater.inflate(R.layout.moments_setting_passcode_homepage, null);
					break;
				case SETTING_REMAIN_DIARY_ACTIVITY:
					view =  inflater.inflate(R.layout.setting_remain_diary, null);
					break;
				case SETTING_SHARE_ACTIVITY:
					view =  inflater.inflate(R.layout.moments_ad_remind_app, null);
					break;
				case SETTING_PROTECT_QUESTION_ACTIVITY:
					view =  inflater.inflate(R.layout.moments_setting_protect_question_set_page, null);
					break;
				case SETTING_PASSCODE_ACTIVITY:
					view =  inflater.inflate(R.layout.moments_setting_passcode_homepage, null);
					break;
				case SETTING_RESET_PASS_ACTIVITY:
					view =  inflater.inflate(R.layout.moments_reset_passcode_page, null);
					break;
				
				}
			} catch (Exception e) {
				Log.e("nanoha", "getSkinLayoutByActivity error="+e);
				view = null;
			}
		}else{
			view = null;
		}
	   return view;
	   }

	/**
	 * apkPath must be non-null: the log line tolerates null, but new File(apkPath) does not.
	 * Returns null for a missing file, a non-APK path, or any parse or reflection failure.
	 */
	public static AppInfoData getApkFileInfo(Context context, String apkPath) {
    	Log.d(TAG, "apkPath->"+(apkPath == null ? " is null" : apkPath));
    	
    	AppInfoData appInfoData = null;
    	File apkFile = new File(apkPath);
    	// The extension test ignores case, so "Theme.APK" passes while "theme.zip" returns null.
    	if(apkFile.exists() == false || apkPath.toLowerCase().endsWith(".apk") == false) {  
    		Log.d(TAG, "apk file is not exists or not apk file.");
            return null;  
        }
    	
		// Both classes are internal platform classes reached by reflection. If a method or
		// constructor used below does not exist on the running platform, the exception is caught
		// at the end and null is returned.
		final String PATH_PackageParser = "android.content.pm.PackageParser";
		final String PATH_AssetManager = "android.content.res.AssetManager";

		try {            
			// apk package info.
			Class<?> pkgParserCls = Class.forName(PATH_PackageParser);            
			Class<?>[] typeArgs = new Class[1];           
			typeArgs[0] = String.class;            
			Constructor<?> pkgParserCt = pkgParserCls.getConstructor(typeArgs);            
			Object[] valueArgs = new Object[1];            
			valueArgs[0] = apkPath;            
			Object pkgParser = pkgParserCt.newInstance(valueArgs);            
			DisplayMetrics metrics = new DisplayMetrics();            
			metrics.setToDefaults();
			
			// The lookup needs the exact parsePackage(File, String, DisplayMetrics, int)
			// signature. The default metrics and flags of 0 are used only for parsing.
			typeArgs = new Class[4];            
			typeArgs[0] = File.class;            
			typeArgs[1] = String.class;            
			typeArgs[2] = DisplayMetrics.class;            
			typeArgs[3] = Integer.TYPE;            
			Method pkgParser_parsePackageMtd = pkgParserCls.getDeclaredMethod("parsePackage", typeArgs);            
			valueArgs = new Object[4];            
			valueArgs[0] = new File(apkPath);            
			valueArgs[1] = apkPath;            
			valueArgs[2] = metrics;            
			valueArgs[3] = 0;            
			Object pkgParserPkg = pkgParser_parsePackageMtd.invoke(pkgParser, valueArgs);             
			if(pkgParserPkg == null) {  
				return null;
			}
			
			// getDeclaredField throws NoSuchFieldException instead of returning null, so a missing
			// field ends in the catch block.
			Field appInfoFld = pkgParserPkg.getClass().getDeclaredField("applicationInfo");   
            if (appInfoFld == null) { 
            	return null;  
            }  
            if (appInfoFld.get(pkgParserPkg) == null) {
            	return null;            	
            }             
            ApplicationInfo info = (ApplicationInfo)appInfoFld.get(pkgParserPkg); 
            
            // apk assetmanager
            Class<?> assetMagCls = Class.forName(PATH_AssetManager);  
            // A fresh AssetManager holding only this APK's path lets the archive's resources be
            // read without installing it.
            Object assetMag = assetMagCls.newInstance();  
            typeArgs = new Class[1];  
            typeArgs[0] = String.class;  
            Method assetMag_addAssetPathMtd = assetMagCls.getDeclaredMethod("addAssetPath", typeArgs);  
            valueArgs = new Object[1];  
            valueArgs[0]=apkPath;  
            assetMag_addAssetPathMtd.invoke(assetMag, valueArgs);             
            Class<Resources> resourcesClass =Resources.class;
            Resources res = context.getResources(); 
            
            // The parameter types come from the runtime classes of the real objects, which selects
            // the Resources(AssetManager, DisplayMetrics, Configuration) constructor. Using the
            // app's current metrics and configuration makes icon and label lookups match the
            // device.
            typeArgs = new Class[3];  
            typeArgs[0] = assetMag.getClass();  
            typeArgs[1] = res.getDisplayMetrics().getClass();  
            typeArgs[2] = res.getConfiguration().getClass();  
			Constructor<Resources> resCt = resourcesClass.getConstructor(typeArgs);
            valueArgs  = new Object[3];
            valueArgs[0] = assetMag;  
            valueArgs[1] = res.getDisplayMetrics();  
            valueArgs[2] = res.getConfiguration();  
            Resources res1 =resCt.newInstance(valueArgs); 
            if (info != null) {  
            	appInfoData = new AppInfoData();
                if (info.icon != 0) {    
                	Drawable icon = res1.getDrawable(info.icon);
                	appInfoData.setAppIcon(icon);
                }  
                if (info.labelRes != 0) { 
                	String name = (String)res1.getText(info.labelRes);
                	appInfoData.setAppName(name);
                } else{
                	// With no label resource, the name falls back to the file name without its
                	// extension: "night_theme.apk" gives "night_theme". The ".apk" check above
                	// guarantees there is a dot to cut at.
                	String apkName = apkFile.getName();
                	appInfoData.setAppName(apkName.substring(0, apkName.lastIndexOf(".")));
                } 
                appInfoData.setAppPackageName(info.packageName);
	                    
                PackageManager pm = context.getPackageManager();
                // Version data comes from a second, PackageManager-based parse. If that returns
                // null, both version fields stay unset, and versionCode is stored as text, so 12
                // becomes "12".
                PackageInfo packageInfo = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
                if (packageInfo !=null ) { 
                	appInfoData.setAppVersion(packageInfo.versionName);
                	appInfoData.setAppVersionCode(String.valueOf(packageInfo.versionCode));
                }
			}
		} catch (Exception e) {
			Log.e(TAG,"getApkFileInfo:error",e);
			appInfoData = null;
		}	          
           
		return appInfoData;
    }

    public static String getCurrentUserThemeSettingInfo(Context context) {
	    // userID stays null when the user is not logged in or when OauthUtil returns -1. Null is
	    // passed on to the cache lookup.
	    boolean isLogin = GetLoginInfoHelper.isLogin(context);
	    String userID = null;
	    if (isLogin) {
	    	int id = OauthUtil.getUserID(context);
	    	if (id != -1) {
		    	userID = String.valueOf(id);
	    	} else {
	    		userID = null;
	    	}
	    }
	    // The Handler is built on the main looper, so this line works even when called from a
	    // thread that has no looper of its own.
	    IAPBean iapBean = (IAPBean)IAPSupport.getIAPListFromCache(context, 1, "iap_theme_my.xml", userID, new Handler(Looper.getMainLooper()));
	    // An id of 0 counts as no selection. Otherwise the first list entry with the same id
	    // supplies the theme package name: with a bean id of 5 and list ids 3 and 5, the second
	    // entry's getIapID is returned.
	    if (iapBean != null && iapBean.getId() != 0) {
		    int id = iapBean.getId();
		    List<DownloadIAP> iapList = iapBean.getIapList();
    		int tempId = 0;
		    for (DownloadIAP downloadIAP : iapList) {
		    	tempId = downloadIAP.getId();
		    	if (id == tempId) {
		    		return downloadIAP.getIapID();
		    	}
		    }
	    }
    	
	    // Reached when nothing is cached, nothing is selected, or no list entry matches.
	    return DEFAULT_THEME_PACKAGE_NAME;
    }

    /**
     * Compares names case-insensitively and treats two nulls as equal: ("A", "a") gives true,
     * (null, null) gives true, and (null, "a") gives false.
     */
    public static boolean isEqualsForThemeInfo(String prevThemeName, String currThemeName) {
    	if (prevThemeName != null && currThemeName != null) {
    		return prevThemeName.equalsIgnoreCase(currThemeName);
    	} else {
    		return prevThemeName == null && currThemeName == null;
    	}
    }

    /**
	 * after set new themes,need restart app
	 */
	public static void replaceTheme(Context context, String currThemeName) {
        // The theme is saved before the restart, and commit() is synchronous, so the activity
        // started below already reads the new value.
        ThemeUtil.saveCurrentTheme(context, currThemeName);
        
        Intent intent = new Intent(context, MainActivity.class);  
        // Because the intent adds FLAG_ACTIVITY_CLEAR_TOP without FLAG_ACTIVITY_NEW_TASK, context
        // should be an Activity. The flag finishes the activities above an existing MainActivity,
        // and without SINGLE_TOP that MainActivity is recreated.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
	}
}
