/*
 * Shows a picture whose location arrives as the "photoUri" extra or from saved state, lets the
 * user pick an effect from a horizontal strip, and returns the saved result's location to the
 * caller. The decoded original stays in picBitmap, and each pick renders a fresh bitmap from it
 * into tempBitmap through ImageSpecific, recycling the previous render first, so effects never
 * stack. Save writes whatever the ImageView shows and puts the new path into the launching intent.
 * The string "notFind" marks a missing picture throughout.
 */
package com.galvivia.journie.android.photo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.galvivia.journie.android.BaseActivity;
import com.galvivia.journie.android.R;
import com.galvivia.journie.android.util.IOUtil;
import com.galvivia.journie.android.util.ImgUtil;
import com.galvivia.journie.android.util.StringUtils;
import com.galvivia.journie.android.util.Util;
import com.galvivia.journie.android.widget.HorizontalListView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

public class PhotoForFilterActivity extends BaseActivity {
	/**
	 * Bundle key shared by onSaveInstanceState, onCreate and onRestoreInstanceState to keep picUri
	 * across recreation.
	 */
	private static final String PIC_URI = "picUri";
	Intent mIntent;
	ImageSpecific mImageSpecific;
	ImageView ivPic;
	String picUri;
	Button btnCancel,btnSave;
	ProgressDialog pd;
	/**
	 * Current effect render; the same-named locals in setIVPhoto and getPicByPath shadow this
	 * field.
	 */
	Bitmap tempBitmap;
	HorizontalListView mHorizontalListView;
	FilterAdapter filterAdapter;
	ImageView ivArrowLeft,ivArrowRight;
	/**
	 * Unmodified decoded source; every effect is computed from it, never from a previous render.
	 */
	Bitmap picBitmap;
	/**
	 * Set by savePic and read right after it to choose RESULT_OK or RESULT_CANCELED.
	 */
	boolean picSaved;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.moments_pic_edit_filter);
		mIntent = getIntent();
		findViews();
		addClickListeners();
		// A recreated instance reloads from the saved uri; only a first launch reads the intent
		// through init.
		if(savedInstanceState != null){
			picUri = savedInstanceState.getString(PIC_URI);
			if(!StringUtils.isEmpty(picUri) && !"notFind".equalsIgnoreCase(picUri)){
				setIVPhoto(); 
			}
		}else{
			init();
		}
	}
	/**
	 * If the intent has no extras, picUri stays null and nothing is loaded.
	 */
	private void init() {
		if (mIntent != null) {
			Bundle bundle = mIntent.getExtras();
			if(bundle!=null) {
				picUri = bundle.getString("photoUri");
			}
			if (picUri != null && !"notFind".equalsIgnoreCase(picUri)) {
				setIVPhoto();
			}
		}
	}

	private void setIVPhoto() {
		Bitmap tempBitmap = null;
		// content: and file: URIs are read through the ContentResolver; any other string is
		// treated as a filesystem path, which is only read while external storage is mounted.
		if (picUri.startsWith("content:") || picUri.startsWith("file:")) {
			tempBitmap = getPicByPath(Uri.parse(picUri));
		} else { 
			if (Environment.getExternalStorageState().equalsIgnoreCase(
					Environment.MEDIA_MOUNTED)) {
				tempBitmap = ImgUtil.decodeFile(new File(picUri), getMaxImgSize());
			} else {
				Toast.makeText(this, getString(R.string.sdcardRem), 5000).show();
			}
		}
		// A failed decode leaves picBitmap and the view as they were.
		if(tempBitmap != null){
			picBitmap = tempBitmap;
			ivPic.setImageBitmap(tempBitmap);
		}
	}
	
	/**
	 * Returns the larger of the width and the height minus 30, e.g. 480x800 gives max(480, 770) =
	 * 770, while 800x480 gives max(800, 450) = 800.
	 */
	private int getMaxImgSize() {
		int width = this.getWindowManager().getDefaultDisplay().getWidth();
		int height = this.getWindowManager().getDefaultDisplay().getHeight() - 30;
		height = height < width ? width : height;
		return height;
	}

	/**
	 * A FileNotFoundException is printed and yields null; the stream is closed in finally either
	 * way.
	 */
	private Bitmap getPicByPath(Uri uri) {
		Bitmap tempBitmap = null;
		InputStream is = null;
		try {
			is = getContentResolver().openInputStream(uri);
			tempBitmap = BitmapFactory.decodeStream(is);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			IOUtil.closeQuietly(is);
		}
		return tempBitmap;
	}

	private void addClickListeners() {
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				PhotoForFilterActivity.this.finish();
			}
		});
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saving needs a known uri and a drawable on screen, otherwise the click does
				// nothing; the cast holds because the view is only filled by setImageBitmap.
				if(picUri != null && !"".equals(picUri) && ivPic.getDrawable() != null){
					ivPic.setDrawingCacheEnabled(true);
					Bitmap picBitmap = ((BitmapDrawable)ivPic.getDrawable()).getBitmap();
					// savePic may replace picUri with the written file's path, which is what goes
					// back to the caller.
					savePic(picBitmap);
					ivPic.setDrawingCacheEnabled(false);
					mIntent.putExtra("photoUri", picUri);
					setResult(picSaved ? RESULT_OK : RESULT_CANCELED, mIntent);
					finish();
				}
			}
		});
		mHorizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only the highlight depends on the position changing; tapping the selected item
				// again still re-renders below.
				if (position >= 0&&position!=filterAdapter.getSelectPosition()) {
					filterAdapter.setSelectPosition(position);
					filterAdapter.notifyDataSetChanged();
				}
				if(mHorizontalListView.getFirstVisiblePosition() == 0){
					ivArrowLeft.setVisibility(View.INVISIBLE);
				}else{
					ivArrowLeft.setVisibility(View.VISIBLE);
				}
				if(mHorizontalListView.getLastVisiblePosition() == filterAdapter.getCount()-1){
					ivArrowRight.setVisibility(View.INVISIBLE);
				}else{
					ivArrowRight.setVisibility(View.VISIBLE);
				}
				// Effects are rendered only when a picture uri exists and its bitmap decoded.
				if(!isEmptyForPicUri(picUri)) {
					if(picBitmap != null){
						
					} else{
						Toast.makeText(PhotoForFilterActivity.this, R.string.picLoadError, 3000).show();
						return;
					}
					showDialog();
					// The view is switched back to the original before the old render is recycled,
					// so it never draws a recycled bitmap.
					if (tempBitmap != null && !tempBitmap.isRecycled()) {
						ivPic.setImageBitmap(picBitmap);
						tempBitmap.recycle();
					}
					tempBitmap = null;
					try{
						Log.i("filter_position", (position-1)+"");
						// Strip position n is passed as n-1, so the first item in getImgIds sends
						// -1; on an exception the dialog is hidden and the original stays on
						// screen.
						tempBitmap = mImageSpecific.imageSpecific(picBitmap, position-1);
					}catch(Exception e){
						hideDialog();
						return;
					}
					if(tempBitmap != null){
						ivPic.setImageBitmap(tempBitmap);
					}
					hideDialog();
				}
			}
		});
	}

	/**
	 * Paths under the external storage directory are overwritten in place; anything else,
	 * including content: URIs, is written as a new file named by a random UUID plus ".png". On
	 * IOException picSaved stays false and picUri is unchanged.
	 */
	private void savePic(Bitmap  bitmap) {
		picSaved = false;
		if(isForSDcard()){
			try {
				picUri = IOUtil.getSavePathForReplace(bitmap, picUri);
				picSaved = true;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else{
			try {
				picUri = IOUtil.getSavePath(bitmap, UUID.randomUUID().toString() + ".png");
				picSaved = true;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A plain prefix test, so content: and file: URIs never match and take the new-file branch.
	 */
	private boolean isForSDcard() {
		return picUri.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath());
	}

	private void findViews() {
		btnCancel = (Button) findViewById(R.id.picSource);
		btnSave = (Button)findViewById(R.id.btnDone);
		mHorizontalListView = (HorizontalListView)findViewById(R.id.filterHorizontalLV);
		ivPic = (ImageView) findViewById(R.id.ivDesPic);
		filterAdapter = new FilterAdapter(this,getImgIds(),getStrIds());
		mHorizontalListView.setAdapter(filterAdapter);
		ivArrowLeft = (ImageView)findViewById(R.id.ivColorLeft);
		ivArrowRight = (ImageView)findViewById(R.id.ivColorRight);
		// Created here, before any strip click can reach the listener that uses it.
		mImageSpecific = new ImageSpecific(this);
	}
	
	private String[] getStrIds() {
		return getResources().getStringArray(R.array.filterGroup);
	}
	private boolean isEmptyForPicUri(String picUri) {
		return picUri == null || "notFind".equalsIgnoreCase(picUri);
	}
	private int[] getImgIds() {
		// Order here fixes strip positions and therefore the index handed to imageSpecific.
		return new int[]{R.drawable.yuantu,R.drawable.lomo,R.drawable.huidu,
				R.drawable.huaijiu,R.drawable.gete,R.drawable.ruise
				,R.drawable.danya,R.drawable.hongjiu,R.drawable.qingning,
				R.drawable.langman,R.drawable.landiao,R.drawable.menghuan,R.drawable.yese};
	}
	
	// The back key is consumed so it does not close the screen.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				ret = true;
				break;
			default:
				ret = super.onKeyDown(keyCode, event);
				break;
		}
		return ret;
	}
	/**
	 * The dialog is created on first use and reused afterwards; failures while showing are printed
	 * and ignored.
	 */
	private void showDialog() {
		try {
			if (pd == null) {
				pd = ProgressDialog.show(this, "", getResources().getString(R.string.loadDialog), true);
			} else {
				if (!pd.isShowing()) {
					pd.show();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Relies on showDialog having created pd first.
	 */
	private void hideDialog() {
		if (pd.isShowing()) {
			pd.dismiss();
		}
	}
	@Override
	protected void onDestroy() {
		// Both bitmaps are freed before the view tree under rootLayout is unbound.
		if(picBitmap != null && picBitmap.isRecycled() == false){
			picBitmap.recycle();
		}
		if(tempBitmap != null && tempBitmap.isRecycled() == false){
			tempBitmap.recycle();
		}
		super.onDestroy();
		Log.v("nanoha","onDestory PhotoForFilterActivity");
		Util.unbindDrawables(findViewById(R.id.rootLayout));
		System.gc();
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString(PIC_URI, picUri);
		super.onSaveInstanceState(outState);
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Only a non-null value other than "notFind" replaces picUri; this runs after onCreate has
		// already loaded from the same key.
		String tempUri = savedInstanceState.getString(PIC_URI);
		if(tempUri != null && !"notFind".equalsIgnoreCase(tempUri)){
			picUri = tempUri;
		}
		super.onRestoreInstanceState(savedInstanceState);
	}
}
