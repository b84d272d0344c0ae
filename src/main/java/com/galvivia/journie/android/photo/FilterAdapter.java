/*
 * Supplies a gallery list of filter thumbnails: each row shows the image resource at
 * imgIds[position] with the caption strIds[position]. Only the row whose index equals
 * selectedPosition gets a highlight background. setSelectPosition only stores the index, so
 * callers must refresh the list themselves for the new highlight to appear.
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

public class  FilterAdapter extends BaseAdapter {
	int[] imgIds;
	String[] strIds;
	Activity mActivity;
	LayoutInflater inflater;
	/**
	 * Starts at 0, so the first filter shows as highlighted before any choice is made.
	 */
	int selectedPosition = 0;
	public FilterAdapter(Activity activity , int[] imgIds,String[] strIds){
		this.mActivity = activity;
		this.imgIds = imgIds;
		this.strIds = strIds;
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
		// The row count comes from imgIds alone, so strIds must be at least as long or getView
		// fails for the extra positions.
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
		// Recycled rows are reused as they are, so every view is reset on each call; clearing the
		// background in the else branch stops a reused row from keeping an old highlight.
		if(convertView == null){
			convertView = inflater.inflate(R.layout.filter_gallery_item, null);
		}
		ImageView iv = (ImageView)convertView.findViewById(R.id.ivColor);
		ImageView ivBg = (ImageView)convertView.findViewById(R.id.ivColorBg);
		iv.setImageResource(imgIds[position]);
		if(position==selectedPosition){
			ivBg.setBackgroundResource(R.drawable.pic_filer_highlight);
		}else{
			ivBg.setBackgroundDrawable(null);
		}
		TextView tvName = (TextView) convertView.findViewById(R.id.tvFilterName);
		tvName.setText(strIds[position]);
		return convertView;
	}

}
