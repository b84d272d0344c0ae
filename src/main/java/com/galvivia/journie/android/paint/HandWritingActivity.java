/*
 * Runs a handwriting screen built around a DelayPaintView that is handed the EditText and a
 * Handler, with toolbar buttons for newline, backspace, clearing, pen colour and pen width.
 * onCreate must call findViews before addClickListeners, because the listeners use the views it
 * looks up. The colour and width panels exclude each other: opening one hides the other, and the
 * edit buttons hide both. Saving renders the EditText to a bitmap and writes it as a PNG with a
 * random UUID name on the SD card. The absolute path goes back to the caller in the "handUri"
 * extra, while cancel returns RESULT_CANCELED.
 */
package com.galvivia.journie.android.paint;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.galvivia.journie.android.BaseActivity;
import com.galvivia.journie.android.R;
import com.galvivia.journie.android.util.IOUtil;
import com.galvivia.journie.android.util.StringUtils;
import com.galvivia.journie.android.util.Util;
import com.galvivia.journie.android.widget.DelayPaintView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.UUID;

public class HandWritingActivity extends BaseActivity{
	InputMethodManager imm;
	EditText etHandWrite;
	DelayPaintView mPaintView;
	SeekBar paintSeekBar;
	Button btnClear;
	Button btnEnter;
	Button btnBackSpace;
	Button btnCancel;
	Button btnSave;
	Button btnColor;
	Button btnPaint;
	LinearLayout colorLayout;
	LinearLayout paintLayout;
	Gallery colorGallery;
	ImageView ivArrowLeft;
	ImageView ivArrowRight;
	ColorAdapter colorAdapter;
	Intent mIntent;
	/**
	 * Created when the activity is constructed and passed to the paint view in findViews.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Path of the last save attempt, or null when savePic could not write the image.
	 */
	private String paintUri;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.moments_hand_write);
		// The starting intent is reused as the result intent, so the caller gets back its own
		// extras plus "handUri".
		mIntent = getIntent();
		imm=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		findViews();
		// Keeps the soft keyboard hidden, so text changes come only from the canvas and the
		// toolbar buttons.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		addClickListeners();
	}
	private void addClickListeners() {
		// Returning true consumes every touch, so the EditText never takes focus or moves its
		// cursor from a tap; each touch also calls mPaintView.clear().
		etHandWrite.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mPaintView.clear();
				return true;
			}
		});
		// Consuming the long click keeps the EditText from starting text selection.
		etHandWrite.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				return true;
			}
		});
		btnClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(colorLayout.getVisibility() == LinearLayout.VISIBLE){
					colorLayout.setVisibility(LinearLayout.GONE);
					btnColor.setBackgroundResource(R.drawable.handwriting_color);
				}
				if(paintLayout.getVisibility() == LinearLayout.VISIBLE){
					paintLayout.setVisibility(LinearLayout.GONE);
					btnPaint.setBackgroundResource(R.drawable.doodling_pen);
				}
				// The dialog only offers the clear; only the positive button empties the paint
				// view's bitmap list and the text.
				new AlertDialog.Builder(HandWritingActivity.this)
		        .setMessage(R.string.remClearScreen)
		        .setPositiveButton(R.string.deleteOK, new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		            	if (mPaintView!=null) {
							mPaintView.clearBitmapList();
						}
		            	etHandWrite.setText(null);
		            	etHandWrite.setCursorVisible(true);
		            	// Selection 0 is valid here because the text was just emptied.
		            	etHandWrite.setSelection(0);
		            }
		        })
		        .setNegativeButton(R.string.deleteCancel, new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		            }
		        })
		        .show();
			}
		});
		btnEnter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(colorLayout.getVisibility() == LinearLayout.VISIBLE){
					colorLayout.setVisibility(LinearLayout.GONE);
					btnColor.setBackgroundResource(R.drawable.handwriting_color);
				}
				if(paintLayout.getVisibility() == LinearLayout.VISIBLE){
					paintLayout.setVisibility(LinearLayout.GONE);
					btnPaint.setBackgroundResource(R.drawable.doodling_pen);
				}
				// append always adds at the end of the text, whatever the cursor position.
				etHandWrite.append("\n");
				etHandWrite.setCursorVisible(true);
			}
		});
		btnBackSpace.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(colorLayout.getVisibility() == LinearLayout.VISIBLE){
					colorLayout.setVisibility(LinearLayout.GONE);
					btnColor.setBackgroundResource(R.drawable.handwriting_color);
				}
				if(paintLayout.getVisibility() == LinearLayout.VISIBLE){
					paintLayout.setVisibility(LinearLayout.GONE);
					btnPaint.setBackgroundResource(R.drawable.doodling_pen);
				}
				StringUtils.deleteText(etHandWrite);
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
				// Build.VERSION.SDK is a string, so it is parsed before the level check;
				// overridePendingTransition exists from API level 5.
				if (Integer.valueOf(android.os.Build.VERSION.SDK) >= 5) {
					overridePendingTransition(R.anim.left_in, R.anim.right_out);
				}
			}
		});
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cursor is hidden before the capture so it is not drawn into the saved PNG.
				etHandWrite.setCursorVisible(false);
				// A random UUID name means each save makes a new file and never overwrites an
				// earlier one.
				String fileName = UUID.randomUUID().toString() + ".png";
				paintUri = savePic(etHandWrite, fileName);
				// savePic returns null when there is no SD card or the image could not be written.
				if (paintUri == null) {
					Toast.makeText(HandWritingActivity.this, R.string.sdcardRem, Toast.LENGTH_LONG).show();
				} else {
					mIntent.putExtra("handUri", paintUri);
					setResult(RESULT_OK, mIntent);
					finish();
					if (Integer.valueOf(android.os.Build.VERSION.SDK) >= 5) {
						overridePendingTransition(R.anim.left_in, R.anim.right_out);
					}
				}
			}
		});
		btnColor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opening the colour panel always closes the width panel first; the _hl drawable
				// marks the open panel's button.
				paintLayout.setVisibility(View.GONE);
				btnPaint.setBackgroundResource(R.drawable.doodling_pen);
				if (View.GONE == colorLayout.getVisibility()) {
					colorLayout.setVisibility(LinearLayout.VISIBLE);
					btnColor.setBackgroundResource(R.drawable.handwriting_color_hl);
				} else {
					colorLayout.setVisibility(LinearLayout.GONE);
					btnColor.setBackgroundResource(R.drawable.handwriting_color);
				}
			}
		});
		btnPaint.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Mirror of the colour button: the colour panel is closed, then the width panel
				// toggles.
				colorLayout.setVisibility(View.GONE);
				btnColor.setBackgroundResource(R.drawable.handwriting_color);
				if (View.GONE == paintLayout.getVisibility()) {
					paintLayout.setVisibility(LinearLayout.VISIBLE);
					btnPaint.setBackgroundResource(R.drawable.doodling_pen_hl);
				} else {
					paintLayout.setVisibility(LinearLayout.GONE);
					btnPaint.setBackgroundResource(R.drawable.doodling_pen);
				}
			}
		});
		colorGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The adapter is refreshed only when the selection really changes, which avoids
				// redundant redraws.
				if (position >= 0 && position != colorAdapter.getSelectPosition()) {
					colorAdapter.setSelectPosition(position); 
					colorAdapter.notifyDataSetChanged();
				}

				// Each arrow is hidden when its end of the list is on screen; with 24 colours the
				// right arrow hides once index 23 is visible.
				if (colorGallery.getFirstVisiblePosition() == 0) {
					ivArrowLeft.setVisibility(View.INVISIBLE);
				} else {
					ivArrowLeft.setVisibility(View.VISIBLE);
				}
				if (colorGallery.getLastVisiblePosition() == colorAdapter.getCount() - 1) {
					ivArrowRight.setVisibility(View.INVISIBLE);
				} else {
					ivArrowRight.setVisibility(View.VISIBLE);
				}
				// Builds a two-digit, one-based name: position 0 gives "color_01", position 9
				// gives "color_10", so an R.color entry must exist for each swatch.
				String colorName = "color_" + (position + 1 > 9 ? position + 1 : "0" + (position + 1));
				mPaintView.setPaintColor(getResources().getColor(getColorByName(colorName)));
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		paintSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			// Holds the last width chosen, read when the finger is lifted.
			int size = 0;
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				size = seekBar.getProgress();
				Log.i("size", String.valueOf(size));
				seekBar.setProgress(size);
				// Width changes only when the drag ends, not while it moves; the stroke width is
				// progress + 5, so progress 0..17 gives 5..22 and progress 4 gives 9.
				mPaintView.setStrokeWidth(size + 5);
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}
		});
	}
	// 通过反射按名称查找颜色资源 id，找不到时返回 0
	protected int getColorByName(String name) {
		int id = 0;
		try {
			Class<?> colorClass = R.color.class;
			Field field = colorClass.getField(name);
			// The field is static, so get(null) reads its value; the boxed id is then unboxed
			// through a string round trip.
			Integer integer = (Integer) field.get(null);
			id = Integer.parseInt(integer.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}
	private void findViews() {
		etHandWrite = (EditText)findViewById(R.id.etHandWrite);
		mPaintView = (DelayPaintView)findViewById(R.id.pvCanvas);
		mPaintView.setEtHandWrite(etHandWrite);
		mPaintView.setmHandler(mHandler);
		btnClear = (Button)findViewById(R.id.ivDelete);
		btnEnter = (Button)findViewById(R.id.ivEraser);
		btnColor = (Button)findViewById(R.id.ivColor);
		btnPaint = (Button)findViewById(R.id.ivPaint);
		btnBackSpace = (Button)findViewById(R.id.ivCancel);
		btnCancel = (Button)findViewById(R.id.btnCancel);
		btnSave = (Button)findViewById(R.id.btnSave);
		paintLayout = (LinearLayout)findViewById(R.id.paintLayout);
		paintSeekBar = (SeekBar)paintLayout.findViewById(R.id.sbPaintSize);
		paintSeekBar.setMax(17);//画笔粗细范围为0~17
		// Starts at progress 4, which the seek bar listener maps to width 9.
		paintSeekBar.setProgress(4);
		colorLayout = (LinearLayout)findViewById(R.id.colorLayout);
		colorGallery = (Gallery)findViewById(R.id.colorGallery);
		// The adapter shows the swatch drawables in the order getImgIds returns them.
		colorAdapter = new ColorAdapter(this, getImgIds());
		colorGallery.setAdapter(colorAdapter);
    	ivArrowLeft = (ImageView) findViewById(R.id.ivColorLeft);
    	ivArrowRight = (ImageView) findViewById(R.id.ivColorRight);
	}
	private int[] getImgIds() {
		// Array order sets gallery positions: index i must be color_(i+1) so it agrees with the
		// colour name built when a swatch is selected.
		return new int[] { R.drawable.color_01, R.drawable.color_02,
				R.drawable.color_03, R.drawable.color_04, R.drawable.color_05,
				R.drawable.color_06, R.drawable.color_07, R.drawable.color_08,
				R.drawable.color_09, R.drawable.color_10, R.drawable.color_11,
				R.drawable.color_12, R.drawable.color_13, R.drawable.color_14,
				R.drawable.color_15, R.drawable.color_16, R.drawable.color_17,
				R.drawable.color_18, R.drawable.color_19, R.drawable.color_20,
				R.drawable.color_21, R.drawable.color_22, R.drawable.color_23,
				R.drawable.color_24 };
	}
	/**
	 * 将EditText封装的布局保存成图片
	 * 
	 * @param etHandWrite
	 * @param fileName
	 * @return 返回图片的本地路径，无SD卡或保存失败时返回null
	 */
	public String savePic(EditText etHandWrite, String fileName) {
		String uri = null;
		// Without an SD card nothing is captured and null is returned.
		if (!IOUtil.existSDCard()) {
			uri = null;
		} else {
			Bitmap bitmap = mScreenCapture(etHandWrite);
			uri = savePaintViewForBitmap(bitmap,fileName);
			// The captured bitmap is a private copy, so it is recycled here once it has been
			// written; it may be null if no drawing cache could be built.
			if (bitmap!=null&&!bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		return uri;
	}
	private Bitmap mScreenCapture(View view) {
		// The drawing cache is turned on only for this capture and turned off before returning.
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		Bitmap cache = view.getDrawingCache();
		// A copy is returned so the caller may recycle it while the view keeps drawing normally.
		Bitmap bitmap = cache != null ? cache.copy(Bitmap.Config.ARGB_8888, false) : null;
		view.setDrawingCacheEnabled(false);
		return bitmap;
	}
	private String savePaintViewForBitmap(Bitmap bitmap,String fileName) {
		// mkdir creates only the last directory level; if the parent is missing, opening the
		// stream throws and the method returns null.
		File dir = new File(IOUtil.getSDCardSaveDir());
		if (!dir.exists()) {
			dir.mkdir();
		}
		File resultFile = new File(dir, fileName);
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(resultFile);
			if (null != fos) {
				// PNG is lossless, so the quality value 90 has no effect; a false result means the
				// write failed and gives null.
				if (!bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos)) {
					return null;
				}
				fos.flush();
				fos.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Also closes the stream on the early-return and exception paths; a null bitmap fails
			// inside the try and also yields null.
			IOUtil.closeQuietly(fos);
		}
		// Only reached after a successful write, so a non-null path always names a complete file.
		return resultFile.getAbsolutePath();
	}
	@Override
	protected void onDestroy() {
		// The paint view's bitmap cache is freed before the activity is torn down.
		if (mPaintView != null) {
			mPaintView.clearBitmapCache();
		}
		super.onDestroy();
		Log.v("nanoha", "onDestory HandWritingActivity");
        // Drawables under the root layout are handed to Util.unbindDrawables, and the GC hint
        // follows so the released bitmaps can be collected.
        Util.unbindDrawables(findViewById(R.id.rootLayout));
        System.gc();
	}
}
