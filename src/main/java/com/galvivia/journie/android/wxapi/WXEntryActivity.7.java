package com.galvivia.journie.android.wxapi;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.galvivia.journie.android.BaseActivity;
import com.galvivia.journie.android.MomentsApplication;
import com.galvivia.journie.android.R;
import com.galvivia.journie.android.account.GetLoginInfoHelper;
import com.galvivia.journie.android.adapter.MyDataBaseAdapter;
import com.galvivia.journie.android.diary.AsynLoadDiaryResource;
import com.galvivia.journie.android.diary.Diary;
import com.galvivia.journie.android.diary.FontColorHorizontalListViewAdapter;
import com.galvivia.journie.android.diary.HorizontalListViewAdapter;
import com.galvivia.journie.android.diary.IWeixinAppInstalledInfoListener;
import com.galvivia.journie.android.diary.OnIAPLoadListener;
import com.galvivia.journie.android.diary.PaperHorizontalLVAdapter;
import com.galvivia.journie.android.home.FontInfo;
import com.galvivia.journie.android.iap.PaperManageActivity;
import com.galvivia.journie.android.syn.SynService;
import com.galvivia.journie.android.util.FontUtil;
import com.galvivia.journie.android.util.IOUtil;
import com.galvivia.journie.android.util.ImgUtil;
import com.galvivia.journie.android.util.StringUtils;
import com.galvivia.journie.android.widget.ClipListener;
import com.galvivia.journie.android.widget.EnterEditText;
import com.galvivia.journie.android.widget.HorizontalListView;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Diary editing screen: paper, font, colour and size controls, deletion, and building share
 * screenshots of the diary.
 */
