/*
 * Shows a list of help question titles taken from a string array resource; tapping one opens
 * MomentsHelpContentShowActivity with the tapped position as an extra. onCreate first tries a
 * themed layout from ThemeUtil and falls back to the bundled layout when none is given or when
 * setContentView or init throws. init binds the list view to an adapter over an empty list, and
 * onStart refills that list on every start. The adapter keeps the list it was given, and
 * setHelpTitleList copies new titles into that same list.
 */
package com.galvivia.journie.android.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.galvivia.journie.android.BaseActivity;
import com.galvivia.journie.android.R;
import com.galvivia.journie.android.theme.ThemeUtil;
import com.galvivia.journie.android.util.Util;

import java.util.ArrayList;
import java.util.List;

public class MomentsHelpActivity extends BaseActivity {
	
	/**
	 * Key under which the tapped list position (an int) is put into the content activity's intent.
	 */
	public static final String HELP_TITLE_POS = "help_title_pos";
	
	ListView lvHelp;
	 
	List<String> helpTitleList;
	
	HelpListAdapter helpAdapter;
	
	Button btnBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When no themed view comes back, or setting it throws, the bundled layout is used
        // instead.
        View view = ThemeUtil.getSkinLayoutByActivity(this, 1017);
        if(view != null) {
        	try {
        		setContentView(view);
        	} catch(Exception e) {
        		setContentView(R.layout.setting_moments_help);
        	}
        } else {
        	setContentView(R.layout.setting_moments_help);
        }
       
        // If init throws, for example because the themed layout lacks a view it looks up, the
        // bundled layout is set and init runs once more; a second failure is not caught.
        try {
        	init();
        } catch(Exception e) {
        	setContentView(R.layout.setting_moments_help);
        	init();
        }
        // Needs lvHelp, so it must run after init.
        addClickListeners();
        
    }
    
    private void init() {
    	lvHelp = (ListView)findViewById(R.id.lvHelpTitle);
    	
    	helpTitleList = new ArrayList<String>();
    	
    	// The adapter holds the very list object stored in helpTitleList, so both see the same
    	// titles.
    	helpAdapter = new HelpListAdapter(this, helpTitleList, R.layout.moments_setting_help_title_list_view_item);
    	
    	lvHelp.setAdapter(helpAdapter);
    	btnBack = (Button)findViewById(R.id.btnBack);
    	btnBack.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				MomentsHelpActivity.this.finish();
			}
    	});
    }
    
    @Override
	protected void onDestroy() {
		super.onDestroy();
		Log.v("nanoha", "onDestory MomentsHelpActivity");
		Util.unbindDrawables(findViewById(R.id.rootLayout));
		System.gc();
	}

    private void addClickListeners() {
    	lvHelp.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent mIntent = new Intent(MomentsHelpActivity.this, MomentsHelpContentShowActivity.class);
				mIntent.putExtra(HELP_TITLE_POS, position);
				MomentsHelpActivity.this.startActivity(mIntent);
				//切换界面
				if(Integer.valueOf(Build.VERSION.SDK) >= 5){
					MomentsHelpActivity.this.overridePendingTransition(R.anim.right_in, R.anim.left_out);
				}
			}
    		
    	});
    }
    
    @Override
    protected void onStart() {
    	// Runs on every start, before super, and relies on the adapter built in onCreate.
    	initHelpTitleList();
    	super.onStart();
    }
    
    private void initHelpTitleList() {
    	// This local list shadows the field; its titles are copied into the adapter's own list.
    	List<String> helpTitleList = new ArrayList<String>();
    	String[] titleStrArr = this.getResources().getStringArray(R.array.setting_help_question_arr);
    	for(String title : titleStrArr) {
    		helpTitleList.add(title);
    	}
    	helpAdapter.setHelpTitleList(helpTitleList);
    	helpAdapter.notifyDataSetChanged();
    }
    
	class HelpListAdapter extends BaseAdapter {
		
		Context context;
		
		int layoutId;
		
		LayoutInflater inflater;
		
		List<String> helpTitleList;

		public HelpListAdapter(Context context, List<String> helpTitleList, int layoutId) {
			this.context = context;
			this.helpTitleList = helpTitleList;
			this.layoutId = layoutId;
			inflater = LayoutInflater.from(context);
		}
		
		public List<String> getHelpTitleList() {
			return helpTitleList;
		}

		/**
		 * With no list yet the given one is adopted; otherwise the existing list is cleared and
		 * refilled, so the activity's field sees the change too, and a null argument leaves the
		 * old titles in place.
		 */
		public void setHelpTitleList(List<String> helpTitleList) {
			if(this.helpTitleList == null) {
				this.helpTitleList = helpTitleList;
			} else {
				if(helpTitleList != null) {
					this.helpTitleList.clear();
					this.helpTitleList.addAll(helpTitleList);
				}
			}
		}

		@Override
		public int getCount() {
			return helpTitleList.size();
		}

		@Override
		public Object getItem(int position) {
			return helpTitleList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as its id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused, and a new one is inflated only when none is offered.
			if(convertView == null) {
				convertView = inflater.inflate(layoutId, null);
			}
			TextView tvTitle = (TextView)convertView.findViewById(R.id.tvTitle);
			String title = helpTitleList.get(position);
			tvTitle.setText(title);
			
			return convertView;
		}
	}
}
