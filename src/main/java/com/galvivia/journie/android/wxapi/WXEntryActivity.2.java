package com.galvivia.journie.android.wxapi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import com.galvivia.journie.android.BaseActivity;
import com.galvivia.journie.android.R;
import com.galvivia.journie.android.diary.AsynLoadDiaryResource;
import com.galvivia.journie.android.diary.DiaryHelper;
import com.galvivia.journie.android.diary.EmojImageAdapter;
import com.galvivia.journie.android.diary.FontColorHorizontalListViewAdapter;
import com.galvivia.journie.android.diary.HeartImageAdapter;
import com.galvivia.journie.android.diary.HorizontalListViewAdapter;
import com.galvivia.journie.android.diary.IWeixinAppInstalledInfoListener;
import com.galvivia.journie.android.diary.OnIAPLoadListener;
import com.galvivia.journie.android.diary.PaperHelper;
import com.galvivia.journie.android.diary.PaperHorizontalLVAdapter;
import com.galvivia.journie.android.diary.WeatherAdapter;
import com.galvivia.journie.android.iap.EmojHelper;
import com.galvivia.journie.android.theme.ThemeUtil;
import com.galvivia.journie.android.util.LanguageUtil;
import com.galvivia.journie.android.util.Util;
import com.galvivia.journie.android.util.WeatherUtil;
import com.galvivia.journie.android.wheel.WheelView;
import com.galvivia.journie.android.widget.ClipListener;
import com.galvivia.journie.android.widget.EnterEditText;
import com.galvivia.journie.android.widget.HeartGridView;
import com.galvivia.journie.android.widget.HorizontalListView;
import com.galvivia.journie.android.widget.KeyboardLayout;
import com.galvivia.journie.android.widget.MyPageControl;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import java.util.List;

import uk.co.jasonfry.android.tools.ui.PageControl;
import uk.co.jasonfry.android.tools.ui.SwipeView;

/**
 * The WeChat SDK delivers its callbacks to an activity named WXEntryActivity in the wxapi package
 * under the app's package. Renaming or moving this class stops those callbacks from arriving.
 */
public class WXEntryActivity extends BaseActivity implements AsynLoadDiaryResource, ClipListener, OnIAPLoadListener, GestureDetector.OnGestureListener, IWXAPIEventHandler, IWeixinAppInstalledInfoListener {

	/*初始化*/
	LinearLayout TimeSetLayout;
	
	KeyboardLayout rootLayout;

	/**
	 * Set by init from the intent's init type. It stays false until init runs.
	 */
	boolean isStartFromMainPage= false;
	
	/*上部分控件*/
	
	ImageView ivContentShading;
	RelativeLayout WTHLayout;
	RelativeLayout redLayout;
	ImageView ivNewHeart,ivNewWeather;
	Button btnHomePage;
	Button btnNewDiary;
	ScrollView diaryContentScrollView;
	
	/*气象 心情设置控件*/
	ImageView ivNewBigPlus;
	FrameLayout WTHSetLayout;
	LinearLayout WeatherSetLayout;
	HorizontalListView lvWeatherSet;
	WeatherAdapter mWeatherAdapter;
	LinearLayout DateSetLayout;
	WheelView periWheel;
	WheelView apWheel;
	WheelView hourWheel;
	WheelView minWheel;
	LinearLayout HeartSetLayout;
	RadioButton btnDefaultHeart;
	RadioButton btnFavHeart;
	Button btnHeartManage;
	SwipeView mSwipeView;
	PageControl mPageControl;
	
	/*日志控件*/
	EnterEditText etNewContent;
	Button btnShare;
	ImageView ivContentClick;
	
	
	
	/*底部工具条控件*/
	

	FrameLayout keyFontPaperShareLayout;
	LinearLayout bottomBgLayout, fontPaperShareLayout;
	Button btnFlag;
	Button btnPaper;
	Button btnFont;
	Button btnDel;
	
	
	/*底部paper显示*/
	HorizontalListView defaultPaperLV;
	HorizontalListViewAdapter defaultPaperAdapter;
	HorizontalListView favPaperLV;
	PaperHorizontalLVAdapter favPaperAdapter;
	
	/*底部fonts设置*/
	HorizontalListView fontColorPopLV;
	FontColorHorizontalListViewAdapter fontColorAdapter;
	SeekBar fontSizeSeekBar;
	
	/*底部emoji*/
	SwipeView defaultEmojSwipeView;
	PageControl defaultEmojPageControl;
	SwipeView emojSwipeView;
	PageControl emojPageControl;
	SwipeView favEmojSwipeView;
	MyPageControl favEmojPageControl;
	
