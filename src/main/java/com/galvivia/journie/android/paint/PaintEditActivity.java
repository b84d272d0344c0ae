/*
 * Lets the user draw on a PaintView over an optional background image and hands back the path of
 * the saved drawing. onCreate reads the background path from the launching intent's "paintUri"
 * extra or from saved state. findViews then binds the widgets and loads the background, and
 * addClickListeners attaches every handler. The stroke-size and color panels toggle, each hiding
 * the other and turning the eraser off. Save returns the drawing's path with RESULT_OK, while
 * Cancel and Back return RESULT_CANCELED. onDestroy clears the view's bitmap cache and unbinds
 * drawables from the root layout.
 */
package com.galvivia.journie.android.paint;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.galvivia.journie.android.BaseActivity;
import com.galvivia.journie.android.R;
import com.galvivia.journie.android.util.Util;
import com.galvivia.journie.android.widget.PaintView;

import java.io.File;

public class PaintEditActivity extends BaseActivity {
	
	/**
	 * Bundle keys that keep both paths across recreation such as screen rotation, written in
	 * onSaveInstanceState and read back in onCreate and onRestoreInstanceState.
	 */
	private static final String BACKGROUND_PAINT_URI = "bgPaintUri";
	private static final String PAINT_URI = "paintUri";
	
