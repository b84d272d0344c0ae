/*
 * Static helpers for the theme store: they write a theme list to a private app file as plist-style
 * XML text and read it back through ThemeParseTool, keep the chosen theme id in shared
 * preferences, and read the signed-in user and access token from the account classes.
 * saveThemeInfo and getThemeList form a round trip, so the tags written by getThemeInfoByThemeList
 * must match the ones ThemeInfoHandler reads. The static login flag is separate state that only
 * setLogin changes.
 */
package com.galvivia.journie.android.iap;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.galvivia.journie.android.account.GetLoginInfoHelper;
import com.galvivia.journie.android.account.OauthUtil;
import com.galvivia.journie.android.iap.bean.DownloadIAP;
import com.galvivia.journie.android.iap.bean.IAPBean;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class ThemeHelper {

	private static final String THEME_SELECT_INFO="theme_my_select";
	
	private static final String THEME_SELECT_ID="theme_select_id";
	
	/**
	 * Process-wide flag, false until setLogin is called, and independent of the account check used
	 * by getCurrentUserID.
	 */
	private static boolean isLogin=false;
	
	/**
	 * Save theme info
	 * @param context--Context
	 * @param themeList--theme list
	 * @param fileName--file name
	 */
	public static void saveThemeInfo(Context context,IAPBean themeList,String fileName){
		try {	
			// MODE_PRIVATE replaces any earlier content of the file, so each save writes the whole
			// list; open and write failures are only logged.
			FileOutputStream out = context.openFileOutput(fileName,Context.MODE_PRIVATE);
			String sb = getThemeInfoByThemeList(themeList);
			// getBytes uses the platform default charset, which is UTF-8 on Android and matches
			// the encoding the XML header declares.
			out.write(sb.getBytes());
			out.flush();
			out.close();			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * Get select theme id
	 * @param context
	 */
	public static int getSelectThemeId(Context context){
		SharedPreferences sp=context.getSharedPreferences(THEME_SELECT_INFO, Context.MODE_PRIVATE);
		// Returns 0 when no theme has been selected yet.
		return sp.getInt(THEME_SELECT_ID, 0);
	}
	
	/**
	 * Set select theme id
	 * @param context
	 * @param themeId
	 */
	public static void setSelectThemeId(Context context,int themeId){
		SharedPreferences sp=context.getSharedPreferences(THEME_SELECT_INFO, Context.MODE_PRIVATE);
		sp.edit().putInt(THEME_SELECT_ID, themeId).commit();
	}
	
	public static String getCurrentUserID(Activity mActivity){
		String userId=null;
        // Yields null when the user is not logged in or OauthUtil reports -1 for the id; otherwise
        // the id as decimal text, e.g. 42 becomes "42".
        if(GetLoginInfoHelper.isLogin(mActivity)){
        	int uid = OauthUtil.getUserID(mActivity);
        	if(!(uid==-1)){
        	  userId = String.valueOf(uid);
        	}else{
        		userId = null;
        	}
        }
        return userId;
	}
	
	/**
	 * Get theme info by theme list
	 * @param themeList
	 */
	public static String getThemeInfoByThemeList(IAPBean themeList){	
		// The text follows the layout ThemeInfoHandler expects: the select id under iap, then one
		// theme element per DownloadIAP inside resource. Values are appended as they stand, so a
		// null field is written as the text null.
		StringBuilder sb = new StringBuilder("<?xml version='1.0' encoding='UTF-8'?>");
		sb.append("\n");
		sb.append("<!DOCTYPE plist PUBLIC '-//Apple//DTD PLIST 1.0//EN' 'http://www.apple.com/DTDs/PropertyList-1.0.dtd'>");
		sb.append("\n");
		sb.append("<iap>\n");
		sb.append("\t<select>").append(themeList.getId()).append("</select>\n");
		sb.append("\t<resource>\n");
		for(DownloadIAP theme : themeList.getIapList()){
			sb.append("\t  <theme>\n")
			  .append("\t\t<id>").append(theme.getId()).append("</id>\n")
			  .append("\t\t<iapId>").append(theme.getIapID()).append("</iapId>\n")
			  .append("\t\t<isOwn>").append(theme.getIsOwn()).append("</isOwn>\n")
			  .append("\t\t<version>").append(theme.getVersion()).append("</version>\n")
			  .append("\t\t<url>").append(theme.getUrl()).append("</url>\n")
			  .append("\t\t<size>").append(theme.getSize()).append("</size>\n")
			  .append("\t\t<icon>").append(theme.getIcon()).append("</icon>\n")
			  .append("\t\t<description>").append(theme.getDescription()).append("</description>\n")
			  .append("\t\t<type>").append(theme.getType()).append("</type>\n")
			  .append("\t\t<price>").append(theme.getPrice()).append("</price>\n")
			  .append("\t\t<progress>").append(theme.getProgress()).append("</progress>\n")
			  .append("\t\t<max>").append(theme.getMax()).append("</max>\n");
			List<String> pageShowUrlList=theme.getShowPageUrlList();
			// The show block is written only for a non-empty list. The newline after <show>
			// matters, because the parser creates its URL list when that text is flushed at the
			// first img.
			if(pageShowUrlList!=null&&pageShowUrlList.size()>0){
				sb.append("\t\t<show>\n");
				for(String showPageUrl:pageShowUrlList){
					sb.append("\t\t\t<img>").append(showPageUrl).append("</img>\n");
				}
				sb.append("\t\t</show>\n");
			}
			sb.append("\t  </theme>").append("\n");
		}
		sb.append("\t</resource>\n").append("</iap>");
		
		return sb.toString();	
	}
	
	/**
	 * Get theme list
	 * @param context--Context
	 * @param fileName--file name
	 * @param mHandler--Handler
	 */
	public static IAPBean getThemeList(Context context,String fileName,Handler mHandler){
		IAPBean themeList = null;
		try{  
            // A missing file raises FileNotFoundException, which is an IOException, so callers get
            // null both when no list was saved and when a file fails to parse.
            FileInputStream in = context.openFileInput(fileName);  
            ThemeParseTool parse = new ThemeParseTool();
            themeList = parse.parseThemeInfo(in,mHandler);
		}catch(SAXException e){
			return null;
		}catch(IOException e){
			return null;
		}catch (ParserConfigurationException e) {
			return null;
		}
		return themeList;
	}

	public static boolean isLogin() {
		return isLogin;
	}

	public static void setLogin(boolean isLogin) {
		ThemeHelper.isLogin = isLogin;
	}
	
	public static String getAccessToken(Context context){
		return OauthUtil.getOauthAccessToken(context);
	}
}
