/*
 * Shows how many more text, image, music and video diaries fit into a remaining capacity passed in
 * the launching Intent. Each count is found by dividing that capacity by a fixed per-diary size.
 * The layout comes from a theme skin when one is available, with the bundled layout used as a
 * fallback.
 */
package com.galvivia.journie.android.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.galvivia.journie.android.R;
import com.galvivia.journie.android.theme.ThemeUtil;

public class RemainDiaryActivity extends Activity {

	
	
	/**
	 * Assumed bytes per diary: 102,400 for text, 409,600 for image, 819,200 for music and
	 * 2,048,000 for video.
	 */
	private static final long TEXT_DIARY_USE    = 100*1024;
	private static final long IMAGE_DIARY_USE   = 400*1024;	
	private static final long MUSIC_DIARY_USE   = 800*1024;
	private static final long VIDEO_DIARY_USE   = 2*1000*1024;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState); 
		
		
		// Uses the skinned layout if one exists; if it is null or cannot be set, the bundled
		// layout is used instead.
		View rootLayout =ThemeUtil.getSkinLayoutByActivity(this, 1024);
		
		if (rootLayout != null) {
			try {
				this.setContentView(rootLayout);
			} catch (Exception e) {
				this.setContentView(R.layout.setting_remain_diary);
			}
		} else {
			this.setContentView(R.layout.setting_remain_diary);
		} 
		
	    // If binding fails on the skinned layout, for instance because a looked-up view is absent,
	    // the bundled layout is set and binding is retried once; a second failure propagates.
	    try {
	    	initView();	
	    } catch (Exception e) {
	    	this.setContentView(R.layout.setting_remain_diary);
		    initView();	
	    }
		
		
	}
	
	private void initView(){
		

		Intent intent = getIntent();
		
		// A missing extra yields 0 and thus all counts 0. Integer division truncates: a capacity
		// of 1,000,000 gives 9 text, 2 image, 1 music and 0 video diaries.
		long remainCapacity = intent.getLongExtra("remainCapacity", 0);
		
		int textDiaryRemain = (int)(remainCapacity/TEXT_DIARY_USE);
		int imageDiaryRemain = (int)(remainCapacity/IMAGE_DIARY_USE);
		int musicDiaryRemain = (int)(remainCapacity/MUSIC_DIARY_USE);
		int videoDiaryRemain = (int)(remainCapacity/VIDEO_DIARY_USE);
		
		TextView textDiaryTxt = (TextView) findViewById(R.id.text_diary_remain);
		textDiaryTxt.setText(String.valueOf(textDiaryRemain));
		
		TextView imageDiaryTxt = (TextView) findViewById(R.id.image_diary_remain);
		imageDiaryTxt.setText(String.valueOf(imageDiaryRemain));
		
		TextView musicDiaryTxt = (TextView) findViewById(R.id.music_diary_remain);
		musicDiaryTxt.setText(String.valueOf(musicDiaryRemain));
		
		TextView videoDiaryTxt = (TextView) findViewById(R.id.video_diary_remain);
		videoDiaryTxt.setText(String.valueOf(videoDiaryRemain));
		
		Button btnBack = (Button) findViewById(R.id.btnBack);
		
		// Back closes the screen without setting a result.
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			
			public void onClick(View v) {
				
				finish();
				
			}
		});

	}
	
	@Override
	protected void onStart() {

		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	
}
