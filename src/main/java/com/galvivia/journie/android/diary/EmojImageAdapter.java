/*
 * Grid adapter that turns each string in its list into a square ImageView. Strings containing the
 * file separator are treated as image paths and loaded into bitmaps; all others are treated as
 * drawable resource names. Loaded bitmaps are kept in a map keyed by path, so redrawing a cell
 * reuses them. clearCache recycles and empties that map, so it belongs after the grid stops
 * showing those bitmaps.
 */
package com.galvivia.journie.android.diary;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.galvivia.journie.android.R;
import com.galvivia.journie.android.util.ImgUtil;
import com.galvivia.journie.android.util.StringUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class EmojImageAdapter extends BaseAdapter {
	Activity activity;
	List<String> imgList;
	private int imgWidth = 64;
	private int width;
	Map<String, Bitmap> bitmapCache;
	public EmojImageAdapter(Activity activity, List<String> imgList) {
		this.activity = activity;
		this.imgList = imgList;
		bitmapCache = new HashMap<String, Bitmap>();
		DisplayMetrics display = new DisplayMetrics();
		// Cell side is an eighth of the screen width, so 1080 pixels gives 135; this always
		// replaces the default 64.
		imgWidth = (int) (activity.getResources().getDisplayMetrics().widthPixels / 8f);
	}

	public Map<String, Bitmap> getBitmapCache() {
		return bitmapCache;
	}

	public int getCount() {
		return imgList.size();
	}

	public List<String> getImgList() {
		return imgList;
	}

	public Object getItem(int position) {
		return imgList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView iv;
		if (convertView == null) {
			iv = new ImageView(activity);
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
					imgWidth, imgWidth);
			iv.setLayoutParams(lp);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
		} else {
			iv = (ImageView)convertView;
		}
		String path = imgList.get(position);
		if (!StringUtils.isEmpty(path) && path.contains(File.separator)) {
			Bitmap bm;
			if (bitmapCache.containsKey(path)) {
				bm = bitmapCache.get(path);
			} else {
				// The width handed to the loader is whatever setWidth stored, which is 0 until
				// that is called.
				bm = ImgUtil.getBitmapByPath(path, width);
			}
			if (bm == null) {
				iv.setImageDrawable(null);
			} else {
				iv.setImageBitmap(bm);
				// Only non-null bitmaps are cached, so a failed load is tried again the next time
				// the cell is drawn.
				bitmapCache.put(path, bm);
			}
		} else {
			iv.setImageResource(getDrawableIDByName(imgList.get(position)));
		}

		return iv;
	}

	public int getDrawableIDByName(String name) {
		int id = -1;
		try {
			// Reads the static field with this name from the generated drawable class by
			// reflection; any failure, such as an unknown name, leaves -1.
			id = Integer.parseInt(R.drawable.class.getField(name).get(null)
					.toString());
		} catch (Exception e) {
		}
		return id;
	}

	public void clearCache() {
		Iterator<String> it = bitmapCache.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next();
			Bitmap bm = bitmapCache.get(key);
			if (bm != null && !bm.isRecycled()) {
				bm.recycle();
			}
		}
		bitmapCache.clear();
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
		Log.d("width", String.valueOf(width));
	}

}
