/*
 * Shows a list of MusicInfo as rows with the title and "album - artist", marking at most one row
 * as selected. The selected index is stored here and set by the activity through
 * setSelectPosition; -1 means none. The list is held by reference, so the owner must call a notify
 * method after changing it or the selection.
 */
package com.galvivia.journie.android.media;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvivia.journie.android.R;

import java.util.List;

public class MusicAdapter extends BaseAdapter{

	LayoutInflater inflater;
	
	/**
	 * 选中下标，用来标记
	 */
	int selectedPosition=-1;

	Activity mActivity;

	List<MusicInfo> musicList;

	int layoutId;

	public MusicAdapter(Activity mActivity, List<MusicInfo> musicList,
			int layoutId) {
		super();

		this.mActivity = mActivity;
		this.musicList = musicList;
		this.layoutId = layoutId;
		this.inflater=LayoutInflater.from(this.mActivity);

	}
	
	/**
	 * 设置选中下标
	 * @param selectedPosition
	 */
	public void setSelectPosition(int selectedPosition){
		this.selectedPosition=selectedPosition;
	}
	
	/**
	 * 获取选中下标
	 * @return 返回-1表示没选择
	 */
	public int getSelectPosition(){
		return this.selectedPosition;
	}
	

	@Override
	public int getCount() {
		return musicList.size();
	}

	@Override
	public Object getItem(int position) {
		return musicList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the item id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		
		// Recycled rows are reused, but the lookups and texts below run on every call.
		if(convertView==null){
			convertView=inflater.inflate(layoutId, null);
		}
		
		ImageView ivVertify=(ImageView)convertView.findViewById(R.id.iv_music);
		
		TextView tvTitle = (TextView) convertView
				.findViewById(R.id.tvMusicTitle);

		TextView tvAlbumArt = (TextView) convertView
				.findViewById(R.id.tvMusicAlbum);
		
		String title=musicList.get(position).getTitle();
		tvTitle.setText(title);
		
		// A null album or artist prints as "null", as in "null - Artist".
		String albumArt=musicList.get(position).getAlbum()+" - "+musicList.get(position).getArtist();		
		tvAlbumArt.setText(albumArt);

		
		// Both branches set the state, so a recycled row never keeps a stale mark; INVISIBLE keeps
		// the icon's space in the row.
		if(selectedPosition==position){
			ivVertify.setSelected(true);
			ivVertify.setVisibility(View.VISIBLE);
		}else{
			ivVertify.setSelected(false);
			ivVertify.setVisibility(View.INVISIBLE);
		}
		
		
		
		return convertView;
	}

}
