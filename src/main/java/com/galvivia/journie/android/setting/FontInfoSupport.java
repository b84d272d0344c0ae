/*
 * Saves and reads the font size, typeface and color in the SharedPreferences file
 * "setting_font_set_info". saveFontInfo writes just one of the three values, chosen by type, and
 * each getter supplies a default when its key was never saved.
 */
package com.galvivia.journie.android.setting;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 需要保存的字体
 * size: 字体大小
 * typeface
 * 		id|path
 *			0|fonts/snFontP2.TTF
 * color: 字体颜色
 */
public class FontInfoSupport {
	private static final String FONT_TYPEFACE = "typeface";
	private static final String FONT_SETTING_SIZE = "size";
	private static final String FONT_COLOR = "color";
	/**
	 * 默认字体颜色
	 */
	private static final String DEFAULT_FONT_COLOR = "color_01";
	private static final String FONT_SETTING_INFO = "setting_font_set_info";
	
	/**
	 * 保存字体信息
	 * type 字体信息类型,0:字体大小,1:字体类型,2:字体颜色
	 */
	public static void saveFontInfo(Context c, int type, int size, String path, String color) {
		
		// Mode 0 is private; a type outside 0 to 2 writes nothing, and arguments the type does not
		// use are ignored (type 1 stores path only).
		SharedPreferences sp = c.getSharedPreferences(FONT_SETTING_INFO,0);
		switch(type) {
		case 0:
			sp.edit().putInt(FONT_SETTING_SIZE, size).commit();
			break;
		case 1:
			sp.edit().putString(FONT_TYPEFACE, path).commit();
			break;
		case 2: 
			sp.edit().putString(FONT_COLOR, color).commit();
			break;
		}
		
	}
	
	public static int getFontSize(Context c) {
		SharedPreferences sp = c.getSharedPreferences(FONT_SETTING_INFO,0);
		// An unsaved size reads as 25.
		return sp.getInt(FONT_SETTING_SIZE, 25);
	}
	
	public static String getFontTypeface(Context c){
		SharedPreferences sp = c.getSharedPreferences(FONT_SETTING_INFO,0);
		// The default follows the "id|path" form given in the class comment.
		return sp.getString(FONT_TYPEFACE, "0|fonts/snFontP2.TTF");
	}	
	/**
	 * @return 默认返回color_01
	 */
	public static String getFontColor(Context c) {
		SharedPreferences sp = c.getSharedPreferences(FONT_SETTING_INFO,0);
		return sp.getString(FONT_COLOR, DEFAULT_FONT_COLOR);
	}
}
