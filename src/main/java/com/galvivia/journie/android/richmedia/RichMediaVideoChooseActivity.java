/*
 * Lets the user pick an existing video through a system chooser or record one with the camera app,
 * copies the chosen stream to a new .mp4 file on external storage, and returns that file path to
 * the caller as the "videoUri" extra. onActivityResult opens an InputStream on the returned URI,
 * shows a progress dialog and hands both to saveVideoInBackground. That method copies on a worker
 * thread through saveVideo and getSavePath, then posts back to the UI thread to close the dialog,
 * set the result and finish. The videoUri field is written on the worker thread and read inside
 * the posted runnable.
 */
package com.galvivia.journie.android.richmedia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.galvivia.journie.android.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class RichMediaVideoChooseActivity extends Activity {
	
	private static final int REQUEST_CODE_VIDEO_LOCAL = 605;
	private static final int REQUEST_CODE_VIDEO_CAMERA = 610;
	
	/**
	 * The launching intent, reused as the result intent so the caller's extras travel back with
	 * "videoUri".
	 */
	Intent mIntent;
	Button btnVideoLocal;
	Button btnVideoCamera;
	/**
	 * Written by the copy thread before it posts to the UI thread, then read in that posted
	 * runnable.
	 */
	String videoUri;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.moments_rich_media_video_choose_view);
        this.mIntent = this.getIntent();
        
        btnVideoLocal = (Button)this.findViewById(R.id.btnPhoto);
        btnVideoCamera = (Button)this.findViewById(R.id.btnCamera);
        
        
        btnVideoLocal.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				FlurryAgent.logEvent("diary_edit_plus_video_select"); 
				gotoChooseVideo();
			}
        	
        });
        
        btnVideoCamera.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				FlurryAgent.logEvent("diary_edit_plus_video_take"); 
				gotoVideo();
			}
        	
        });
        
        Button btnBack = (Button)this.findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
        	
        });
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Each session opened here is closed in onStop.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_VIDEO_LOCAL || requestCode == REQUEST_CODE_VIDEO_CAMERA)
        {
            if (resultCode == RESULT_OK)
            {
            	
                if (requestCode == REQUEST_CODE_VIDEO_LOCAL)
                {
                	// Returning here happens before the dialog is shown, so there is nothing to
                	// cancel.
                	if(data == null || data.getData() == null)
                		return;
                    ProgressDialog pd = ProgressDialog.show(
                    		RichMediaVideoChooseActivity.this, "", 
                    		this.getString(R.string.video_loading_progress_dialog_message));
                    try{
                    	Uri uri = data.getData(); 
                    	if(uri != null) {
                    		Log.d("uri", uri.toString());
                    		String fileName = uri.toString();
                    		if(!fileName.startsWith("content://media/external/video")
                    				&& !fileName.endsWith(".mp4")
                    				&& !fileName.endsWith(".3gp")) {           			
                    			pd.cancel();
                    			Toast.makeText(this, R.string.video_choose_rem_media_file_format_error, 3 * 1000).show();
                    			return;
                    		}
                    	}
                    	// A failure to open the stream is caught below, which shows the error
                    	// toast and closes the dialog.
                    	InputStream in = getContentResolver().openInputStream(uri);
                    	saveVideoInBackground(in, pd);
                    } catch (Exception e) {
                		Toast.makeText(this, R.string.video_rem_save_fail, 3 * 1000).show();
                		e.printStackTrace();
                		pd.cancel();
                	}
                	
                	
                }
                else
                {
                	// Logged before the data check, so it also counts returns that carry no video.
                	FlurryAgent.logEvent("diary_edit_plus_video_back"); 
                	if(data == null || data.getData() == null)
                		return;
                	Uri ur = data.getData();
                	Log.d("video", ur.toString());
                	ProgressDialog pd = ProgressDialog.show(
                    		RichMediaVideoChooseActivity.this, "", 
                    		this.getString(R.string.video_loading_progress_dialog_message));
                	try {
                		// The camera result is read through a read-only AssetFileDescriptor rather
                		// than openInputStream; the resulting stream is copied the same way as a
                		// picked file.
                		AssetFileDescriptor videoAsset = 
                			getContentResolver().openAssetFileDescriptor(data.getData(), "r");  
                		InputStream is = videoAsset.createInputStream(); 
                		
                		saveVideoInBackground(is, pd);
                	} catch (Exception e) {
                		Toast.makeText(this, R.string.video_rem_save_fail, 3 * 1000).show();
                		e.printStackTrace();
                		pd.cancel();
                	}
                }
            }
        }
        
        // super runs for every result, whichever branch was taken.
        super.onActivityResult(requestCode, resultCode, data);
    }
	/**
	 * Copies the video on a worker thread, so the dialog draws meanwhile; the path is handed on,
	 * or the failure shown, back on the UI thread.
	 */
	private void saveVideoInBackground(final InputStream in, final ProgressDialog pd) {
		// saveVideo closes the input stream whether the copy succeeds or fails.
		new Thread() {
			public void run() {
				try {
					videoUri = saveVideo(in);
					// The dialog, setResult and finish are touched only from the UI thread.
					runOnUiThread(new Runnable() {
						public void run() {
							pd.cancel();
							Log.d("chooseVideo", videoUri);
							mIntent.putExtra("videoUri", videoUri);
							setResult(RESULT_OK, mIntent);
							finish();
						}
					});
				} catch (final Exception e) {
					// On failure the activity stays open so the user can choose again.
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(RichMediaVideoChooseActivity.this, R.string.video_rem_save_fail, 3 * 1000).show();
							e.printStackTrace();
							pd.cancel();
						}
					});
				}
			}
		}.start();
	}
	/**
	 * Copies the stream into a fresh file named by getSavePath in 1024-byte chunks and returns
	 * that file's absolute path; a 2500-byte video is written as 1024, 1024 and 452 bytes.
	 */
	private String saveVideo(InputStream in) 
	throws FileNotFoundException, IOException {
		String desPath = getSavePath();
		File desFile = new File(desPath);
		// The name is a random UUID, so a clash is unlikely; any existing file of that name is
		// deleted first.
		if(desFile.exists()){
			desFile.delete();  
	    }
		OutputStream out = new FileOutputStream(desFile);
		try {
		byte buff[] = new byte[1024];
		
	  	int len;		
	  	// The loop ends when read returns -1 at end of stream, and also on a zero-length read.
	  	while((len = in.read(buff)) > 0){		
	  		out.write(buff,0,len); 		 		
	  	}		
		} finally {
	  	// Nested finally blocks close the output even if closing the input throws.
	  	try {
	  		in.close();
	  	} finally {
	  		out.close();
	  	}
		}
	  	
	  	return desPath;
	}

	private void gotoChooseVideo() {

        // The chooser is shown each time, so the user picks the app; a null title leaves the
        // system's default.
        Intent mIntent = new Intent(Intent.ACTION_GET_CONTENT);
        mIntent.setType("video/*"); 
        Intent wrapperIntent = Intent.createChooser(mIntent, null);
        this.startActivityForResult(wrapperIntent, REQUEST_CODE_VIDEO_LOCAL);

	}
	
	private void gotoVideo() {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // Quality 0 asks the camera for low quality, and the duration limit, in seconds, caps the
        // clip at 10.
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 10);
        startActivityForResult(intent, REQUEST_CODE_VIDEO_CAMERA);
	}

	private String getSavePath() {
		// The folder "momentsvideo" under the external storage root is created on first use.
		String desDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "momentsvideo"; 
		File dir = new File(desDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// Gives <storage root>/momentsvideo/<uuid>.mp4; the name ends in .mp4 even when a .3gp
		// source is copied.
		String desPath = desDir + File.separator + UUID.randomUUID().toString() + ".mp4";
		return desPath;
	} 
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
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
