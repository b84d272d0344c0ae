package com.galvivia.journie.android;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Typeface;

import com.galvivia.journie.android.adapter.MyDataBaseAdapter;
import com.galvivia.journie.android.diary.Diary;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds static state shared by all activities: the database adapter, an exit flag, the diary list,
 * typefaces, and theme icon bitmaps keyed by theme package.
 */
public class MomentsApplication extends Application {
    // define a public static MyDataBaseAdapter variable
    public static MyDataBaseAdapter adapter;
    
    public static boolean exitFlag = false;
    
    public static List<Diary> diaryList;
    
    public static Map<String, Typeface> typefaceMap;
    
    /**
     * 3000 ms; it is passed as the toast duration and as the delay before finishing a screen.
     */
    public static final int TOAST_SHOW_NORMAL_TIME = 3 * 1000;
    
    /**
     * key:theme pack name, value:the bitmap of theme icon
     */
    public static HashMap<String, Bitmap> themeIconMapCache;
    
    public void onCreate() {
        // Created only when null, so a cache that already exists is kept.
        if (themeIconMapCache == null) {
            themeIconMapCache = new HashMap<String, Bitmap>();
        }
        super.onCreate();
    }
    
    public void onLowMemory() {
        if (typefaceMap != null) {
            // Both caches are cleared rather than set to null, so code holding the maps keeps
            // valid, empty maps.
            typefaceMap.clear();
        }
        if (themeIconMapCache != null) {
            themeIconMapCache.clear();
        }
        super.onLowMemory();
    }
}
