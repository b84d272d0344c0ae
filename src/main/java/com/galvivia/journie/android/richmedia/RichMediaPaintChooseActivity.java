/*
 * Each button starts a drawing screen for a result, with its own request code. onActivityResult
 * uses the code to pick the extra key, copies that single string onto the launching intent and
 * finishes with RESULT_OK. Any other outcome leaves the screen as it is.
 */
package com.galvivia.journie.android.richmedia;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

import com.galvivia.journie.android.BaseActivity;
import com.galvivia.journie.android.R;
import com.galvivia.journie.android.paint.HandWritingActivity;
import com.galvivia.journie.android.paint.PaintActivity;
import com.galvivia.journie.android.util.Util;

/**
 * Offers two choices, doodle (btnPhoto, PaintActivity) or handwriting (btnCamera,
 * HandWritingActivity), and hands the "paintUri" or "handUri" they return back on the launching
 * intent.
 */
public class RichMediaPaintChooseActivity extends BaseActivity {
	/**
	 * The two codes only need to differ; onActivityResult uses them to pick the key.
	 */
	private static final int REQUEST_CODE_PAINT = 35;
	private static final int REQUEST_CODE_HAND = 45;

	/**
	 * The launching intent, kept so that it can be reused as the result intent.
	 */
	Intent mIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.moments_rich_media_paint_choose_view);
		mIntent = getIntent();
		findViewById(R.id.btnPhoto).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(RichMediaPaintChooseActivity.this, PaintActivity.class), REQUEST_CODE_PAINT);
			}
		});
		findViewById(R.id.btnCamera).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(RichMediaPaintChooseActivity.this, HandWritingActivity.class), REQUEST_CODE_HAND);
			}
		});
		findViewById(R.id.btnBack).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled drawing leaves this screen open.
		if ((requestCode == REQUEST_CODE_PAINT || requestCode == REQUEST_CODE_HAND) && resultCode == RESULT_OK
				&& data != null && data.getExtras() != null) {
			// For example, request code 35 reads and forwards "paintUri", and 45 forwards
			// "handUri".
			String key = requestCode == REQUEST_CODE_PAINT ? "paintUri" : "handUri";
			mIntent.putExtra(key, data.getExtras().getString(key));
			setResult(RESULT_OK, mIntent);
			finish();
		}
		// super is called on every path, after finishing as well.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs after super.onDestroy; unbindDrawables returns at once if rootLayout is not found.
		Util.unbindDrawables(findViewById(R.id.rootLayout));
	}
}
