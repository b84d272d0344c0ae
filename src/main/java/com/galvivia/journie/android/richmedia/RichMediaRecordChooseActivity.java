/*
 * Offers a choice between recording audio and picking music: each button launches RecordActivity
 * or MusicActivity for a result, and the returned URI is passed back to whoever started this
 * screen. The launching intent is kept in mIntent and reused as the result intent, so the caller's
 * own extras come back along with a "recordUri" or "musicUri" extra. The on-screen back button
 * only finishes, while the Back key first sets RESULT_CANCELED.
 */
package com.galvivia.journie.android.richmedia;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

import com.flurry.android.FlurryAgent;
import com.galvivia.journie.android.BaseActivity;
import com.galvivia.journie.android.R;
import com.galvivia.journie.android.media.MusicActivity;
import com.galvivia.journie.android.media.RecordActivity;
import com.galvivia.journie.android.util.Util;

public class RichMediaRecordChooseActivity extends BaseActivity {
	/**
	 * Request codes let onActivityResult tell which child activity answered; the two values only
	 * need to differ.
	 */
	private static final int REQUEST_CODE_RECORD = 15;
	private static final int REQUEST_CODE_MUSIC = 25;
	
	
	/**
	 * The intent that started this activity; extras are added to it and it is returned as the
	 * result.
	 */
	Intent mIntent;
	Button btnRecord;
	Button btnMusic;
	/**
	 * Holds the last URI returned by either child, including the music one.
	 */
	String recordUri;
	
	
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FlurryAgent.logEvent("diary_edit_plus_music"); 
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.moments_rich_media_record_choose_view);
        this.mIntent = this.getIntent();
        
        btnRecord = (Button)this.findViewById(R.id.btnPhoto);
        btnMusic = (Button)this.findViewById(R.id.btnCamera);
        
        
        // The local mIntent in each listener shadows the field, so the caller's intent is left as
        // it was.
        btnRecord.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(RichMediaRecordChooseActivity.this, RecordActivity.class);
				startActivityForResult(mIntent, REQUEST_CODE_RECORD);
			}
        	
        });
        
        btnMusic.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				FlurryAgent.logEvent("diary_edit_plus_music_music"); 
				Intent mIntent = new Intent(RichMediaRecordChooseActivity.this, MusicActivity.class);
				startActivityForResult(mIntent, REQUEST_CODE_MUSIC);
			}
        	
        });
        
        Button btnBack = (Button)this.findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				RichMediaRecordChooseActivity.this.finish();
			}
        	
        });
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.v("nanoha", "onDestory RichMediaRecordChooseActivity");
		Util.unbindDrawables(this.findViewById(R.id.rootLayout));
		System.gc();
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_RECORD || requestCode == REQUEST_CODE_MUSIC)
        {
            if (resultCode == RESULT_OK)
            {
            	// A RESULT_OK without data or extras is ignored and the screen stays open.
            	if(data == null || data.getExtras() == null)
            		return;
            	if (requestCode == REQUEST_CODE_RECORD)
            	{
            		// If the child sent no such extra, getString yields null and that null is
            		// still put into the result.
            		recordUri = data.getExtras().getString("recordUri");
            		mIntent.putExtra("recordUri", this.recordUri);
                    setResult(RESULT_OK, mIntent);
                    this.finish();
            	}
            	else if (requestCode == REQUEST_CODE_MUSIC)
            	{
            		FlurryAgent.logEvent("diary_edit_plus_music_back"); 
            		recordUri = data.getExtras().getString("musicUri");
            		mIntent.putExtra("musicUri", this.recordUri);
                    setResult(RESULT_OK, mIntent);
                    this.finish();
            	}
            	
            }
        }
        // super runs for every result, including those already handled and followed by finish().
        super.onActivityResult(requestCode, resultCode, data);
    }
	

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
		// Only Back is handled here; every key, Back included, still reaches super afterwards.
		switch (event.getKeyCode())  
        {  
            case KeyEvent.KEYCODE_BACK:
            	setResult(RESULT_CANCELED);
            	this.finish();
                break; 
        }
        return super.onKeyDown(keyCode, event);
    }
}
