package com.galvivia.journie.android.wxapi;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.SpannableStringBuilder;
import android.text.method.ArrowKeyMovementMethod;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import com.galvivia.journie.android.BaseActivity;
import com.galvivia.journie.android.R;
import com.galvivia.journie.android.account.GetLoginInfoHelper;
import com.galvivia.journie.android.account.OauthUtil;
import com.galvivia.journie.android.adapter.MyDataBaseAdapter;
import com.galvivia.journie.android.diary.AsynLoadDiaryResource;
import com.galvivia.journie.android.diary.Diary;
import com.galvivia.journie.android.diary.DiaryHelper;
import com.galvivia.journie.android.diary.FontColorHorizontalListViewAdapter;
import com.galvivia.journie.android.diary.HorizontalListViewAdapter;
import com.galvivia.journie.android.diary.IWeixinAppInstalledInfoListener;
import com.galvivia.journie.android.diary.OnEditStateChangedListener;
import com.galvivia.journie.android.diary.OnIAPLoadListener;
import com.galvivia.journie.android.diary.PaperHelper;
import com.galvivia.journie.android.diary.PaperHorizontalLVAdapter;
import com.galvivia.journie.android.diary.ShareWaitDialog;
import com.galvivia.journie.android.diary.WeatherAdapter;
import com.galvivia.journie.android.setting.FontInfoSupport;
import com.galvivia.journie.android.util.CalendarUtil;
import com.galvivia.journie.android.util.FontUtil;
import com.galvivia.journie.android.util.ImgUtil;
import com.galvivia.journie.android.util.LanguageUtil;
import com.galvivia.journie.android.util.StringUtils;
import com.galvivia.journie.android.util.WeatherUtil;
import com.galvivia.journie.android.widget.ClickableImageSpan;
import com.galvivia.journie.android.widget.ClipListener;
import com.galvivia.journie.android.widget.EnterEditText;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;

/**
 * Activity that either prepares a new diary for editing or loads a stored one for viewing, and
 * also receives WeChat SDK callbacks.
 */
