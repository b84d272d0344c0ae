/*
 * Adapter for the paper strip that mixes built-in papers, given as drawable names, with downloaded
 * papers, given as file paths recognised by a file separator. File icons are decoded, resized for
 * the screen density by ImgUtil and cached by path. clearBitmapCache recycles those bitmaps and
 * drops the cache. Nothing is selected at first. Each notifyDataSetChanged first tells an optional
 * listener, under paper type 4, whether the list is empty.
 */
package com.galvivia.journie.android.diary;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.galvivia.journie.android.R;
import com.galvivia.journie.android.util.IOUtil;
import com.galvivia.journie.android.util.ImgUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PaperHorizontalLVAdapter extends BaseAdapter {
	Activity mActivity;
	LayoutInflater inflater;
	int layoutId;
	List<String> imgIds;
	/**
	 * Minus one matches no row, so no marker shows until a position is chosen.
	 */
	int selectedPosition = -1;

	private Map<String, Bitmap> paperIconCache;
	/**
	 * Notify when number of adapter data change
	 */
	private OnIAPLoadListener onIAPLoadListener;

	public PaperHorizontalLVAdapter(Activity context, List<String> imgIds,
			int layoutId) {
		this.mActivity = context;
		this.imgIds = imgIds;
		this.layoutId = layoutId;
		this.paperIconCache = new HashMap<String, Bitmap>();
		inflater = LayoutInflater.from(mActivity);
	}

	public void setSelectPosition(int position) {
		this.selectedPosition = position;
	}

	public int getSelectPosition() {
		return selectedPosition;
	}

	public List<String> getImgIds() {
		return imgIds;
	}

	/**
	 * A null list is ignored. The first list is adopted; later distinct lists are copied into the
	 * held one, so references from getImgIds stay current.
	 */
	public void setImgIds(List<String> imgIds) {
		if (imgIds != null) {
			if (this.imgIds == null) {
				this.imgIds = imgIds;
			} else if (this.imgIds != imgIds) {
				this.imgIds.clear();
				this.imgIds.addAll(imgIds);
			}
		}
	}

	public int getCount() {
		return imgIds.size();
	}

	public Object getItem(int position) {
		return imgIds.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(layoutId, null);
		}
		ImageView iv = (ImageView) convertView.findViewById(R.id.ivPaperItem);
		ImageView ivBg = (ImageView) convertView
				.findViewById(R.id.ivPaperSelect);
		String path = imgIds.get(position);
		// Names without a separator are drawable names; all other entries are read from storage as
		// files.
		if (!path.contains(File.separator)) {
			iv.setImageResource(PaperHelper.getPaperIdByPaperName(path));
		} else {
			iv.setImageBitmap(getPaperIconByPath(path));
		}

		ivBg.setBackgroundResource(R.drawable.item_select_on);
		if (position == selectedPosition) {
			ivBg.setVisibility(View.VISIBLE);
		} else {
			ivBg.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	private Bitmap getPaperIconByPath(String path) {
		Bitmap bitmap = null;
		if (paperIconCache.containsKey(path)) {
			bitmap = paperIconCache.get(path);
		} else {
			// Decoding runs only when external storage is reported present. Otherwise, or if
			// decoding throws, null is returned and nothing is cached, so the next draw tries
			// again.
			if (IOUtil.existSDCard()) {
				try {
					bitmap = BitmapFactory.decodeFile(path);
					bitmap = ImgUtil.getPaperIconForCurrentDpi(mActivity,
							bitmap);
				} catch (Exception e) {
					bitmap = null;
				}
			}
			if (bitmap != null) {
				paperIconCache.put(path, bitmap);
			}
		}
		return bitmap;
	}

	public void clearBitmapCache() {
		Iterator<String> it = paperIconCache.keySet().iterator();
		while (it.hasNext()) {
			String path = it.next();
			Bitmap bitmap = paperIconCache.get(path);
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		paperIconCache.clear();
		paperIconCache = null;
	}

	public OnIAPLoadListener getOnIAPLoadListener() {
		return onIAPLoadListener;
	}

	public void setOnIAPLoadListener(OnIAPLoadListener onIAPLoadListener) {
		this.onIAPLoadListener = onIAPLoadListener;
	}

	@Override
	public void notifyDataSetChanged() {
		if (onIAPLoadListener != null) {
			// The listener hears about emptiness before the list views rebind.
			boolean empty = getCount() == 0;
			// paper type is 4
			onIAPLoadListener.onIAPLoad(4, empty);
		}
		super.notifyDataSetChanged();
	}
}
