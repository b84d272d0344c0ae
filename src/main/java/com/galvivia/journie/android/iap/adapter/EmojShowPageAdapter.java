package com.galvivia.journie.android.iap.adapter;

import android.graphics.Bitmap;

import java.util.Map;

/**
 * Holds the preview bitmaps of the store packs by URL. IAPImageAdapter creates and fills the map;
 * the manage screens recycle and clear it.
 */
public class EmojShowPageAdapter {

	public static Map<String, Bitmap> showMap;
}
