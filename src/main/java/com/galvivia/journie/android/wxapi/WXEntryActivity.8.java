package com.galvivia.journie.android.wxapi;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.method.ArrowKeyMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.galvivia.journie.android.BaseActivity;
import com.galvivia.journie.android.R;
import com.galvivia.journie.android.diary.AsynLoadDiaryResource;
import com.galvivia.journie.android.diary.Diary;
import com.galvivia.journie.android.diary.EmojImageAdapter;
import com.galvivia.journie.android.diary.IWeixinAppInstalledInfoListener;
import com.galvivia.journie.android.diary.OnIAPLoadListener;
import com.galvivia.journie.android.diary.PaperHelper;
import com.galvivia.journie.android.diary.PaperHorizontalLVAdapter;
import com.galvivia.journie.android.diary.RichMediaMapShowActivity;
import com.galvivia.journie.android.iap.EmojHelper;
import com.galvivia.journie.android.iap.HeartHelper;
import com.galvivia.journie.android.paint.HandWritingEditActivity;
import com.galvivia.journie.android.util.IOUtil;
import com.galvivia.journie.android.util.StringUtils;
import com.galvivia.journie.android.widget.ClickableImageSpan;
import com.galvivia.journie.android.widget.ClipListener;
import com.galvivia.journie.android.widget.EnterEditText;
import com.galvivia.journie.android.widget.HeartGridView;
import com.galvivia.journie.android.widget.HorizontalListView;
import com.galvivia.journie.android.widget.MyPageControl;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import java.io.File;
import java.util.List;
import uk.co.jasonfry.android.tools.ui.SwipeView;

/**
 * 写新日志页面
 * 
 */
