/*
 * Loads the photo named by "photoUri" into a CropImageView, lets the user crop it through
 * EditImage, writes the result and returns its location. onCreate takes the photo from saved state
 * or the intent, decodes picBitmap, makes an ARGB_4444 working copy tempBitmap and an EditImage,
 * and enters crop mode at once. Crop and Save both end in saveAndFinish, which writes tempBitmap
 * and returns RESULT_OK with the new "photoUri", or RESULT_CANCELED if a write threw. The value
 * "notFind" is handled like a missing photo.
 */
package com.galvivia.journie.android.photo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.galvivia.journie.android.BaseActivity;
import com.galvivia.journie.android.R;
import com.galvivia.journie.android.crop.CropImageView;
import com.galvivia.journie.android.crop.EditImage;
import com.galvivia.journie.android.util.IOUtil;
import com.galvivia.journie.android.util.ImgUtil;
import com.galvivia.journie.android.util.StringUtils;
import com.galvivia.journie.android.util.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

/**
 * Crops the photo given as "photoUri" and saves the result. RESULT_OK carries the saved path as
 * "photoUri".
 */
public class PhotoCropActivity extends BaseActivity {
	
	/**
	 * The Bundle key under which picUri survives recreation.
	 */
	static final private String PIC_URI = "picUri";
	/**
	 * picBitmap is the decoded source; tempBitmap is the working copy that cropping replaces and
	 * saving writes.
	 */
	Bitmap tempBitmap,picBitmap;//图片
	CropImageView mCropImageView;//操作视图
	EditImage mEditImage;//操作业务
	Button btnCrop, btnCancel, btnSave;
	String picUri; // 传过来的图片的uri
	Intent mIntent;
	private final int STATE_CROP = 1;
	/**
	 * Only STATE_CROP is ever assigned, so onCreate enters crop mode whenever an EditImage was
	 * built.
	 */
	private int mState = STATE_CROP;
	/**
	 * Set when a write throws IOException, which turns the result code into RESULT_CANCELED.
	 */
	private boolean mSaveFailed = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.moments_pic_edit_crop);
		mIntent = getIntent();
		findViews();
		addClickListeners();
		
		// On recreation the saved URI is used instead of the intent extra; an empty or "notFind"
		// value skips decoding and leaves mEditImage null.
		if(savedInstanceState!=null){  		
			picUri=savedInstanceState.getString(PIC_URI);
			if(!StringUtils.isEmpty(picUri)&&!picUri.equalsIgnoreCase("notFind"))
				setIVPhoto();
		}else{
			init();
		}
		// Crop mode needs mEditImage, which exists only if a bitmap was decoded.
		if(mState == STATE_CROP && mEditImage != null){
			crop();
		}
	}

	  @Override
	    protected void onSaveInstanceState(Bundle outState) {
	        outState.putString(PIC_URI, picUri);
	        super.onSaveInstanceState(outState);
	    }

	  @Override
	  protected void onRestoreInstanceState(Bundle savedInstanceState) {
		  // Adopts the saved URI only when it names a photo, so an empty or "notFind" value does
		  // not overwrite picUri.
		  String uri=savedInstanceState.getString(PIC_URI);
		if (!StringUtils.isEmpty(uri)
				&& !"notFind".equalsIgnoreCase(uri)) {
			picUri = uri;
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	private void init() {
		if (mIntent != null) {
			Bundle extras = mIntent.getExtras();
			if (extras != null) {
				picUri = extras.getString("photoUri");
			}
			if (picUri != null && !"notFind".equalsIgnoreCase(picUri)) {
				setIVPhoto();
			}
		}
	}

	private void setIVPhoto() {
		Bitmap bitmap = null;
		// content: and file: URIs are read through the content resolver; other strings are file
		// paths, decoded only when external storage is mounted.
		if (picUri.startsWith("content:") || picUri.startsWith("file:")) {// 图片uri是content或file地址
			bitmap = getPicByPath(Uri.parse(picUri));
		} else {
			// 图片uri是路径
			if (Environment.getExternalStorageState()
					.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
				bitmap = ImgUtil.decodeFile(new File(picUri), getMaxImgSize());
			} else {
				Toast.makeText(PhotoCropActivity.this,
						this.getString(R.string.sdcardRem), Toast.LENGTH_LONG).show();
			}
		}
		// On decode failure tempBitmap and mEditImage stay null, so cropping is skipped and saving
		// writes nothing.
		if(bitmap!=null){
			picBitmap=bitmap;
			mCropImageView.setImageBitmap(bitmap);
			// ARGB_4444 uses 2 bytes per pixel, half of ARGB_8888, so a 1000x1000 copy takes about
			// 2 MB; false makes the copy immutable.
			tempBitmap = picBitmap.copy(Bitmap.Config.ARGB_4444, false);
			mCropImageView.setImageBitmapResetBase(bitmap,true);
			mEditImage = new EditImage(PhotoCropActivity.this, mCropImageView,picBitmap);
			mCropImageView.setEditImage(mEditImage);
		}
	}

	private int getMaxImgSize() {
		// Returns the larger of the width and the height minus 30: 720x1280 gives 1250 and
		// 1280x720 gives 1280.
		int width = getWindowManager()
				.getDefaultDisplay().getWidth();
		int height = getWindowManager()
				.getDefaultDisplay().getHeight() - 30;
		if (height < width) {
			height = width;
		}
		return height;
	}

	private Bitmap getPicByPath(Uri uri) {
		Bitmap bmp = null;
		InputStream is = null;
		try {
			is = getContentResolver().openInputStream(uri);
			bmp = BitmapFactory.decodeStream(is);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			IOUtil.closeQuietly(is);
		}
		return bmp;
	}

	private void addClickListeners() {
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
				if (Integer.valueOf(android.os.Build.VERSION.SDK).intValue() >= 5){
	        		 overridePendingTransition(R.anim.left_in, R.anim.right_out);
	         }
			}
		});
		
		btnSave.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				 // save bitmap 
				saveAndFinish();
			}
		});
		
		btnCrop.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Only a named photo with an EditImage can be cropped; a null crop result leaves
				// tempBitmap unchanged but still saves and finishes.
				if (!isEmptyForPicUri(picUri) && mEditImage != null) {
					Bitmap b = mEditImage.cropAndSave(tempBitmap);
					if (b != null) {
						mCropImageView.setImageBitmap(b);
						// The old working copy is recycled only after the view already shows the
						// cropped bitmap, which then becomes tempBitmap.
						tempBitmap.recycle();
						tempBitmap = b;
						mEditImage.mSaving = true;
					}
					saveAndFinish();
				}
			}
		});		
	}
	
	private void saveAndFinish(){
		 // A null or empty picUri leaves the screen open; with no working bitmap nothing is
		 // written and the incoming picUri is returned unchanged.
		 if(picUri!=null&&!"".equals(picUri)){
			 if(tempBitmap!=null){
	             savePic(tempBitmap);
	             mEditImage.mSaving = true;  
			 }
	         mIntent.putExtra("photoUri", picUri);
	         // savePic may have replaced picUri with the written location, so the extra carries
	         // the new path.
	         PhotoCropActivity.this.setResult(mSaveFailed ? RESULT_CANCELED : RESULT_OK, mIntent);
	         finish();
	     	 if (Integer.valueOf(android.os.Build.VERSION.SDK).intValue() >= 5){
	    		 overridePendingTransition(R.anim.left_in, R.anim.right_out);
	         }
	     }
	}
	 /**
	  * Clears the crop highlights, optionally hides the highlight view, records the state and
	  * redraws; resetToOriginal sets mSaving to true, and it is set back to false straight after.
	  */
	 private void prepare(int state, int imageViewState,
				boolean hideHighlight) {
			resetToOriginal();
			mEditImage.mSaving = false;
			if (hideHighlight) {// 是否去掉高亮显示框
				mCropImageView.hideHighlightView();
			}

			mState = state;
			mCropImageView.setState(imageViewState);
			mCropImageView.invalidate();
		}
	 private void reset(){
		 mCropImageView.setImageBitmap(tempBitmap);
		 mCropImageView.invalidate();
	 }
	 
		/**
		 * Enters crop mode on the working copy, then shows tempBitmap again.
		 */
		private void crop() {
			prepare(STATE_CROP, 0, false);
			mEditImage.crop(tempBitmap);
			reset();
		}
     private void resetToOriginal() {
		mEditImage.mSaving = true;
		mCropImageView.mHighlightViews.clear();
	 }
	private boolean isEmptyForPicUri(String picUri) {
		return picUri == null || "notFind".equalsIgnoreCase(picUri);
	}

	private void findViews() {
		btnCrop = (Button) findViewById(R.id.btnPicCrop);
		btnCancel = (Button) findViewById(R.id.picSource);
		btnSave = (Button) findViewById(R.id.btnDone);
		mCropImageView = (CropImageView) findViewById(R.id.ivDesPic);
	}
	
	
	private void savePic(Bitmap bitmap) {
		// A source outside external storage is written as a new PNG with a random UUID name; a
		// source on external storage is passed with its current path to getSavePathForReplace. In
		// both cases picUri becomes the returned path.
		if(!isForSDcard()){
			try {
				picUri=IOUtil.getSavePath(bitmap, UUID.randomUUID().toString()+".png");
			} catch (IOException e) {
				mSaveFailed = true;
				e.printStackTrace();
			}
		}else{
			try {
				picUri=IOUtil.getSavePathForReplace(bitmap, picUri);
			} catch (IOException e) {
				mSaveFailed = true;
				e.printStackTrace();
			}
		}
	}

	private boolean isForSDcard() {
		// Only the string prefix is compared, so a content: or file: URI never matches and is
		// saved as a new file.
		return picUri.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath());
	}


	@Override
	protected void onDestroy() {
		// Both bitmaps belong to this activity, so both are recycled here before the view tree is
		// unbound.
		if(picBitmap!=null&&!picBitmap.isRecycled()){
			picBitmap.recycle();
		}
		if(tempBitmap!=null&&!tempBitmap.isRecycled()){
			tempBitmap.recycle();
		}
		super.onDestroy();
		Log.v("nanoha", "onDestory PhotoCropActivity");
		Util.unbindDrawables(findViewById(R.id.rootLayout));
		System.gc();
	}
	
	
	
	
}
