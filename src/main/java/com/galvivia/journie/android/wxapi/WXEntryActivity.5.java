package com.galvivia.journie.android.wxapi;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.galvivia.journie.android.BaseActivity;
import com.galvivia.journie.android.R;
import com.galvivia.journie.android.diary.AsynLoadDiaryResource;
import com.galvivia.journie.android.diary.Diary;
import com.galvivia.journie.android.diary.IWeixinAppInstalledInfoListener;
import com.galvivia.journie.android.diary.OnIAPLoadListener;
import com.galvivia.journie.android.diary.WeatherAdapter;
import com.galvivia.journie.android.richmedia.RichMediaMapChooseActivity;
import com.galvivia.journie.android.richmedia.RichMediaPaintChooseActivity;
import com.galvivia.journie.android.richmedia.RichMediaPhotoChooseActivity;
import com.galvivia.journie.android.richmedia.RichMediaRecordChooseActivity;
import com.galvivia.journie.android.richmedia.RichMediaVideoChooseActivity;
import com.galvivia.journie.android.util.WeatherUtil;
import com.galvivia.journie.android.wheel.OnWheelScrollListener;
import com.galvivia.journie.android.wheel.WheelView;
import com.galvivia.journie.android.widget.ClipListener;
import com.galvivia.journie.android.widget.EnterEditText;
import com.galvivia.journie.android.widget.HorizontalListView;
import com.galvivia.journie.android.widget.KeyboardLayout;
import com.galvivia.journie.android.widget.MyPageControl;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import uk.co.jasonfry.android.tools.ui.SwipeView;

/**
 * Diary editing screen. It also takes WeChat API event callbacks and the results of the rich-media
 * pickers.
 */
