/*
 * Runs a handwriting screen around a DelayPaintView that is given the activity's EditText and a
 * Handler, and saves what the EditText shows as a PNG on the SD card. The activity may be launched
 * with a "handUri" extra naming an earlier image; init() hands that image to the paint view, and
 * its file name is reused when saving. Toolbar buttons edit the text and toggle two panels that
 * are never shown together: a gallery of 24 colour swatches and a stroke-width seek bar. Save
 * returns RESULT_OK with the written path under "handUri"; Cancel returns RESULT_CANCELED.
 */
package com.galvivia.journie.android.paint;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

public class HandWritingEditActivity extends BaseActivity {

	Intent mIntent;
	EditText etHandWrite;
	/**
	 * Absolute path returned by the last successful savePic call; it is sent back to the caller
	 * under "handUri".
	 */
	private String paintUri;
	/**
	 * Path of an image to re-edit, taken from the "handUri" extra or from saved state; when
	 * non-empty it also fixes the file name used on save.
	 */
	String prevUri;
	private static final String PREV_URI = "prevUri";

	DelayPaintView mPaintView;

	Button btnClear, btnEnter, btnBackSpace, btnSave, btnCancel, btnColor,
			btnPaint;
	SeekBar paintSeekBar;

	// 颜色选择
	LinearLayout colorLayout;
	Gallery colorGallery;
	ColorAdapter colorAdapter;
	ImageView ivArrowLeft, ivArrowRight;

	LinearLayout paintLayout;

	InputMethodManager imm;
	
