/*
 * Shows frame thumbnails in the same row layout and highlight scheme as the filter list. Each row
 * shows imgIds[position] and hides the caption view. Only the row at selectedPosition gets the
 * highlight background, and setSelectPosition only stores the index without refreshing the list.
 */
package com.galvivia.journie.android.photo;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvivia.journie.android.R;

public class FrameAdapter extends BaseAdapter {
	int[] imgIds;
	Activity mActivity;
	LayoutInflater inflater;
	/**
	 * -1 matches no position, so no frame is highlighted until setSelectPosition is called.
	 */
	int selectedPosition = -1;
	public FrameAdapter(Activity activity , int[] imgIds){
		this.mActivity = activity;
		this.imgIds = imgIds;
		inflater = LayoutInflater.from(mActivity);
	}
    public void setSelectPosition(int i){
    	this.selectedPosition = i;
    }
    public int getSelectPosition(){
    	return this.selectedPosition;
    }
	@Override
	public int getCount() {
		return imgIds.length;
	}

	@Override
	public Object getItem(int position) {
		return imgIds[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = inflater.inflate(R.layout.filter_gallery_item, null);
		}
		ImageView iv = (ImageView)convertView.findViewById(R.id.ivColor);
		ImageView ivBg = (ImageView)convertView.findViewById(R.id.ivColorBg);
		iv.setImageResource(imgIds[position]);
		// Both branches set the background because a recycled row may still carry the highlight
		// from another position.
		if(position==selectedPosition){
			ivBg.setBackgroundResource(R.drawable.pic_filer_highlight);
		}else{
			ivBg.setBackgroundDrawable(null);
		}
		TextView tvName = (TextView) convertView.findViewById(R.id.tvFilterName);
		// The caption is hidden because this adapter has no captions; GONE also removes the space
		// it would take in the row.
		tvName.setVisibility(View.GONE);
		return convertView;
	}

}