public class WXEntryActivity extends BaseActivity implements AsynLoadDiaryResource, ClipListener, OnIAPLoadListener, 
	GestureDetector.OnGestureListener, IWXAPIEventHandler, IWeixinAppInstalledInfoListener  {
	
	private GestureDetector	detector;
	Intent			mIntent;
	
	boolean 		isEdit = true;			// true while editing, false while browsing
	WeatherAdapter 	mWeatherAdapter;
	
	RelativeLayout 	redLayout;
	Button 			btnNewDiary;
	ImageView 		ivNewHeart;
	ImageView 		ivContentClick;
	ImageView 		ivNewWeather;
	LinearLayout 	favHeartLayout;
	LinearLayout 	defaultHeartLayout;
	LinearLayout 	HeartSetLayout;
	EnterEditText			etNewContent;
	
	KeyboardLayout 			rootLayout;
	RelativeLayout 			keyboardTopLayout;
	LinearLayout 			keyboardContentLayout;
	ImageView				ivNewBigPlus;
	PopupWindow				smallPlusPop;
	
	LinearLayout	fontPaperShareLayout;
	Button 			btnHomePage;
	Button 			btnPaper;
	Button 			btnFont;
	Button 			btnShare;
	
	Button 			btnFlag;
	
	SwipeView 		favHeartSwipeView;
	MyPageControl 	favHeartPageControl;
	TextView 		tvDownCardRem;

	RelativeLayout 	WTHLayout;
	LinearLayout 	DateSetLayout;
	LinearLayout 	TimeSetLayout;
	
	LinearLayout 	WeatherSetLayout;
	HorizontalListView 		lvWeatherSet;
	
	WheelView 		periWheel;
	WheelView 		hourWheel;
	WheelView 		minWheel;
	WheelView 		apWheel;
	Button 			btnMediaPhoto;
	Button 			btnMediaAudio;
	Button 			btnMediaHand;
	Button 			btnMediaVideo;
	Button 			btnMediaMap;
	
	Diary 			diary;
	InputMethodManager imm;
	

	/**
	 * Sets up the click, scroll, text and keyboard listeners of the diary edit screen.
	 */
	private void addClickListeners() {
		WTHLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				setBackgroundForWTHSetLayoutVisibile(false);							
				setVisibileForWTH(3);
			}
		});
		
		btnHomePage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				remWhetherToSave();
			}
		});
		
		// toggles between saving the diary and editing it
		btnNewDiary.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// In edit mode this button saves the diary and hides the keyboard area (mode 1).
				// In browse mode it reopens editing with the keyboard area in mode 2.
				if( isEdit ) {
					// Focus moves off the text field before the save.
					etNewContent.clearFocus();
					btnNewDiary.requestFocus();
					saveNewDiary();
					
					setVisibileForPaperFontShareLayout(-1);
					setVisibileForKeyboardAndEmojLayout(1);	
					
					
				} else {
					editDiary();
					setVisibileForWTH(3);
					setVisibileForPaperFontShareLayout(-1);
					setVisibileForKeyboardAndEmojLayout(2);	
				}				
			}
		});
		
		ivNewWeather.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setVisibileForWTH(0);				
				setVisibileForPaperFontShareLayout(-1);
				setVisibileForKeyboardAndEmojLayout(1);	
			}
		});
		
		// weather selection
		lvWeatherSet.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent, final View view,
					final int position, final long id) {
				FlurryAgent.logEvent("diary_edit_weather");
					
				// change the background color
				if (position != mWeatherAdapter.getSelectPosition()) {
					mWeatherAdapter.setSelectPosition(position);
					mWeatherAdapter.notifyDataSetChanged();
				}
				// The list position indexes the weather icon array directly, so it must be within
				// that array.
				ivNewWeather.setBackgroundResource(WeatherUtil.getWeatherIds()[position]);
				// The icon changes even with no diary loaded. Only the weather value needs a
				// diary.
				if( diary != null ) {
					diary.setWeather(WeatherUtil.getWeatherIndexByPos(position));
				}
				if( isEdit == false ) {
					returnToEditState();
				}
			}
		});
		
		// date and time wheels
		periWheel.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {	
			}
			public void onScrollingFinished(WheelView wheel) {			
				// Each wheel sets a different flag in updateDateTimeLayout, so only its own field
				// is updated. Scrolling any wheel while browsing also switches back to edit mode.
				updateDateTimeLayout(false, false, true, false, false, false);
				if( isEdit == false ) {
					returnToEditState();
				}
				
			}
		});		
		
		hourWheel.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {			
			}
			public void onScrollingFinished(WheelView wheel) {			
				updateDateTimeLayout(false, false, false, true, false, false);
				if( isEdit == false ) {
					returnToEditState();
				}
			}
		});
		minWheel.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {				
			}
			public void onScrollingFinished(WheelView wheel) {			
				updateDateTimeLayout(false, false, false, false, true, false);
				if( isEdit == false ) {
					returnToEditState();
				}
			}
		});
		
		apWheel.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
			}
			public void onScrollingFinished(WheelView wheel) {				
				updateDateTimeLayout(false, false, false, false, false, true);
				if( isEdit == false ) {
					returnToEditState();
				}
			}
		});
		
		TimeSetLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setVisibileForWTH(1);
				setVisibileForPaperFontShareLayout(-1);
				setVisibileForKeyboardAndEmojLayout(1);	
			}
		});
		
		ivNewHeart.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				FlurryAgent.logEvent("diary_edit_sticker");
				
				setVisibileForWTH(2);
				setVisibileForPaperFontShareLayout(-1);
				setVisibileForKeyboardAndEmojLayout(1);	
			}
		});
		
		// the big plus button closes open set layouts or toggles the small plus popup
		ivNewBigPlus.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// A click while any set layout is open only closes those layouts. The small plus
				// popup toggles only when none of them is open.
				if( DateSetLayout.getVisibility() == View.VISIBLE 
					|| HeartSetLayout.getVisibility() == View.VISIBLE
					|| WeatherSetLayout.getVisibility() == View.VISIBLE
					|| fontPaperShareLayout.getVisibility() == View.VISIBLE ) {
					setBackgroundForWTHSetLayoutVisibile(false);
					setVisibileForWTH(3);
					setVisibileForPaperFontShareLayout(-1);
				} else {
					
					// The keyboard content layout is switched to mode 2 before the popup is
					// toggled.
					if( keyboardContentLayout.getVisibility() == View.VISIBLE){
						setVisibileForKeyboardAndEmojLayout(2);	
					}
					if(smallPlusPop.isShowing()){
						smallPlusPop.dismiss();
					} else {
						FlurryAgent.logEvent("diary_edit_plus");
						smallPlusPop.showAsDropDown(v, 0, 0);
					}
				}
				
			}
		});
		
		btnMediaPhoto.setOnClickListener(new android.view.View.OnClickListener(){
			@Override
			public void onClick(View v) {
				FlurryAgent.logEvent("diary_edit_plus_photo");
				
				if( isEdit == false ) {
					returnToEditState();
					// After returning to edit mode, the cursor moves to the end of the text.
					int selEnd = etNewContent.getText().length();
					if( selEnd < 0) {
						selEnd = 0;
					}
					etNewContent.setSelection(selEnd);
				}
				
				Log.d("NewDiaryActivity", "press photo button and go to auto-save.");
				// The diary is auto-saved before the picker opens.
				autoSaveDiary();
				Intent mIntent = new Intent(WXEntryActivity.this,RichMediaPhotoChooseActivity.class);
				// Each picker uses its own request code, so its result can be told apart: photo
				// 125, audio 425, doodle 325, video 600, map 500.
				startActivityForResult(mIntent, 125);
				// Sends message 1000 to mHandler after 500 ms.
				mHandler.sendEmptyMessageDelayed(1000, 500);
			}
		});
		

		btnMediaAudio.setOnClickListener(new android.view.View.OnClickListener(){
			public void onClick(View v) {
				if( isEdit == false ) {
					returnToEditState();
					int selEnd = etNewContent.getText().length();
					if( selEnd < 0) {
						selEnd = 0;
					}
					etNewContent.setSelection(selEnd);
				}

				Log.d("NewDiaryActivity", "press audio button and go to auto-save.");
				autoSaveDiary();
				Intent mIntent = new Intent(WXEntryActivity.this,RichMediaRecordChooseActivity.class);
				startActivityForResult(mIntent, 425);
				mHandler.sendEmptyMessageDelayed(1000, 500);
			}
		});


		btnMediaHand.setOnClickListener(new android.view.View.OnClickListener(){
			@Override
			public void onClick(View v) {
				FlurryAgent.logEvent("diary_edit_plus_doodle");
				if( isEdit == false ) {
					returnToEditState();
					int selEnd = etNewContent.getText().length();
					if( selEnd < 0) {
						selEnd = 0;
					}
					etNewContent.setSelection(selEnd);
				}

				Log.d("NewDiaryActivity", "press doodling button and go to auto-save.");
				autoSaveDiary();
				Intent mIntent = new Intent(WXEntryActivity.this,RichMediaPaintChooseActivity.class);
				startActivityForResult(mIntent, 325);
				mHandler.sendEmptyMessageDelayed(1000, 500);
			}
		});
		
		btnMediaVideo.setOnClickListener(new android.view.View.OnClickListener(){
			@Override
			public void onClick(View v) {
				FlurryAgent.logEvent("diary_edit_plus_video");
				if( isEdit == false ) {
					returnToEditState();
					int selEnd = etNewContent.getText().length();
					if( selEnd < 0) {
						selEnd = 0;
					}
					etNewContent.setSelection(selEnd);
				}

				Log.d("NewDiaryActivity", "press video button and go to auto-save.");
				autoSaveDiary();
				Intent mIntent = new Intent(WXEntryActivity.this,RichMediaVideoChooseActivity.class);
				startActivityForResult(mIntent, 600);
				mHandler.sendEmptyMessageDelayed(1000, 500);
			}
		});
		
		btnMediaMap.setOnClickListener(new android.view.View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Without Google Maps support only a toast is shown. Nothing is saved and no
				// picker is started.
				if( !isSupportGoogleMapForApp() ) {
			    	Toast.makeText(WXEntryActivity.this, R.string.not_support_google_map_rem_text, 3000).show();
				} else {
					FlurryAgent.logEvent("diary_edit_plus_location");
					if( isEdit == false ) {
						returnToEditState();
						int selEnd = etNewContent.getText().length();
						if( selEnd < 0) {
							selEnd = 0;
						}
						etNewContent.setSelection(selEnd);
					}
					Log.d("NewDiaryActivity", "press map button and go to auto-save.");
					autoSaveDiary();
					Intent mIntent = new Intent(WXEntryActivity.this,RichMediaMapChooseActivity.class);
					startActivityForResult(mIntent, 500);
					mHandler.sendEmptyMessageDelayed(1000, 500);
				}
			}
		});
				
		etNewContent.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setVisibileForWTH(3);
				setVisibileForPaperFontShareLayout(-1);
				// Clicking the text always closes the set layouts, but the keyboard area changes
				// only in edit mode.
				if(isEdit == true) {
					setVisibileForKeyboardAndEmojLayout(2);	
				}
			}
		});
		
		etNewContent.setOnKeyListener(new View.OnKeyListener() {
			
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				Log.d("NewDiaryActivity", "keycode:" + keyCode + ",event:" + event.describeContents());
				int flagValue = event.getAction();
				if(keyCode==KeyEvent.KEYCODE_DEL && flagValue == KeyEvent.ACTION_DOWN){
		            
					delEmojFromDiaryContent();
				}
				// Every delete key event is consumed, down and up alike, so the EditText's own
				// deletion never runs. Deletion happens only through delEmojFromDiaryContent, and
				// only on the down event.
				return (keyCode == KeyEvent.KEYCODE_DEL);
			}
			
		});
		
		// keeps the text area at least as tall as the visible screen
		etNewContent.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
				// Typing hides the hint image.
				if( ivContentClick.getVisibility() == View.VISIBLE ){
					ivContentClick.setVisibility(View.GONE);
				}
				
				// get the current line count of current text area
				int currentLineCount = etNewContent.getLineCount();
				
				// the default line count is 13
				int defaultLineCount = 13;
				
				if( currentLineCount < defaultLineCount ) {
				
				} else {
					// Once the text reaches 13 lines, 5 spare lines stay below it, e.g. 20 lines
					// give a minimum of 25.
					defaultLineCount = currentLineCount + 5;
				}
				
				WindowManager wm = (WindowManager) WXEntryActivity.this.getSystemService(Context.WINDOW_SERVICE);
        		int height = wm.getDefaultDisplay().getHeight();
				
				// Adds up the heights of only the bars that are visible, since they take screen
				// space away from the text area.
				int incValue = 0;
				if(redLayout.getVisibility()==View.VISIBLE){
					incValue += redLayout.getHeight();
				}
				
				if(WTHLayout.getVisibility()==View.VISIBLE){
					incValue += WTHLayout.getHeight();
				}
				if(keyboardTopLayout.getVisibility()==View.VISIBLE){
					incValue += keyboardTopLayout.getHeight();
				}
				
				// the line height can't be 0
				int lineHeight = etNewContent.getLineHeight();
				
				// A zero line height would make the division below fail, so that case falls back
				// to the line-count rule alone.
				if(lineHeight > 0) {
					int maxLineCount = 0;
					
					// Rounds up so the text area covers the whole free screen height. For example,
					// 800 px height minus 150 px of visible bars is 650, and at 40 px per line
					// that gives 16 rem 10, so 17 lines.
					if((height-incValue)%lineHeight == 0) {
						maxLineCount = (height-incValue)/lineHeight;
					} else {
						maxLineCount = (height-incValue)/lineHeight + 1;
					}
					// The minimum lines become the larger of the two rules. With 20 lines of text,
					// 25 beats 17; with 5 lines of text, 17 beats 13.
					if(defaultLineCount > maxLineCount) {
						etNewContent.setMinLines(defaultLineCount);
					} else {
						etNewContent.setMinLines(maxLineCount);
					}
				} else {
					etNewContent.setMinLines(defaultLineCount);
				}
				
				
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
				
				// Any text change first closes the open set layouts.
				setVisibileForWTH(3);
				setVisibileForPaperFontShareLayout(-1);
			}
			
			public void afterTextChanged(Editable s) {			
			
			}
		});
		
		// a long click in browse mode switches to edit mode
		etNewContent.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				// Returns true only when it switches from browsing to editing. In edit mode it
				// returns false, so the normal long-click handling of the text field still runs.
				boolean ret = false;
				if( isEdit == false ) {
					editDiary();
					setVisibileForWTH(3);
					setVisibileForPaperFontShareLayout(-1);
					setVisibileForKeyboardAndEmojLayout(2);	
					ret = true;
				}
				return ret;
			}
		});
		
		btnFlag.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// With the soft keyboard up, it is hidden first and the toolkit is shown 300 ms
				// later, so the layout change comes after the keyboard has gone.
				if( rootLayout.ismHasKeybord() ) {				  
				  	imm.hideSoftInputFromWindow(etNewContent.getWindowToken(), 0);
				    mHandler.postDelayed(new Runnable() {				    	
						public void run() {
							setVisibileForKeyboardAndEmojLayout(1);
							setVisibileForPaperFontShareLayout(0);								
						}
					}, 300);
				} else {
					FlurryAgent.logEvent("diary_edit_toolkit");
					setVisibileForKeyboardAndEmojLayout(1);
					setVisibileForPaperFontShareLayout(0);
				}					
			}
		});
		
		// FONT tab
		btnFont.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setVisibileForPaperFontShareSetLayout(1);
			}
		});
		
		// PAPER tab
		btnPaper.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setVisibileForPaperFontShareSetLayout(0);
			}
		});
		
		// Share tab
		btnShare.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				FlurryAgent.logEvent("diary_edit_toolkit_share");
				setVisibileForPaperFontShareSetLayout(2);
			}
		});
		
		// These add the listeners for the font, paper, share, keyboard and card layouts. Their
		// views must already be found when this runs.
		addFontSetClickListeners();
		addPaperSetClickListeners();
		addShareSetClickListeners();
		addKeyboardClickListeners();
		addCardLayoutClickListeners();
		
		// shows or hides the content hint image as the keyboard state changes
		rootLayout.setOnkbdStateListener(new KeyboardLayout.onKybdsChangeListener(){
		
		    public void onKeyBoardStateChange(int state) {
		    	
		    	// Keyboard state changes are ignored while browsing.
		    	if( isEdit ) {	            
		            switch (state) {
		            // State -3 always hides the hint image.
		            case -3:
		        		if( ivContentClick.getVisibility() == View.VISIBLE ) {
		        			ivContentClick.setVisibility(View.GONE);
		        		}
		                break;
		                
		            case -2:
		            	// State -2 shows the hint image again only when the content is empty.
		            	if( ivContentClick.getVisibility() == View.GONE
		            			&& "".equals(etNewContent.getText().toString()) ) {
		            		ivContentClick.setVisibility(View.VISIBLE);
		            	}
		                break;
		                
		            // Any other state shows the hint image, even when there is text.
		            default:
		        		ivContentClick.setVisibility(View.VISIBLE);
		                break;
		            }
		    	}
		    }
        });
	}

	
	/**
	 * Lets the gesture detector see every touch first. When it consumes the event, super is
	 * skipped, so child views never receive it. Otherwise the event is passed on, but this still
	 * returns false whatever the views did with it.
	 */
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean ret = detector.onTouchEvent(ev);
		if( ret != true ) {
			super.dispatchTouchEvent(ev);
		}
		
		return ret;
	}
	
	//card heart layout
	private void findCardLayoutViews(){
		defaultHeartLayout = (LinearLayout)findViewById(R.id.defaultHeartLayout);
		favHeartLayout = (LinearLayout)findViewById(R.id.favHeartLayout);
		favHeartSwipeView = (SwipeView)findViewById(R.id.fav_heart_swipe_view);
		favHeartPageControl = (MyPageControl)findViewById(R.id.fav_heart_page_control);
		tvDownCardRem = (TextView)findViewById(R.id.tvDownCardRem);
	}
		
		
		
}