public class WXEntryActivity extends BaseActivity implements AsynLoadDiaryResource, ClipListener,
		OnIAPLoadListener, GestureDetector.OnGestureListener, IWXAPIEventHandler, IWeixinAppInstalledInfoListener{

	EnterEditText etNewContent;
	Button btnHomePage;
	Button btnNewDiary;
	Button btnDel;
	TextView tvTitle;
	ImageView ivNewBigPlus;
	Diary diary;
	RelativeLayout redLayout;
	RelativeLayout WTHLayout;
	HorizontalListView defaultPaperLV;
	

	/**
	 * 标准信纸的适配器
	 */
	HorizontalListViewAdapter defaultPaperAdapter;
	HorizontalListView favPaperLV;
	
	PaperHorizontalLVAdapter favPaperAdapter;
	Button btnFontLeft;
	Button btnFontRight;
	Button btnPaperManage;
	RadioButton btnFavPaper;
	RadioButton btnDefaultPaper;
	TextView tvCurrentFont;
	HorizontalListView fontColorPopLV;
	FontColorHorizontalListViewAdapter fontColorAdapter;
	SeekBar fontSizeSeekBar;
	TextView tvDownPaperRem;
	Intent mIntent = null;
	/**
	 * When true, the delete flow finishes without setting an activity result.
	 */
	boolean isStartFromMainPage = false;
	boolean isResultOk = false;
	/**
	 * When false, any style change calls returnToEditState. When true, the cursor is hidden during
	 * share captures.
	 */
	boolean isEdit = true;
	ImageView ivContentShading;
	/**
	 * 字体的列表
	 */
	List<FontInfo> fontList;
	String path=null;
	/**
	 * string->字体的路径, integer->字体的索引
	 */
	Map<String, Integer> fontMap;
	 
	
	/**
	 * 获取截图
	 */
	private String getScreenCapture() {
		String path = null;
		// Returns null when there is no SD card, when the capture fails, or when the save fails.
		if (IOUtil.existSDCard()) {
			String imgDir=IOUtil.getDiaryShareImgDir();
			String fileName = UUID.randomUUID().toString() + ".png";
			path = imgDir + File.separator + fileName;
			setVisibileForPaperFontShareLayout(-1);
			setVisibileForPaperFontShareSetLayout(-1);
			boolean isSave = false;
			String tmpTitle = tvTitle.getText().toString();
			Bitmap bm = null;
			try {
				// Hides the navigation buttons and swaps the title to the corner caption for the
				// capture only. The finally block restores them, with the title size back at
				// 20dip.
				btnHomePage.setVisibility(View.GONE);
				btnNewDiary.setVisibility(View.GONE);
				ivNewBigPlus.setVisibility(View.INVISIBLE);
				tvTitle.setText(R.string.weibo_share_photo_corner_text_rem);
				tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				bm = getShareDiaryBitmap();
			} catch (Exception e) {
				Log.e("NewDiaryActivity", "Exception:getScreenCapture", e);
				path = null;
			} finally {
				btnHomePage.setVisibility(View.VISIBLE);
				btnNewDiary.setVisibility(View.VISIBLE);
				ivNewBigPlus.setVisibility(View.VISIBLE);
				tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
				tvTitle.setText(tmpTitle);
			}
			if (bm == null) {
				return null;
			}
			// 界面恢复后再保存截图
			isSave = IOUtil.savePicToShareDir(bm,imgDir, path);
			if (!isSave) {
				path = null;
			}
		} else {
			Toast.makeText(this, R.string.sdcardRem, 3000).show();
		}
		return path;
	}

	/**
	 * Builds the share image from the content, header bar and red layout, each cropped to its
	 * view's current size. Returns null if any drawing cache is unavailable.
	 */
	public Bitmap getShareDiaryImg() {
		Bitmap desBitmap = null;
		Bitmap resource = null;
		Bitmap tempBm = null;
		try {
			if (isEdit) {
				etNewContent.setCursorVisible(false);
			}

			etNewContent.setDrawingCacheEnabled(true);
			etNewContent.buildDrawingCache();
			resource = etNewContent.getDrawingCache();
			if (resource == null) {
				return null;
			}
			int width = etNewContent.getWidth();
			int height = etNewContent.getHeight();
			desBitmap = Bitmap.createBitmap(resource, 0, 0, width, height);
			etNewContent.destroyDrawingCache();
			// The drawing cache is recycled only when createBitmap returned a different instance.
			// Otherwise the cropped copy itself would be recycled.
			if (resource != null && !resource.equals(desBitmap)) {
				if (!resource.isRecycled()) {
					resource.recycle();
				}

			}
			WTHLayout.setDrawingCacheEnabled(true);
			WTHLayout.buildDrawingCache();
			resource = WTHLayout.getDrawingCache();
			if (resource == null) {
				return null;
			}
			width = WTHLayout.getWidth();
			height = WTHLayout.getHeight();
			tempBm = Bitmap.createBitmap(resource, 0, 0, width, height);
			WTHLayout.destroyDrawingCache();
			if (resource != null && !resource.equals(tempBm)) {
				if (!resource.isRecycled()) {
					resource.recycle();
				}
			}

			// The header bar is merged with the content first, then the red layout is merged with
			// that result.
			desBitmap = ImgUtil.mergeBitmap(tempBm, desBitmap);
			redLayout.setDrawingCacheEnabled(true);
			redLayout.buildDrawingCache();
			resource = redLayout.getDrawingCache();
			if (resource == null) {
				return null;
			}
			width = redLayout.getWidth();
			height = redLayout.getHeight();
			tempBm = Bitmap.createBitmap(resource, 0, 0, width, height);
			redLayout.destroyDrawingCache();
			if (resource != null && !resource.equals(tempBm)) {
				if (!resource.isRecycled()) {
					resource.recycle();
				}

			}
			desBitmap = ImgUtil.mergeBitmap(tempBm, desBitmap);
			return desBitmap;
		} catch (Exception e) {
			Log.e("NewDiaryActivity", "getShareDiaryImg: get diary share screen shot error.", e);
			return null;
		} finally {
			// Runs on every exit, including the early null returns, so the cursor and buttons are
			// always shown again.
			btnHomePage.setVisibility(View.VISIBLE);
			btnNewDiary.setVisibility(View.VISIBLE);
			ivNewBigPlus.setVisibility(View.VISIBLE);
			if (isEdit) {
				etNewContent.setCursorVisible(true);
			}

		}
	}
	 
	/**
	 * 截图
	 */
	public  Bitmap getShareDiaryBitmap() {
		View cv = this.getWindow().getDecorView();
		cv.setDrawingCacheEnabled(true);
		cv.buildDrawingCache();
		Bitmap bmp = cv.getDrawingCache();
		// A null drawing cache is returned as is, and callers treat it as failure.
		if (bmp == null) {
			return bmp;
		}
		Rect touchedRect = new Rect();
		cv.getWindowVisibleDisplayFrame(touchedRect);
		int statusBarHeight = touchedRect.top;
		int screenW = this.getWindowManager().getDefaultDisplay().getWidth();
		int screenH = this.getWindowManager().getDefaultDisplay().getHeight();

		screenH = screenH - statusBarHeight;
		// Cuts the status bar off the top of the window capture. With an 800 px tall screen and a
		// visible frame starting at 38, the crop starts at y=38 and is 762 px tall.
		Bitmap desBitmap = Bitmap.createBitmap(bmp, 0, statusBarHeight, screenW, screenH);
		cv.destroyDrawingCache();
		if (bmp != null && !bmp.equals(desBitmap)) {
			if (!bmp.isRecycled()) {
				bmp.recycle();
			}

		}
		return desBitmap;
	}


	private void addPaperSetClickListeners() {
		btnDefaultPaper.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (defaultPaperLV.getVisibility() == View.GONE) {
					FlurryAgent.logEvent("diary_edit_toolkit_letterpaper_default");
					favPaperLV.setVisibility(View.GONE);
					defaultPaperLV.setVisibility(View.VISIBLE);
					defaultPaperAdapter.notifyDataSetChanged();
				}
				// Runs on every tap, even when the default list is already showing.
				onIAPLoad(4, true);
			}
		});
		btnFavPaper.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (favPaperLV.getVisibility() == View.GONE) {
					FlurryAgent.logEvent("diary_edit_toolkit_letterpaper_favourite");
					defaultPaperLV.setVisibility(View.GONE);
					favPaperLV.setVisibility(View.VISIBLE);
					favPaperAdapter.notifyDataSetChanged();
				}
			}
		});
		btnPaperManage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				FlurryAgent.logEvent("diary_edit_toolkit_letterpaper_manage");
				Intent mIntent = new Intent(WXEntryActivity.this, PaperManageActivity.class);
				// Request code 931 identifies the result coming back from paper management.
				startActivityForResult(mIntent, 931);
				// 增加切换效果
				int currentVersion = Integer.valueOf(Build.VERSION.SDK);
				// overridePendingTransition needs API level 5. Build.VERSION.SDK is a string and
				// is parsed here.
				if (currentVersion >= 5) {
					overridePendingTransition(R.anim.right_in, R.anim.left_out);
				}
			}
		});
		tvDownPaperRem.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				btnPaperManage.performClick();
			}
		});
		defaultPaperLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position != defaultPaperAdapter.getSelectPosition()) {
					// A null path restores the built-in backgrounds and always succeeds.
					boolean flag = replacePaperResource(null);
					if (!flag) {
						// On failure the selection and the diary are left unchanged and an alert
						// is shown.
						remPaperReplaceForFailure();
						return;
					}
					 
					defaultPaperAdapter.setSelectPosition(position);
					defaultPaperAdapter.notifyDataSetChanged();
					String wallpaper = defaultPaperAdapter.getImgIds().get(position);
					FlurryAgent.logEvent("diary_edit_toolkit_letterpaper_select:" + wallpaper);
					diary.setWallPaper(wallpaper);
					if (!isEdit) {
						returnToEditState();
					}
				}
				/**
				 * 判断收藏是否存在选中
				 */
				if (favPaperAdapter.getSelectPosition() != -1) {
					favPaperAdapter.setSelectPosition(-1);
				}
			}

		});
		favPaperLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position != favPaperAdapter.getSelectPosition()) {
					boolean flag = replacePaperResource(favPaperAdapter.getImgIds().get(position));
					if (!flag) {
						remPaperReplaceForFailure();
						return;
					}
					favPaperAdapter.setSelectPosition(position);
					favPaperAdapter.notifyDataSetChanged();
					String path = favPaperAdapter.getImgIds().get(position);
					// The wallpaper stored on the diary is the image's directory, not the file.
					// For example, ".../papers/a/img.png" becomes ".../papers/a". An id without a
					// separator makes substring(0, -1) throw.
					path = path.substring(0, path.lastIndexOf(File.separator));
					FlurryAgent.logEvent("diary_edit_toolkit_letterpaper_select:" + path);

					diary.setWallPaper(path);
					if (!isEdit) {
						returnToEditState();
					}
				}
				if (defaultPaperAdapter.getSelectPosition() != -1) {
					defaultPaperAdapter.setSelectPosition(-1);
				}
			}

		});
		/**
		 * 删除的监听事件
		 */
		btnDel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDeleteRemDialog();
			}
		});
	}
	 
	 
	

	private void showDeleteRemDialog() {
		new AlertDialog.Builder(this).setMessage(R.string.delete_diary_rem_dialog_message)
				.setPositiveButton(R.string.delete_diary_rem_dialog_pos_btn_text, new DialogInterface.OnClickListener() {// 显示确认按钮
			public void onClick(DialogInterface dialog, int which) {
				FlurryAgent.logEvent("diary_edit_toolkit_delete");
				long id = diary.getId();
				// An id of -1 means the diary was never saved, so nothing is deleted and the
				// screen just closes.
				if (id == -1) {
					if (!isStartFromMainPage) {
						isResultOk = false;
						setResult(RESULT_CANCELED);
					}
					finish();
				} else {
					// Creates and opens the shared database adapter on first use.
					if (MomentsApplication.adapter == null) {
						MomentsApplication.adapter = new MyDataBaseAdapter(WXEntryActivity.this);
						MomentsApplication.adapter.open();
					}
					boolean flag = false;
					if (GetLoginInfoHelper.isLogin(WXEntryActivity.this)) {
						flag = MomentsApplication.adapter.deleteData(id);
					} else {
						flag = MomentsApplication.adapter.deleteSpecialServerDiaryByRowID(id);
					}

					// A result is set only when this screen was not started from the main page. On
					// success the caller gets type 100 and the diary's create date.
					if (!isStartFromMainPage) {
						if (flag) {
							isResultOk = true;
							Intent data = new Intent();
							data.putExtra("type", 100);
							data.putExtra("createDate", diary.getCreateDate());
							setResult(RESULT_OK, data);
						} else {
							isResultOk = false;
							setResult(RESULT_CANCELED);
						}
					}

					// The sync service is started whether or not the local delete succeeded.
					gotoSynDiary();
					finish();
				}

			}
		}).setNegativeButton(R.string.deleteCancel, new DialogInterface.OnClickListener() {// 显示取消按钮
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	/**
	 * 启动同步服务处理日记删除
	 */
	private void gotoSynDiary() {
		Intent mIntent = new Intent(this, SynService.class);
		mIntent.putExtra("synStatusName", 306);
		startService(mIntent);
	}

	protected void remPaperReplaceForFailure() {
		new AlertDialog.Builder(this).setTitle(R.string.replace_paper_failure_rem_message)
				.setMessage(R.string.replace_paper_failure_rem_message)// 设置内容
				.setNeutralButton(R.string.repalce_paper_failure_rem_netrul_btn_text, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}) // 设置确定按钮
				.create() // 创建
				.show(); // 显示
	}

	/**
	 * 更换信纸
	 */
	protected boolean replacePaperResource(String path) {
		boolean flag = true;
		// Returns false when there is no SD card, or when the footer is missing and the header is
		// present.
		if (StringUtils.isEmpty(path)) {
			ivContentShading.setBackgroundResource(R.drawable.diary_content_shading);
			WTHLayout.setBackgroundResource(R.drawable.operate_bar_bg);
			flag = true;
		} else {
			if (IOUtil.existSDCard()) {
				File f = new File(path);
				String parent = f.getParent();
				// The footer and header images are looked up by fixed names in the same directory
				// as the selected image.
				File paperFootFile = new File(parent + File.separator + "wallpaper-footer.png");
				if (paperFootFile.exists()) {
					Bitmap b = BitmapFactory.decodeFile(paperFootFile.getAbsolutePath());
					ivContentShading.setBackgroundDrawable(new BitmapDrawable(b));
				} else {
					ivContentShading.setBackgroundResource(R.drawable.diary_content_shading);
					// A missing footer starts a load with code 2260 and reports failure.
					loadResource(2260, diary.getNoteID(), "wallpaper-footer.png", parent,etNewContent);
					flag = false;
				}
				File paperHeadFile = new File(parent + File.separator + "wallpaper-header-android.png");
				if (paperHeadFile.exists()) {
					Bitmap wthTag = BitmapFactory.decodeFile(paperHeadFile.getAbsolutePath());
					WTHLayout.setBackgroundDrawable(new BitmapDrawable(wthTag));
				} else {
					WTHLayout.setBackgroundResource(R.drawable.operate_bar_bg);
					loadResource(2159, diary.getNoteID(), "wallpaper-header-android.png", parent,etNewContent);
					// A missing header starts a load with code 2159 but sets the flag to true. The
					// result therefore reflects the footer only when the header file exists.
					flag = true;
				}
			} else {
				Toast.makeText(this, R.string.sdcardRem, 3000).show();
				flag = false;
			}
		}
		return flag;
	}

	/**
	 * 设置字体的左右按钮的监听事件
	 */
	private void addFontSetClickListeners() {
		btnFontLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (fontList == null) {
					fontList = FontUtil.getFontList(WXEntryActivity.this);
				}
				if (fontMap == null) {
					fontMap = FontUtil.getFontMapForList(fontList);
				}
				String font = diary.getFonts();
				if (StringUtils.isEmpty(font)) {
					// The default font key is used when the diary has none. The key must be
					// present in fontMap, or unboxing the null position throws.
					font = "0|fonts/snFontP2.TTF";
				}
				int position = fontMap.get(font);
				// There is no wrap-around: at the first font the left button does nothing.
				if (position - 1 >= 0 && position < fontList.size()) {
					font = fontList.get(position - 1).getPath();
					diary.setFonts(font);
					Typeface tempTF;
					// Reuses a cached typeface when one exists, and loads it by path otherwise.
					if (FontUtil.existTypeface(font)) {
						tempTF = FontUtil.getTypefaceFromCache(font);
					} else {
						tempTF = FontUtil.getTypfaceByPath(WXEntryActivity.this, font);
					}
					tvCurrentFont.setTypeface(tempTF);
					etNewContent.setTypeface(tempTF);
					// Any style change made while not editing switches the screen back to edit
					// state.
					if (!isEdit) {
						returnToEditState();
					}
				}
			}
		});
		btnFontRight.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (fontList == null) {
					fontList = FontUtil.getFontList(WXEntryActivity.this);
				}
				if (fontMap == null) {
					fontMap = FontUtil.getFontMapForList(fontList);
				}
				if (fontMap != null) {
					String font = diary.getFonts();
					if (StringUtils.isEmpty(font)) {
						font = "0|fonts/snFontP2.TTF";
					}
					int position = fontMap.get(font);
					// At the last font the right button does nothing.
					if (position >= 0 && position + 1 < fontList.size()) {
						font = fontList.get(position + 1).getPath();
						diary.setFonts(font);
						Typeface tempTF;
						if (FontUtil.existTypeface(font)) {
							tempTF = FontUtil.getTypefaceFromCache(font);
						} else {
							tempTF = FontUtil.getTypfaceByPath(WXEntryActivity.this, font);
						}
						tvCurrentFont.setTypeface(tempTF);
						etNewContent.setTypeface(tempTF);
						if (!isEdit) {
							returnToEditState();
						}
					}
				}
			}
		});

		fontColorPopLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping the already selected colour does nothing, and neither does a negative
				// position.
				if (position >= 0 && position != fontColorAdapter.getSelectPosition()) {
					fontColorAdapter.setSelectPosition(position);
					fontColorAdapter.notifyDataSetChanged();
					String color = fontColorAdapter.getItem(position).toString();
					etNewContent.setTextColor(getResources().getColor(getColorIDByName(color)));
					if (diary != null) {
						diary.setColor(color);
					}
					if (!isEdit) {
						returnToEditState();
					}
				}
			}

		});

		fontSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			// Fires for programmatic changes too, since fromUser is ignored. The progress value is
			// used directly as the text size in sp, and every change also leaves read-only mode.
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				int size = seekBar.getProgress();
				etNewContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
				diary.setCharacterSize(size);
				seekBar.setSecondaryProgress(0);
				if (!isEdit) {
					returnToEditState();
				}
			}
		});
	}

	 

}
