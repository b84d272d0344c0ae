/*
 * Shows a photo named by the "photoUri" extra, sends it to crop, filter or frame screens, and
 * reloads it when one of them returns. The picUri field is the shared state: onCreate reads it
 * from the intent, onActivityResult replaces it with each editor's result, and savePic may replace
 * it again. The bitmap field holds the decoded image on display and is recycled when a newer one
 * is shown or when the activity is destroyed. On save, the image is written back, its thumbnail is
 * rebuilt, and picUri is returned to the caller with RESULT_OK.
 */
package com.galvivia.journie.android.photo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.galvivia.journie.android.BaseActivity;
import com.galvivia.journie.android.R;
import com.galvivia.journie.android.util.IOUtil;
import com.galvivia.journie.android.util.ImgUtil;
import com.galvivia.journie.android.util.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class PhotoEditActivity extends BaseActivity {
	
	/**
	 * All three codes lead to the same reload in onActivityResult.
	 */
	private final static int REQUEST_CODE_FILTER = 1000;
	private final static int REQUEST_CODE_FRAME = 2000;
	private final static int REQUEST_CODE_CROP = 3000;
	
	
	Button btnSave;
	Button btnFrame;
	Button btnFilter;
	Button btnCrop;
	Button btnFolderType;
	ImageView ivPic;
	
	/**
	 * Holds either a "content:" or "file:" URI string or a plain file path, and must be non-null
	 * by the time setIVPhoto runs, because startsWith is called on it.
	 */
	String picUri = null;
	int screenWidth = -1;
	Intent mIntent;
	Bitmap bitmap;
	/**
	 * Reset at the start of every savePic call and read by the save listener right after it.
	 */
	boolean savePicFailed = false;
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {}
	};
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FlurryAgent.logEvent("diary_edit_photo_preview_edit");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.moments_photo_view_edit);
        
        mIntent = getIntent();
        picUri = mIntent.getStringExtra("photoUri");
        screenWidth = getWindowManager().getDefaultDisplay().getWidth() - 40;
       
        findViews();
        addClickListeners();
        setIVPhoto();
    }


	private void addClickListeners() {
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// When nothing is on display, for example because decoding failed, nothing is
				// saved and the activity stays open.
				if(ivPic.getDrawable() == null)
					return;
				//Check if photo on external storage 
				ivPic.setDrawingCacheEnabled(true);            
				Bitmap bitmap = ((BitmapDrawable) ivPic.getDrawable()).getBitmap();
				// savePic may replace picUri with the path it wrote; for a URI or a path outside
				// external storage, picUri stays the same.
				savePic(bitmap);
				if(savePicFailed)
					return;
				
				Log.i("photoView_uri", picUri);
				mIntent.putExtra("photoUri", picUri);
				// The thumbnail is rebuilt from the final path before the result goes back.
				replaceThumbnailFromPhotoPath(picUri);
				setResult(Activity.RESULT_OK, mIntent);
				finish();
				// SDK is a string holding the API level, and overridePendingTransition exists from
				// level 5 on.
				if(Integer.valueOf(Build.VERSION.SDK) >= 5)
					PhotoEditActivity.this.overridePendingTransition(0, R.anim.down_out);
			}
		});
		btnCrop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!isEmptyForPicUri(picUri)) {
					Intent mIntent = new Intent(PhotoEditActivity.this, PhotoCropActivity.class);
					mIntent.putExtra("photoUri", picUri);
					startActivityForResult(mIntent, REQUEST_CODE_FILTER);
				}
			}
		});
		btnFilter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!isEmptyForPicUri(picUri)) {
					Intent mIntent = new Intent(PhotoEditActivity.this, PhotoForFilterActivity.class);
					mIntent.putExtra("photoUri", picUri);
					startActivityForResult(mIntent, REQUEST_CODE_FILTER);
				}
			}
		});
		btnFrame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!isEmptyForPicUri(picUri)){
					Intent mIntent = new Intent(PhotoEditActivity.this, PhotoFrameActivity.class);
					mIntent.putExtra("photoUri", picUri);
					startActivityForResult(mIntent, REQUEST_CODE_FRAME);
				}
			}
		});
	}


	private void findViews() {
		btnFolderType  = (Button)findViewById(R.id.picSource);
		btnFolderType.setVisibility(View.INVISIBLE);
		btnSave  = (Button)findViewById(R.id.btnDone);
		btnCrop  = (Button)findViewById(R.id.btnCrop);
		btnFilter  = (Button)findViewById(R.id.btnFilter);
		btnFrame  = (Button)findViewById(R.id.btnFrame);

		ivPic = (ImageView)findViewById(R.id.ivDesPic);
	}
	
	/**
	 * The string "notFind" counts as no photo in any letter case, just like null, so the editor
	 * buttons do nothing.
	 */
	private boolean isEmptyForPicUri(String picUri){
		return ((picUri == null) || "notFind".equalsIgnoreCase(picUri)) ? true : false;
	}
	
	
	/**
	 * On an IOException the flag is set and picUri keeps its old value.
	 */
	private void savePic(Bitmap bitmap){
		savePicFailed = false;
		if(isForSDcard()){
			try {
				picUri = IOUtil.getSavePathForReplace(bitmap, picUri);
			} catch (IOException e) {
				e.printStackTrace();
				savePicFailed = true;
			}
		}
	}
	
	private boolean isForSDcard(){
		return picUri.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath());
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than OK leaves both picUri and the displayed image as they were.
		if (resultCode == Activity.RESULT_OK) {
			// Each editor returns the saved path as "photoUri", which may be a new file; the photo
			// is reloaded from it.
			if(data != null && data.getStringExtra("photoUri") != null)
				picUri = data.getStringExtra("photoUri");
			switch(requestCode) {
			case REQUEST_CODE_FILTER:
			case REQUEST_CODE_FRAME:
			case REQUEST_CODE_CROP:
				setIVPhoto();
				break;
			}
		}
	}


	private void setIVPhoto() {
		Bitmap bm = null;
        // URIs are decoded at full size through the content resolver, while plain paths are
        // decoded with a size limit, and only while storage is mounted.
        if(picUri.startsWith("content:") || picUri.startsWith("file:")){
        	bm = getPicByPath(Uri.parse(picUri));
        } else {
			String storageStatus = Environment.getExternalStorageState();
	        if(storageStatus.equalsIgnoreCase(Environment.MEDIA_MOUNTED)){
	        	bm = ImgUtil.decodeFile(new File(picUri), getMaxImgSize());
	        }else{
	        	Toast.makeText(this, this.getString(R.string.sdcardRem), 5000).show();
	        }
        }
        // The new bitmap is set on the view before the old one is recycled, so the view never
        // holds a recycled bitmap; if decoding fails, the old image stays.
        if(bm != null && !bm.isRecycled()){
        	ivPic.setImageBitmap(bm);
        	if(bitmap != null && !bitmap.isRecycled()){
            	bitmap.recycle();
            	bitmap = null;
            }
            bitmap = bm;
        }
	}
	
	/**
	 * Takes the larger of the width and the height minus 30; a 480x800 display gives 770.
	 */
	private int getMaxImgSize() {
		int w = getWindowManager().getDefaultDisplay().getWidth();
		int h = getWindowManager().getDefaultDisplay().getHeight();
		h = h - 30;
		return (h > w ? h : w);
	}

	/**
	 * Returns null when the stream cannot be opened or decoded.
	 */
	private Bitmap getPicByPath(Uri uri) {
		Bitmap bitmap = null;
		try {
			InputStream is = getContentResolver().openInputStream(uri);
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			bitmap = null;
		}
		return bitmap;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(event.getKeyCode()){
		case KeyEvent.KEYCODE_BACK:
			// 0 is the value of RESULT_CANCELED, so the caller keeps its old photo; the key event
			// is still passed on to super.
			PhotoEditActivity.this.setResult(0);
			PhotoEditActivity.this.finish();
			if(Integer.valueOf(Build.VERSION.SDK) >= 5)
				PhotoEditActivity.this.overridePendingTransition(0, R.anim.down_out);
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		// The last displayed bitmap is freed before the views are unbound.
		if(bitmap != null && !bitmap.isRecycled()){
			bitmap.recycle();
		}
		super.onDestroy();
		Log.v("nanoha", "onDestory PhotoEditActivity");
		Util.unbindDrawables(findViewById(R.id.rootLayout));
		System.gc();
	}
	
	private void replaceThumbnailFromPhotoPath(String photoPath){
		if(IOUtil.existSDCard()){
			// The substring keeps the leading separator, so "/sdcard/a/x.jpg" gives "/x.jpg".
			// The same name is used to delete the old thumbnail and to save the new one.
			String fileName = photoPath.substring(photoPath.lastIndexOf(File.separator), photoPath.length());
			File tempFile= new File(IOUtil.getPicThumbPath() + File.separator + fileName);
			if(tempFile.exists())
				tempFile.delete();
			try {
				// A failure while building or saving the thumbnail is only logged, and the save
				// still completes.
				bitmap = ImgUtil.getPicThumbNail(this, photoPath);
				IOUtil.savePicToThumbDir(bitmap, fileName);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
