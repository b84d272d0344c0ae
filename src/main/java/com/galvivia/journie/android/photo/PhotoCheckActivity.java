/*
 * Shows one photo full screen with edit, save-to-album and delete actions, and reports back
 * through the launching intent. The path or URI arrives as the "photoUri" extra and is reloaded in
 * onStart, and again after the editor returns RESULT_OK, which also marks the result as an edit.
 * Back then returns RESULT_OK with type "edit" after a successful edit, or RESULT_CANCELED
 * otherwise, while a confirmed delete returns RESULT_OK with type "del". The decoded image is held
 * in one field, so each reload recycles the previous one and onDestroy recycles the last.
 */
package com.galvivia.journie.android.photo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.galvivia.journie.android.BaseActivity;
import com.galvivia.journie.android.R;
import com.galvivia.journie.android.util.IOUtil;
import com.galvivia.journie.android.util.ImgUtil;
import com.galvivia.journie.android.util.StringUtils;
import com.galvivia.journie.android.util.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class PhotoCheckActivity extends BaseActivity {
	/**
	 * This extra key and its two values let the caller tell an edit result from a delete result.
	 */
	private static final String OPERATION_TYPE = "type" ;
	private static final String OPERATION_EDIT = "edit";
	private static final String OPERATION_DEL = "del";
	
	RelativeLayout button_layout;
	ImageView touchView;
	Button btnCheckEdit;
	Button btnCheckDel;
	Button btnCheckAlbum;
	/**
	 * Holds the bitmap currently shown in touchView; it is recycled when replaced and in
	 * onDestroy.
	 */
	Bitmap bitmap = null;
	Intent mIntent;
	String picUri;
	/**
	 * Set only when the editor returns RESULT_OK; it decides whether Back reports an edit or a
	 * cancel.
	 */
	boolean isResultOk = false;
	private static final int REQUEST_CODE_PHOTO_EDIT = 155;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.moments_photo_view_check);
		mIntent = getIntent();
		btnCheckEdit = (Button) findViewById(R.id.btnCheckEdit);
		btnCheckAlbum = (Button) findViewById(R.id.btnCheckAlbum);
		btnCheckDel = (Button) findViewById(R.id.btnCheckDel);
		touchView = (ImageView) findViewById(R.id.imagehandle_iv);
		button_layout = (RelativeLayout) findViewById(R.id.button_layout);
		// Tapping the photo toggles the button bar between visible and gone.
		touchView.setOnClickListener(new OnClickListener() {
		
			@Override
			public void onClick(View v) {
				if(button_layout.getVisibility() == View.VISIBLE){
					button_layout.setVisibility(View.GONE);
				}else{
					button_layout.setVisibility(View.VISIBLE);
				}
			}
		});
		btnCheckEdit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
	            // Passes the current picUri to the editor; its answer arrives in onActivityResult
	            // under REQUEST_CODE_PHOTO_EDIT.
	            Intent mIntent = new Intent(PhotoCheckActivity.this, PhotoEditActivity.class);
	            mIntent.putExtra("photoUri", picUri);
	            startActivityForResult(mIntent, REQUEST_CODE_PHOTO_EDIT);
	            // Build.VERSION.SDK is the API level as a string, so the transition is applied
	            // only on level 5 and above.
	            if (Integer.valueOf(android.os.Build.VERSION.SDK).intValue() >= 5){
	            	overridePendingTransition(com.galvivia.journie.android.R.anim.down_in, 0);
	            }
				
			}
		});
		btnCheckAlbum.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!StringUtils.isEmpty(picUri)){
					savePic(picUri);//如果有图片uri就保存图片
				}
				
			}
		});
		btnCheckDel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(PhotoCheckActivity.this)
				.setTitle(R.string.photo_edit_delete_dialog_title)
				.setMessage(R.string.photo_edit_delete_dialog_message)
				.setPositiveButton(R.string.exitOK, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Reuses the launching intent as the result, adding the photo and the
						// delete marker.
						mIntent.putExtra("photoUri", picUri);
						mIntent.putExtra(OPERATION_TYPE, OPERATION_DEL);
						PhotoCheckActivity.this.setResult(RESULT_OK, mIntent);
						finish();
						if (Integer.valueOf(android.os.Build.VERSION.SDK).intValue() >= 5){
				       		 overridePendingTransition(0, com.galvivia.journie.android.R.anim.scale_out);
				        }
					}
				})
				.setNegativeButton(R.string.exitCancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).create().show();
			}
		});
	}
	

	protected void savePic(String photoUri) {
		// Writes to the DCIM folder on external storage; the boolean from IOUtil.savePicToSysDir
		// picks the success or failure toast.
		String cameraPath=Environment.getExternalStorageDirectory().getAbsolutePath() +File.separator + "DCIM";	
		boolean flag =IOUtil.savePicToSysDir(cameraPath, photoUri);	
		if(flag){
			Toast.makeText(PhotoCheckActivity.this, R.string.photo_edit_rem_save_succ, 3000).show();//刚刚图片成功保存到相册
		}else{
			Toast.makeText(PhotoCheckActivity.this, R.string.photo_edit_rem_save_fail, 3000).show();//刚刚图片保存失败
		}
	}


	@Override
	protected void onStart() {
		// picUri is read again from the launch extras on each start when extras exist, and the
		// image is decoded afterwards.
		if (getIntent() != null && getIntent().getExtras() != null)
			picUri = getIntent().getExtras().getString("photoUri");
		setIVPhoto();
		super.onStart();
	}
	
	private void setIVPhoto() {
		Bitmap bm = null;
		// content: and file: URIs are read through the content resolver; any other string is
		// treated as a file path and decoded, scaled to getMaxImgSize, only when external storage
		// is mounted.
		if(picUri.startsWith("content:")||picUri.startsWith("file:")){//图片uri是content或file地址
			bm=getPicByPath(Uri.parse(picUri));
		}else{                       //图片uri是路径
			if(Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)){
				bm =  ImgUtil.decodeFile(new File(picUri),getMaxImgSize());
			}else{
				Toast.makeText(PhotoCheckActivity.this,this.getString(R.string.sdcardRem),3000).show();
			}
		}
		// The shown bitmap is replaced only when decoding succeeded; on failure the previous image
		// stays on screen.
		if(bm!=null&&!bm.isRecycled()){
			touchView.setImageBitmap(bm);
			if(bitmap!=null&&!bitmap.isRecycled()){
				bitmap.recycle();
			}
			bitmap=null;
			bitmap=bm;
		}
	}


	private int getMaxImgSize() {
		// Returns the larger of the screen width and the screen height minus 30, e.g. 480x800
		// gives 770 and 800x480 gives 800.
		int width = getWindowManager()
		.getDefaultDisplay().getWidth();
		int height = getWindowManager()
		.getDefaultDisplay().getHeight()-30;
		if(height < width){
			height = width;
		}
		return height;
	}

	private Bitmap getPicByPath(Uri uri) {
		Bitmap bmp=null;
		InputStream is = null;
		try {
			is = getContentResolver().openInputStream(uri);
			// Decodes at full size with no scaling; null is returned if the URI cannot be opened
			// or the stream does not decode.
			bmp = BitmapFactory.decodeStream(is);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			IOUtil.closeQuietly(is);
		}
		return bmp;
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			// Back sets the result and finishes, then still passes the event to the superclass.
			if(isResultOk){
				mIntent.putExtra("photoUri", picUri);
				mIntent.putExtra(OPERATION_TYPE, OPERATION_EDIT);
				setResult(RESULT_OK, mIntent);
			}
			else
				setResult(RESULT_CANCELED);
			finish();
			if (Integer.valueOf(android.os.Build.VERSION.SDK).intValue() >= 5){
       		 overridePendingTransition(0, com.galvivia.journie.android.R.anim.scale_out);
            }
			
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The returned data is not read, so the reload uses the current picUri.
		if (requestCode == REQUEST_CODE_PHOTO_EDIT && resultCode == RESULT_OK) {//图片编辑返回
			setIVPhoto();
			isResultOk = true;
		}
	}
	
	@Override
	protected void onDestroy() {
		// The bitmap is recycled before super, and the drawables in the view tree are unbound
		// afterwards, to release image memory.
		if(bitmap!=null&&!bitmap.isRecycled()){
			bitmap.recycle();
		}
		super.onDestroy();
		Log.v("nanoha", "onDestory PhotoCheckActivity");
		Util.unbindDrawables(findViewById(R.id.rootLayout));
		System.gc();
	
	}
}
