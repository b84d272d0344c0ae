/*
 * Binds a list of store themes to rows and changes them on a button press. Each row shows the
 * theme's icon, looked up by drawable name, and its description. The button reflects the type: 111
 * gets a free or priced label and 333 gets a used label. Clicking moves a 111 theme to 333 and
 * removes a 333 theme from the list the caller passed in, redrawing after each change.
 */
package com.galvivia.journie.android.iap.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvivia.journie.android.R;
import com.galvivia.journie.android.iap.bean.DownloadIAP;

import java.util.List;

public class DownThemeAdapter extends BaseAdapter {

	Activity mActivity;
		
	List<DownloadIAP> themeList;
	
	LayoutInflater inflater;
	int layoutId;
	/**
	 * The list is kept by reference, so removals on click are seen by whoever holds it, including
	 * through getThemeList.
	 */
	public DownThemeAdapter(Activity mActivity,List<DownloadIAP> themeList,int layoutId){
		this.mActivity=mActivity;
		this.themeList=themeList;
		this.layoutId=layoutId;
		inflater= LayoutInflater.from(mActivity);
	}
	
	public List<DownloadIAP> getThemeList(){
		return themeList;
	}
	
	@Override
	public int getCount() {
		return themeList.size();
	}

	@Override
	public Object getItem(int position) {
		return themeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			convertView=inflater.inflate(layoutId, null);
		}
		ImageView ivTheme=(ImageView)convertView.findViewById(R.id.ivTheme);
		TextView tvThemeName= (TextView)convertView.findViewById(R.id.tvThemeName);
		Button btnThemeType = (Button)convertView.findViewById(R.id.btnThemeType);
		DownloadIAP downloadTheme=themeList.get(position);
		// Only types 111 and 333 set the row's icon, text and button.
		switch (downloadTheme.getType()){
			  case 111:
					ivTheme.setBackgroundResource(getDrawableIdByName(downloadTheme.getIcon()));
					tvThemeName.setText(downloadTheme.getDescription());
					// A price such as "0" or "0.00" parses to 0 and shows the free button; "1.99"
					// shows "$1.99".
					if(Float.parseFloat(downloadTheme.getPrice())==0){
						btnThemeType.setBackgroundResource(R.drawable.skin_free_selector);
					    btnThemeType.setText(R.string.iap_download_list_btn_type_free);
					}else{
						btnThemeType.setBackgroundResource(R.drawable.skin_price_selector);
						btnThemeType.setText("$"+downloadTheme.getPrice());
					}
					break;
			  case 333:
					ivTheme.setBackgroundResource(getDrawableIdByName(downloadTheme.getIcon()));
					tvThemeName.setText(downloadTheme.getDescription());
					btnThemeType.setBackgroundResource(R.drawable.skin_use_selector);
					btnThemeType.setText(R.string.iap_download_list_btn_type_used);
					break;
		}	
		
		// pos is fixed when the row is bound. notifyDataSetChanged rebinds every visible row, so
		// after a removal the listeners get fresh positions.
		final int pos = position;
		btnThemeType.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				DownloadIAP downloadTheme=themeList.get(pos);
				int type = downloadTheme.getType();
				switch (type){
					  case 111:
						  if(Float.parseFloat(downloadTheme.getPrice())==0){
						      downloadTheme.setType(333);
						  }else{
						      downloadTheme.setType(333);
						  }
						  notifyDataSetChanged();
						  break;
					 case 333:
					     themeList.remove(pos);
					     notifyDataSetChanged();
						 break;
				}				
			}	 
		});
		return convertView;
	}
	
	/**
	 * Looks up the drawable field named by icon through reflection. Returns 0 when there is no
	 * such field, and the exception is only logged.
	 */
	private int getDrawableIdByName(String icon){
		int id = 0;
		try {
			// getField finds the public static field of that name in R.drawable, get(null) reads
			// its static value, and the Integer is turned back into an int through its text.
			id = Integer.parseInt(R.drawable.class.getField(icon).get(null).toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}
	
}
