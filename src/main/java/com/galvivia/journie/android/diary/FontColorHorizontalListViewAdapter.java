/*
 * Horizontal-list adapter that shows each name in its list as a paper drawable, inside a layout
 * inflated from the given layout id. A selection marker is visible only on the item at the
 * selected position, which starts at 0. Callers move the selection with setSelectPosition, and the
 * marker only changes once the list views are rebound.
 */
package com.galvivia.journie.android.diary;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.galvivia.journie.android.R;

import java.util.List;

public class FontColorHorizontalListViewAdapter extends BaseAdapter {
	Activity mActivity;
	LayoutInflater inflater;
	int layoutId;
	List<String> imgIds;
	int selectedPosition = 0;

	public FontColorHorizontalListViewAdapter(Activity context,
			List<String> imgIds, int layoutId) {
		this.mActivity = context;
		this.imgIds = imgIds;
		this.layoutId = layoutId;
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
	 * A null list is ignored. The first list is adopted as is; later lists are copied into the
	 * held list, so the same list object stays in use.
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
		iv.setImageResource(PaperHelper.getPaperIdByPaperName(imgIds
				.get(position)));
		ivBg.setBackgroundResource(R.drawable.item_select_on);
		// Both branches set visibility because inflated views are reused for other positions.
		if (position == selectedPosition) {
			ivBg.setVisibility(View.VISIBLE);
		} else {
			ivBg.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}
}