	String bgPaintUri;
	private String paintUri;	// 剛剛存入SDCard時路徑
	PaintView mPaintView;
	Button btnTopSave;
	Button btnTopCancel;
	Button btnCancel;
	Button btnClear;
	Button btnColor;
	Button btnEraser;
	Button btnPaint;
	LinearLayout paintLayout;
	LinearLayout colorLayout;
	SeekBar paintSeekBar;
	ColorAdapter colorAdapter;
	Gallery colorGallery;
	ImageView ivArrowLeft;
	ImageView ivArrowRight;
	private int configColor;
	private int configWidth;
	/**
	 * Eraser mode flag, toggled by the eraser button and forced off by the pen and color buttons,
	 * each time passed on to the view with setEraserAble.
	 */
	boolean isAbleEraser = false;
	/**
	 * The launching intent, reused as the result intent, so any extras it arrived with go back to
	 * the caller along with the updated "paintUri".
	 */
	Intent mIntent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.moments_hand_paint);

		// Get the Intent that started this Activity
		mIntent = getIntent();
	
		//takes the incoming paintUri
		if(savedInstanceState==null){
			// On first launch the background comes from the "paintUri" extra, the same key the
			// result is returned under; with no extra it stays null and the canvas starts blank.
			bgPaintUri=mIntent.getStringExtra("paintUri");
		}else{
			bgPaintUri=savedInstanceState.getString(BACKGROUND_PAINT_URI);
			paintUri=savedInstanceState.getString(PAINT_URI);
		}
		
		findViews();
		addClickListeners();
	}
	
	
	//for screen rotation mitigation
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString(BACKGROUND_PAINT_URI, bgPaintUri);
		outState.putString(PAINT_URI, paintUri);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Reads the same two paths that onCreate already took from this bundle, since
		// onRestoreInstanceState runs later in the lifecycle.
		bgPaintUri=savedInstanceState.getString(BACKGROUND_PAINT_URI);
		paintUri=savedInstanceState.getString(PAINT_URI);
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	
	private void findViews() {
		btnTopSave = (Button) findViewById(R.id.btnSave);
		btnTopCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel =  (Button) findViewById(R.id.ivCancel);
		btnClear =  (Button) findViewById(R.id.ivDelete);
		btnColor =  (Button) findViewById(R.id.ivColor);
		btnEraser =  (Button) findViewById(R.id.ivEraser);
		mPaintView = (PaintView) findViewById(R.id.pvCanvas);
		// 設定背景圖,有可能是null
		mPaintView.setBackgroundBitmap(bgPaintUri);
		
		btnPaint =  (Button) findViewById(R.id.ivPaint);
		paintLayout = (LinearLayout) findViewById(R.id.paintLayout);
		paintSeekBar = (SeekBar) paintLayout.findViewById(R.id.sbPaintSize);
		// Progress 0 to 17 maps to stroke widths 8 to 25 through the +8 in onStopTrackingTouch;
		// the starting progress 4 matches width 12, but the view's width is only set once the user
		// releases the bar.
		paintSeekBar.setMax(17);
		paintSeekBar.setProgress(4);
		colorLayout = (LinearLayout) findViewById(R.id.colorLayout);
		colorGallery = (Gallery) findViewById(R.id.colorGallery);
		// Twenty-four swatch drawables; position p is later turned into the color resource named
		// color_(p+1), so this order must follow those names.
		colorAdapter = new ColorAdapter(this, getImgIds());
		colorGallery.setAdapter(colorAdapter);
		ivArrowLeft = (ImageView) findViewById(R.id.ivColorLeft);
		ivArrowRight = (ImageView) findViewById(R.id.ivColorRight);
	};
	
	
	private int[] getImgIds() {
		return new int[] { R.drawable.color_01, R.drawable.color_02, R.drawable.color_03,
			R.drawable.color_04, R.drawable.color_05, R.drawable.color_06,
			R.drawable.color_07, R.drawable.color_08, R.drawable.color_09,
			R.drawable.color_10, R.drawable.color_11, R.drawable.color_12,
			R.drawable.color_13, R.drawable.color_14, R.drawable.color_15,
			R.drawable.color_16, R.drawable.color_17, R.drawable.color_18,
			R.drawable.color_19, R.drawable.color_20, R.drawable.color_21,
			R.drawable.color_22, R.drawable.color_23, R.drawable.color_24 };
	}
	
	private void addClickListeners() {
		btnTopSave.setOnClickListener(new View.OnClickListener() {
			public void onClick (View v) {
				// The saved drawing takes the background's file name, the text after the last
				// separator; "/a/b/pic.png" gives "pic.png". A blank drawing with no background
				// takes a name from the current time.
				String fileName = bgPaintUri == null ? System.currentTimeMillis() + ".png"
						: bgPaintUri.substring(bgPaintUri.lastIndexOf(File.separator)+1, bgPaintUri.length());
				// savePic gives the stored path, or null on failure, in which case a storage
				// message shows and the activity stays open.
				paintUri = mPaintView.savePic(mPaintView, fileName);
				if(paintUri==null) {
					Toast.makeText(PaintEditActivity.this, R.string.sdcardRem, 3000).show();
				}
				else{
					mIntent.putExtra("paintUri", paintUri);
					setResult(RESULT_OK, mIntent);
					finish();
					// Build.VERSION.SDK is a string, so it is parsed before the check; the exit
					// animation is set right after finish and only on API level 5 and above.
					if(Integer.valueOf(Build.VERSION.SDK) >= 5){
						overridePendingTransition(R.anim.left_in, R.anim.right_out);
					}
				}
			}
		});
		
		btnTopCancel.setOnClickListener(new Button.OnClickListener() { 
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
				if(Integer.valueOf(Build.VERSION.SDK) >= 5){
					overridePendingTransition(R.anim.left_in, R.anim.right_out);
				}
			}
		});
		
		btnCancel.setOnClickListener(new Button.OnClickListener() { 
			public void onClick(View v) {
				// 8 is View.GONE and 0 is View.VISIBLE, as used by every visibility call in this
				// class.
				colorLayout.setVisibility(8);
				paintLayout.setVisibility(8);
				// Color and width are saved before undo and applied again after it, so the brush
				// in use before undo stays in use after it.
				configColor = mPaintView.getStrokeColor();
				configWidth = mPaintView.getStrokeWidth();
				mPaintView.undo();
				mPaintView.setStrokeWidth(configWidth);
				mPaintView.setPaintColor(configColor);
			}
		});
		
		btnClear.setOnClickListener(new Button.OnClickListener() { 
			public void onClick(View v) {
				new AlertDialog.Builder(PaintEditActivity.this)
				.setMessage(R.string.remClearScreen)
				.setPositiveButton(R.string.deleteOK,
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int which) {
								colorLayout.setVisibility(8);
								paintLayout.setVisibility(8);
								// Both panels are closed, so their toolbar icons go back to the
								// plain drawables.
								btnColor.setBackgroundResource(R.drawable.handwriting_color);
								btnPaint.setBackgroundResource(R.drawable.doodling_pen);
								configColor = mPaintView.getStrokeColor();
								configWidth = mPaintView.getStrokeWidth();
								// Same save and restore of color and width around clear; the
								// background is removed as well, but bgPaintUri is kept, so a
								// later save still takes the background's file name.
								mPaintView.clear();
								mPaintView.setStrokeWidth(configWidth);
								mPaintView.setPaintColor(configColor);
								mPaintView.setBackgroundBitmap(null);
							}
				}).setNegativeButton(R.string.deleteCancel, null).show();
			}
		});
		
		btnPaint.setOnClickListener(new Button.OnClickListener() { 
			public void onClick(View v) {
				colorLayout.setVisibility(8);
				btnColor.setBackgroundResource(R.drawable.handwriting_color);
				// turn off eraser: restore its background and disable it
				btnEraser.setBackgroundResource(R.drawable.doodling_eraser);
				if(isAbleEraser) {
					isAbleEraser = false;
					mPaintView.setEraserAble(isAbleEraser);
				}
				// Toggles the size panel: hidden shows it with the highlighted pen icon, otherwise
				// it hides and the plain icon returns.
				if (8 == paintLayout.getVisibility()) {
					paintLayout.setVisibility(0);
					btnPaint.setBackgroundResource(R.drawable.doodling_pen_hl);
				} else {
					paintLayout.setVisibility(8);
					btnPaint.setBackgroundResource(R.drawable.doodling_pen);
				}
			}
		});
		
		btnColor.setOnClickListener(new Button.OnClickListener() { 
			public void onClick(View v) {
				paintLayout.setVisibility(8);
				btnPaint.setBackgroundResource(R.drawable.doodling_pen);
				// turn off eraser: restore its background and disable it
				btnEraser.setBackgroundResource(R.drawable.doodling_eraser);
				if(isAbleEraser) {
					isAbleEraser = false;
					mPaintView.setEraserAble(isAbleEraser);
				}
				// Toggles the color panel the same way the pen button toggles the size panel.
				if (8 == colorLayout.getVisibility()) {
					colorLayout.setVisibility(0);
					btnColor.setBackgroundResource(R.drawable.handwriting_color_hl);
				} else {
					colorLayout.setVisibility(8);
					btnColor.setBackgroundResource(R.drawable.handwriting_color);
				}
			}
		});
		
		btnEraser.setOnClickListener(new Button.OnClickListener() { 
			public void onClick(View v) {
				colorLayout.setVisibility(8);
				paintLayout.setVisibility(8);
				// The eraser closes both panels but leaves the pen and color icons as they are.
				isAbleEraser = !isAbleEraser;
				mPaintView.setEraserAble(isAbleEraser);
				if(isAbleEraser)
					btnEraser.setBackgroundResource(R.drawable.doodling_eraser_hl);
				else
					btnEraser.setBackgroundResource(R.drawable.doodling_eraser);
			}
		});
		
		colorGallery
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(
							AdapterView<?> adapterView,
							View v, int position, long row) {
						// The selection is stored and the adapter redrawn only when the position
						// really changes; negative positions are skipped.
						if ((position >= 0)
								&& position != colorAdapter
										.getSelectPosition()) {
							colorAdapter
									.setSelectPosition(position);
							colorAdapter.notifyDataSetChanged();
						}
						// Each scroll arrow hides once the first or last swatch is on screen, so
						// it shows only while more swatches lie that way.
						if (colorGallery
								.getFirstVisiblePosition() == 0)
							ivArrowLeft
									.setVisibility(View.INVISIBLE);
						else
							ivArrowLeft
									.setVisibility(View.VISIBLE);
						
						if (colorGallery
								.getLastVisiblePosition() == colorAdapter
								.getCount() - 1)
							ivArrowRight
									.setVisibility(View.INVISIBLE);
						else
							ivArrowRight
									.setVisibility(View.VISIBLE);
						// Builds a two-digit resource name: position 0 gives "color_01", 8 gives
						// "color_09", 9 gives "color_10", 23 gives "color_24".
						String colorName = "color_"
								+ ((position + 1) > 9 ? (position + 1)
										: ("0" + (position + 1)));
						mPaintView.setPaintColor(getResources()
								.getColor(
										getColorByName(colorName)));
					}

					public void onNothingSelected(
							AdapterView<?> adapterView) {
						// Do nothing
					}
				});
		
		paintSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			// Holds the last released progress; size changes reach the view only on release, not
			// while dragging.
			int size = 0;
			public void onStopTrackingTouch(SeekBar seekBar) {
				size = seekBar.getProgress();
				Log.i("size",String.valueOf(size));
				seekBar.setProgress(size);
				seekBar.setSecondaryProgress(size);
				// Width is progress plus 8: progress 0 gives 8, 4 gives 12 and 17 gives 25.
				mPaintView.setStrokeWidth(size + 8);
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
			};
		});
	};
	
	/**
	 * Uses reflection to read the static int field of R.color with this name; on any exception,
	 * such as an unknown name, it prints the trace and returns 0.
	 */
	protected int getColorByName(String name) {
		int id = 0;
		try {
			id = Integer.parseInt(R.color.class.getField(name)
					.get(null).toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_SEARCH:
			break;
		// Back returns RESULT_CANCELED without saving and without the custom exit animation, then
		// still passes the key on to the superclass.
		case KeyEvent.KEYCODE_BACK:
			setResult(RESULT_CANCELED);
			finish();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		//recycle here
		if(mPaintView!=null){
			// Frees the view's bitmaps before teardown; the null check covers a destroy that comes
			// before findViews has set the view.
			mPaintView.clearBitmapCache();
		}
		
		super.onDestroy();
		Log.v("nanoha", "onDestory PaintEditActivity");
		
		//remove drawables
		Util.unbindDrawables(findViewById(R.id.rootLayout));
		System.gc();
	}
}