public class WXEntryActivity extends BaseActivity implements
		AsynLoadDiaryResource, ClipListener, OnIAPLoadListener,
		GestureDetector.OnGestureListener, IWXAPIEventHandler,
		IWeixinAppInstalledInfoListener {

	/**
	 * Heart name given to every new diary until the user picks one.
	 */
	private static String DEFAULT_HEART_STR = "card_none";

	Button btnNewDiary;

	EnterEditText etNewContent;

	RelativeLayout redLayout;

	RelativeLayout keyboardTopLayout;

	RelativeLayout WTHLayout;
	
	TextView tvTitle;

	TextView tvCurrentFont;

	TextView tvToday;

	TextView tvHMS;

	TextView tvWeek;

	WeatherAdapter mWeatherAdapter;

	ImageView ivNewHeart;

	ImageView ivNewWeather;
	
	ImageView ivContentClick;

	SeekBar fontSizeSeekBar;
	
	ScrollView diaryContentScrollView;

	PaperHorizontalLVAdapter favPaperAdapter;

	HorizontalListViewAdapter defaultPaperAdapter;

	FontColorHorizontalListViewAdapter fontColorAdapter;

	/**
	 * Both callbacks ignore their arguments and report the activity's current isEdit flag.
	 */
	public OnEditStateChangedListener mOnEditStateChangeListener = new OnEditStateChangedListener() {

		@Override
		public boolean onEditStateChange(boolean oldState, boolean newState) {
			return isEdit;
		}

		@Override
		public boolean isEditState() {
			return isEdit;
		}

	};

	boolean isEdit = true;

	private boolean hasAsynLoadTask = false;

	Diary diary;

	Intent mIntent;

	int defaultInputType;

	/**
	 * Starts at 2200, the same resource state a new diary is given; initOldDiary overwrites it
	 * with the stored state.
	 */
	private int oldResSynState = 2200;

	private ShareWaitDialog shareDialog;
	
	SpannableStringBuilder builder;
	
	ClickableImageSpan mClickableImageSpan;

	/**
	 * Sets up the edit screen for a new diary. If a diary object already exists, only the paper
	 * selection is refreshed and its other fields are kept.
	 */
	private void initNewDiary() {
		
		ivContentClick.setVisibility(View.VISIBLE);
		
		isEdit = true;
		if (diary != null) {
			// use the paper used before
			String userID = null;
			if (GetLoginInfoHelper.isLogin(this)) {
				userID = new StringBuilder(String.valueOf(OauthUtil
						.getUserID(this))).toString();
			}
			String paperPath = PaperHelper.getUsedPaperIDInfo(this, userID);
			boolean isDefault = false;
			List<String> defaultPaperList = defaultPaperAdapter.getImgIds();
			int i = -1;
			// The default list is searched first. The favourite list is searched only if the
			// default list has no match, so a path in both lists selects the default one.
			for (String paper : defaultPaperList) {
				i++;
				if (paper.equalsIgnoreCase(paperPath)) {
					// select the paper from deafult paper list
					defaultPaperAdapter.setSelectPosition(i);
					favPaperAdapter.setSelectPosition(-1);
					isDefault = true;
					break;
				}
			}
			if (!isDefault) {
				defaultPaperAdapter.setSelectPosition(-1);
				// select the paper from fav paper list
				List<String> favPaperList = favPaperAdapter.getImgIds();
				i = -1;
				for (String paper : favPaperList) {
					i++;
					if (paper.equalsIgnoreCase(paperPath)) {
						defaultPaperAdapter.setSelectPosition(-1);
						favPaperAdapter.setSelectPosition(i);
						break;
					}
					// The last favourite was checked without a match, so no favourite stays
					// selected. With an empty favourite list both adapters end at -1.
					if (i == favPaperList.size() - 1) {
						favPaperAdapter.setSelectPosition(-1);
					}
				}
			}
		} else {
			diary = new Diary();
			// set default heart state
			diary.setHeart(DEFAULT_HEART_STR);
			// create diary
			diary.setOperation(1361);
			// set default font size
			int fontSize = FontInfoSupport.getFontSize(this);
			diary.setCharacterSize(fontSize);
			// set default font color
			String color = FontInfoSupport.getFontColor(this);
			diary.setColor(color);
			// set default typeface
			String font = FontInfoSupport.getFontTypeface(this);
			diary.setFonts(font);
			// set default weather
			diary.setWeather(0);
			// defult wall paper
			diary.setWallPaper("wallpaper_icon");
			// resource config
			diary.setResourceState(2200);

			if (GetLoginInfoHelper.isLogin(this)) {
				diary.setUserId(OauthUtil.getUserID(this));
			}	
			// default wall paper
			defaultPaperAdapter.setSelectPosition(0);
			favPaperAdapter.setSelectPosition(-1);			
			
		}

		boolean isToday = true;
		int year = -1;
		int month = -1;
		int day = -1;
		
		Calendar cal = Calendar.getInstance();
		// The date comes from the intent extras, falling back to today's field by field. Without
		// extras, year, month and day stay -1 and isToday stays true.
		if (mIntent != null && mIntent.getExtras() != null) {
			year = mIntent.getIntExtra("year", cal.get(Calendar.YEAR));
			// The "month" extra is 1-based, so the default adds 1 to Calendar's 0-based month.
			month = mIntent.getIntExtra("month", cal.get(Calendar.MONTH) + 1);
			day = mIntent.getIntExtra("day", cal.get(Calendar.DATE));
			
			long createDate = DiaryHelper.getCreateDateForNewDiary(100, year,
					month, day);
			// The diary keeps seconds, so 1,400,000,000,000 ms is stored as 1,400,000,000.
			diary.setCreateDate(createDate / 1000);
			diary.setGroup(CalendarUtil.getYearMonthForGroup(createDate));
			isToday = DiaryHelper.isToday(year, month, day);
		}
		
		if (!isToday) {
			// Zero-pads to two digits, so 7 becomes "07" and 12 stays "12".
			String s=day<10?("0"+day):(""+day);
			tvToday.setText(s);
			cal.set(Calendar.YEAR, year);
			// Converts back to Calendar's 0-based month, so 3 (March) becomes 2.
			cal.set(Calendar.MONTH, month - 1);
			cal.set(Calendar.DAY_OF_MONTH, day);
			String weekStr = DiaryHelper.getDateForDetail(Calendar.DAY_OF_WEEK, cal,
					LanguageUtil.isEnglish());
			tvWeek.setText(weekStr);
			tvHMS.setText(DiaryHelper.getDateForDetail(Calendar.HOUR_OF_DAY, cal,
					LanguageUtil.isEnglish()));
			tvTitle.setText(DiaryHelper.getTitle(-1, year,
					month, day,weekStr, LanguageUtil.isEnglish()));
		}else{
			tvToday.setText(R.string.today);
			String weekStr= DiaryHelper.getDateForDetail(Calendar.DAY_OF_WEEK, Calendar
					.getInstance(), LanguageUtil.isEnglish());
			tvWeek.setText(weekStr);
			tvHMS.setText(DiaryHelper.getDateForDetail(Calendar.HOUR_OF_DAY, Calendar
					.getInstance(), LanguageUtil.isEnglish()));
			tvTitle.setText(DiaryHelper.getTitle(0, 0,
					0, 0,weekStr, LanguageUtil.isEnglish()));
		}

		int index = WeatherUtil.getWeatherForDate(this, year, month, day);

		// -1 means no weather is recorded for that date. The diary then stores index 0.
		if (index != -1) {
			int des = WeatherUtil.getWeatherDesByIndex(index);
			int weatherId = WeatherUtil.getWeatherIds()[des];
			ivNewWeather.setBackgroundResource(weatherId);
			// set weather to diary bean
			diary.setWeather(index);
		} else {
			// set default weather
			int weatherId = WeatherUtil.getWeatherDesByIndex(0);
			ivNewWeather.setBackgroundResource(weatherId);
			// set weather to diary bean
			diary.setWeather(0);
		}

		int size = diary.getCharacterSize();
		// A size of 0 or -1 means unset. The seek bar shows 15 while the text is drawn at 25 sp.
		if (size == 0 || size == -1) {
			// default size
			fontSizeSeekBar.setProgress(15);
			fontSizeSeekBar.setSecondaryProgress(0);
		} else {
			fontSizeSeekBar.setProgress(size);
			fontSizeSeekBar.setSecondaryProgress(0);
		}

		// set typeface
		String typeface_path = diary.getFonts();
		// An empty font path is replaced by the default and written back, so the saved diary
		// always carries a font.
		if (StringUtils.isEmpty(typeface_path)) {
			typeface_path = "0|fonts/snFontP2.TTF";
			diary.setFonts(typeface_path);
		}

		Typeface desTypeFace = FontUtil
				.getTypfaceByPath(this, typeface_path);
		tvCurrentFont.setTypeface(desTypeFace);
		etNewContent.setTypeface(desTypeFace);

		// set font color
		String color = diary.getColor();
		if (StringUtils.isEmpty(color)) {
			color = "fontColor";
			diary.setColor(color);
		}
		int colorPos = 0;
		// "fontColor" is a placeholder drawn as color_01 and selected at position 0.
		if (!color.equalsIgnoreCase("fontColor")) {
			etNewContent.setTextColor(getResources().getColor(
					getColorIDByName(color)));

			colorPos = DiaryHelper.getColorPosByName(color);

		} else {
			etNewContent.setTextColor(getResources().getColor(
					getColorIDByName("color_01")));
			colorPos = 0;
		}
		fontColorAdapter.setSelectPosition(colorPos);
		fontColorAdapter.notifyDataSetChanged();

		if (size == 0 || size == -1) {
			etNewContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
			// A new diary keeps -1 as the unset marker. initOldDiary stores 25 instead.
			diary.setCharacterSize(-1);
		} else {
			etNewContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
		}

		if (isEdit) {
			btnNewDiary.setText(R.string.new_diary_save_btn_text);
			// Restores the input type captured in defaultInputType so the field accepts typing
			// again.
			etNewContent.setInputType(defaultInputType);
			etNewContent.setMovementMethod(ArrowKeyMovementMethod.getInstance());
			etNewContent.setCursorVisible(true);
		} 
		else {
			saveNewDiary();
			// default set
			setVisibileForPaperFontShareLayout(-1);
			setVisibileForKeyboardAndEmojLayout(1);
		}

		// Makes the editor tall enough to fill the screen below the visible bars.
		initEditTextMinLines(true);

	}
	
	/**
	 * Returns the number of text lines needed to fill the screen height left
	 * by the visible surrounding layouts, optionally applying it as min lines.
	 */
	private int initEditTextMinLines(boolean isNeedSetEditText) {
		// Ceiling division of the free height by the line height. For example, height 1280 with
		// 280 taken gives 1000 / 48 = 20 remainder 40, so 21 lines.
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		int height = wm.getDefaultDisplay().getHeight();
		int otherViewHeight = 0;
		// Hidden layouts add nothing. A layout not yet laid out reports height 0.
		if (redLayout.getVisibility() == View.VISIBLE) {
			otherViewHeight += redLayout.getHeight();
		}
		if (WTHLayout.getVisibility() == View.VISIBLE) {
			otherViewHeight += WTHLayout.getHeight();
		}
		if (keyboardTopLayout.getVisibility() == View.VISIBLE) {
			otherViewHeight += keyboardTopLayout.getHeight();
		}
		int lineHeight = etNewContent.getLineHeight();
		int i = 0;
		// Before the text is laid out the line height can be 0. The method then returns 0 and
		// leaves min lines untouched.
		if (lineHeight > 0) {
			if ((height - otherViewHeight) % lineHeight == 0) {
				i = (height - otherViewHeight) / lineHeight;
			} else {
				i = (height - otherViewHeight) / lineHeight + 1;
			}
			if (isNeedSetEditText) {
				etNewContent.setMinLines(i);
			}
		}
		return i;
	}

	/**
	 * Shows a stored diary read-only. Without extras, diary must already be set, because it is
	 * dereferenced below.
	 */
	private void initOldDiary() {
		
		isEdit = false;
		if (mIntent != null && mIntent.getExtras() != null) {
			long rowId = mIntent.getLongExtra("rowId", -1);
			// A missing rowId, a null cursor or an empty result shows an error and finishes. The
			// database adapter is closed on every exit path.
			if (rowId == -1) {
				initErrorRemAndExit();
				return;
			}
			MyDataBaseAdapter adapter = new MyDataBaseAdapter(this);
			adapter.open();
			Cursor cursor = adapter.fetchData(rowId);
			if (cursor == null) {
				initErrorRemAndExit();
				adapter.close();
				return;
			} else if (cursor.getCount() <= 0) {
				cursor.close();
				initErrorRemAndExit();
				adapter.close();
				return;
			} else {
				cursor.moveToFirst();
				// If several rows come back, the last one wins.
				while (!cursor.isAfterLast()) {
					diary = new Diary();
					diary
							.setId(cursor.getLong(cursor
									.getColumnIndex("_id")));
					diary
							.setNoteID(cursor
									.getLong(cursor
											.getColumnIndex("_noteid")));
					diary
							.setCharacterSize(cursor.getInt(cursor
									.getColumnIndex("_size")));
					diary
							.setContent(cursor
									.getString(cursor
											.getColumnIndex("_content")));
					diary
							.setCreateDate(cursor
									.getLong(cursor
											.getColumnIndex("_createdate")));
					diary
							.setLastModified(cursor
									.getInt(cursor
											.getColumnIndex("_lastmodified")));
					diary
							.setGroup(cursor.getString(cursor
									.getColumnIndex("_group")));
					diary
							.setFonts(cursor
									.getString(cursor
											.getColumnIndex("_fonts")));
					diary
							.setColor(cursor.getString(cursor
									.getColumnIndex("_color")));
					// Weather and version are stored as text. A null or non-numeric value makes
					// the parse throw.
					diary
							.setWeather(Integer
									.parseInt(cursor.getString(cursor
											.getColumnIndex("_weather"))));
					diary
							.setVersion(Long
									.parseLong(cursor.getString(cursor
											.getColumnIndex("_version"))));
					diary
							.setUserId(cursor.getLong(cursor
									.getColumnIndex("_userid")));
					diary
							.setSummary(cursor
									.getString(cursor
											.getColumnIndex("_summary")));
					diary
							.setOperation(cursor.getInt(cursor
									.getColumnIndex("_operation")));
					diary
							.setHeart(cursor.getString(cursor
									.getColumnIndex("_heart")));
					diary
							.setWallPaper(cursor
									.getString(cursor
											.getColumnIndex("_wallpaper")));
					diary.setResourceState(cursor.getInt(cursor
							.getColumnIndex("_resource_state")));

					cursor.moveToNext();
				}

				cursor.close();
				adapter.close();
			}
		}

		// Only state 2000 marks the diary as having resources still to load.
		oldResSynState = diary.getResourceState();
		if (oldResSynState == 2000) {
			hasAsynLoadTask = true;
		}

		// use the paper used before
		String userID = null;
		if (GetLoginInfoHelper.isLogin(this)) {
			userID = new StringBuilder(String.valueOf(OauthUtil
					.getUserID(this))).toString();
		}
		String paperPath = PaperHelper.getUsedPaperIDInfo(this, userID);
		boolean isDefault = false;
		List<String> defaultPaperList = defaultPaperAdapter.getImgIds();
		int i = -1;
		for (String paper : defaultPaperList) {
			i++;
			if (paper.equalsIgnoreCase(paperPath)) {
				// select the paper from deafult paper list
				defaultPaperAdapter.setSelectPosition(i);
				favPaperAdapter.setSelectPosition(-1);
				isDefault = true;
				break;
			}
		}
		if (!isDefault) {
			defaultPaperAdapter.setSelectPosition(-1);
			// select the paper from fav paper list
			List<String> favPaperList = favPaperAdapter.getImgIds();
			i = -1;
			for (String paper : favPaperList) {
				i++;
				if (paper.equalsIgnoreCase(paperPath)) {
					defaultPaperAdapter.setSelectPosition(-1);
					favPaperAdapter.setSelectPosition(i);
					break;
				}
				if (i == favPaperList.size() - 1) {
					favPaperAdapter.setSelectPosition(-1);
				}
			}
		}

		Calendar cal = Calendar.getInstance();
		// createDate is stored in seconds, so 1,400,000,000 becomes 1,400,000,000,000 ms for
		// Calendar.
		cal.setTimeInMillis(diary.getCreateDate() * 1000);
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DATE);

		if (!DiaryHelper.isToday(year, month, day)) {
			String s1= day<10?("0"+day):(""+day);
			tvToday.setText(s1);
			String weekStr= DiaryHelper.getDateForDetail(Calendar.DAY_OF_WEEK, cal, LanguageUtil
					.isEnglish());
			tvWeek.setText(weekStr);
			tvHMS.setText(DiaryHelper.getDateForDetail(Calendar.HOUR_OF_DAY, cal,
					LanguageUtil.isEnglish()));
			tvTitle.setText(DiaryHelper.getTitle(-1, year,
					month, day,weekStr, LanguageUtil.isEnglish()));
		} else {
			tvToday.setText(R.string.today);
			String weekStr= DiaryHelper.getDateForDetail(Calendar.DAY_OF_WEEK, Calendar
					.getInstance(), LanguageUtil.isEnglish());
			tvWeek.setText(weekStr);
			tvHMS.setText(DiaryHelper.getDateForDetail(Calendar.HOUR_OF_DAY, Calendar
					.getInstance(), LanguageUtil.isEnglish()));
			tvTitle.setText(DiaryHelper.getTitle(0, 0,
					0, 0,weekStr, LanguageUtil.isEnglish()));
		}
		
		String heart = diary.getHeart();
		
		if (!StringUtils.isEmpty(heart)) {
			// A heart value without a path separator is a drawable name. An unknown name falls
			// back to face_none.
			if (!heart.contains(File.separator)) {
				try {
					int id = ImgUtil.getDrawableIdByName(heart);
					ivNewHeart.setBackgroundResource(id);
				} catch (Exception e) {
					ivNewHeart.setBackgroundResource(R.drawable.face_none);
				}
			} else {
				// Decodes the image at face_none's intrinsic width so custom hearts match the
				// built-in size.
				int width = getResources().getDrawable(R.drawable.face_none)
						.getIntrinsicWidth();
				Bitmap bitmap = ImgUtil.getBitmapByPath(heart, width);
				if (bitmap != null) {
					ivNewHeart.setBackgroundDrawable(new BitmapDrawable(
							bitmap));
				} else {
					// The file could not be decoded. A placeholder is shown while the file is
					// requested by note id, directory and file name; for example "a/b/c.png"
					// splits into "a/b" and "c.png".
					ivNewHeart.setBackgroundResource(R.drawable.face_none);

					long noteId = diary.getNoteID();
					String basicCardPath = heart
							.substring(0, heart
									.lastIndexOf(File.separator));
					String fileName = heart
							.substring(heart
									.lastIndexOf(File.separator) + 1,
									heart.length());
					loadResource(1048,
							noteId, fileName, basicCardPath, etNewContent);
				}
			}
		} else {
			ivNewHeart.setBackgroundResource(R.drawable.face_none);
		}

		int index = diary.getWeather();
		// A negative weather index shows weather_2, selects adapter position 1 and stores index 0.
		if (index >= 0) {
			int pos = WeatherUtil.getWeatherPosByIndex(index);
			mWeatherAdapter.setSelectPosition(pos);
			mWeatherAdapter.notifyDataSetChanged();
			int weatherId = WeatherUtil.getWeatherIds()[pos];
			ivNewWeather.setBackgroundResource(weatherId);
		} else {

			// set default weather
			ivNewWeather.setBackgroundResource(R.drawable.weather_2);
			// set weather to diary bean
			diary.setWeather(0);
			mWeatherAdapter.setSelectPosition(1);
			mWeatherAdapter.notifyDataSetChanged();
		}

		if(mClickableImageSpan==null){
			mClickableImageSpan = new ClickableImageSpan(this);
		}
		// Cleared before the spans are rebuilt below.
		mClickableImageSpan.isOnStop = false;
		

		int size = diary.getCharacterSize();
		if (size == 0 || size == -1) {
			// default size
			fontSizeSeekBar.setProgress(15);
			fontSizeSeekBar.setSecondaryProgress(0);
		} else {
			fontSizeSeekBar.setProgress(size);
			fontSizeSeekBar.setSecondaryProgress(0);
		}

		// set typeface
		String typeface_path = diary.getFonts();
		if (StringUtils.isEmpty(typeface_path)) {
			typeface_path = "0|fonts/snFontP2.TTF";
			diary.setFonts(typeface_path);
		}

		Typeface desTypeFace = FontUtil
				.getTypfaceByPath(this, typeface_path);
		tvCurrentFont.setTypeface(desTypeFace);
		etNewContent.setTypeface(desTypeFace);

		// set font color
		String color = diary.getColor();
		if (StringUtils.isEmpty(color)) {
			color = "fontColor";
			diary.setColor(color);
		}
		int colorPos = 0;
		if (!color.equalsIgnoreCase("fontColor")) {
			etNewContent.setTextColor(getResources().getColor(
					getColorIDByName(color)));

			colorPos = DiaryHelper.getColorPosByName(color);

		} else {
			etNewContent.setTextColor(getResources().getColor(
					getColorIDByName("color_01")));
			colorPos = 0;
		}
		fontColorAdapter.setSelectPosition(colorPos);
		fontColorAdapter.notifyDataSetChanged();

		if (size == 0 || size == -1) {
			etNewContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
			diary.setCharacterSize(25);
		} else {
			etNewContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
		}

		String wallPaper = diary.getWallPaper();
		initWallPaperForDiary(wallPaper);

		isEdit = false;
		
		// One dialog is reused across loads and shown before the span-building thread starts.
		if(shareDialog==null){
			shareDialog = new ShareWaitDialog(
					WXEntryActivity.this);
		}		
		shareDialog.setMessage(getString(R.string.loading));
		shareDialog.show();
		
		// Building image spans from the content runs off the UI thread. builder is written here
		// and mHandler is sent 1006 afterwards, so builder should be read only after that message.
		new Thread() {
			public void run() {
				
				long noteId=0;
				if(diary!=null){
					noteId=diary.getNoteID();
				}
				
				builder = mClickableImageSpan
				.findAndSetImageSpanStringForReview(diary
						.getContent(), mOnEditStateChangeListener,
						WXEntryActivity.this, noteId,
						etNewContent);
				
				mHandler.sendEmptyMessage(1006);
			}
		}.start();
		
		// Starts the view at the top of the content.
		diaryContentScrollView.smoothScrollTo(0,0);
		
	}

	/**
	 * A wallpaper that is a path is matched through its icon.png against the favourites. If the
	 * resource swap fails, the selection falls back to the first default paper. An empty value or
	 * a path with no match leaves both selections unchanged.
	 */
	private void initWallPaperForDiary(String wallPaper) {
		if (!StringUtils.isEmpty(wallPaper)) {
			if (wallPaper.contains(File.separator)) {
				String t = wallPaper + File.separator + "icon.png";
				List<String> arr = favPaperAdapter.getImgIds();
				int len = arr.size();
				for (int i = 0; i < len; i++) {
					if (t.equalsIgnoreCase(arr.get(i))) {
						boolean flag = replacePaperResource(t);
						if (flag) {
							favPaperAdapter.setSelectPosition(i);
							defaultPaperAdapter.setSelectPosition(-1);
							break;
						} else {
							defaultPaperAdapter.setSelectPosition(0);
							favPaperAdapter.setSelectPosition(-1);
							break;
						}
					}
				}
			} else {
				defaultPaperAdapter.setSelectPosition(0);
				favPaperAdapter.setSelectPosition(-1);
			}
		}
	}

	/**
	 * RESULT_CANCELED tells the caller that nothing was loaded.
	 */
	private void initErrorRemAndExit() {
		Toast.makeText(this, R.string.load_diary_error_rem,
				3000).show();
		setResult(RESULT_CANCELED);
		finish();
	}

	// resolves a color resource id from the R.color field of that name
	private int getColorIDByName(String color) {
		// "fontColor" is an alias for color_01.
		if (color.equalsIgnoreCase("fontColor")) {
			color = "color_01";
		}
		Class cls = R.color.class;
		Field field = null;
		int id = -1;
		try {
			field = cls.getField(color);
			// Returns -1 when no R.color field has that name or the lookup throws.
			id = Integer.parseInt(field.get(null).toString());
		} catch (Exception e) {
		}
		return id;
	}

}
