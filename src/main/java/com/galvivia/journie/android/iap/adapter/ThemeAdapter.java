/*
 * Shows the user's owned themes with a selection marker and optional delete buttons.
 * selectPosition marks the chosen row and flag switches delete mode; both are set from outside and
 * take effect at the next redraw. A delete asks for confirmation, removes the theme from the
 * caller's list and shifts the selection so it keeps pointing at the same theme.
 */
package com.galvivia.journie.android.iap.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvivia.journie.android.R;
import com.galvivia.journie.android.iap.bean.MyTheme;

import java.util.List;

public class ThemeAdapter extends BaseAdapter {

	Activity mActivity;
	
	/**
	 * -1 means no row is selected.
	 */
	int selectPosition=-1;
	
	/**
	 * When false, no row shows its delete button.
	 */
	boolean flag=false;
	
	List<MyTheme> themeList;
	
	LayoutInflater inflater;
	
	int layoutId;
	
	public ThemeAdapter(Activity mActivity,List<MyTheme> themeList,int layoutId){
		this.mActivity=mActivity;
		this.themeList=themeList;
		this.layoutId=layoutId;
		inflater=LayoutInflater.from(mActivity);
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
		ImageView ivThemeSelectCover=(ImageView)convertView.findViewById(R.id.ivThemeSelectCover);
		ImageView ivThemeSelectFlag=(ImageView)convertView.findViewById(R.id.ivThemeSelectFlag);
		Button btnDelTheme=(Button)convertView.findViewById(R.id.btnThemeDel);
		TextView tvThemeDes = (TextView)convertView.findViewById(R.id.tvThemeName);
		if(selectPosition==position){
			ivThemeSelectCover.setVisibility(View.VISIBLE);
			ivThemeSelectFlag.setVisibility(View.VISIBLE);
		}else{
			ivThemeSelectCover.setVisibility(View.INVISIBLE);
			ivThemeSelectFlag.setVisibility(View.INVISIBLE);
		}
		
		// Row 0 and the selected row never show a delete button, so a removal from here never
		// takes away the selected theme.
		if(position==0||selectPosition==position||!flag){
			btnDelTheme.setVisibility(View.INVISIBLE);
		}else{
			btnDelTheme.setVisibility(View.VISIBLE);
		}
		
		MyTheme myTheme=themeList.get(position);
		ivTheme.setBackgroundResource(getDrawableIdByName(myTheme.getIcon()));
		tvThemeDes.setText(myTheme.getDescription());
		final int pos = position;
		btnDelTheme.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(mActivity)
				.setTitle(R.string.iap_theme_remove_rem_dialog_title)
				.setMessage(R.string.iap_theme_remove_rem_dialog_message)
				.setPositiveButton(R.string.iap_theme_remove_rem_dialog_pos_btn_text, new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int which) {
				    	themeList.remove(pos);
				    	// Rows before the selection shift up by one, e.g. with row 3 selected,
				    	// deleting row 1 makes the selection 2.
				    	if(pos<selectPosition){
				    		selectPosition--;
				    	}
				    	ThemeAdapter.this.notifyDataSetChanged();
				    }
				}).setNegativeButton(R.string.iap_theme_remove_rem_dialog_neg_btn_text, new DialogInterface.OnClickListener() {
					// Nothing to do; the dialog closes on its own after a button press.
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
				
							
			}	 
		});
		return convertView;
	}
	
	/**
	 * Returns 0 when icon names no drawable field. The exception is only logged.
	 */
	private int getDrawableIdByName(String icon){
		int id = 0;
		try {
			// Reads the static int field of R.drawable named by icon. A name with no field leaves
			// 0, and setBackgroundResource(0) shows no background.
			id = Integer.parseInt(R.drawable.class.getField(icon).get(null).toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}
	
	public int getSelectPosition() {
		return selectPosition;
	}

	public void setSelectPosition(int selectPosition) {
		this.selectPosition = selectPosition;
	}
	
	public List<MyTheme> getThemeList(){
		return this.themeList;
	}

	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}	
}
