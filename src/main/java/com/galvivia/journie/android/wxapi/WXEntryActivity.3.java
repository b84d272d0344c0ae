package com.galvivia.journie.android.wxapi;

import android.graphics.Bitmap;
import android.text.SpannableStringBuilder;
import android.text.method.ArrowKeyMovementMethod;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.galvivia.journie.android.BaseActivity;
import com.galvivia.journie.android.R;
import com.galvivia.journie.android.diary.AsynLoadDiaryResource;
import com.galvivia.journie.android.diary.Diary;
import com.galvivia.journie.android.diary.DiaryHelper;
import com.galvivia.journie.android.diary.EmojImageAdapter;
import com.galvivia.journie.android.diary.IWeixinAppInstalledInfoListener;
import com.galvivia.journie.android.diary.OnIAPLoadListener;
import com.galvivia.journie.android.iap.HeartHelper;
import com.galvivia.journie.android.util.CalendarUtil;
import com.galvivia.journie.android.util.LanguageUtil;
import com.galvivia.journie.android.util.StringUtils;
import com.galvivia.journie.android.wheel.WheelView;
import com.galvivia.journie.android.wheeladapter.ArrayWheelAdapter;
import com.galvivia.journie.android.wheeladapter.DayArrayForMAXAdapter;
import com.galvivia.journie.android.wheeladapter.NumericWheelAdapter;
import com.galvivia.journie.android.wheeladapter.WheelViewAdapter;
import com.galvivia.journie.android.widget.ClickableImageSpan;
import com.galvivia.journie.android.widget.ClipListener;
import com.galvivia.journie.android.widget.EnterEditText;
import com.galvivia.journie.android.widget.HeartGridView;
import com.galvivia.journie.android.widget.HorizontalListView;
import com.galvivia.journie.android.widget.MyPageControl;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.jasonfry.android.tools.ui.PageControl;
import uk.co.jasonfry.android.tools.ui.SwipeView;

