/*
 * Grid adapter that shows each name in its list as a drawable resource, resolved through ImgUtil,
 * inside square ImageViews scaled to fit with aspect ratio kept.
 */
package com.galvivia.journie.android.diary;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.galvivia.journie.android.util.ImgUtil;

import java.util.List;

public class HeartImageAdapter extends BaseAdapter {
	Activity activity;
	List<String> imgList;
	private int imgWidth = 68;
	public HeartImageAdapter(Activity activity, List<String> imgList) {
		this.activity = activity;
		this.imgList = imgList;
		DisplayMetrics display = new DisplayMetrics();
		// Cell side is the screen width divided by 7.7 and truncated, so 1080 pixels gives 140;
		// this always replaces the default 68.
		imgWidth = (int) (activity.getResources().getDisplayMetrics().widthPixels / 7.7f);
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
		// Only new views get their size and scale type; recycled views keep the ones set when they
		// were created.
		if (convertView == null) {
			iv = new ImageView(activity);
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
					imgWidth, imgWidth);
			iv.setLayoutParams(lp);
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		} else {
			iv = (ImageView)convertView;
		}
		iv.setImageResource(ImgUtil.getDrawableIdByName(imgList.get(position)));
		return iv;
	}

}