public class WXEntryActivity extends BaseActivity implements AsynLoadDiaryResource,ClipListener,OnIAPLoadListener,GestureDetector.OnGestureListener,
	IWXAPIEventHandler, IWeixinAppInstalledInfoListener{
	Diary diary;
	/**日志正文输入框*/
	EnterEditText etNewContent;
	/**收藏的纸张*/
	PaperHorizontalLVAdapter favPaperAdapter;
	/**水平方向的ListView，用于存放收藏的纸张*/
	HorizontalListView favPaperLV;
	
	/**已收藏的表情集合*/
	List<String> favEmojList;
	/**已收藏的卡片集合*/
	List<String> favHeartList;
	
	ClickableImageSpan mClickableImageSpan;
	/** 
     * 已收藏的表情选择页面*/
	MyPageControl favEmojPageControl;
    SwipeView favEmojSwipeView;
    
    /** 
     * 已收藏的卡片选择页面*/
	MyPageControl favHeartPageControl;
    SwipeView favHeartSwipeView;
    
    InputMethodManager imm;
    
    Editable saveText;
    
	String path=null;
	
	/**为true时点击多媒体不打开查看页面*/
	boolean isEdit=true;
	
	Intent mIntent;
	SpannableStringBuilder builder;

	
	/**
	 * 资源是否加载完毕
	 */
	private boolean isAllResourceLoadComplete=true;
	
	/**在主线程中刷新正文输入框*/
	class UIUpdateThread implements Runnable{

		
		/**
		 * The view is redrawn from the Runnable posted to mHandler, never directly from the worker
		 * thread.
		 */
		Runnable mUpdateResults = new Runnable() {
			public void run() {
				etNewContent.invalidate();
			}
		};
		
		public void run() {
			mHandler.post(mUpdateResults);
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Cleared on every result, whatever the request code.
		saveText=null;
		
		// Stays 0 when there is no diary yet.
		long noteId=0;
		if (diary!=null) {
			noteId=diary.getNoteID();
		}
		if (requestCode == 125) {
			//返回相机结果的情况
			if (resultCode == Activity.RESULT_OK) {
				if (data == null) {
					return;
				}
				if (data.getExtras()==null) {
					return;
				}
				String picUri= data.getExtras().getString("photoUri");								
				if (!StringUtils.isEmpty(picUri)) {
					onClick_RandomInsertPhoto(picUri, "[moments_photo_"+ picUri+"_moments]",
							this, 159, noteId, etNewContent);
				}
			}
		}
		else if (requestCode == 425) {
			//返回录音结果的情况
			if (resultCode == Activity.RESULT_OK) {
				if (data == null) {
					return;
				}
				if (data.getExtras()==null) {
					return;
				}
				
				String musicUri= data.getExtras().getString("musicUri");
				if (!StringUtils.isEmpty(musicUri)) {
					onClick_RandomInsertMusic(musicUri, "[moments_music_"+musicUri+"_moments]", this, 593, noteId, etNewContent);
				}else {
					String recordUri= data.getExtras().getString("recordUri");
					onClick_RandomInsertRecord(recordUri, "[moments_record_"+recordUri+"_moments]", this, 593, noteId, etNewContent);
				}
			}
		}
		else if (requestCode == 325) {
			FlurryAgent.logEvent("diary_edit_plus_doodle_back");
			//返回涂鸦结果的情况
			if (resultCode == Activity.RESULT_OK) {
				if (data == null) {
					return;
				}
				if (data.getExtras()==null) {
					return;
				}
				String paintUri= data.getExtras().getString("paintUri");
				if (!StringUtils.isEmpty(paintUri)) {
					onClick_RandomInsertPaint(paintUri, "[moments_paint_"+paintUri+"_moments]", this, 260, noteId, etNewContent);
				}else {
					// With no paint URI, the result is treated as handwriting.
					String handUri= data.getExtras().getString("handUri");
					onClick_RandomInsertHand(handUri, "[moments_hand_"+handUri+"_moments]", this, 371, noteId, etNewContent);
				}
			}
		}else if (requestCode == 600) {
			//返回短视频结果的情况
			if (resultCode == Activity.RESULT_OK) {
				if (data == null) {
					return;
				}
				if (data.getExtras()==null) {
					return;
				}
				
				String videoUri= data.getExtras().getString("videoUri");
				if (!StringUtils.isEmpty(videoUri)) {
					onClick_RandomInsertVideo(videoUri, "[moments_video_"+videoUri+"_moments]", this, 604, noteId, etNewContent);
				}
			}
		}else if (requestCode==500) {
			FlurryAgent.logEvent("diary_edit_plus_location_back");
			//返回地理结果的情况
			if (resultCode == Activity.RESULT_OK) {
				if (data == null) {
					return;
				}
				if (data.getExtras()==null) {
					return;
				}
				String mapUri= data.getExtras().getString("mapUri");
				String mapInfoLatitude=data.getExtras().getString("mapInfoLatitude");
				String mapInfoLongtitude=data.getExtras().getString("mapInfoLongtitude");
				String mapInfoAddressNameUp=data.getExtras().getString("mapInfoAddressNameUp");
				String mapInfoAddressNameDown=data.getExtras().getString("mapInfoAddressNameDown");
				// Payload fields are joined with "&@&" in the order uri, latitude, longitude,
				// upper address, lower address. Null extras become empty strings so the field
				// positions stay fixed.
				StringBuffer buff = new StringBuffer(mapUri);
				buff.append("&@&").append((mapInfoLatitude==null)?"":(mapInfoLatitude)).append("&@&").append((mapInfoLongtitude==null)?"":(mapInfoLongtitude))
				.append("&@&").append((mapInfoAddressNameUp==null)?"":(mapInfoAddressNameUp)).append("&@&").append((mapInfoAddressNameDown==null)?"":(mapInfoAddressNameDown));
				
				// Only inserted when the map URI is non-empty.
				if (!StringUtils.isEmpty(mapUri)) {
					onClick_RandomInsertMap(mapUri, "[moments_map_"+buff.toString()+"_moments]", this, 482, noteId, etNewContent);
				}
			}
		}else if (requestCode==0) {
			//返回查看大图的结果情况
			if (resultCode==Activity.RESULT_OK) {
				if (data == null) {
					return;
				}
				if (data.getExtras()==null) {
					return;
				}
				String path= data.getExtras().getString("photoUri");	
				String type=data.getStringExtra("type");
				SpannableStringBuilder builder = new SpannableStringBuilder(etNewContent.getText());
				String text = etNewContent.getText().toString();
				// Each ImageSpan covers its token text, so slicing the same snapshot at the span
				// bounds recovers the token to compare with.
				ImageSpan[] image_spans =builder.getSpans(0, builder.length(), ImageSpan.class);
				int start;
				int end;
				String source;
				String desUri="[moments_photo_"+ path+"_moments]";
				for (ImageSpan span : image_spans) {
					start = builder.getSpanStart(span);
					end = builder.getSpanEnd(span);
					source = text.substring(start, end);						

					if (desUri.equalsIgnoreCase(source)) {
						// The matched item is always removed. It is put back with a fresh span
						// only when the viewer returns type "edit", reusing the resType from the
						// first insert.
						builder.delete(start, end);
						if ("edit".equalsIgnoreCase(type)) {
							builder.insert(start, getClickImageSpanForPhoto(path, desUri, this, 159, noteId, etNewContent));
						}
						// Content was rebuilt, so resource loading is marked as not complete
						// again.
						isAllResourceLoadComplete=false;
				
						etNewContent.setText(null);
						etNewContent.append(builder);
						// Leaves the cursor where the item was. The break means only the first
						// matching item is touched.
						etNewContent.setSelection(start);
						returnToEditState();
						break;
					}
				}
			}
		}else if (requestCode==1) {
			//返回查看绘画的结果情况	
			if (resultCode==Activity.RESULT_OK) {
				if (data == null) {
					return;
				}
				if (data.getExtras()==null) {
					return;
				}
				String path= data.getStringExtra("paintUri");	
				if (StringUtils.isEmpty(path)) {
					return;
				}
				// Paint and handwriting results need the SD card. Without it the result is dropped
				// after a toast.
				if (!IOUtil.existSDCard()) {
					Toast.makeText(this, R.string.sdcardRem, 3000).show();
					return;
				}
				// Removes the thumbnail with the same file name before the span is rebuilt.
				deleteThumbPic(path);
	
				SpannableStringBuilder builder = new SpannableStringBuilder(etNewContent.getText());
				String text = etNewContent.getText().toString();
				ImageSpan[] image_spans =builder.getSpans(0, builder.length(), ImageSpan.class);
				int start;
				int end;
				String source;
				String desUri;
				
				if (!StringUtils.isEmpty(path)) {
					desUri="[moments_paint_"+ path+"_moments]";
					for (ImageSpan span : image_spans) {
						start = builder.getSpanStart(span);
						end = builder.getSpanEnd(span);
						source = text.substring(start, end);						

						if (desUri.equalsIgnoreCase(source)) {
							builder.delete(start, end);
							builder.insert(start, getClickPaintSpan(path, desUri, this, 260, noteId, etNewContent));
							isAllResourceLoadComplete=false;
							etNewContent.setText(null);
							etNewContent.append(builder);
							break;
						}
					}
				}else {
					path=data.getStringExtra("handUri");
					if (!StringUtils.isEmpty(path)) {
						if (!IOUtil.existSDCard()) {
							Toast.makeText(this, R.string.sdcardRem, 3000).show();
							return;
						}
						desUri="[moments_hand_"+ path+"_moments]";
						for (ImageSpan span : image_spans) {
							start = builder.getSpanStart(span);
							end = builder.getSpanEnd(span);
							source = text.substring(start, end);						

							if (desUri.equalsIgnoreCase(source)) {
								builder.delete(start, end);
								builder.insert(start, getClickSpanForHand(path, desUri, this, 371, noteId, etNewContent));
								isAllResourceLoadComplete=false;
								etNewContent.setText(null);
								etNewContent.append(builder);
								break;
							}
						}
					}
				}
			}
		}else if(requestCode==931){
			if (resultCode == RESULT_OK) {
				String path=null;
				if (favPaperAdapter.getSelectPosition()!=-1) {
					// The selected path must be read before setImgIds replaces the list, because
					// the old index only means something in the old list.
					path=(String) favPaperAdapter.getImgIds().get(favPaperAdapter.getSelectPosition());
				}
				List<String> paperList;
				paperList = PaperHelper.getFavPaperIds(this,mHandler);
				favPaperAdapter.setImgIds(paperList);
				int i=-1;
				// Restores the selection by matching the saved path case-insensitively in the
				// reloaded list. If nothing matches, the selection becomes -1.
				for(String tempPath:paperList){
					i++;
					if (tempPath.equalsIgnoreCase(path)) {
						favPaperAdapter.setSelectPosition(i);
						break;
					}
					if (i==(paperList.size()-1)) {
						favPaperAdapter.setSelectPosition(-1);
					}
				}
				// The adapter is only refreshed while the paper list is shown.
				if (favPaperLV.getVisibility()==View.VISIBLE) {
					favPaperAdapter.notifyDataSetChanged();
				}				
			}
		}else if (requestCode == 409) {// 收藏表情页面
			if (resultCode == RESULT_OK) {
				List<String> list = EmojHelper.getFavEmojList(this, mHandler);
				// Refilled in place when a list already exists, so the same list object is kept.
				if (favEmojList==null) {
					favEmojList=list;
				}else {
					favEmojList.clear();
					favEmojList.addAll(list);
				}
				// Old pages are released and removed and the page control is reset before
				// rebuilding. Otherwise the new pages would be added after the old ones.
				releaseSwipeViewCache(favEmojSwipeView);
				favEmojSwipeView.getChildContainer().removeAllViews();
				favEmojPageControl.reset();

				// 删掉所有的页，然后重新刷刚新缓存的所有页
				int pageNum;
				// Ceiling division into pages of 18: 36 items give 2 pages, 37 give 3, and 0 give
				// none.
				if (favEmojList.size() % 18 == 0) {
					pageNum = favEmojList.size() / 18;
				} else {
					pageNum = favEmojList.size() / 18 + 1;
				}
				LinearLayout contentLayout;
				for (int i = 0; i < pageNum; i++) {
					contentLayout = new LinearLayout(this);
					contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
					contentLayout.setPadding(13, 20, 0, 0);
					favEmojSwipeView.addView(contentLayout);
				}
				if (pageNum > 0) {
					HeartGridView gvEmoj1 = new HeartGridView(this);
					gvEmoj1.setVerticalSpacing(8);
					EmojImageAdapter adapter = new EmojImageAdapter(this,
							getEmojList(favEmojList, 0, 18));

					// Cell width is taken from the intrinsic width of this drawable. The card grid
					// uses face_none instead.
					int defaultEmojWidth = getResources().getDrawable(
							R.drawable.face_model_width).getIntrinsicWidth();
					Log.d("emoj-width", String.valueOf(defaultEmojWidth));

					adapter.setWidth(defaultEmojWidth);
					gvEmoj1.setAdapter(adapter);
					gvEmoj1.setOnItemClickListener(faceItemClickListener);

					((LinearLayout) favEmojSwipeView.getChildContainer()
							.getChildAt(0)).addView(gvEmoj1);

					// Only pages 0 and 1 get grids here, the second with the block after the first
					// 18 items. Later pages stay empty layouts until the page-change listener set
					// below acts.
					if (favEmojList.size() > 18) {
						HeartGridView gvEmoj11 = new HeartGridView(this);
						gvEmoj11.setVerticalSpacing(8);
						EmojImageAdapter adapter1 = new EmojImageAdapter(this,
								getEmojList(favEmojList, 18, 18));
						adapter1.setWidth(defaultEmojWidth);
						gvEmoj11.setAdapter(adapter1);
						gvEmoj11.setOnItemClickListener(faceItemClickListener);

						((LinearLayout) favEmojSwipeView.getChildContainer()
								.getChildAt(1)).addView(gvEmoj11);
					}

					SwipeFavEmojImageLoader mSwipeFavEmojImageLoader = new SwipeFavEmojImageLoader(
							favEmojSwipeView);
					favEmojSwipeView
							.setOnPageChangedListener(mSwipeFavEmojImageLoader);
					// The second argument is true only when the list is empty. This method passes
					// 3 for the emoji picker and 2 for the card picker.
					onIAPLoad(3, false);
				} else {
					// 空资源
					onIAPLoad(3, true);
				}
				favEmojSwipeView.setPageControl(favEmojPageControl);
				// 页面数不为零则弹回第一页
				if (pageNum>0) {
					favEmojSwipeView.scrollToPage(0);
				}
	
			}
		}else if (requestCode==510) {
			//收藏卡片
			if (resultCode == RESULT_OK) {
				List<String> list = HeartHelper.getFavHeartList(this, mHandler);
				if (favHeartList==null) {
					favHeartList=list;
				}else {
					favHeartList.clear();
					favHeartList.addAll(list);
				}
				releaseSwipeViewCache(favHeartSwipeView);
				favHeartSwipeView.getChildContainer().removeAllViews();
				favHeartPageControl.reset();

				int pageNum;
				if (favHeartList.size() % 18 == 0) {
					pageNum = favHeartList.size() / 18;
				} else {
					pageNum = favHeartList.size() / 18 + 1;
				}

				LinearLayout contentLayout;
				for (int i = 0; i < pageNum; i++) {
					contentLayout = new LinearLayout(this);
					contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
					contentLayout.setPadding(0, 0, 0, 0);
					favHeartSwipeView.addView(contentLayout);
				}
				if (pageNum > 0) {
					HeartGridView gvEmoj1 = new HeartGridView(this);
					gvEmoj1.setVerticalSpacing(8);
					EmojImageAdapter adapter = new EmojImageAdapter(this,
							getEmojList(favHeartList, 0, 18));
					
					int defaultWidth = getResources().getDrawable(
							R.drawable.face_none).getIntrinsicWidth();
					adapter.setWidth(defaultWidth);
					gvEmoj1.setAdapter(adapter);
					gvEmoj1.setOnItemClickListener(cardItemClickListener);

					((LinearLayout) favHeartSwipeView.getChildContainer()
							.getChildAt(0)).addView(gvEmoj1);

					if (favHeartList.size() > 18) {
						HeartGridView gvEmoj11 = new HeartGridView(this);
						gvEmoj11.setVerticalSpacing(8);
						EmojImageAdapter adapter1 = new EmojImageAdapter(this,
								getEmojList(favHeartList, 18, 18));
						
						adapter1.setWidth(defaultWidth);
						
						gvEmoj11.setAdapter(adapter1);
						gvEmoj11.setOnItemClickListener(cardItemClickListener);

						((LinearLayout) favHeartSwipeView.getChildContainer()
								.getChildAt(1)).addView(gvEmoj11);
					}

					SwipeFavHeartImageLoader mSwipeFavHeartImageLoader = new SwipeFavHeartImageLoader(
							favHeartSwipeView);
					
					favHeartSwipeView
							.setOnPageChangedListener(mSwipeFavHeartImageLoader);
					onIAPLoad(2, false);
				} else {
					// 空资源
					onIAPLoad(2, true);
				}
				favHeartSwipeView.setPageControl(favHeartPageControl);
				// 页面数不为零则弹回第一页
				if (pageNum>0) {
					favHeartSwipeView.scrollToPage(0);
				}	
			}
		}else if (requestCode==1000) {
			 Log.d("nanoha", "activity result:SHARE_TYPE_EMAIL");
			 if (imm!=null) {
				// Focuses the body and brings the soft keyboard back after returning from sharing.
				etNewContent.requestFocus();
				imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		// The early returns above leave without reaching this call.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void deleteThumbPic(String path) {
		String thumbDir=IOUtil.getPicThumbPath();
		// Takes the part after the last separator. "/a/b/c.png" gives "c.png", and a path with no
		// separator is used whole.
		String fileName=path.substring(path.lastIndexOf(File.separator)+1, path.length());
		String desFilePath=thumbDir+File.separator+fileName;
		File desFile=new File(desFilePath);
		if (desFile.exists()) {
			desFile.delete();
		}
	}
	
	
	private void onClick_RandomInsertMap(String mapUri, String text, AsynLoadDiaryResource adr,
			int resType,long noteId,EditText desET){
		if (mClickableImageSpan==null) {
			mClickableImageSpan=new ClickableImageSpan(this);
		}
		final String uri = text.substring(13, text.length()-9);
		SpannableStringBuilder builder = mClickableImageSpan.getClickableImageSpanForMap(mapUri,text,
				new ClickableSpan() {

					@Override
					public void onClick(View widget) {
						//查看地理
						if (!isSupportGoogleMapForApp()) {
							Toast.makeText(WXEntryActivity.this, R.string.not_support_google_map_rem_text, 3000).show();
						}else {
							// While isEdit is true, clicking the item does nothing.
							if (!isEdit) {
								Intent mIntent=new Intent(WXEntryActivity.this,RichMediaMapShowActivity.class);
								// String.split drops trailing empty strings, so empty address
								// names shorten the array. That is why indexes 3 and 4 are only
								// read when the length allows.
								String[] arrs=uri.split("&@&");
								final String mapInfoLatitude=(arrs[1]==null)?"":arrs[1];
								final String mapInfoLongtitude=(arrs[2]==null)?"":arrs[2];
								final String mapInfoAddressNameUp=(arrs.length>3)?arrs[3]:null;
								final String mapInfoAddressNameDown=(arrs.length>4)?arrs[4]:null;
								mIntent.putExtra("mapInfoLatitude", mapInfoLatitude);
								mIntent.putExtra("mapInfoLongtitude", mapInfoLongtitude);
								mIntent.putExtra("mapInfoAddressNameUp", (mapInfoAddressNameUp==null)?"":mapInfoAddressNameUp);
								mIntent.putExtra("mapInfoAddressNameDown", (mapInfoAddressNameDown==null)?"":mapInfoAddressNameDown);
								startActivity(mIntent);
							}
						}
					}
				}, adr, resType,noteId,desET);
		insertRichMediaToEditText(builder);
	}
	
	private void onClick_RandomInsertVideo(String videoUri, String text, AsynLoadDiaryResource adr,
			int resType,long noteId,EditText desET){
		if (mClickableImageSpan==null) {
			mClickableImageSpan=new ClickableImageSpan(this);
		}
		final String uri = videoUri;
		SpannableStringBuilder builder = mClickableImageSpan.getClickableImageSpanForVideo(videoUri,text,
				new ClickableSpan() {

					@Override
					public void onClick(View widget) {
						//播放	
						if (!isEdit) {
							Intent mIntent=new Intent(Intent.ACTION_VIEW);
							// Always handed to viewers as "video/mp4", whatever the file is.
							mIntent.setDataAndType(Uri.parse(uri), "video/mp4");
							startActivity(mIntent);
						}
					}
				}, adr, resType,noteId,desET);
		insertRichMediaToEditText(builder);
	}
	
	
	/**
	 * 把多媒体的Span插入到正文光标处，前后各加一个换行
	 * 
	 * @param builder
	 * 			多媒体的Span
	 */
	private void insertRichMediaToEditText(SpannableStringBuilder builder){		
		int index = etNewContent.getSelectionStart();
		// getSelectionStart is negative when there is no cursor.
		if (index < 0){
			index = 0;//没有光标时插在开头
		}
		SpannableStringBuilder s = (SpannableStringBuilder) etNewContent.getText();
		int length = s.length();
		// In the middle case the item gets a newline before and after it, so it sits on its own
		// line. At the end only a leading newline is added to the text.
		if(index < length){
			//插中间
			s.insert(index, "\n");
			builder.append("\n");
			s.insert(index + 1, builder);
			etNewContent.setText(null);
			etNewContent.append(s);
		} else {
			//追加在最后
			etNewContent.append("\n");
			builder.append("\n");
			etNewContent.append(builder);
		}

		try {
			// Cursor goes just past the inserted item. For example, index 5 and a 21-char builder
			// (trailing newline included) give 27. If that is out of range, it falls back to the
			// end of the text.
			etNewContent.setSelection(index+1+builder.length());
		}catch(Exception e){
			etNewContent.setSelection(etNewContent.getText().length());
		}
		etNewContent.setMovementMethod(ArrowKeyMovementMethod.getInstance());
		// The thread only posts to mHandler, so the invalidate itself runs through the handler and
		// not on the new thread.
		new Thread(new UIUpdateThread()).start();
	}
	
	private void onClick_RandomInsertHand(String handUri, String text, AsynLoadDiaryResource adr,
			int resType,long noteId,EditText desET){
		SpannableStringBuilder builder =getClickSpanForHand(handUri, text,
				adr, resType,noteId,desET);
		insertRichMediaToEditText(builder);
	}


	private SpannableStringBuilder getClickSpanForHand(String handUri,
			String text, AsynLoadDiaryResource adr, int resType,
			long noteId, EditText desET) {
		if (mClickableImageSpan==null) {
			mClickableImageSpan=new ClickableImageSpan(this);
		}
		final String uri=handUri;
		SpannableStringBuilder builder = mClickableImageSpan.getClickableImageSpan(handUri,text,
				new ClickableSpan() {

					@Override
					public void onClick(View widget) {
						//编辑手写						
						if (!isEdit) {
							Intent mIntent =new Intent(WXEntryActivity.this,HandWritingEditActivity.class);
							mIntent.putExtra("handUri", uri);
							// The result comes back through request code 1 in onActivityResult.
							startActivityForResult(mIntent,1);
						}
					}
				}, adr, resType,noteId,desET);
		return builder;
	}
	
	
	private void onClick_RandomInsertPaint(String paintUri, String text, AsynLoadDiaryResource adr,
			int resType,long noteId,EditText desET){
		SpannableStringBuilder builder = getClickPaintSpan(paintUri, text,adr, resType,noteId,desET);
		insertRichMediaToEditText(builder);
	}
}
