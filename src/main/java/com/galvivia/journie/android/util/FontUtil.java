/*
 * Finds fonts in the asset "fonts" folder and in "/fonts" on external storage, and encodes each
 * one as a path string: "0|" plus the asset path, or "1|" plus the absolute file path. The path
 * strings are keys into the shared MomentsApplication.typefaceMap cache, which getTypfaceByPath
 * fills on demand and initTypefaceMap rebuilds. The next and previous helpers step through a font
 * list by path. The user's size, color and font choice live in the "userHabbit" preferences, and
 * setAllEditTextForFont applies a size, color or typeface to the EditText views of diary nodes.
 */
package com.galvivia.journie.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.galvivia.journie.android.MomentsApplication;
import com.galvivia.journie.android.R;
import com.galvivia.journie.android.diary.DiaryViewNode;
import com.galvivia.journie.android.home.FontInfo;
import com.galvivia.journie.android.home.UserHabitForFont;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FontUtil {

	/**
	 * Values accepted as the type argument of setAllEditTextForFont.
	 */
	public final static int FONT_TYPE_SIZE = 0;
	public final static int FONT_TYPE_COLOR = 1;
	public final static int FONT_TYPE_TYPEFACE = 2;

	
	/**
	 * 从制定文件夹下读取字体
	 * 
	 * @param mActivity
	 *            用于读取asset下的字体
	 * @return
	 */
	public static List<FontInfo> getFontList(Activity mActivity) {
		// Asset fonts are added before external ones, so positions from getFontMapForList and the
		// next and previous order follow that sequence.
		List<FontInfo> nowFontList = new ArrayList<FontInfo>();
		try {
			/** 从asset下读取安装包自带字体 */
			String[] namesList = mActivity.getAssets().list("fonts");
			if (namesList != null) {
				for (String name : namesList) {
					/**
					 * 设置字体的部分名，化入路径信息 添加：字体路径，1-代表从sdCard读取字体，0-代表从asset读取字体
					 * */
					nowFontList.add(new FontInfo(name.split("\\.")[0],
							"0|fonts/" + name));
				}
			}
		} catch (IOException e) {
			Log.w("Fonts", "Fonts direction is not exists.");
		}

		/** 从SDCard读取字体 */
		/** 首先判断SDCard是否存在 */
		if (Environment.getExternalStorageState().equalsIgnoreCase("mounted")) {
			String baseDir = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
			File file = new File(baseDir + "/fonts");
			if (file.exists() && file.isDirectory()) {
				String[] namesList = file.list();
				if (namesList != null) {
					for (String name : namesList) {
						Log.i("Fonts-baseDir|name", baseDir + "|"
								+ name.split("\\.")[0]);
						/**
						 * 设置字体的部分名，化入路径信息 添加：字体路径，1-代表从sdCard读取字体，0-代表从asset读取字体
						 * */
						nowFontList
								.add(new FontInfo(name.split("\\.")[0], "1|"
										+ baseDir + "/fonts/" + name));
					}
				}
			}
		} else {
			Log.w("Fonts", "SDcard is not exists.");
		}
		return nowFontList;
	}

	/**
	 * 根据字体列表生成一个字体路径和poistion的对应map
	 * 
	 * @param fontList
	 * @return
	 */
	public static Map<String, Integer> getFontMapForList(List<FontInfo> fontList) {
		// count starts at -1 so that the first font gets index 0. If a path appears twice, the
		// later index wins.
		int count = -1;
		Map<String, Integer> fontMap = null;
		// A null list gives a null map, not an empty one.
		if (fontList == null) {
			return fontMap;
		} else {
			fontMap = new HashMap<String, Integer>(fontList.size());
			for (FontInfo fontInfo : fontList) {
				count++;
				fontMap.put(fontInfo.getPath(), count);
			}
		}
		return fontMap;
	}

	/**
	 * 初始化字体链表
	 * 
	 * @param mActivity
	 */
	public static void initTypefaceMap(Activity mActivity) {
		List<FontInfo> fontList = getFontList(mActivity);
		if (MomentsApplication.typefaceMap == null) {
			MomentsApplication.typefaceMap = new HashMap<String, Typeface>();
		}

		// Clears the cache before reloading, so fonts no longer found drop out. getTypfaceByPath
		// misses the cache for each font and loads it fresh.
		MomentsApplication.typefaceMap.clear();
		for (FontInfo fontInfo : fontList) {
			Typeface mTypeface = getTypfaceByPath(mActivity, fontInfo.getPath());
			MomentsApplication.typefaceMap.put(fontInfo.getPath(), mTypeface);
		}
	}

	public static void clearTypeFaceMap() {
		if (MomentsApplication.typefaceMap != null) {
			MomentsApplication.typefaceMap.clear();
		}
	}

	/**
	 * 根据字体路径信息获取字体Typeface
	 * 
	 * @param path
	 *            字体路径信息
	 * @return
	 */
	public static Typeface getTypfaceByPath(Activity mActivity, String path) {
		Typeface defaultTypeFace = null;
		// A cache hit returns whatever is stored, including a null cached for a path with an
		// unknown prefix.
		if (existTypeface(path)) {
			defaultTypeFace = getTypefaceFromCache(path);
		} else {
			boolean flag = StringUtils.isEmpty(path);
			try {
				if (flag) {
					// A null or empty path falls back to the bundled asset font, and is cached
					// under that fallback path.
					path = "0|fonts/snFontP2.TTF";
				}
				// The first character picks the source and the text after "|" is the location. For
				// example, "1|/sdcard/fonts/a.ttf" gives createFromFile("/sdcard/fonts/a.ttf").
				if (path.startsWith("0")) {
					String dir = path.split("\\|")[1];
					defaultTypeFace = Typeface.createFromAsset(
							mActivity.getAssets(), dir);
				} else if (path.startsWith("1")) {
					String dir = path.split("\\|")[1];
					defaultTypeFace = Typeface.createFromFile(dir);
				}
				MomentsApplication.typefaceMap.put(path, defaultTypeFace);
			} catch (Exception e) {
				defaultTypeFace = null;
			}
		}

		return defaultTypeFace;
	}

	/**
	 * Reads the map directly, so typefaceMap must already exist, as existTypeface ensures.
	 */
	public static Typeface getTypefaceFromCache(String path) {
		return MomentsApplication.typefaceMap.get(path);
	}

	public static boolean existTypeface(String path) {
		if (MomentsApplication.typefaceMap == null) {
			MomentsApplication.typefaceMap = new HashMap<String, Typeface>();
		}
		return MomentsApplication.typefaceMap.containsKey(path);
	}

	/**
	 * Matches case-insensitively and does not wrap around. For the list [A, B, C], current B gives
	 * C, current C gives C again, and a path not in the list gives null.
	 */
	public static Typeface getTypefaceForNext(Activity activity,
			List<FontInfo> fontList, String currentPath) {
		Typeface typeface = null;
		if (fontList == null || StringUtils.isEmpty(currentPath)) {
			return typeface;
		}
		int len = fontList.size();
		int i = 0;
		for (FontInfo fontInfo : fontList) {
			if (fontInfo.getPath().equalsIgnoreCase(currentPath)) {
				if ((i + 1) < len) {
					typeface = getTypfaceByPath(activity, fontList.get(i + 1)
							.getPath());
				} else {
					typeface = getTypfaceByPath(activity, currentPath);
				}
				break;
			}
			i++;
		}
		return typeface;
	}

	/**
	 * Mirror of getTypefaceForNext: for [A, B, C], current B gives A, and current A gives A.
	 */
	public static Typeface getTypefaceForPrev(Activity activity,
			List<FontInfo> fontList, String currentPath) {
		Typeface typeface = null;
		if (fontList == null || StringUtils.isEmpty(currentPath)) {
			return typeface;
		}
		int len = fontList.size();
		int i = 0;
		for (FontInfo fontInfo : fontList) {
			if (fontInfo.getPath().equalsIgnoreCase(currentPath)) {
				if ((i - 1) >= 0) {
					typeface = getTypfaceByPath(activity, fontList.get(i - 1)
							.getPath());
				} else {
					typeface = getTypfaceByPath(activity, currentPath);
				}
				break;
			}
			i++;
		}
		return typeface;
	}

	/**
	 * Unlike the Typeface version, a current path missing from the list returns currentPath itself
	 * rather than null.
	 */
	public static String getFontPathForNext(Activity activity,
			List<FontInfo> fontList, String currentPath) {
		String result = null;
		if (fontList == null || StringUtils.isEmpty(currentPath)) {
			return result;
		}
		result = currentPath;
		int len = fontList.size();
		int i = 0;
		for (FontInfo fontInfo : fontList) {
			if (fontInfo.getPath().equalsIgnoreCase(currentPath)) {
				if ((i + 1) < len) {
					result = fontList.get(i + 1).getPath();
				} else {
					result = currentPath;
				}
				break;
			}
			i++;
		}
		return result;
	}

	/**
	 * For [A, B, C], current A stays A and current C gives B; a null list or an empty path gives
	 * null.
	 */
	public static String getFontPathForPrev(Activity activity,
			List<FontInfo> fontList, String currentPath) {
		String result = null;
		if (fontList == null || StringUtils.isEmpty(currentPath)) {
			return result;
		}
		result = currentPath;
		int len = fontList.size();
		int i = 0;
		for (FontInfo fontInfo : fontList) {
			if (fontInfo.getPath().equalsIgnoreCase(currentPath)) {
				if ((i - 1) >= 0) {
					result = fontList.get(i - 1).getPath();
				} else {
					result = currentPath;
				}
				break;
			}
			i++;
		}
		return result;
	}

	public static boolean isExistPath(String path) {
		if (MomentsApplication.typefaceMap == null) {
			MomentsApplication.typefaceMap = new HashMap<String, Typeface>();
		}
		return MomentsApplication.typefaceMap.containsKey(path);
	}

	/**
	 * getTypfaceByPath already caches on success; this put then stores the same value, or null if
	 * loading threw.
	 */
	public static void insertPathForMap(Activity mActivity, String path) {
		if (MomentsApplication.typefaceMap == null) {
			MomentsApplication.typefaceMap = new HashMap<String, Typeface>();
		}
		MomentsApplication.typefaceMap.put(path,
				getTypfaceByPath(mActivity, path));
	}

	/** 判断是否保存了用户的字体信息 */
	public static boolean isSavedUserFontInfo(Context context) {
		boolean result = false;
		// Mode 0 is Context.MODE_PRIVATE; every user-habit method shares this "userHabbit" file.
		SharedPreferences sp = context.getSharedPreferences("userHabbit", 0);
		result = sp.getBoolean("hasFontInfo", false);
		return result;
	}

	/** 保存用户的字体，大小，颜色信息到本地 */
	public static boolean setUserFontInfo(Context context,
			UserHabitForFont habit) {
		boolean result = false;
		SharedPreferences sp = context.getSharedPreferences("userHabbit", 0);

		result = sp.edit().putBoolean("hasFontInfo", true)
				.putInt("fontSize", habit.getFontSize())
				.putString("fontColor", habit.getFontColor())
				.putString("setFont", habit.getFontPath()).commit();
		return result;
	}

	/** 获取用户的字体，大小，颜色信息 */
	public static UserHabitForFont getUserFontInfo(Context context) {
		UserHabitForFont habit = null;
		SharedPreferences sp = context.getSharedPreferences("userHabbit", 0);
		habit = new UserHabitForFont();
		// With nothing saved, the defaults are size -1, color "fontColor" and the bundled asset
		// font, so isSavedUserFontInfo tells real values from defaults.
		habit.setFontSize(sp.getInt("fontSize", -1));
		habit.setFontColor(sp.getString("fontColor", "fontColor"));
		habit.setFontPath(sp.getString("setFont", "0|fonts/snFontP2.TTF"));
		return habit;
	}

	/** 清除用户的字体信息 */
	public static boolean clearUserFontInfo(Context context) {
		SharedPreferences sp = context.getSharedPreferences("userHabbit", 0);
		// Only the flag is reset; the stored size, color and font remain and getUserFontInfo still
		// returns them.
		return sp.edit().putBoolean("hasFontInfo", false).commit();
	}

	/** 保存用户的字体 */
	public static boolean setUserHabbitForFont(Context context, String fontPath) {
		boolean result = false;
		SharedPreferences sp = context.getSharedPreferences("userHabbit", 0);
		// Each single-value setter also sets hasFontInfo to true, so saving one value marks the
		// whole record as saved.
		result = sp.edit().putBoolean("hasFontInfo", true)
				.putString("setFont", fontPath).commit();
		return result;
	}

	/** 保存用户的字体大小 */
	public static boolean setUserHabbitForFontSize(Context context, int fontSize) {
		boolean result = false;
		SharedPreferences sp = context.getSharedPreferences("userHabbit", 0);
		result = sp.edit().putBoolean("hasFontInfo", true)
				.putInt("fontSize", fontSize).commit();
		return result;
	}

	/** 保存用户的字体的颜色 */
	public static boolean setUserHabbitForFontColor(Context context,
			String fontColor) {
		boolean result = false;
		SharedPreferences sp = context.getSharedPreferences("userHabbit", 0);
		result = sp.edit().putBoolean("hasFontInfo", true)
				.putString("fontColor", fontColor).commit();
		return result;
	}

	/**
	 * Only views whose class is exactly EditText are changed; subclasses are skipped. The method
	 * returns false at the first failure, leaving earlier views already changed. It returns true
	 * when it finishes, even if no EditText was found.
	 */
	public static boolean setAllEditTextForFont(Activity mActivity, int type,
			List<DiaryViewNode> editChildViews, String fontParma,
			Typeface mTypeface) {
		boolean result = false;
		if (editChildViews == null || editChildViews.size() == 0) {
			return result;
		}
		for (DiaryViewNode diaryViewNode : editChildViews) {
			View view = diaryViewNode.getCurrentView();
			if (view.getClass().equals(EditText.class)) {
				EditText etContent = (EditText) view;
				switch (type) {
				case FONT_TYPE_SIZE:
					try {
						// Parsed as a float in setTextSize's default sp unit, so "18" gives 18sp;
						// a value that does not parse stops the whole loop.
						etContent.setTextSize(Float.parseFloat(fontParma));
					} catch (NumberFormatException e) {
						return result;
					}
					break;

				case FONT_TYPE_COLOR:
					try {
						etContent.setTextColor(mActivity.getResources()
								.getColor(getColorByName(fontParma)));
					} catch (Exception e) {
						return result;
					}
					break;

				case FONT_TYPE_TYPEFACE:
					try {
						// The typeface loaded for the first view is kept in mTypeface and reused
						// for the rest.
						if (mTypeface == null) {
							mTypeface = getTypfaceByPath(mActivity, fontParma);
						}
						etContent.setTypeface(mTypeface);
					} catch (Exception e) {
						return result;
					}
					break;
				default:
					return result;
				}
			}
		}
		return true;
	}

	/**
	 * Finds the R.color field with this name by reflection. An unknown name returns -1, which
	 * getColor rejects, so the caller's catch returns false.
	 */
	private static int getColorByName(String name) {
		int color = -1;
		try {
			color = Integer
					.parseInt(R.color.class.getField(name).get(null).toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return color;
	}
}
