/*
 * Shows one help page, with a title, body text and a picture, chosen by the "help_title_pos"
 * extra. onCreate inflates a skin layout or falls back to the default one, binds the views, then
 * runs initHelpInfo. The picture is read from the thumb directory on the SD card. When that fails,
 * PicAsynLoadTask downloads it, and replaceHelpContentPic displays it. The shared bitmap and
 * picAsynLoadTask fields hold the shown picture and the pending download, and onDestroy recycles
 * and cancels them.
 */
package com.galvivia.journie.android.setting;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galvivia.journie.android.BaseActivity;
import com.galvivia.journie.android.R;
import com.galvivia.journie.android.syn.ServerNoteService;
import com.galvivia.journie.android.syn.ServerNoteServiceImpl;
import com.galvivia.journie.android.theme.ThemeUtil;
import com.galvivia.journie.android.util.IOUtil;
import com.galvivia.journie.android.util.StringUtils;
import com.galvivia.journie.android.util.Util;

import java.io.File;
import java.io.InputStream;

/**
 * 描述：显示帮助子页面内容的Activity
 * 
 */
public class MomentsHelpContentShowActivity extends BaseActivity {

	// 当前类名
	private static final String TAG = "MomentsHelpContentShowActivity";
	
	/**
	 * Fixed display size in pixels that replaceHelpContentPic applies whatever the decoded
	 * picture's size; it is scaled down only on screens narrower than 480.
	 */
	private static final int PIC_WIDTH = 384;
	private static final int PIC_HEIGHT = 609;

	// UI界面控件
	ImageView ivHelpPic;
	TextView tvHelpTitle;
	TextView tvHelpContent;
	ProgressBar waitProgressBar;
	View emptyView;
	/**
	 * Picture currently shown, either decoded from disk or delivered by the download task;
	 * onDestroy recycles it.
	 */
	Bitmap bitmap;
	
	/**
	 * Pending download, or null when none is running or it has finished.
	 */
	PicAsynLoadTask picAsynLoadTask;

	/*
	 * (non-Javadoc)
	 * @see com.galvivia.journie.android.BaseActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A skin layout is tried first; if it is null or setContentView throws, the bundled
		// setting_help_sub_page_view layout is used.
		View view = ThemeUtil.getSkinLayoutByActivity(this, 1018);
		if(null != view) {
			try {
				setContentView(view);
			} catch(Exception e) {
				setContentView(R.layout.setting_help_sub_page_view);
			}
		} else {
			setContentView(R.layout.setting_help_sub_page_view);
		}
		// If the skin layout lacks a view initView needs, such as btnBack, the call throws, so the
		// default layout is set and the views are bound again.
		try {
			initView();
		} catch(Exception e) {
			//如果出现异常，那么使用默认界面
			setContentView(R.layout.setting_help_sub_page_view);
			initView();
		}
		// Must follow initView because it writes into the views bound there.
		initHelpInfo();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		ivHelpPic = (ImageView) this.findViewById(R.id.ivHelpPic);
		tvHelpTitle = (TextView) this.findViewById(R.id.tvHelpSubTitle);
		tvHelpContent = (TextView) this.findViewById(R.id.tvHelpContent);
		waitProgressBar = (ProgressBar) this.findViewById(R.id.waitProgressBar);
		emptyView = this.findViewById(R.id.emptyView);
				
		
		// 返回按钮的事件监听
		Button btnBack = (Button) this.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The isRecycled check avoids recycling a bitmap twice.
		if(bitmap != null && !bitmap.isRecycled())  {
			bitmap.recycle();
		}
		bitmap = null;
		
		if(picAsynLoadTask != null)  {
			// cancel(true) may interrupt a download still in progress so its onPostExecute does
			// not run after destruction.
			picAsynLoadTask.cancel(true);
		}
		picAsynLoadTask = null;
		Log.v("nanoha", "onDestory MomentsHelpContentShowActivity");
		Util.unbindDrawables(this.findViewById(R.id.rootLayout));
		System.gc();
	}

	/**
	 * 初始化当前帮助子页面需要显示的信息
	 */
	private void initHelpInfo() {
		Intent mIntent = this.getIntent();
		if(mIntent != null && mIntent.getExtras() != null) {
			// A missing extra gives -1 and leaves the page without title, text or picture.
			int titlePos = mIntent.getIntExtra("help_title_pos", -1);
			if(-1 == titlePos) {
				return;
			}
			String[] titleArr = this.getResources().getStringArray(R.array.setting_help_question_arr);
			// The position indexes both the question array and the content array; if it is outside
			// either, the method stops there.
			if(titlePos < titleArr.length) {
				String title = titleArr[titlePos];
				// Drops the title entry's last character, so an entry of n characters is shown as
				// n-1.
				title = title.substring(0, title.length() - 1);
				tvHelpTitle.setText(title);
			} else {
				return;
			}
			
			String[] contentArr = this.getResources().getStringArray(R.array.setting_help_question_content_arr);
			if(titlePos < contentArr.length) {
				tvHelpContent.setText(contentArr[titlePos]);
			} else {
				return;
			}
			
			//设置图片信息
			String picNamePrefix = getString(R.string.help_pic_name_prefix);
			// Position 3 gives prefix + "03.png" and position 12 gives prefix + "12.png".
			String picName = picNamePrefix + (titlePos < 10 ? "0" : "") + titlePos + ".png";
			String thumbDir = IOUtil.getPicThumbPath();
			String picPath = thumbDir +  File.separator + picName;
			File file = new File(picPath);
			//如果存在SD卡并且本地有保存，直接获取本地图片
			if(IOUtil.existSDCard() && file.exists() && file.length() > 0) {
				bitmap = BitmapFactory.decodeFile(picPath);
				//如果图片信息解析出来了，那么就替换图片信息
				if(bitmap != null) {
					waitProgressBar.setVisibility(View.GONE);
					ivHelpPic.setVisibility(View.VISIBLE);
					emptyView.setVisibility(View.GONE);
					replaceHelpContentPic(bitmap);
					return;
				}
				
			} 
			
			// Reached when there is no SD card, the file is missing or empty, or decoding returned
			// null; a spinner is shown while the download runs.
			ivHelpPic.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
			waitProgressBar.setVisibility(View.VISIBLE);
			picAsynLoadTask = new PicAsynLoadTask(picName);
			picAsynLoadTask.execute(picName);
		}
	}
	