	List<String> defaultEmojList;
	List<String> normalEmojList;
	List<String> favEmojList;
	
	int defaultInputType;
	/**
	 *tab item select 
	 */
	RadioButton btnNormalEmoj;
	RadioButton btnFavPaper;
	
	/*日历大布局*/
	TextView tvTitle,tvToday,tvWeek,tvHMS;
	InputMethodManager imm;
	Intent mIntent;
	
	/*media选择*/
	
	PopupWindow smallPlusPop;
	Button btnMediaPhoto, btnMediaVideo, btnMediaAudio, btnMediaHand,btnMediaMap,btnSharePDF,btnShareSina,btnShareTenc;
	
	private void setThemeBackground() {
		Context skinContext = ThemeUtil.getSkinContext(this);
		// Skin resources are read from the skin package's context. Without a skin context the
		// views keep their layout defaults.
		if (skinContext != null) {
			Resources res = skinContext.getResources();
			// -1 is the ARGB int 0xFFFFFFFF, opaque white.
			rootLayout.setBackgroundColor(-1);
			WTHLayout.setBackgroundDrawable(res.getDrawable(R.drawable.operate_bar_bg));
			btnHomePage.setText(R.string.home_page);
			btnHomePage.setBackgroundDrawable(res.getDrawable(R.drawable.home_btn_selector));
			btnHomePage.setTextColor(res.getColor(R.color.theme_new_diary_top_btn_color));
			tvTitle.setTextColor(res.getColor(R.color.theme_new_diary_top_label_color));
			btnNewDiary.setText(R.string.new_save);
			btnNewDiary.setBackgroundDrawable(res.getDrawable(R.drawable.new_diary_btn_selector));
			btnNewDiary.setTextColor(res.getColor(R.color.theme_new_diary_top_btn_color));
			redLayout.setBackgroundDrawable(res.getDrawable(R.drawable.tab));
			ivNewBigPlus.setBackgroundDrawable(res.getDrawable(R.drawable.annex_five_btn));
			
			btnPaper.setBackgroundDrawable(res.getDrawable(R.drawable.diary_paper_selector));
			btnFont.setBackgroundDrawable(res.getDrawable(R.drawable.diary_font_selector));
			btnShare.setBackgroundDrawable(res.getDrawable(R.drawable.diary_share_selector));
			btnDel.setBackgroundDrawable(res.getDrawable(R.drawable.diary_delete_selector));
			bottomBgLayout.setBackgroundDrawable(res.getDrawable(R.drawable.diary_shading));
			ivContentShading.setBackgroundDrawable(res.getDrawable(R.drawable.wallpaper_footer));
		}
		
	}

	/**
	 * A total of 100 or less is treated as unreliable, so available memory decides instead.
	 * Otherwise total memory decides: 1024 or more shows both buttons, 768 to 1023 shows only the
	 * emoji tab, and anything lower hides both. PDF sharing is never shown without the emoji tab.
	 */
	protected void initMemoryFunction() {
		int totalMemory = Util.getTotalMemory(this);
		if(totalMemory<=100) {
			int availMemory = Util.getAvailMemory(this);
			Log.v("nanoha", "Avail memory=" + availMemory);
			if(availMemory>=200) {
				btnNormalEmoj.setVisibility(View.VISIBLE);
				btnSharePDF.setVisibility(View.VISIBLE);
			}else if(availMemory>=150){
				btnNormalEmoj.setVisibility(View.VISIBLE);
				btnSharePDF.setVisibility(View.GONE);
			}else {
				btnNormalEmoj.setVisibility(View.GONE);
				btnSharePDF.setVisibility(View.GONE);
			}
		}else {
			Log.v("nanoha", "Total memory="+totalMemory);
			if(totalMemory>=1024) {
				btnNormalEmoj.setVisibility(View.VISIBLE);
				btnSharePDF.setVisibility(View.VISIBLE);
			}else if(totalMemory>=768){
				btnNormalEmoj.setVisibility(View.VISIBLE);
				btnSharePDF.setVisibility(View.GONE);
			}else {
				btnNormalEmoj.setVisibility(View.GONE);
				btnSharePDF.setVisibility(View.GONE);
			}
		}
	}