public class WXEntryActivity extends BaseActivity implements
		AsynLoadDiaryResource, ClipListener, OnIAPLoadListener,
		GestureDetector.OnGestureListener, IWXAPIEventHandler,IWeixinAppInstalledInfoListener {

	// 控件
	InputMethodManager imm;

	// day wheel
	WheelView periWheel;
	WheelViewAdapter periWheelAdapter;
	TextView tvToday, tvWeek, tvHMS;// today weekday hour minute

	// 日记主体内容页面元素
	EnterEditText etNewContent;// 日记内容
	LinearLayout defaultHeartLayout,favHeartLayout;

	HorizontalListView defaultPaperLV, favPaperLV;// 默认纸张，收藏纸张;
												  // 纸袋列表
	HorizontalListView fontColorPopLV;// 颜色选择弹出列表
	// 收藏的心形贴纸页面部分组件
	MyPageControl favHeartPageControl;
	SwipeView favHeartSwipeView;
	// hour wheel
	WheelView hourWheel;
	WheelViewAdapter hourWheelAdapter;
	// minute wheel
	WheelView minWheel;
	WheelViewAdapter minWheelAdapter;
	// a.m./p.m
	WheelView apWheel;
	WheelViewAdapter apWheelAdapter;

	// special emoji feature:click
	// mClickableImageSpan is null,new and use it onclick emoji
	ClickableImageSpan mClickableImageSpan;

	Diary diary;
	// key:drawResName ---->value:bitmap
	Map<String, Bitmap> diaryContentBitmap;

	List<String> favHeartList;

	/** 分享弹出窗口布局组件 */
	TextView tvCurrentFont;
	SeekBar fontSizeSeekBar;
	FrameLayout sharePopLayout;
	LinearLayout fontSetLayout, paperSetLayout, bottomBgLayout;
	RadioButton btnDefaultPaper, btnFavPaper;
	Button btnFontLeft, btnFontRight, btnPaperManage, btnShareEmail,
			btnSharePDF, btnShareSina, btnShareTenc;
	TextView tvDownEmojRem, tvDownPaperRem;
	/** ------------------------------ */

	/** 键盘组件 **/
	RelativeLayout keyboardTopLayout;
	LinearLayout keyboardAllLayout, keyboardContentLayout,
			defaultEmojLayout, normalEmojLayout,
			favEmojLayout;
	Button btnKeyEmoj, btnKeyboardDown,
			btnEmojManage, btnEmojDelete;
	RadioButton btnDefaultEmoj, btnNormalEmoj, btnFavEmoj;
	PageControl defaultEmojPageControl, emojPageControl;
	SwipeView defaultEmojSwipeView, emojSwipeView;
	MyPageControl favEmojPageControl;
	SwipeView favEmojSwipeView;

	// 控制心形显示组的初始化

	private void initExtraCartLayout() {
		favHeartList = HeartHelper.getFavHeartList(this,mHandler);
		int pageNum;
		// Favourite hearts are shown 18 per page, so the page count rounds up: 40 hearts give 40 /
		// 18 = 2 remainder 4, so 3 pages; an empty list gives 0 pages.
		if (favHeartList.size() % 18 == 0) {
			pageNum = favHeartList.size() / 18;
		} else {
			pageNum = (favHeartList.size() / 18) + 1;
		}

		// Every page gets an empty container first so the page control can count them; only the
		// first two are filled below, and the others are filled by SwipeFavHeartImageLoader when
		// the user swipes to them.
		for (int i = 0; i < pageNum; ++i) {
			LinearLayout ll = new LinearLayout(this);
			ll.setGravity(Gravity.CENTER_HORIZONTAL);
			ll.setPadding(0, 0, 0, 0);
			favHeartSwipeView.addView(ll);
		}

		if (pageNum > 0) {
			// 先填充前两页，其余页在翻页时加载
			HeartGridView gvEmoj1 = new HeartGridView(this);
			gvEmoj1.setVerticalSpacing(8);
			EmojImageAdapter adapter = new EmojImageAdapter(this,
					getEmojList(favHeartList, 0, 18));
			// Every heart cell is sized to the intrinsic width of face_none, so all cells line up
			// whatever their own image sizes are.
			int defaultHeartWidth = getResources().getDrawable(R.drawable.face_none).getIntrinsicWidth();
			Log.d("NewDiaryActivity", String.valueOf(defaultHeartWidth));
			adapter.setWidth(defaultHeartWidth);
			gvEmoj1.setAdapter(adapter);
			gvEmoj1.setOnItemClickListener(cardItemClickListener);

			LinearLayout l = (LinearLayout) favHeartSwipeView.getChildContainer()
					.getChildAt(0);
			l.addView(gvEmoj1);

			// A second page exists only when there are more than 18 hearts; without this check
			// getChildAt(1) would find no container.
			if (favHeartList.size() > 18) {
				HeartGridView gvEmoj2 = new HeartGridView(this);
				gvEmoj2.setVerticalSpacing(8);
				adapter = new EmojImageAdapter(
						this, getEmojList(favHeartList, 18, 18));
				adapter.setWidth(defaultHeartWidth);
				gvEmoj2.setAdapter(adapter);
				gvEmoj2.setOnItemClickListener(cardItemClickListener);

				l = (LinearLayout) favHeartSwipeView.getChildContainer()
						.getChildAt(1);
				l.addView(gvEmoj2);
			}
			SwipeFavHeartImageLoader mSwipeFavHeartImageLoader = new SwipeFavHeartImageLoader(favHeartSwipeView);
			favHeartSwipeView
					.setOnPageChangedListener(mSwipeFavHeartImageLoader);
			// The second argument tells onIAPLoad whether the favourite list is empty; 2 is the
			// type passed for hearts.
			onIAPLoad(2, false);
		} else {
			onIAPLoad(2, true);
		}

		// 注意：SwipeView必须先与PageControl绑定了才能用initPageControlSelectAndUnSelectDrawable
		favHeartSwipeView.setPageControl(favHeartPageControl);

		initPageControlSelectAndUnSelectDrawable(favHeartPageControl);

	}

	/** 初始化下方弹出层组件 */
	private void findBottomViews() {
		// 字体组件
		fontSetLayout = (LinearLayout) findViewById(R.id.fontSetPopLayout);
		btnFontLeft = (Button) findViewById(R.id.btnFontLeft);
		btnFontRight = (Button) findViewById(R.id.btnFontRight);
		tvCurrentFont = (TextView) findViewById(R.id.tvFontMid);
		fontColorPopLV = (HorizontalListView) findViewById(R.id.fontPopColorLV);
		fontSizeSeekBar = (SeekBar) findViewById(R.id.sbPaintSize);
		// 纸张组件
		paperSetLayout = (LinearLayout) findViewById(R.id.paperSelectLayout);
		defaultPaperLV = (HorizontalListView) findViewById(R.id.defaultPaperLV);
		favPaperLV = (HorizontalListView) findViewById(R.id.favPaperLV);
		btnDefaultPaper = (RadioButton) findViewById(R.id.btnDefaultPaper);
		btnFavPaper = (RadioButton) findViewById(R.id.btnFavPaper);
		btnPaperManage = (Button) findViewById(R.id.btnManage);
		// 分享逻辑
		sharePopLayout = (FrameLayout) findViewById(R.id.diaryShareContentLayout);
		btnShareEmail = (Button) findViewById(R.id.btnSendEmail);
		btnSharePDF = (Button) findViewById(R.id.btnExpPDF);
		btnShareSina = (Button) findViewById(R.id.btnProShareSina);
		btnShareTenc = (Button) findViewById(R.id.btnProShareTeno);

		/** 键盘RelativeLayout布局组件初始化 */
		// 整体布局
		keyboardAllLayout = (LinearLayout) findViewById(R.id.keyBoardAllLayout);
		// key顶端
		keyboardTopLayout = (RelativeLayout) findViewById(R.id.keyBoardLayout);

		keyboardContentLayout = (LinearLayout) findViewById(R.id.emojAllLayout);
		btnKeyEmoj = (Button) findViewById(R.id.btnKeyboardEmoj);
		btnKeyboardDown = (Button) findViewById(R.id.btnKeyboardDown);

		defaultEmojLayout = (LinearLayout) findViewById(R.id.defaultEmojLayout);
		defaultEmojSwipeView = (SwipeView) findViewById(R.id.default_swipe_view);
		defaultEmojPageControl = (PageControl) findViewById(R.id.default_page_control);

		normalEmojLayout = (LinearLayout) findViewById(R.id.normalEmojLayout);
		emojSwipeView = (SwipeView) findViewById(R.id.normal_swipe_view);
		emojPageControl = (PageControl) findViewById(R.id.normal_page_control);

		favEmojLayout = (LinearLayout) findViewById(R.id.favEmojLayout);
		favEmojSwipeView = (SwipeView) findViewById(R.id.fav_swipe_view);
		favEmojPageControl = (MyPageControl) findViewById(R.id.fav_page_control);

		btnEmojManage = (Button) findViewById(R.id.btnEmojManage);
		btnEmojDelete = (Button) findViewById(R.id.btnEmojDelete);

		btnDefaultEmoj = (RadioButton) findViewById(R.id.btnDefaultEmoj);
		btnNormalEmoj = (RadioButton) findViewById(R.id.btnNormalEmoj);
		btnFavEmoj = (RadioButton) findViewById(R.id.btnFavEmoj);

		tvDownEmojRem = (TextView) findViewById(R.id.tvDownEmojRem);
		tvDownPaperRem = (TextView) findViewById(R.id.tvDownPaperRem);
		/** ----------------------------- */
	}

	/** 野蛮设置键盘emoji布局组件 */
	public void setVisibileForEmojLayout(int type) {
		// 0 shows default emoji, 1 normal, 2 favourites; any other value hides all three panels.
		switch (type) {
		case 0:
			normalEmojLayout.setVisibility(View.GONE);
			favEmojLayout.setVisibility(View.GONE);
			defaultEmojLayout.setVisibility(View.VISIBLE);
			break;
		case 1:
			defaultEmojLayout.setVisibility(View.GONE);
			favEmojLayout.setVisibility(View.GONE);
			normalEmojLayout.setVisibility(View.VISIBLE);
			break;
		case 2:
			defaultEmojLayout.setVisibility(View.GONE);
			normalEmojLayout.setVisibility(View.GONE);
			favEmojLayout.setVisibility(View.VISIBLE);
			break;
		default:
			defaultEmojLayout.setVisibility(View.GONE);
			normalEmojLayout.setVisibility(View.GONE);
			favEmojLayout.setVisibility(View.GONE);
			break;
		}
	}

	/** 设置固定和收藏层 */
	public void setVisibileForHeartLayout(int heartType) {
		// 0 shows the default hearts and 1 the favourites; any other value hides both.
		switch (heartType) {
		case 0:
			favHeartLayout.setVisibility(View.GONE);
			defaultHeartLayout.setVisibility(View.VISIBLE);
			break;
		case 1:
			defaultHeartLayout.setVisibility(View.GONE);
			favHeartLayout.setVisibility(View.VISIBLE);
			break;
		default:
			favHeartLayout.setVisibility(View.GONE);
			defaultHeartLayout.setVisibility(View.GONE);
			break;
		}
	}

	private List<String> getEmojList(List<String> emojList, int beginIndex,
			int betweenCount) {
		List<String> tempEmojList = new ArrayList<String>();
		// Returns a copy of up to betweenCount items starting at beginIndex, cut off at the end of
		// the list: with 40 items, begin 36 and count 18 it returns items 36 to 39. A negative or
		// past-the-end start, or a negative count, gives an empty list, never an exception.
		if (beginIndex >= 0 && beginIndex < emojList.size() && betweenCount >= 0) {
			if ((beginIndex + betweenCount) >= emojList.size()) {
				for (int i = beginIndex; i < emojList.size(); ++i) {
					tempEmojList.add(emojList.get(i));
				}
			} else {
				for (int i = beginIndex; i < (beginIndex + betweenCount); ++i) {
					tempEmojList.add(emojList.get(i));
				}
			}
		}
		return tempEmojList;
	}

	private void setVisibileForKeyboardAndEmojLayout(int type) {
		// 0 swaps the soft keyboard for the emoji panel, 1 hides the whole bar, 2 keeps only the
		// top bar; any other value leaves the views unchanged.
		switch (type) {
		case 0:
			// 收起软键盘，显示表情面板
			imm.hideSoftInputFromWindow(etNewContent.getWindowToken(), 0);
			btnKeyEmoj.setBackgroundResource(R.drawable.keyboard_face_icon);
			keyboardAllLayout.setVisibility(View.VISIBLE);
			keyboardTopLayout.setVisibility(View.VISIBLE);
			keyboardContentLayout.setVisibility(View.VISIBLE);
			break;
		case 1:
			// 直接隐藏
			keyboardAllLayout.setVisibility(View.GONE);
			break;
		case 2:
			// 只显示顶端栏，隐藏表情面板
			btnKeyEmoj.setBackgroundResource(R.drawable.keyboard_keyboard_icon);
			keyboardAllLayout.setVisibility(View.VISIBLE);
			keyboardTopLayout.setVisibility(View.VISIBLE);
			keyboardContentLayout.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	// 设置快捷菜单是否显示
	public void setVisibileForBottomToolBgLayout(boolean isVisibile) {
		if (isVisibile) {
			bottomBgLayout.setVisibility(View.VISIBLE);
		} else {
			bottomBgLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Inserts a face or emoji image span at the cursor of etNewContent. With no bitmap the span is
	 * built from the resource name; with a bitmap the span uses a copy of that bitmap.
	 */
	public void onClick_RandomInsertFace(String drawResName, Bitmap facebm,
			CharSequence defaultFaceName, AsynLoadDiaryResource mAdr,
			int resType, long noteId, EditText desEditText) {

		if (mClickableImageSpan == null) {
			mClickableImageSpan = new ClickableImageSpan(this);
		}

		SpannableStringBuilder faceBuilder;
		if (facebm == null) {
			faceBuilder = mClickableImageSpan.getImageSpanString(drawResName,
					defaultFaceName, mAdr, resType, noteId, desEditText);
		} else {
			// 图文混排，同名图片只复制一次
			if (diaryContentBitmap == null) {
				diaryContentBitmap = new HashMap<String, Bitmap>();
			}
			Bitmap tempBm;
			if (diaryContentBitmap.containsKey(drawResName)) {
				tempBm = diaryContentBitmap.get(drawResName);
			} else {
				// The copy is kept under drawResName and reused for later inserts of the same
				// name, so the diary text holds one bitmap per name.
				tempBm = Bitmap.createBitmap(facebm);
				diaryContentBitmap.put(drawResName, tempBm);
			}
			faceBuilder = mClickableImageSpan.getImageSpanEmojString(
					drawResName, tempBm, defaultFaceName);

		}
		int index = etNewContent.getSelectionStart();
		// 超出边界的处理
		if (index < 0) {
			index = 0;
		}
		// 添加空格分开
		faceBuilder.append(" ");
		SpannableStringBuilder s = (SpannableStringBuilder) etNewContent
				.getText();
		int length = s.length();
		// When the cursor is before the end, the span is inserted into the existing text and the
		// field is refilled; at or past the end it is simply appended.
		if (index < length) {
			// 插入到光标处
			s.insert(index, faceBuilder);
			etNewContent.setText(null);
			etNewContent.append(s);
		} else {
			// 追加到末尾
			etNewContent.append(faceBuilder);
		}
		// If index plus the inserted length falls outside the text, setSelection throws; the
		// cursor then goes to the end instead.
		try {
			etNewContent.setSelection(index + faceBuilder.length());
		} catch (Exception ex) {
			etNewContent.setSelection(etNewContent.getText().length());
		}
		// Arrow-key movement is set again after every insert so the cursor can still move through
		// text that holds image spans.
		etNewContent.setMovementMethod(ArrowKeyMovementMethod.getInstance());
	}

	/**
	 * Emoji use the same insert path as faces.
	 */
	public void onClick_RandomInsertEmoj(String drawResName, Bitmap bm,
			CharSequence defaultEmojName, AsynLoadDiaryResource mAdr,
			int resType, long noteId, EditText desEditText) {
		onClick_RandomInsertFace(drawResName, bm, defaultEmojName, mAdr,
				resType, noteId, desEditText);
	}

	// 初始化wheel
	private void initDateWheel() {
		// The day wheel counts days from one hundred years before today, so an item index is the
		// number of days since that origin.
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.YEAR, -100);
		periWheelAdapter = new DayArrayForMAXAdapter(this, cal);
		periWheel.setViewAdapter(periWheelAdapter);
		Calendar desCal = cal;
		int itemNums;
		// A diary without a creation date selects today; otherwise its date is chosen. The stored
		// date is in seconds, so it is multiplied by 1000 for milliseconds.
		if (diary == null || diary.getCreateDate() == 0) {
			// 默认
			itemNums = CalendarUtil.getDaysForTwoCal(cal,
					Calendar.getInstance());
		} else {
			Calendar anoCal = Calendar.getInstance();
			anoCal.setTimeInMillis(diary.getCreateDate() * 1000);
			itemNums = CalendarUtil.getDaysForTwoCal(anoCal, cal);
			desCal = anoCal;
		}
		periWheel.setCurrentItem(itemNums);

		// The hour wheel lists 1 to 12, so the item index is the 12-hour clock value minus one: 3
		// PM has HOUR 3 and selects index 2.
		hourWheelAdapter = new NumericWheelAdapter(this, 1, 12);
		hourWheel.setViewAdapter(hourWheelAdapter);
		hourWheel.setCyclic(true);
		// Hour, minute and AM/PM are read from cal, which keeps the current time of day after
		// moving back a year count; initCurrentDate sets these wheels again from the diary time.
		hourWheel.setCurrentItem(cal.get(Calendar.HOUR)-1);

		minWheelAdapter = new ArrayWheelAdapter<String>(this,
				StringUtils.getStrArr(0, 59));
		minWheel.setViewAdapter(minWheelAdapter);
		minWheel.setCyclic(true);
		minWheel.setCurrentItem(cal.get(Calendar.MINUTE));

		apWheelAdapter = new ArrayWheelAdapter<String>(this, new String[] {
				"AM", "PM" });
		apWheel.setViewAdapter(apWheelAdapter);
		apWheel.setCurrentItem(cal.get(Calendar.AM_PM));

		// Calendar months start at 0, hence the +1 before storing the date.
		DiaryHelper.setCurrentDate(this, desCal.get(Calendar.YEAR),
				desCal.get(Calendar.MONTH) + 1, desCal.get(Calendar.DAY_OF_MONTH),
				desCal.get(Calendar.DAY_OF_WEEK), cal.get(Calendar.HOUR_OF_DAY),
				cal.get(Calendar.MINUTE), cal.get(Calendar.AM_PM));
		initCurrentDate();
	}

	// 取当前的日期
	private void initCurrentDate() {
		// Uses the diary's creation time when it has one, otherwise the current time.
		Calendar cal = Calendar.getInstance();
		if (diary != null && diary.getCreateDate() != 0) {
			cal.setTimeInMillis(diary.getCreateDate() * 1000);
		}
		int day = cal.get(Calendar.DAY_OF_MONTH);
		int weekDay = cal.get(Calendar.DAY_OF_WEEK);
		String week = CalendarUtil.getStrWeek(weekDay, LanguageUtil.isEnglish());
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH) + 1;
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int min = cal.get(Calendar.MINUTE);
		// AM AM_PM
		int apm = cal.get(Calendar.AM_PM);

		String hourAndMin = CalendarUtil.getCurrentHourAndMin(hour, min);

		boolean isToday = DiaryHelper.isToday(year, month, day);
		if (isToday) {
			tvToday.setText(getResources().getString(R.string.listToday));
		} else {
			// Days below 10 get a leading zero, so 7 shows as "07".
			String date = new StringBuilder(day < 10 ? "0" : "").append(day)
					.toString();
			tvToday.setText(date);
		}
		tvWeek.setText(week);
		tvHMS.setText(hourAndMin);
		// set hour
		hourWheel.setCurrentItem(cal.get(Calendar.HOUR)-1);
		// set min
		minWheel.setCurrentItem(cal.get(Calendar.MINUTE));
		// set a.m./p.m
		apWheel.setCurrentItem(cal.get(Calendar.AM_PM));

		// Keeps the stored current date in step with what the header and wheels now show.
		DiaryHelper.setCurrentDate(this, year, month, day, weekDay, hour, min,
				apm);
	}

}