	/**
	 * 用图片替换帮助内容的图片显示
	 * @param bm
	 */
	private void replaceHelpContentPic(Bitmap bm) {
		//获取图片缩放比例
		Drawable helpPicDrawable = new BitmapDrawable(bitmap);
		int picWidth = helpPicDrawable.getIntrinsicWidth();
		int picHeight = helpPicDrawable.getIntrinsicHeight();
		// The picture's own size is ignored and the display size is always 384 by 609 before
		// screen scaling.
		if(picWidth != PIC_WIDTH) {
			picWidth = PIC_WIDTH;
		}
		
		if(picHeight != PIC_HEIGHT) {
			picHeight = PIC_HEIGHT;
		}
		Log.d(TAG, "pic intrinsic:" + "width->" + picWidth + ",height->" + picHeight);
		
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		int screenWidth = wm.getDefaultDisplay().getWidth();
		// On a 320-pixel-wide screen this gives 384*320/480 = 256 by 609*320/480 = 406; widths of
		// 480 or more keep 384 by 609.
		if(screenWidth < 480) {
			picWidth = (int) (picWidth * screenWidth * 1.0f / 480);
			picHeight = (int) (picHeight * screenWidth * 1.0f / 480);
		}
		Log.d(TAG, "pic scale:" + "width->" + picWidth + ",height->" + picHeight);
		helpPicDrawable.setBounds(0, 0, picWidth, picHeight);
		ivHelpPic.setLayoutParams(new LinearLayout.LayoutParams(picWidth, picHeight));
		
		if(helpPicDrawable != null) {
			ivHelpPic.setBackgroundDrawable(helpPicDrawable);
		}
		
		//设置可见性
		emptyView.setVisibility(View.GONE);
		waitProgressBar.setVisibility(View.GONE);
		ivHelpPic.setVisibility(View.VISIBLE);
	}


	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			// The SDK string is parsed as an integer, and the slide-out transition is applied only
			// from level 5 up.
			if (Integer.valueOf(Build.VERSION.SDK) >= 5) {
				overridePendingTransition(R.anim.left_in, R.anim.right_out);

			}
			break;
		}
		// The event still goes to the superclass after finish.
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 异步加载网络图片
	 */
	private class PicAsynLoadTask extends AsyncTask<String, Integer, Bitmap> {
		String fileName;
		
		public PicAsynLoadTask(String fileName) {
			super();
			this.fileName = fileName;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			// An empty name gives a null result, so onPostExecute changes nothing.
			if(StringUtils.isEmpty(fileName)) return null;
			
			Bitmap bitmap = null;
			ServerNoteService sns = new ServerNoteServiceImpl();
			try {
				// A null stream or any exception leaves the result null.
				InputStream in = sns.downloadHelpResourceForDiary(MomentsHelpContentShowActivity.this, fileName);
				if (in == null)
					return null;
				bitmap = BitmapFactory.decodeStream(in);
				try {
					in.close();
				} catch (Exception e) {
					Log.e(TAG, "PicAsynLoadTask:Exception", e);
				}
			} catch (Exception e) {
				Log.e(TAG, "PicAsynLoadTask:Exception", e);
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			if (result != null) {
				// Stored in the field so onDestroy recycles it.
				bitmap = result;
				String md5FileName = fileName;
				if(ivHelpPic != null) {
					replaceHelpContentPic(result);
				}
				
				if(IOUtil.existSDCard()) {
					// Saved under the same picName that initHelpInfo looks up in the thumb path.
					IOUtil.savePicToThumbDir(result, md5FileName);
				}
			}
			// Cleared so onDestroy does not cancel a task that has already finished.
			picAsynLoadTask = null;
			super.onPostExecute(result);
		}
	}
}