	private void checkShareMenu() {
		boolean isEnglish = LanguageUtil.isEnglish();
		// In English the Sina button is hidden, and the Tencent button is relabelled with the Sina
		// share text.
		if(isEnglish) {
			btnShareSina.setVisibility(View.GONE);
			btnShareTenc.setVisibility(View.VISIBLE);
			btnShareTenc.setText(R.string.setting_share_weibo_sina_btn_text);
		}else {
			btnShareSina.setVisibility(View.VISIBLE);
			btnShareSina.setText(R.string.send_img_to_weibo);
			btnShareTenc.setVisibility(View.VISIBLE);
			btnShareTenc.setText(R.string.send_img);
		}
	}
	
	private void findViews() {
		
		ivContentShading = (ImageView) findViewById(R.id.ivDiaryContentBg);
		
		redLayout = (RelativeLayout) findViewById(R.id.new_diary_top_layout);
		diaryContentScrollView = (ScrollView) findViewById(R.id.diaryContentScrollView);
		rootLayout = (KeyboardLayout)findViewById(R.id.new_diary_root_layout);
		btnHomePage = (Button) findViewById(R.id.btnHomePage);
		if(!isStartFromMainPage)
			btnHomePage.setText(R.string.new_diary_btn_back_text);
		else
			btnHomePage.setText(R.string.new_diary_btn_home_text);
		btnNewDiary = (Button) findViewById(R.id.btnNewAddDiary);
		tvTitle = (TextView) findViewById(R.id.tvNewDiaryTopTitle);
		
		WTHLayout = (RelativeLayout) findViewById(R.id.new_diary_top_info_layout);
		
		ivNewHeart = (ImageView) findViewById(R.id.ivNewDiaryHeart);
		
		
		ivNewWeather = (ImageView) findViewById(R.id.ivNewWeather);
		
		ivNewBigPlus = (ImageView) findViewById(R.id.btnNewBigPlus);
		
		TimeSetLayout = (LinearLayout) findViewById(R.id.new_time_set_layout);
		
		tvToday = (TextView) findViewById(R.id.tvNewCalDay);
		tvWeek = (TextView) findViewById(R.id.tvNewCalWeek);
		tvHMS = (TextView) findViewById(R.id.tvNewCalHMS);
		WTHSetLayout = (FrameLayout) findViewById(R.id.WTHSetLayout);
		WeatherSetLayout = (LinearLayout) findViewById(R.id.newDiaryWeatherLayout);
		lvWeatherSet = (HorizontalListView) findViewById(R.id.newDiaryWeatherHorizontalLV);
		DateSetLayout = (LinearLayout) findViewById(R.id.timeSetLayout);
		periWheel = (WheelView) findViewById(R.id.wheelNewPeri);
		apWheel = (WheelView) findViewById(R.id.wheelNewAP);
		hourWheel = (WheelView) findViewById(R.id.wheelNewHour);
		minWheel = (WheelView) findViewById(R.id.wheelNewMin);
		HeartSetLayout = (LinearLayout) findViewById(R.id.heartSetLayout);
		btnDefaultHeart = (RadioButton) findViewById(R.id.btnDefaultHeart);
		btnFavHeart = (RadioButton) findViewById(R.id.btnFavHeart);
		btnHeartManage = (Button) findViewById(R.id.btnHeartManage);
		mSwipeView = (SwipeView) findViewById(R.id.swipe_view);
		mPageControl = (PageControl) findViewById(R.id.page_control);
		
		etNewContent = (EnterEditText) findViewById(R.id.etNewDiaryContent);
		etNewContent.setClipListener(this);
		// Records the input type as set by the layout, before any later change to the field.
		defaultInputType = etNewContent.getInputType();
		etNewContent.setCursorVisible(true);
		ivContentClick = (ImageView) findViewById(R.id.ivClickContent);
		
		//尝试换皮肤
		View friendview = ThemeUtil.getSkinLayoutByActivity(this, 1015);
		View view = null;
		if(friendview != null)
			view = friendview;
		else {
			view = LayoutInflater.from(this).inflate(R.layout.moments_small_plus_pop_view, null);
		}
		// The skin layout may not contain the ids initSmallPopView expects. The retry with the
		// bundled layout has no guard, so an error there still propagates. Fields set during the
		// failed attempt are overwritten by the retry.
		try {
			initSmallPopView(view);
		}catch (Exception e) {
			// the skin layout may lack the expected buttons; fall back to the default layout
			view = LayoutInflater.from(this).inflate(R.layout.moments_small_plus_pop_view, null);
			initSmallPopView(view);
		}
		
		imm = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
		keyFontPaperShareLayout = (FrameLayout) findViewById(R.id.diaryKeyFontSetLayout);
		
		bottomBgLayout = (LinearLayout) findViewById(R.id.bottomToolLayout);
		fontPaperShareLayout = (LinearLayout) findViewById(R.id.fontPaperShareLayout);
		btnFlag = (Button) findViewById(R.id.btnFontSetFlag);
		
		btnPaper = (Button) findViewById(R.id.btnPaper);
		btnFont = (Button) findViewById(R.id.btnPropertyFont);
		btnShare = (Button) findViewById(R.id.btnPropertyShare);
		btnDel = (Button) findViewById(R.id.btnPropertyDel);
		
		// These finders must run before initExtraAdapter and init, which use the list views, swipe
		// views, seek bar and tab buttons they look up. init also reads mIntent, so mIntent has to
		// be assigned before findViews is called.
		findCardLayoutViews();
		
		findBottomViews();
		
		addClickListeners();
		
		initExtraAdapter();
		
		init();
		
		initDateWheel();
		checkShareMenu();

	}

