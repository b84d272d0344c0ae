/*
 * Both buttons open PhotoFilterActivity for a result under one request code, passing 200 for the
 * gallery or 100 for the camera as "type". A successful result with extras has its "photoUri"
 * copied onto the launching intent and closes this screen with RESULT_OK.
 */
package com.galvivia.journie.android.richmedia;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

import com.galvivia.journie.android.BaseActivity;
import com.galvivia.journie.android.R;
import com.galvivia.journie.android.photo.PhotoFilterActivity;
import com.galvivia.journie.android.util.Util;

/**
 * Offers two choices, pick a photo (btnPhoto) or take one (btnCamera), both through
 * PhotoFilterActivity, and hands its "photoUri" back on the launching intent.
 */
public class RichMediaPhotoChooseActivity extends BaseActivity {
	/**
	 * The only request code used here, so onActivityResult ignores results from any other request.
	 */
	private static final int REQUEST_CODE_PHOTO = 135;

	/**
	 * The launching intent, reused as the result intent.
	 */
	Intent mIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.moments_rich_media_photo_choose_view);
		mIntent = getIntent();
		findViewById(R.id.btnPhoto).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoPhotoFilter(200);
			}
		});
		findViewById(R.id.btnCamera).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoPhotoFilter(100);
			}
		});
		findViewById(R.id.btnBack).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/** type 100 opens the camera, 200 the gallery. */
	private void gotoPhotoFilter(int type) {
		Intent intent = new Intent(this, PhotoFilterActivity.class);
		// PhotoFilterActivity reads this value to decide between the camera and the gallery.
		intent.putExtra("type", type);
		startActivityForResult(intent, REQUEST_CODE_PHOTO);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick leaves this screen open.
		if (requestCode == REQUEST_CODE_PHOTO && resultCode == RESULT_OK && data != null && data.getExtras() != null) {
			// Copies only "photoUri"; other extras of the returned intent are dropped.
			mIntent.putExtra("photoUri", data.getExtras().getString("photoUri"));
			setResult(RESULT_OK, mIntent);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the views under rootLayout once the screen is gone.
		Util.unbindDrawables(findViewById(R.id.rootLayout));
	}
}
