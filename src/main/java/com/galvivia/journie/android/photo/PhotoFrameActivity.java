/*
 * Shows a picture passed as the "photoUri" extra or restored from saved state, lets the user
 * choose a frame from a horizontal strip, and returns the saved framed picture's location to the
 * caller. setIVPhoto decodes the original into picBitmap and builds an ImageFrameAdder around it;
 * each selection recycles the last render in tempBitmap and asks the adder for a new one from the
 * original. Save writes what the ImageView currently shows, and both the cancel and save paths
 * finish with a slide animation on newer platforms.
 */
package com.galvivia.journie.android.photo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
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

public class PhotoFrameActivity extends BaseActivity {
	private static final String PIC_URI = "picUri";
	Intent mIntent;
	/**
	 * Built in setIVPhoto around the decoded picture; it stays null when decoding fails, and
	 * selections then render nothing.
	 */
	ImageFrameAdder mFrameAdder;
	ImageView ivPic;
	Bitmap picBitmap;
	String picUri;
	Button btnCancel,btnSave;
	ProgressDialog pd;
	Bitmap tempBitmap;
	/**
	 * Written by savePic and read immediately after to pick the result code.
	 */
	boolean picSaved;
	HorizontalListView mHorizontalListView;
	FrameAdapter frameAdapter;
	ImageView ivArrowLeft,ivArrowRight;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.moments_pic_edit_frame);
		mIntent = getIntent();
		findViews();
		addClickListeners();
		if(savedInstanceState != null){
			picUri = savedInstanceState.getString(PIC_URI);
			if(!StringUtils.isEmpty(picUri) && !picUri.equalsIgnoreCase("notFind")){
				setIVPhoto(); 
			}
		}else{
			init();
		}
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString(PIC_URI, picUri);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		String tempUri = savedInstanceState.getString(PIC_URI);
		// Unlike onCreate, an empty string is also ignored here, so picUri is replaced only by a
		// real saved value.
		if(!StringUtils.isEmpty(tempUri) && !"notFind".equalsIgnoreCase(tempUri)){
			picUri = tempUri;
		}
		super.onRestoreInstanceState(savedInstanceState);
	}
	private void init() {
		if (mIntent != null) {
			Bundle bundle = mIntent.getExtras();
			if(bundle != null) {
				picUri = bundle.getString("photoUri");
			}
			if (picUri != null && !"notFind".equalsIgnoreCase(picUri)) {
				setIVPhoto();
			}
		}
	}

	private void setIVPhoto() {
		Bitmap tempBitmap = null;
		if (picUri.startsWith("content:") || picUri.startsWith("file:")) {
			tempBitmap = getPicByPath(Uri.parse(picUri));
		} else { 
			if (Environment.getExternalStorageState().equalsIgnoreCase(
					Environment.MEDIA_MOUNTED)) {
				// Paths that are not content: or file: URIs are decoded from the filesystem only
				// while external storage is mounted.
				tempBitmap = ImgUtil.decodeFile(new File(picUri), getMaxImgSize());
			} else {
				Toast.makeText(this, getString(R.string.sdcardRem), 3000).show();
			}
		}
		if(tempBitmap != null){
			picBitmap = tempBitmap;
			ivPic.setImageBitmap(tempBitmap);
			mFrameAdder = new ImageFrameAdder(this, picBitmap);
		}
	}

	/**
	 * Larger of width and height minus 30; a 480x800 display gives 770, an 800x480 display gives
	 * 800.
	 */
	private int getMaxImgSize() {
		int width = this.getWindowManager().getDefaultDisplay().getWidth();
		int height = this.getWindowManager().getDefaultDisplay().getHeight() - 30;
		height = height < width ? width : height;
		return height;
	}

	private Bitmap getPicByPath(Uri uri) {
		Bitmap tempBitmap = null;
		// A FileNotFoundException yields null; if only close throws, the decoded bitmap is still
		// returned.
		try {
			InputStream inputStream = getContentResolver().openInputStream(uri);
			tempBitmap = BitmapFactory.decodeStream(inputStream);
			inputStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return tempBitmap;
	}

	private void addClickListeners() {
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				PhotoFrameActivity.this.finish();
				// Build.VERSION.SDK is a string parsed here; overridePendingTransition exists from
				// API level 5, and calling it right after finish sets the exit animation.
				if (Integer.valueOf(Build.VERSION.SDK) >= 5) {
					overridePendingTransition(R.anim.left_in, R.anim.right_out);
				}
			}
		});
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing happens without a uri and a drawable; the cast holds because the view is
				// filled only through setImageBitmap.
				if(picUri != null && !"".equals(picUri) && ivPic.getDrawable() != null){
					ivPic.setDrawingCacheEnabled(true);
					Bitmap picBitmap = ((BitmapDrawable)ivPic.getDrawable()).getBitmap();
					savePic(picBitmap);
					ivPic.setDrawingCacheEnabled(false);
					mIntent.putExtra("photoUri", picUri);
					setResult(picSaved ? RESULT_OK : RESULT_CANCELED, mIntent);
					finish();
					if (Integer.valueOf(Build.VERSION.SDK) >= 5) {
						overridePendingTransition(R.anim.left_in, R.anim.right_out);
					}
				}
			}
		});
		// Reacts to selection rather than clicks; onNothingSelected deliberately does nothing.
		mHorizontalListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (position >= 0&&position!=frameAdapter.getSelectPosition()) {
					frameAdapter.setSelectPosition(position);
					frameAdapter.notifyDataSetChanged();
				}
				// When the whole strip fits (first visible 0 and last visible the final item) both
				// arrows are shown; otherwise each arrow hides at its own end, e.g. three frames
				// all visible leave both arrows showing.
				if(mHorizontalListView.getFirstVisiblePosition() == 0 && mHorizontalListView.getLastVisiblePosition() == frameAdapter.getCount()-1){
					ivArrowLeft.setVisibility(View.VISIBLE);
					ivArrowRight.setVisibility(View.VISIBLE);
				}else{
					if(mHorizontalListView.getFirstVisiblePosition() == 0){
						ivArrowLeft.setVisibility(View.INVISIBLE);
					}else{
						ivArrowLeft.setVisibility(View.VISIBLE);
					}
					if(mHorizontalListView.getLastVisiblePosition() == frameAdapter.getCount()-1){
						ivArrowRight.setVisibility(View.INVISIBLE);
					}else{
						ivArrowRight.setVisibility(View.VISIBLE);
					}
				}
				if(!isEmptyForPicUri(picUri)) {
					if(picBitmap == null){
						Toast.makeText(PhotoFrameActivity.this, R.string.picLoadError, 3000).show();
						return;
					}
					showDialog();
					// The view is pointed back at the original before the old render is recycled,
					// so it never draws a recycled bitmap.
					if (tempBitmap != null && !tempBitmap.isRecycled()) {
						ivPic.setImageBitmap(picBitmap);
						tempBitmap.recycle();
					}
					tempBitmap = null;
					System.gc();
					try{
						Log.i("filter_position", (position-1)+"");
						if(mFrameAdder != null){
							// With the three strip items, positions 0 and 1 call addFrame(2,
							// picBitmap, position), while position 2 calls addFrame(1, picBitmap,
							// R.drawable.frame_big1); the logged position-1 plays no part in this
							// choice.
							if(position > 1){
								tempBitmap = mFrameAdder.addFrame(1,picBitmap,R.drawable.frame_big1);
							}else{
								tempBitmap = mFrameAdder.addFrame(2,picBitmap,position);
							}
						}
					} catch(Exception e){
						// On failure the dialog is dismissed and the original remains displayed.
						hideDialog();
						return;
					}
					if(tempBitmap != null){
						ivPic.setImageBitmap(tempBitmap);
					}
					hideDialog();
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * Paths under external storage are overwritten in place; anything else becomes a new
	 * UUID-named ".png" file. On IOException picSaved stays false and picUri keeps its old value.
	 */
	private void savePic(Bitmap bitmap) {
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
	 * Prefix test only, so content: and file: URIs always take the new-file branch of savePic.
	 */
	private boolean isForSDcard() {
		return picUri.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath());
	}
	private void findViews() {
		btnCancel = (Button) findViewById(R.id.picSource);
		btnSave = (Button)findViewById(R.id.btnDone);
		mHorizontalListView = (HorizontalListView)findViewById(R.id.filterHorizontalLV);
		ivPic = (ImageView) findViewById(R.id.ivDesPic);
		frameAdapter = new FrameAdapter(this,getImgIds());
		mHorizontalListView.setAdapter(frameAdapter);
		ivArrowLeft = (ImageView)findViewById(R.id.ivColorLeft);
		ivArrowRight = (ImageView)findViewById(R.id.ivColorRight);
	}
	private boolean isEmptyForPicUri(String picUri) {
		return picUri == null || "notFind".equalsIgnoreCase(picUri);
	}
	private int[] getImgIds() {
		// Three entries; their positions 0, 1 and 2 are the cases the selection listener branches
		// on.
		return new int[]{R.drawable.frame_around1,R.drawable.frame_around2,R.drawable.frame_small1};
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
	 * The dialog is created once and reused; errors while showing it are printed and ignored.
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
	 * Expects pd to exist, which showDialog guarantees before every call in the listener.
	 */
	private void hideDialog() {
		if (pd.isShowing()) {
			pd.dismiss();
		}
	}
	@Override
	protected void onDestroy() {
		// Frees the original and the last render before unbinding drawables under rootLayout.
		if(picBitmap != null && picBitmap.isRecycled() == false){
			picBitmap.recycle();
		}
		if(tempBitmap != null && tempBitmap.isRecycled() == false){
			tempBitmap.recycle();
		}
		super.onDestroy();
		Log.v("nanoha","onDestory PhotoFrameActivity");
		Util.unbindDrawables(findViewById(R.id.rootLayout));
		System.gc();
	}
	
}