	private void initSmallPopView(View view) {
		btnMediaPhoto = (Button) view.findViewById(R.id.small_plus_add_camera);
		btnMediaAudio = (Button) view.findViewById(R.id.small_plus_add_record);
		btnMediaHand = (Button) view.findViewById(R.id.small_plus_add_doodle);
		btnMediaVideo = (Button) view.findViewById(R.id.small_plus_add_video);
		btnMediaMap = (Button) view.findViewById(R.id.small_plus_add_loc);
		
		smallPlusPop = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// An empty background drawable lets the popup close on outside touches and the back key.
		// Without one, a focusable PopupWindow ignores both on older platform versions.
		smallPlusPop.setBackgroundDrawable(new BitmapDrawable());
		smallPlusPop.setFocusable(true);
		smallPlusPop.update();
		
		// The content view must be focusable in touch mode to receive the back key through its
		// OnKeyListener.
		view.setFocusableInTouchMode(true);
		view.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_BACK){
					smallPlusPop.dismiss();
				}
				// Returning false leaves the back event unconsumed, so other handlers still see it
				// after the popup is dismissed.
				return false;
			}
		});
	}
	/**
	 * 初始化显示数据
	 */
	private void init() {
		
		DiaryHelper.ClearCurrentSaveDateInfo(this);
		// A missing extra defaults to 284, a new diary opened from the main page. 173 is a new
		// diary from elsewhere and 395 opens an existing one. Any other value initializes nothing
		// and leaves isStartFromMainPage unchanged.
		int initType = mIntent.getIntExtra("diaryInitTypeKey", 284);
		switch (initType) {
		case 284:
			isStartFromMainPage= true;
			initNewDiary();
			break;
		case 173:
			isStartFromMainPage = false;
			initNewDiary();
			break;
		case 395:
			isStartFromMainPage = false;
			initOldDiary();
			break;
		default:
			break;
		}
	}

	private void initPageControlSelectAndUnSelectDrawable(PageControl ivPageControl) {
	}

	private void initExtraAdapter() {
		mWeatherAdapter = new WeatherAdapter(this, WeatherUtil.getWeatherIds());
		lvWeatherSet.setAdapter(mWeatherAdapter);
		int pageNum;
		// Pages hold 18 items each, rounded up, e.g. 40 ids give 2 full pages plus 1 partial, so 3
		// pages.
		if(imgIdsStr.length % 18==0) {
			pageNum = imgIdsStr.length/18;
		}else {
			pageNum = imgIdsStr.length/18+1;
		}
		for(int i=0;i<pageNum;i++) {
			
			mSwipeView.addView(new FrameLayout(this));
		}
		
		HeartGridView gvHeart1 = new HeartGridView(this);
		HeartImageAdapter adapter = new HeartImageAdapter(this, getImgList(0, 18));
		gvHeart1.setAdapter(adapter);
		gvHeart1.setOnItemClickListener(heartItemClickListener);
		
		HeartGridView gvHeart2 = new HeartGridView(this);
		HeartImageAdapter adapter1 = new HeartImageAdapter(this, getImgList(18, 18));
		gvHeart2.setAdapter(adapter1);
		gvHeart2.setOnItemClickListener(heartItemClickListener);
		// getChildAt(1) needs a second page, which exists only when imgIdsStr has more than 18
		// entries; with 18 or fewer it returns null and the addView on mDisplayView2 throws. Only
		// pages 0 and 1 get a grid here.
		FrameLayout mDisplayView1 = (FrameLayout) mSwipeView.getChildContainer().getChildAt(0);
		FrameLayout mDisplayView2 = (FrameLayout) mSwipeView.getChildContainer().getChildAt(1);
		
		
		mDisplayView1.addView(gvHeart1);
		mDisplayView2.addView(gvHeart2);
		
		SwipeImageLoader mSwipeImageLoader = new SwipeImageLoader();
		mSwipeView.setOnPageChangedListener(mSwipeImageLoader);
		mSwipeView.setPageControl(mPageControl);
		
		initPageControlSelectAndUnSelectDrawable(mPageControl);
		
		initExtraCartLayout();
		
		initExtraOtherLayout();
		
	}
	/**
	 * 初始化底部emoji等控件
	 */
	private void initExtraOtherLayout() {
		
		
		fontColorAdapter = new FontColorHorizontalListViewAdapter(this, DiaryHelper.getSpanColorArray(), R.layout.font_color_select_item);
		fontColorPopLV.setAdapter(fontColorAdapter);
		
		// The font size slider runs from 0 to 60.
		fontSizeSeekBar.setMax(60);
		
		defaultPaperAdapter = new HorizontalListViewAdapter(this, PaperHelper.getDefaultPaperIds(), R.layout.paper_select_item);
		defaultPaperLV.setAdapter(defaultPaperAdapter);
		
		favPaperAdapter = new PaperHorizontalLVAdapter(this, PaperHelper.getFavPaperIds(this,mHandler), R.layout.paper_select_item);
		favPaperLV.setAdapter(favPaperAdapter);
		favPaperAdapter.setOnIAPLoadListener(this);
		// The favourites adapter is refreshed right away only when its tab is already selected.
		if(btnFavPaper.isChecked())
			favPaperAdapter.notifyDataSetChanged();
		
		defaultEmojList = EmojHelper.getDefaultEmojList(this);
		int pageNum;
		if(defaultEmojList.size() % 18==0) {
			pageNum = defaultEmojList.size()/18;
		}else {
			pageNum = defaultEmojList.size()/18+1;
		}
		for(int i=0;i<pageNum;i++) {
			LinearLayout contentLayout = new LinearLayout(this);
			contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
			// Padding is in pixels: 13 left and 20 top.
			contentLayout.setPadding(13, 20, 0, 0);
			defaultEmojSwipeView.addView(contentLayout);
		}
		
		HeartGridView gvEmoj1 = new HeartGridView(this);
		EmojImageAdapter adapter = new EmojImageAdapter(this, getEmojList(defaultEmojList, 0, 18));
		// One width, taken from the intrinsic width of face_model_width, is applied to every emoji
		// adapter in all three emoji sets.
		int defaultEmojWidth = getResources().getDrawable(R.drawable.face_model_width).getIntrinsicWidth();
		adapter.setWidth(defaultEmojWidth);
		gvEmoj1.setAdapter(adapter);
		gvEmoj1.setOnItemClickListener(faceItemClickListener);
		
		// Page 0 exists only if defaultEmojList is non-empty. An empty list gives zero pages, and
		// this cast-and-add then fails on null. The same holds for normalEmojList at
		// mDisplayView5.
		LinearLayout mDisplayView3 = (LinearLayout) defaultEmojSwipeView.getChildContainer().getChildAt(0);
		
		mDisplayView3.addView(gvEmoj1);
		// A second page is filled only when there are more than 18 emoji. Pages after the second
		// get no grid here.
		if(defaultEmojList.size()>18) {
			HeartGridView gvEmoj11 = new HeartGridView(this);
			EmojImageAdapter adapter1 = new EmojImageAdapter(this, getEmojList(defaultEmojList, 18, 18));
			adapter1.setWidth(defaultEmojWidth);
			gvEmoj11.setAdapter(adapter1);
			gvEmoj11.setOnItemClickListener(faceItemClickListener);
			LinearLayout mDisplayView4 = (LinearLayout) defaultEmojSwipeView.getChildContainer().getChildAt(1);
			mDisplayView4.addView(gvEmoj11);
		}
		
		
		
		SwipeEmojImageLoader mSwipeEmojImageLoader = new SwipeEmojImageLoader(defaultEmojSwipeView);
		defaultEmojSwipeView.setOnPageChangedListener(mSwipeEmojImageLoader);
		defaultEmojSwipeView.setPageControl(defaultEmojPageControl);
		
		normalEmojList = EmojHelper.getNormalEmojList(this);
		if(normalEmojList.size() % 18==0) {
			pageNum = normalEmojList.size()/18;
		}else {
			pageNum = normalEmojList.size()/18+1;
		}
		for(int i=0;i<pageNum;i++) {
			LinearLayout contentLayout = new LinearLayout(this);
			contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
			contentLayout.setPadding(13, 20, 0, 0);
			emojSwipeView.addView(contentLayout);
		}
		
		HeartGridView gvEmoj11 = new HeartGridView(this);
		// Normal and favourite emoji grids use a vertical spacing of 8. The default emoji grid
		// keeps the HeartGridView default.
		gvEmoj11.setVerticalSpacing(8);
		EmojImageAdapter adapter1 = new EmojImageAdapter(this, getEmojList(normalEmojList, 0, 18));
		adapter1.setWidth(defaultEmojWidth);
		gvEmoj11.setAdapter(adapter1);
		gvEmoj11.setOnItemClickListener(emojItemClickListener);
		
		LinearLayout mDisplayView5 = (LinearLayout) emojSwipeView.getChildContainer().getChildAt(0);
		
		mDisplayView5.addView(gvEmoj11);
		
		if(normalEmojList.size()>18) {
			HeartGridView gvEmoj12 = new HeartGridView(this);
			gvEmoj12.setVerticalSpacing(8);
			EmojImageAdapter adapter2 = new EmojImageAdapter(this, getEmojList(normalEmojList, 18, 18));
			adapter2.setWidth(defaultEmojWidth);
			gvEmoj12.setAdapter(adapter2);
			gvEmoj12.setOnItemClickListener(emojItemClickListener);
			
			LinearLayout mDisplayView6 = (LinearLayout) emojSwipeView.getChildContainer().getChildAt(1);
			mDisplayView6.addView(gvEmoj12);
		}
		
		
		SwipeNormalEmojImageLoader mSwipeNormalEmojImageLoader = new SwipeNormalEmojImageLoader(emojSwipeView);
		emojSwipeView.setOnPageChangedListener(mSwipeNormalEmojImageLoader);
		
		emojSwipeView.setPageControl(emojPageControl);
		
		favEmojList = EmojHelper.getFavEmojList(this,mHandler);
		if(favEmojList.size() % 18==0) {
			pageNum = favEmojList.size()/18;
		}else {
			pageNum = favEmojList.size()/18+1;
		}
		for(int i=0;i<pageNum;i++) {
			LinearLayout contentLayout = new LinearLayout(this);
			contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
			contentLayout.setPadding(13, 20, 0, 0);
			favEmojSwipeView.addView(contentLayout);
		}
		// The favourites list can be empty, giving zero pages. In that case no grid or page loader
		// is attached, and onIAPLoad is told the list is empty. The page control is attached in
		// both cases.
		if(pageNum>0) {
			HeartGridView gvEmoj12 = new HeartGridView(this);
			gvEmoj12.setVerticalSpacing(8);
			EmojImageAdapter adapter2 = new EmojImageAdapter(this, getEmojList(favEmojList, 0, 18));
			adapter2.setWidth(defaultEmojWidth);
			gvEmoj12.setAdapter(adapter2);
			gvEmoj12.setOnItemClickListener(faceItemClickListener);
			
			LinearLayout mDisplayView7 = (LinearLayout) favEmojSwipeView.getChildContainer().getChildAt(0);
			mDisplayView7.addView(gvEmoj12);
			
			if(favEmojList.size()>18) {
				HeartGridView gvEmoj13 = new HeartGridView(this);
				gvEmoj13.setVerticalSpacing(8);
				EmojImageAdapter adapter3 = new EmojImageAdapter(this, getEmojList(favEmojList, 18, 18));
				adapter3.setWidth(defaultEmojWidth);
				gvEmoj13.setAdapter(adapter3);
				gvEmoj13.setOnItemClickListener(faceItemClickListener);
				
				LinearLayout mDisplayView8 = (LinearLayout) favEmojSwipeView.getChildContainer().getChildAt(1);
				mDisplayView8.addView(gvEmoj13);
				
			}
			
			SwipeFavEmojImageLoader mSwipeFavEmojImageLoader = new SwipeFavEmojImageLoader(favEmojSwipeView);
			favEmojSwipeView.setOnPageChangedListener(mSwipeFavEmojImageLoader);
			onIAPLoad(3, false);
		}else {
			onIAPLoad(3, true);
		}
		
		favEmojSwipeView.setPageControl(favEmojPageControl);
		
	}
}