	/**
	 * Created when the activity is constructed, so it is bound to the main thread's looper, and
	 * passed to the paint view in findViews().
	 */
	private Handler mHandler = new Handler();
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.moments_hand_write);

		mIntent = getIntent();
		prevUri = mIntent.getStringExtra("handUri");

		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		findViews();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		addClickListeners();
		// Saved state replaces the intent extra before init() runs, so a recreated activity
		// reloads the same image.
		if (savedInstanceState != null) {
			prevUri = savedInstanceState.getString(PREV_URI);
		}
		init();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString(PREV_URI, prevUri);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Android calls this after onCreate and onStart, so init() has already used the value read
		// in onCreate. Here prevUri is replaced only when the stored string is non-empty and not
		// "notFind" in any letter case.
		String uri = savedInstanceState.getString(PREV_URI);
		if (!StringUtils.isEmpty(uri) && !"notFind".equalsIgnoreCase(uri)) {
			prevUri = uri;
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	private void init() {
		if (!StringUtils.isEmpty(prevUri)) {
			if (IOUtil.existSDCard()) {
				// After the image is handed to the paint view, a newline is appended and the
				// cursor moved to the end, so later input starts on a new line.
				Bitmap bitmap = BitmapFactory.decodeFile(prevUri);
				mPaintView.onClick_RandomInsertPhoto(prevUri, bitmap);
				etHandWrite.append("\n");
				etHandWrite.setSelection(etHandWrite.getText().length());
			} else {
				Toast.makeText(HandWritingEditActivity.this, R.string.sdcardRem,
						3000).show();
			}
		}
	}

	private void addClickListeners() {

		etHandWrite.setOnTouchListener(new View.OnTouchListener() {

			// Returning true consumes every touch, so the EditText itself never handles it; a
			// touch only calls clear() on the paint view.
			public boolean onTouch(View v, MotionEvent event) {
				mPaintView.clear();
				return true;
			}
		});

		etHandWrite.setOnLongClickListener(new View.OnLongClickListener() {

			// Returning true marks the long press as handled, so the EditText's default long-press
			// handling does not run.
			public boolean onLongClick(View v) {
				return true;
			}
		});

		btnClear.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Clear, Enter and Backspace all first collapse whichever panel is open and
				// restore its button's normal icon.
				if (colorLayout.getVisibility() == View.VISIBLE) {
					colorLayout.setVisibility(View.GONE);
					btnColor.setBackgroundResource(R.drawable.handwriting_color);
				}
				if (paintLayout.getVisibility() == View.VISIBLE) {
					paintLayout.setVisibility(View.GONE);
					btnPaint.setBackgroundResource(R.drawable.doodling_pen);
				}
				new AlertDialog.Builder(HandWritingEditActivity.this)
						.setMessage(R.string.remClearScreen)
						.setPositiveButton(R.string.deleteOK,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {

										// On confirmation, the paint view's bitmap list and the
										// text are both emptied, and the cursor is placed at
										// position 0.
										if (mPaintView != null) // 清空缓存所有图片
											mPaintView.clearBitmapList();
										etHandWrite.setText(null);
										etHandWrite.setCursorVisible(true);
										etHandWrite.setSelection(0);
									}
								})
						.setNegativeButton(R.string.deleteCancel,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
									}
								}).show();
			}
		});

		btnEnter.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (colorLayout.getVisibility() == View.VISIBLE) {
					colorLayout.setVisibility(View.GONE);
					btnColor.setBackgroundResource(R.drawable.handwriting_color);
				}
				if (paintLayout.getVisibility() == View.VISIBLE) {
					paintLayout.setVisibility(View.GONE);
					btnPaint.setBackgroundResource(R.drawable.doodling_pen);
				}
				etHandWrite.append("\n");
				etHandWrite.setCursorVisible(true);
			}
		});

		btnBackSpace.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (colorLayout.getVisibility() == View.VISIBLE) {
					colorLayout.setVisibility(View.GONE);
					btnColor.setBackgroundResource(R.drawable.handwriting_color);
				}
				if (paintLayout.getVisibility() == View.VISIBLE) {
					paintLayout.setVisibility(View.GONE);
					btnPaint.setBackgroundResource(R.drawable.doodling_pen);
				}
				StringUtils.deleteText(etHandWrite);

			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				HandWritingEditActivity.this.setResult(RESULT_CANCELED);
				HandWritingEditActivity.this.finish();
				// Build.VERSION.SDK is a string and is parsed here. overridePendingTransition
				// exists from API level 5, so older platforms skip the slide animation.
				if (Integer.valueOf(android.os.Build.VERSION.SDK) >= 5) {
					overridePendingTransition(R.anim.left_in, R.anim.right_out);
				}
			}
		});

		btnSave.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The cursor is hidden before the capture so that it is not drawn into the saved
				// snapshot.
				etHandWrite.setCursorVisible(false);

				// With no prevUri, a new timestamp name such as "1700000000000.png" is used.
				// Otherwise the last path segment is reused, so "/a/b/123.png" gives "123.png" and
				// the save replaces that file in the save directory.
				String fileName = StringUtils.isEmpty(prevUri)
						? System.currentTimeMillis() + ".png"
						: prevUri.substring(prevUri
						.lastIndexOf(File.separator) + 1, prevUri.length());
				// savePic returns null when there is no SD card or the write failed.
				paintUri = savePic(etHandWrite, fileName);
				if (paintUri == null)
					Toast.makeText(HandWritingEditActivity.this,
							R.string.sdcardRem, 3000).show();
				else {
					// The extra is put on the same intent that launched this activity, which is
					// then returned as the result.
					mIntent.putExtra("handUri", paintUri);
					HandWritingEditActivity.this.setResult(RESULT_OK, mIntent);
					HandWritingEditActivity.this.finish();
					if (Integer.valueOf(android.os.Build.VERSION.SDK) >= 5) {
						overridePendingTransition(R.anim.left_in,
								R.anim.right_out);
					}
				}
			}
		});

		btnColor.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Opening the colour panel always hides the stroke panel; the stroke button below
				// does the reverse.
				paintLayout.setVisibility(View.GONE);
				btnPaint.setBackgroundResource(R.drawable.doodling_pen);
				if (View.GONE == colorLayout.getVisibility()) {
					colorLayout.setVisibility(View.VISIBLE);
					btnColor.setBackgroundResource(R.drawable.handwriting_color_hl);
				} else {
					colorLayout.setVisibility(View.GONE);
					btnColor.setBackgroundResource(R.drawable.handwriting_color);
				}
			}
		});

		btnPaint.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				colorLayout.setVisibility(View.GONE);
				btnColor.setBackgroundResource(R.drawable.handwriting_color);
				if (View.GONE == paintLayout.getVisibility()) {
					paintLayout.setVisibility(View.VISIBLE);
					btnPaint.setBackgroundResource(R.drawable.doodling_pen_hl);
				} else {
					paintLayout.setVisibility(View.GONE);
					btnPaint.setBackgroundResource(R.drawable.doodling_pen);
				}
			}
		});

		colorGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter is updated and redrawn only when the selection really changes.
				if (position >= 0
						&& position != colorAdapter.getSelectPosition()) {
					colorAdapter.setSelectPosition(position);
					colorAdapter.notifyDataSetChanged();
				}

				// Each arrow is hidden when the gallery already shows the first or the last
				// swatch.
				if (colorGallery.getFirstVisiblePosition() == 0) {
					ivArrowLeft.setVisibility(View.INVISIBLE);
				} else {
					ivArrowLeft.setVisibility(View.VISIBLE);
				}
				if (colorGallery.getLastVisiblePosition() == colorAdapter
						.getCount() - 1) {
					ivArrowRight.setVisibility(View.INVISIBLE);
				} else {
					ivArrowRight.setVisibility(View.VISIBLE);
				}

				// Gallery positions start at 0 and colour names at 01, zero-padded below 10:
				// position 0 gives "color_01" and position 11 gives "color_12".
				int number = position + 1;
				String paintColorName = "color_"
						+ (number > 9 ? number : ("0" + number));

				mPaintView.setPaintColor(getResources().getColor(
						getColorByName(paintColorName)));
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// SeekBar自定义
		paintSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			// Holds the last released progress; it is read only when tracking stops.
			int size = 0;

			public void onStopTrackingTouch(SeekBar seekBar) {
				size = seekBar.getProgress();
				Log.i("size", String.valueOf(size));
				seekBar.setProgress(size);
				// Width is applied only when the finger lifts, not while dragging. It equals
				// progress plus 5, so the range 0–17 set in findViews gives 5 to 22, and the
				// initial progress 4 would give 9.
				mPaintView.setStrokeWidth(size + 5);
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
			}
		});
	}

	// 按名称通过反射查找 R.color 中的颜色资源 id
	protected int getColorByName(String name) {
		// Stays 0 if R.color has no public field with that name or it cannot be read; the
		// exception is only printed.
		int id = 0;
		try {
			Class<?> an = R.color.class;
			Field f;
			f = an.getField(name);
			// R.color fields are static, so the value is read with a null receiver and parsed back
			// from its string form.
			id = Integer.parseInt(f.get(null).toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}

	private void findViews() {
		etHandWrite = (EditText) findViewById(R.id.etHandWrite);
		mPaintView = (DelayPaintView) findViewById(R.id.pvCanvas);
		// The paint view receives the EditText and the handler before any listener is attached.
		mPaintView.setEtHandWrite(etHandWrite);
		mPaintView.setmHandler(mHandler);

		btnClear = (Button) findViewById(R.id.ivDelete);
		btnEnter = (Button) findViewById(R.id.ivEraser);
		btnColor = (Button) findViewById(R.id.ivColor);
		btnPaint = (Button) findViewById(R.id.ivPaint);
		btnBackSpace = (Button) findViewById(R.id.ivCancel);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnSave = (Button) findViewById(R.id.btnSave);

		paintLayout = (LinearLayout) findViewById(R.id.paintLayout);
		paintSeekBar = (SeekBar) paintLayout.findViewById(R.id.sbPaintSize);
		// Stroke progress ranges from 0 to 17 and starts at 4.
		paintSeekBar.setMax(17);
		paintSeekBar.setProgress(4);

		colorLayout = (LinearLayout) findViewById(R.id.colorLayout);
		colorGallery = (Gallery) findViewById(R.id.colorGallery);

		// The adapter gets the 24 swatch drawables from getImgIds().
		colorAdapter = new ColorAdapter(this, getImgIds());
		colorGallery.setAdapter(colorAdapter);

		ivArrowLeft = (ImageView) findViewById(R.id.ivColorLeft);
		ivArrowRight = (ImageView) findViewById(R.id.ivColorRight);
	}

	private int[] getImgIds() {
		// Index i matches gallery position i and the colour name built from i + 1 in the selection
		// listener.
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

	public String savePic(EditText etHandWrite, String fileName) {
		if (!IOUtil.existSDCard()) {
			return null;
		}
		// The capture is recycled once it has been written, so only the file outlives this call.
		// The result is null when there is no SD card or the write fails.
		Bitmap bitmap = mScreenCapture(etHandWrite);
		fileName = savePaintViewForBitmap(bitmap, fileName);
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		return fileName;
	}

	private Bitmap mScreenCapture(View view) {
		EditText etContent = (EditText) view;
		int count = etContent.getLineCount();
		// getLineBounds returns the baseline y of the last line. That value becomes the crop
		// height, so the snapshot runs from the top of the view down to the last line's baseline.
		int lineHeight = etContent.getLineBounds(count - 1, null);

		// 使得view可以进行绘图缓存
		view.setDrawingCacheEnabled(true);

		// 启动DrawingCache并创建位图
		view.buildDrawingCache();
		Bitmap b1 = view.getDrawingCache();

		// 创建一个DrawingCache的拷贝，因为DrawingCache得到的位图在禁用后会被回收
		Bitmap b = Bitmap.createBitmap(b1, 0, 0, view.getWidth(), lineHeight);
		// The crop b was copied from the cache before this call, so it stays valid; the cache copy
		// is recycled only if it is not already recycled.
		view.destroyDrawingCache(); // 释放DrawingCache

		if (b1 != null && !b1.isRecycled()) {
			b1.recycle();
		}
		return b;
	}

	private String savePaintViewForBitmap(Bitmap bitmap, String fileName) {
		File path = new File(IOUtil.getSDCardSaveDir());
		if (!path.exists()) {
			// mkdir creates only the last directory level, so the parent directory must already
			// exist.
			path.mkdir();
		}
		File file = new File(path, fileName);
		if (file.exists()) {
			// Any file with the same name is deleted first, so saving the same name replaces the
			// old image.
			file.delete();
		}

		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			if (null != fos) {

				// PNG is lossless, so Android ignores the quality value of 90.
				bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
				fos.flush();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure returns null, which the save button reports with a toast; the stream is
			// closed in finally on both paths.
			return null;
		} finally {
			IOUtil.closeQuietly(fos);
		}

		return file.getAbsolutePath();
	}

	@Override
	protected void onDestroy() {
		// The paint view's cached bitmaps are released before the activity is torn down.
		if (mPaintView != null) {
			mPaintView.clearBitmapCache();
		}
		super.onDestroy();
		Log.v("HandWritingEdit", "onDestory HandWritingEditActivity");
		// After super.onDestroy(), drawables are unbound from the root layout and a garbage
		// collection is requested.
		Util.unbindDrawables(findViewById(R.id.rootLayout));
		System.gc();
	}
}
