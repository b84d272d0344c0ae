package com.galvivia.journie.android.wxapi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.galvivia.journie.android.BaseActivity;
import com.galvivia.journie.android.MomentsApplication;
import com.galvivia.journie.android.R;
import com.galvivia.journie.android.account.GetLoginInfoHelper;
import com.galvivia.journie.android.account.OauthUtil;
import com.galvivia.journie.android.adapter.MyDataBaseAdapter;
import com.galvivia.journie.android.diary.AsynLoadDiaryResource;
import com.galvivia.journie.android.diary.Diary;
import com.galvivia.journie.android.diary.IWeixinAppInstalledInfoListener;
import com.galvivia.journie.android.diary.OnEditStateChangedListener;
import com.galvivia.journie.android.diary.OnIAPLoadListener;
import com.galvivia.journie.android.diary.RichMediaMapShowActivity;
import com.galvivia.journie.android.diary.ShareWaitDialog;
import com.galvivia.journie.android.media.PlayActivity;
import com.galvivia.journie.android.util.CalendarUtil;
import com.galvivia.journie.android.util.IOUtil;
import com.galvivia.journie.android.util.Util;
import com.galvivia.journie.android.widget.ClickableImageSpan;
import com.galvivia.journie.android.widget.ClipListener;
import com.galvivia.journie.android.widget.EnterEditText;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.ShowMessageFromWX;
import com.tencent.mm.sdk.openapi.WXAppExtendObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class WXEntryActivity extends BaseActivity implements AsynLoadDiaryResource, ClipListener,
		OnIAPLoadListener, GestureDetector.OnGestureListener , IWXAPIEventHandler , IWeixinAppInstalledInfoListener{

	EnterEditText etNewContent;
	
	boolean isResultOk=false;
	boolean isEdit=true;
	
	
	private ShareWaitDialog shareDialog;
	
    ClickableImageSpan mClickableImageSpan;
	
    /**
     * Both callbacks report the current isEdit value and ignore the before/after arguments, so the
     * edit state is owned only by this activity.
     */
    public OnEditStateChangedListener mOnEditStateChangeListener = new OnEditStateChangedListener() {
		
		@Override
		public boolean onEditStateChange(boolean beforeChange, boolean afterChange) {
			return isEdit;
			
		}

		@Override
		public boolean isEditState() {
			return isEdit;
		}
		
	};
    
    
    Editable saveText;
    
    Diary diary;
    
  
    
    class UIUpdateThread implements Runnable {
        Runnable mUpdateResults = new Runnable() {
            public void run() {
                etNewContent.invalidate();
            }
        };
        public void run() {
            mHandler.post(mUpdateResults);
        }
    }
    
    
    SpannableStringBuilder builder;
    /**
     * The span helper is created lazily and then reused by every media span builder.
     */
    public SpannableStringBuilder getClickImageSpanForRecord(String uri, String path, WXEntryActivity newDiaryActivity, int MediaRecord, long noteId, EnterEditText etNewContent)
    {
    	
        if(mClickableImageSpan==null)
        	mClickableImageSpan = new ClickableImageSpan(this);
        
        // This is a final copy so the click handler can read the uri after this method returns.
        final String tempUri = uri;
        
        ClickableSpan clickRecordDetail = new ClickableSpan() {

			@Override
			public void onClick(View widget) {
				// Playback opens only in view mode, and only when an SD card is present.
				if(!isEdit)
				{
					if(!IOUtil.existSDCard())
		   			 {
		   				 Toast.makeText(WXEntryActivity.this, R.string.sdcardRem, 3000).show();
		   			 }
					else
					{
						Intent mIntent = new Intent(WXEntryActivity.this,PlayActivity.class);
						mIntent.putExtra("musicUri", tempUri);
						startActivity(mIntent);
					}
				}
			}
        };
        
        SpannableStringBuilder builder = mClickableImageSpan.getClickableImageSpan("media_record_2", path,clickRecordDetail,this,MediaRecord,noteId,etNewContent);
        return builder;
    }
    
    /**
     * This passes this activity to getClickPaintSpan, not the newDiaryActivity argument.
     */
    public SpannableStringBuilder getClickImageSpanForPaint(String uri ,String path,WXEntryActivity newDiaryActivity, int MediaPaint, long noteId, EnterEditText etNewContent)
    {
    	return getClickPaintSpan(uri, path, this, MediaPaint, noteId, etNewContent);
    }
    
    public SpannableStringBuilder getClickImageSpanForMusic(String uri ,String path,WXEntryActivity newDiaryActivity, int MediaMusic, long noteId, EnterEditText etNewContent)
    {
    	if(mClickableImageSpan==null)
        	mClickableImageSpan = new ClickableImageSpan(this);
        final String tempUri = uri;

        ClickableSpan clickRecordDetail = new ClickableSpan() {

			@Override
			public void onClick(View widget) {
				if(!isEdit)
				{
					if(!IOUtil.existSDCard())
		   			 {
		   				 Toast.makeText(WXEntryActivity.this, R.string.sdcardRem, 3000).show();
		   			 }
					else
					{
						Intent mIntent = new Intent(WXEntryActivity.this,PlayActivity.class);
						mIntent.putExtra("musicUri", tempUri);
						startActivity(mIntent);
					}
				}
			}
        };
        
        SpannableStringBuilder builder = mClickableImageSpan.getClickableImageSpan("media_music_2",path, clickRecordDetail,this,MediaMusic,noteId,etNewContent);
        return builder;
    }
    
    public SpannableStringBuilder getClickImageSpanForMap(String uri ,String path,WXEntryActivity newDiaryActivity, int MediaMap, long noteId, EnterEditText etNewContent)
    {
    	if(mClickableImageSpan==null)
        	mClickableImageSpan = new ClickableImageSpan(this);
    	
        final String mapUri = uri;

        ClickableSpan clickRecordDetail = new ClickableSpan() {

			@Override
			public void onClick(View widget) {
				// The maps check runs before the edit check, so the toast can appear even while
				// editing.
				if(!isSupportGoogleMapForApp())
				{
					Toast.makeText(WXEntryActivity.this, R.string.not_support_google_map_rem_text, 3000).show();
				}
				else if(!isEdit)
				{
					Intent mIntent = new Intent(WXEntryActivity.this,RichMediaMapShowActivity.class);
					// map uri fields are joined by "&@&": [1] latitude, [2] longitude, [3] and [4] address lines
					String[] arrs = mapUri.split("&@&");
					Log.d("nanoha","map click:"+arrs+" mapUri="+mapUri);
					if(arrs.length>=4)
					{
						String mapInfoLatitude = arrs[1];
						if(mapInfoLatitude==null)
							mapInfoLatitude = "";
						
						String mapInfoLongtitude = arrs[2];
						if(mapInfoLongtitude==null)
							mapInfoLongtitude = "";
						
						String mapInfoAddressNameUp = null;
						if(arrs.length>3)
							mapInfoAddressNameUp = arrs[3];
							
						if(mapInfoAddressNameUp==null)
							mapInfoAddressNameUp = "";
						
						String mapInfoAddressNameDown = null;
						if(arrs.length>4)
							mapInfoAddressNameDown = arrs[4];

						if(mapInfoAddressNameDown==null)
							mapInfoAddressNameDown = "";
	
						mIntent.putExtra("mapInfoLatitude", mapInfoLatitude);
						mIntent.putExtra("mapInfoLongtitude", mapInfoLongtitude);
						mIntent.putExtra("mapInfoAddressNameUp", mapInfoAddressNameUp);
						mIntent.putExtra("mapInfoAddressNameDown", mapInfoAddressNameDown);
						startActivity(mIntent);
					}
					
				}
					
			}
        };
        
        SpannableStringBuilder builder = mClickableImageSpan.getClickableImageSpanForMap(mapUri, path, clickRecordDetail,this,MediaMap,noteId,etNewContent);
        
        return builder;
    }
    
    @Override
    public  SpannableStringBuilder pasteMediaText(CharSequence text ) {
    	if(mClickableImageSpan==null)
    		mClickableImageSpan = new ClickableImageSpan(this);
        
       
        // diary must be non-null here, because its note id is read without a check.
        SpannableStringBuilder  buidler = mClickableImageSpan.findAndSetImageSpanStringForReview(text.toString(), mOnEditStateChangeListener,this,diary.getNoteID(),etNewContent);
        return  buidler;
    }
    
    @Override
	public void onIAPLoad(int type,boolean isEmpty) {
		// Types 2, 3 and 4 map to the heart, emoji and paper tabs. Each hint shows only when its
		// list is empty and its tab is checked; other types change nothing.
		switch(type)
    	{
    	case 2:
    		if(isEmpty&&btnFavHeart.isChecked())
    			tvDownCardRem.setVisibility(View.VISIBLE);
    		else
    			tvDownCardRem.setVisibility(View.GONE);
    		break;
    	case 3:
    		if(isEmpty&&btnFavEmoj.isChecked())
    			tvDownEmojRem.setVisibility(View.VISIBLE);
    		else
    			tvDownEmojRem.setVisibility(View.GONE);
    		break;
    	case 4:
    		if(isEmpty&&btnFavPaper.isChecked())
    			tvDownPaperRem.setVisibility(View.VISIBLE);
    		else
    			tvDownPaperRem.setVisibility(View.GONE);
    		break;
    	}
	}
    Intent mIntent;
    private void showNextDiary()
	{
		FlurryAgent.logEvent("diary_edit_swipe_right");
		// The database adapter is shared through MomentsApplication, created and opened on first
		// use.
		if(null == MomentsApplication.adapter)
		{
			MomentsApplication.adapter = new MyDataBaseAdapter(this);
			MomentsApplication.adapter.open();
		}
		// A rowId of -1 means no row id was passed, so the swipe does nothing.
		long rowId = mIntent.getLongExtra("rowId", -1);
		if(rowId != -1)
		{
			long nextId = MomentsApplication.adapter.getNextDiaryRowId(this, rowId);
			// -1 from the adapter means there is no neighbouring diary.
			if( -1 == nextId)
			{
				Toast.makeText(this, R.string.no_next_diary, Toast.LENGTH_SHORT).show();
			}else
			{
				Intent nextIntent = new Intent(this, WXEntryActivity.class);
				// This activity relaunches itself for the neighbour row and then finishes.
				// overridePendingTransition must follow startActivity/finish to replace the
				// default animation.
				nextIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				nextIntent.putExtra("diaryInitTypeKey", 395);
				nextIntent.putExtra("rowId", nextId);
				startActivity(nextIntent);
				finish();
				overridePendingTransition(R.anim.in_right_left, R.anim.out_right_left);
			}
		}
	}
	
	
	private void showPreDiary()
	{
		FlurryAgent.logEvent("diary_edit_swipe_left");
		if(null == MomentsApplication.adapter)
		{
			MomentsApplication.adapter = new MyDataBaseAdapter(this);
			MomentsApplication.adapter.open();
		}
		long rowId = mIntent.getLongExtra("rowId", -1);
		if(rowId != -1)
		{
			long preId = MomentsApplication.adapter.getPrevDiaryRowId(this, rowId);
			if( -1 == preId)
			{
				Toast.makeText(this, R.string.no_pre_diary, Toast.LENGTH_SHORT).show();
			}else
			{
				Intent preIntent = new Intent(this, WXEntryActivity.class);
				preIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				preIntent.putExtra("diaryInitTypeKey", 395);
				preIntent.putExtra("rowId", preId);
				startActivity(preIntent);
				finish();
				overridePendingTransition(R.anim.in_left_right, R.anim.out_left_right);
			}
		}
	}
    
    Rect heartRect;
    
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		
		// A swipe counts only when vertical drift stays within 120 px. For example, dy = -150
		// rejects the fling even if dx is large.
		final int FLING_MIN_DISTANCE = 120;
		
		int dy = (int) (e2.getY() - e1.getY());
		if(dy < -FLING_MIN_DISTANCE || dy > FLING_MIN_DISTANCE)
		{
			return false;
		}
		
		// The heart panel bounds are computed once and cached. Later layout changes are not picked
		// up. Only the vertical window offset is added.
		if(heartRect ==null && HeartSetLayout.getVisibility() == View.VISIBLE)
		{
			heartRect = new Rect();
			HeartSetLayout.getDrawingRect(heartRect);
            int[] location = new int[2];
            HeartSetLayout.getLocationInWindow(location);
            heartRect.top += location[1];
            heartRect.bottom += location[1];
		}
		
		boolean isHeartFling = false;
		if(HeartSetLayout.getVisibility() == View.VISIBLE)
		{
			// A fling that starts inside the heart panel is left to that panel and does not change
			// diaries.
			isHeartFling =heartRect.contains((int)e1.getX(), (int)e1.getY()); 
		}
		
		// Diary navigation works only in view mode. Moving the finger right to left (dx < -120)
		// opens the next diary, and left to right (dx > 120) opens the previous one.
		if(!isEdit&&!isHeartFling)
		{
			int dx = (int) (e2.getX() - e1.getX());
			if(dx < -FLING_MIN_DISTANCE)
			{
				showNextDiary();
				return true;
			}
			
			if(dx > FLING_MIN_DISTANCE)
			{
				showPreDiary();
				return true;
			}
		}
			  
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	
	
	/**
	 * This returns false outside edit mode, for empty text, for an unsaved diary that is not new,
	 * or when the database write fails.
	 */
	protected boolean autoSaveDiary()
    {
    	if(!isEdit)
    	{
    		return false;
    	}
    	Log.d("NewDiaryActivity", "execute auto save.");
    	boolean isNewDiary = isNewDiary();
    	// The text is copied so that clearing spans does not strip the media spans from the
    	// editor.
    	SpannableStringBuilder builder = new SpannableStringBuilder(etNewContent.getText());
    	builder.clearSpans();
    	
    	String content = builder.toString();
    	
    	if(content==null)
    	{
    		content = "";
    	}
    	
    	// Empty text is never saved, so no row is created for a blank diary.
    	if( "".equalsIgnoreCase(content)  )
    	{
    		Log.d("NewDiaryActivity", "execute auto save:false.");
    		return false;
    	}
    	
    	if( null == MomentsApplication.adapter)
    	{
    		MomentsApplication.adapter = new MyDataBaseAdapter(this);
    		MomentsApplication.adapter.open();
    	}
    	
    	Calendar cal = Calendar.getInstance();
    	
    	long lastModify = 0;
    	
    	String summary = getSummary(content);
    	long userId = getCurrentUserId();
    	if( null == diary )
    	{
    		if(!isNewDiary )
			{
    			Log.d("NewDiaryActivity", "execute auto save:false.");
				return false;
			}
    		// createDate is in milliseconds and is stored divided by 1000. For example,
    		// 1700000000123 becomes 1700000000.
    		long createDate = cal.getTimeInMillis();
    		String group = CalendarUtil.getYearMonthForGroup(createDate);
    		diary =  new Diary(0, content, "0|fonts/snFontP2.TTF", -1, "fontColor", "card_none",1361, createDate/1000, lastModify, userId, summary,group,"wallpaper_icon");
    		diary.setResourceState(2200);
		}else
		{
			diary.setContent(content);
			diary.setUserId(userId);
			diary.setSummary(summary);
		}
    	
    	// An id of -1 means the diary has no row yet, so it is inserted. insertData returning -1
    	// is treated as failure.
    	if(-1== diary.getId() )
    	{
    		diary.setVersion(-1);
			long tempId = MomentsApplication.adapter.insertData(diary);
			diary.setId(tempId);
    		if( -1 != diary.getId())
    		{
    			isResultOk = true;
        		Log.d("NewDiaryActivity", "execute auto save:true.");
    			return true;
    		}else
    		{
    			Log.d("NewDiaryActivity", "execute auto save:false.");
    			return false;
    		}
    	}else
    	{
    		diary.setLastModified(getLastModifyTime());
    		// A logged-in user's id overrides the one set from getCurrentUserId.
    		if(GetLoginInfoHelper.isLogin(this))
				diary.setUserId(OauthUtil.getUserID(this));
			diary.setOperation(1361);
    		if(MomentsApplication.adapter.updateData(diary) )
    		{
    			isResultOk = true;
        		Log.d("NewDiaryActivity", "execute auto save:true.");
    			return true;
    		}else
    		{
    			Log.d("NewDiaryActivity", "execute auto save:false.");
    			return false;
    		}
    	}
    	
    }	
    
    @Override
    protected void onStart() {
    	super.onStart();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	
    	// saveText is captured in onStop. It is restored here, then a redraw is posted through
    	// mHandler.
    	if(saveText!=null)
    	{
    		etNewContent.setText(saveText);
    		new Thread(new UIUpdateThread()).start();
    	}
    }
    
    private List<LoadResAsynTask> loadResTask;
    @Override
    protected void onStop() {
    	// Background loads are stopped before saving so they do not keep working on the span text
    	// during shutdown.
    	if(mClickableImageSpan!=null)
    		mClickableImageSpan.isOnStop = true;
    	
    	if(loadResTask!=null)
    	{
    		for(LoadResAsynTask t:loadResTask)
    		{
    			t.cancel(true);
    		}
    	}
    	
    	
    	// autoSaveDiary itself returns at once outside edit mode, so isResultOk alone does not
    	// force a write.
    	if(isResultOk||isEdit)
    	{
    		Log.d("NewDiaryActivity", "onStop: auto save");
    		autoSaveDiary();
    	}
    	
        saveText = etNewContent.getText();
    	super.onStop();
    }
    
    Map<String, Bitmap> diaryContentBitmap;
    @Override
    protected void onDestroy() {
    	if(loadResTask!=null)
    	{
    		for(LoadResAsynTask t:loadResTask)
    		{
    			t.cancel(true);
    		}
    		loadResTask = null;
    	}
    	
		if(diaryContentBitmap!=null)
    	{
    		Iterator<String> it = diaryContentBitmap.keySet().iterator();
    		while(it.hasNext())
    		{
    			String key = it.next();
    			Bitmap bm = diaryContentBitmap.get(key);
    			// The isRecycled check keeps a bitmap shared under two keys from being recycled
    			// twice.
    			if(bm!=null&&!bm.isRecycled())
    			{
    				bm.recycle();
    			}
    		}
    		diaryContentBitmap.clear();
    		diaryContentBitmap = null;
    	}
    	super.onDestroy();
    	
    	// The share dialog is dismissed so it does not outlive the activity window.
    	if(shareDialog!=null&&shareDialog.isShowing())
    	{
    		shareDialog.dismiss();
    		shareDialog = null;
    	}
    	Log.v("nanoha","onDestory NewDiaryActivity");
    	Util.unbindDrawables(findViewById(R.id.new_diary_root_layout));
    	System.gc();
    }
    
    
    
    public class AutoSaveThread extends Thread{
    	
    	/**
    	 * The loop stops only when isGoingSave is false. That flag is checked after each save, so
    	 * one more save can follow clearing it.
    	 */
    	boolean isGoingSave = true;
    	@Override
    	public void run() {
    		while(isGoingSave)
    		{
    			try {
    				// An interrupt only cuts the 10 s wait short and triggers an early save.
    				Thread.sleep(10000);
    			} catch (InterruptedException e) {
    			}
    			autoSaveDiary();
    		}
    		
    		super.run();
    	}
    }
    
    
    public static boolean isSupportGoogleMapForApp()
	{
		boolean result = false;
		
		// Error is caught as well as Exception, because class loading can fail with linkage errors
		// that are not exceptions.
		try
		{
			Class.forName("com.google.android.maps.MapActivity");
			
		}catch(Exception e)
		{
			return result;
		}catch(Error e)
		{
			return result;
		}
		
		result = true;
		
		return result;
	}
    
    
    LinearLayout HeartSetLayout;
    RadioButton btnFavHeart;
    RadioButton btnFavEmoj;
    RadioButton btnFavPaper;
    
    TextView tvDownCardRem;
    TextView tvDownEmojRem;
    TextView tvDownPaperRem;
    
    @Override
	public void onReq(BaseReq req) {
    	// Type 4 is treated as a show-message request and cast to ShowMessageFromWX.Req.
    	switch (req.getType()) {
		case 3:
			goToGetMsg();		
			break;
		case 4:
			goToShowMsg((ShowMessageFromWX.Req) req);
			break;
		default:
			break;
		}
	}

	
	private void goToShowMsg(ShowMessageFromWX.Req showReq) {
		WXMediaMessage wxMsg = showReq.message;		
		// This assumes the message's media object is a WXAppExtendObject. Any other type throws
		// ClassCastException.
		WXAppExtendObject obj = (WXAppExtendObject) wxMsg.mediaObject;
		
		StringBuffer msg = new StringBuffer();
		msg.append("description: ");
		msg.append(wxMsg.description);
		msg.append("\n");
		msg.append("extInfo: ");
		msg.append(obj.extInfo);
		msg.append("\n");
		msg.append("filePath: ");
		msg.append(obj.filePath);
	}
	
	private void goToGetMsg() {
		
	}

	

	/**
	 * Every response, success or not, ends this activity after a toast.
	 */
	@Override
	public void onResp(BaseResp resp) {
		int result = 0;

		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			result = R.string.errcode_success;
			
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = R.string.errcode_cancel;
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = R.string.errcode_deny;
			break;
		default:
			result = R.string.errcode_unknown;
			break;
		}
		Toast.makeText(this, result, 3000).show();
		finish();
	}
	
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	
		// setIntent keeps getIntent() in step with the newest launch. api must already be set
		// here, since it is not null-checked.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	private IWXAPI api;

	
	@Override
	public boolean isWXAppInstalled() {
		// Without an api instance, WeChat is reported as not installed.
		if(api==null)
		{
			return false;
		}
		return api.isWXAppInstalled();
	}

	@Override
	public boolean isWXAppSupportApi() {
		if(api==null)
		{
			return false;
		}
		return api.isWXAppSupportAPI();
	}
}
