package com.galvivia.journie.android.wxapi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import com.galvivia.journie.android.BaseActivity;
import com.galvivia.journie.android.MomentsApplication;
import com.galvivia.journie.android.R;
import com.galvivia.journie.android.account.GetLoginInfoHelper;
import com.galvivia.journie.android.adapter.MyDataBaseAdapter;
import com.galvivia.journie.android.diary.AsynLoadDiaryResource;
import com.galvivia.journie.android.diary.Diary;
import com.galvivia.journie.android.diary.EmojImageAdapter;
import com.galvivia.journie.android.diary.IWeixinAppInstalledInfoListener;
import com.galvivia.journie.android.diary.OnIAPLoadListener;
import com.galvivia.journie.android.media.PlayActivity;
import com.galvivia.journie.android.paint.PaintEditActivity;
import com.galvivia.journie.android.photo.PhotoCheckActivity;
import com.galvivia.journie.android.util.IOUtil;
import com.galvivia.journie.android.util.ImgUtil;
import com.galvivia.journie.android.util.NetworkUtil;
import com.galvivia.journie.android.util.StringUtils;
import com.galvivia.journie.android.widget.ClickableImageSpan;
import com.galvivia.journie.android.widget.ClipListener;
import com.galvivia.journie.android.widget.EnterEditText;
import com.galvivia.journie.android.widget.HeartGridView;
import com.galvivia.journie.android.widget.KeyboardLayout;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import uk.co.jasonfry.android.tools.ui.SwipeView;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler,GestureDetector.OnGestureListener,OnIAPLoadListener,
																			ClipListener,AsynLoadDiaryResource,IWeixinAppInstalledInfoListener {	
	private int oldResSynState = 2200;

	private boolean isAllResourceLoadComplete = true;

	String path;
	
	boolean isStartFromMainPage = false;
	
	boolean isResultOk = false;
	
	boolean isEdit = true;
	
	private boolean hasAsynLoadTask = false;
	private List<LoadResAsynTask> loadResTask;

	private List<LoadResAsynTask> failLoadResTaskList;

	Intent mIntent;

	SpannableStringBuilder builder;

	EnterEditText etNewContent;

	Diary diary;

	ClickableImageSpan mClickableImageSpan;

	KeyboardLayout rootLayout;
	
	ImageView ivNewHeart;
	
	private SpannableStringBuilder getClickPaintSpan(
			final String paintUri, String source,
			final AsynLoadDiaryResource adr,
			final int diaryMediaResourceTypePaint, final long noteId, EditText desET) {
		// One ClickableImageSpan is created lazily and shared by all span builders.
		if (mClickableImageSpan == null) {
			mClickableImageSpan = new ClickableImageSpan(this);
		}
		final String uri = paintUri;
		SpannableStringBuilder builder = 
				mClickableImageSpan.getClickableImageSpan(paintUri, source, new ClickableSpan() {
					@Override
					public void onClick(View widget) {
						// Taps on media spans do nothing in edit mode, so editing text does not
						// open viewers.
						if(isEdit){ // edit mode
							return;
						}
						Intent mIntent = new Intent(WXEntryActivity.this,
								PaintEditActivity.class);
						mIntent.putExtra("paintUri", uri);
						// Request code 1 is for paint edits and 0 for photo checks.
						startActivityForResult(mIntent, 1);
					}
				}, adr,
				diaryMediaResourceTypePaint, noteId, desET);		
		return builder;
	}
	
	private void onClick_RandomInsertRecord(
			final String recordUri, String source,
			final AsynLoadDiaryResource adr,
			final int diaryMediaResourceTypeRecord, final long noteId, EditText desET) {
		if (mClickableImageSpan == null) {
			mClickableImageSpan = new ClickableImageSpan(this);
		}
		final String tempUri = recordUri;
		SpannableStringBuilder builder = 
				mClickableImageSpan.getClickableImageSpan("media_record_2", source, new ClickableSpan() {
					@Override
					public void onClick(View widget) {
						if(isEdit){ // edit mode
							return;
						}
						// Playback needs the SD card; without it, only a toast is shown.
						if(!IOUtil.existSDCard()){
							Toast.makeText(WXEntryActivity.this, R.string.sdcardRem, 3000).show();
		        		}else{
							Intent mIntent = new Intent(WXEntryActivity.this,
									PlayActivity.class);
							mIntent.putExtra("musicUri", tempUri);
							startActivity(mIntent);
		        		}
					}

				}, adr,
				diaryMediaResourceTypeRecord, noteId, desET);

		insertRichMediaToEditText(builder);
	}
	
	private void onClick_RandomInsertMusic(
			final String musicUri, String source,
			final AsynLoadDiaryResource adr,
			final int diaryMediaResourceTypeMusic, final long noteId, EditText desET) {
		if (mClickableImageSpan == null) {
			mClickableImageSpan = new ClickableImageSpan(this);
		}
		final String tempUri = musicUri;
		SpannableStringBuilder builder = 
				mClickableImageSpan.getClickableImageSpan("media_music_2", source, new ClickableSpan() {
					@Override
					public void onClick(View widget) {
						if(isEdit){ // edit mode
							return;
						}	
						if(!IOUtil.existSDCard()){
							Toast.makeText(WXEntryActivity.this, R.string.sdcardRem, 3000).show();
		        		}else{
							Intent mIntent = new Intent(WXEntryActivity.this,
									PlayActivity.class);
							mIntent.putExtra("musicUri", tempUri);
							startActivity(mIntent);
		        		}
					}

				}, adr,
				diaryMediaResourceTypeMusic, noteId, desET);

		insertRichMediaToEditText(builder);
	}

	private SpannableStringBuilder getClickImageSpanForPhoto(
			final String photoUri, String source,
			final AsynLoadDiaryResource adr,
			final int diaryMediaResourceTypePhoto, final long noteId, EditText desET) {
		if (mClickableImageSpan == null) {
			mClickableImageSpan = new ClickableImageSpan(this);
		}
		final String uri = photoUri;
		SpannableStringBuilder builder = 
				mClickableImageSpan.getClickableImageSpan(photoUri, source, new ClickableSpan() {
					@Override
					public void onClick(View widget) {
						if(isEdit){ // edit mode
							return;
						}
						Intent mIntent = new Intent(WXEntryActivity.this,
								PhotoCheckActivity.class);
						mIntent.putExtra("photoUri", uri);
						startActivityForResult(mIntent, 0);
						// Build.VERSION.SDK is a string and is parsed before comparing. Custom
						// transitions are applied only from API 5 on.
						if (Integer.valueOf(Build.VERSION.SDK) >= 5) {
							overridePendingTransition(R.anim.scale_in, 0);
						}
					}

				}, adr,
				diaryMediaResourceTypePhoto, noteId, desET);
		return builder;
	}

	private void onClick_RandomInsertPhoto(
			final String photoUri, String source,
			final AsynLoadDiaryResource adr,
			final int diaryMediaResourceTypePhoto, final long noteId, EditText desET) {
		if (mClickableImageSpan == null) {
			mClickableImageSpan = new ClickableImageSpan(this);
		}
		final String uri = photoUri;
		SpannableStringBuilder builder = 
				mClickableImageSpan.getClickableImageSpan(photoUri, source, new ClickableSpan() {
					@Override
					public void onClick(View widget) {
						if(isEdit){ // edit mode
							return;
						}
						Intent mIntent = new Intent(WXEntryActivity.this,
								PhotoCheckActivity.class);
						mIntent.putExtra("photoUri", uri);
						startActivityForResult(mIntent, 0);
						if (Integer.valueOf(Build.VERSION.SDK) >= 5) {
							overridePendingTransition(R.anim.scale_in, 0);
						}
					}

				}, adr,
				diaryMediaResourceTypePhoto, noteId, desET);

		insertRichMediaToEditText(builder);
	}

	private void setBackgroundForWTHSetLayoutVisibile(boolean isVisibile) {
		// The heart shading is shown while the panel is visible, and a white background otherwise.
		if (isVisibile) {
			rootLayout.setBackgroundResource(R.drawable.diary_heart_shading);
		} else {	
			rootLayout.setBackgroundResource(R.drawable.white);
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Copy the editor text into the diary before serializing, so unsaved edits survive
		// recreation together with the edit flag.
		diary.setContent(etNewContent.getText().toString());
		outState.putSerializable("Diary", diary);
		outState.putBoolean("editState",isEdit);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// This replaces whatever diary was set before restoration.
		diary = (Diary) savedInstanceState.get("Diary");
		isEdit = savedInstanceState.getBoolean("editState");
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	private void releaseSwipeViewCache(SwipeView swipeView) {
		int count = swipeView.getPageCount();
		for (int i = 0; i < count; i++) {
			// Each swipe page is expected to be a LinearLayout whose first child is the emoji
			// grid. Pages with no grid or no adapter are skipped.
			HeartGridView gvDefaultEmoj = (HeartGridView)((LinearLayout) swipeView.getChildContainer().getChildAt(i)).getChildAt(0);
			if (gvDefaultEmoj != null) {
				EmojImageAdapter adapter=(EmojImageAdapter)gvDefaultEmoj.getAdapter();
				if (adapter != null) {
					adapter.clearCache();
				}
			}
		}		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		switch (event.getKeyCode()) {
			// Back is consumed here; remWhetherToSave decides saving, the result and finishing.
			case KeyEvent.KEYCODE_BACK: {
				remWhetherToSave();
				ret = true;
				break;
			}			
			default:
				ret = super.onKeyDown(keyCode, event);
				break;
		}
		return ret;
	}
	
	@SuppressWarnings("static-access")
	private void remWhetherToSave(){
		if(isEdit){
			// Sync only when the auto-save reports that it saved.
			boolean isSave = autoSaveDiary();
			if(isSave){
				gotoSynDiary();
			}
			
			// A result is only set when another screen started this one. In edit mode, createDate
			// is returned only after a successful resource update; otherwise the result is cancel.
			if (!isStartFromMainPage) {
				if (isResultOk) {
					Intent data=new Intent();
					data.putExtra("createDate", diary.getCreateDate());
					setResult(RESULT_OK, data);
				} else {
					setResult(RESULT_CANCELED);
				}
			}
			
			finish();
			// The transition override must follow finish() to apply to this exit.
			overridePendingTransition(R.anim.left_in, R.anim.right_out);
		} else {
			int synState = 2200;
			if(diary != null){
				synState = diary.getResourceState();
			}
			// Any task still queued or any failed task counts as incomplete. The flag is never set
			// back to true here, so a single no-network call or failure keeps it false.
			if(loadResTask != null && loadResTask.size() > 0){
				isAllResourceLoadComplete = false;
			}
			if(failLoadResTaskList != null && failLoadResTaskList.size() > 0){
				isAllResourceLoadComplete = false;
			}
			// Write the resource state back to the database only when this screen started loads
			// and the outcome differs from the stored state. That means either the old state was
			// 2000 and everything has now loaded, or the old state was not 2000 and something is
			// still missing. In the second case the current state is written unchanged.
			if(hasAsynLoadTask && (
					oldResSynState == 2000 && isAllResourceLoadComplete
					|| oldResSynState != 2000 && !isAllResourceLoadComplete)){
				// 需要更新一次RESOURCE_STATE状态
				if(hasAsynLoadTask && oldResSynState == 2000 && isAllResourceLoadComplete){
					synState = 2100;
					diary.setResourceState(synState);
				}
				// The shared database adapter is opened lazily on first use.
				if (MomentsApplication.adapter == null) {
					MomentsApplication.adapter = new MyDataBaseAdapter(this);
					MomentsApplication.adapter.open();
				}
				// When there is no diary, -1 is passed as the row id.
				long rowId = -1;
				if(diary != null){
					rowId = diary.getId();
				}
				MomentsApplication.adapter.updateResourceSynState(rowId, synState);
				
				isResultOk = true;
			}
			
			// When viewing, the result is always OK with createDate, whether or not anything was
			// updated.
			if (!isStartFromMainPage) {
				Intent data=new Intent();
				data.putExtra("createDate", diary.getCreateDate());
				setResult(RESULT_OK, data);
			}
			finish();
			overridePendingTransition(R.anim.left_in, R.anim.right_out);
		}	
	}

	@Override
	public void loadResource(int resourceType, final long noteId,
			final String name, final String path, EditText desET) {
		// This is set before the network and login checks, so even a call that returns early
		// counts as an attempted load in remWhetherToSave.
		this.hasAsynLoadTask = true;
		if (!NetworkUtil.existNetwork(this)) {
			// Wallpaper and heart types get no placeholder when offline. Every other type has its
			// span swapped for an error icon after 3000 ms.
			if (resourceType == 2159 || resourceType == 2260
					|| resourceType == 1048) {
				return;
			} else {
				final int resType = resourceType;
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						final Bitmap resBitmap = getDefaultResIconFlag(resType);
						replaceSpanForDiaryContent(resType, false, name, path, resBitmap, noteId);
					}					
				}, 3000);
				// 无网络，标识状态
				this.isAllResourceLoadComplete = false;
				// State 2000 marks this diary as having resources that were not fetched, which is
				// the state remWhetherToSave compares against.
				diary.setResourceState(2000);
				return;
			}
		}
		// When not logged in, nothing is queued, but hasAsynLoadTask has already been set.
		if (GetLoginInfoHelper.isLogin(this)) {
			LoadResAsynTask lrat = new LoadResAsynTask(resourceType, noteId, name, path);
			// The task list is created on the first load, and each task is kept so that pending
			// work can be counted on exit.
			if(loadResTask == null){
				loadResTask = new ArrayList<LoadResAsynTask>();
			}
			loadResTask.add(lrat);
			lrat.execute(name);
		} else {
			return;
		}
	}

	public Bitmap getDefaultResIconFlag(int resourceType) {
		Bitmap resBitmap;
		Drawable sd;
		// 手机屏幕宽度
		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		int displayWidth = (int)wm.getDefaultDisplay().getWidth();
		
		switch (resourceType) {
		case 159:
		case 260:
		case 371:
		case 482:
		case 604:
			sd = getResources().getDrawable(R.drawable.diary_default_media_error);
			// The width is the display width minus 40, and the height keeps the drawable's aspect
			// ratio. For example, a 480 display gives 440; a 200x100 drawable then gets
			// 100*440/200 = 220.
			int picWidth = displayWidth - 40;
			int picHeight = (int)(sd.getIntrinsicHeight() * picWidth * 1.0f / sd.getIntrinsicWidth());
			sd.setBounds(0, 0, picWidth, picHeight);
			resBitmap = ((BitmapDrawable)sd).getBitmap();
			break;
		case 593:
		case 826:
			sd = getResources().getDrawable(R.drawable.diary_default_audio_error);
			int textWidth = displayWidth - 40;
			int textHeight = (int)(sd.getIntrinsicHeight() * textWidth * 1.0f / sd.getIntrinsicWidth());
			sd.setBounds(0, 0, textWidth, textHeight);
			resBitmap = ((BitmapDrawable)sd).getBitmap();
			break;
		case 715:
		case 3260:
			int len = getResources().getDrawable(R.drawable.face_model_width).getIntrinsicWidth();
			sd = getResources().getDrawable(R.drawable.diary_default_face_error);
			sd.setBounds(0, 0, len, len);
			resBitmap = ((BitmapDrawable)sd).getBitmap();
			break;
		// Case 1048 falls through after resetting the heart icon, so it returns null like the
		// wallpaper types.
		case 1048:
			ivNewHeart.setBackgroundResource(R.drawable.face_none);
		case 2159:
		case 2260:
			resBitmap = null;
			break;
		default:
			sd = getResources().getDrawable(R.drawable.diary_default_audio_error);
			int defaultWidth = displayWidth - 40;
			int defaultHeight = (int)(sd.getIntrinsicHeight() * defaultWidth * 1.0f / sd.getIntrinsicWidth());
			sd.setBounds(0, 0, defaultWidth, defaultHeight);
			resBitmap = ((BitmapDrawable)sd).getBitmap();
			break;
		}
		return resBitmap;
	}
	
	public void replaceSpanForDiaryContent(int resType, boolean isReLoading, String drawResName, String heartPath, Bitmap bitmap, long noteId) {
		String desUri = null;
		String basicPath = null;
			switch (resType) {
			case 159:
				basicPath = IOUtil.getPhotoSaveDir();
				// Each label has the form "[moments_<kind>_" + dir + separator + name +
				// "_moments]". For example, photo dir "/p" and name "a.jpg" give
				// "[moments_photo_/p/a.jpg_moments]". It must match the text stored under the span
				// exactly, ignoring case.
				desUri = "[moments_photo_" + 
						basicPath + File.separator + drawResName +
						"_moments]";
				break;
			case 260:
				basicPath = IOUtil.getPhotoSaveDir();
				desUri = "[moments_paint_" + 
						basicPath + File.separator + drawResName +
						"_moments]";
				break;
			case 371:
				basicPath = IOUtil.getRecordOrMusicSaveDir();
				desUri = "[moments_hand_" + 
						basicPath + File.separator + drawResName +
						"_moments]";
				break;
			case 593:
				basicPath = IOUtil.getRecordOrMusicSaveDir();
				desUri = "[moments_record_" + 
						basicPath + File.separator + drawResName +
						"_moments]";
				break;
			case 826:
				basicPath = IOUtil.getRecordOrMusicSaveDir();
				desUri = "[moments_music_" + 
						basicPath + File.separator + drawResName +
						"_moments]";
				break;
			case 604:
				basicPath = IOUtil.getVideoSaveDir();
				desUri = "[moments_video_" + 
						basicPath + File.separator + drawResName +
						"_moments]";
				break;
			case 2159:
			case 2260:
				// Wallpaper is only redrawn on reload. When the wallpaper path is empty,
				// "icon.png" is not appended and the empty path is passed on.
				if (isReLoading) {
					if (diary != null) {
						String path = diary.getWallPaper();
						if (!StringUtils.isEmpty(path)) {
							path += File.separator + "icon.png";
						}
						replacePaperResource(path);
					}
				}
				return;
			case 715:
			case 3260:
				basicPath = heartPath;
				desUri = "[moments_heart_" + 
						basicPath + File.separator + drawResName +
						"_moments]";
				break;
			case 482:
				basicPath = IOUtil.getMapSaveDir();
				// The map label has no closing suffix, so map spans are matched by prefix below
				// rather than by equality.
				desUri = "[moments_map_" + 
						basicPath + File.separator + drawResName;
				break;
			case 1048:
				if (diary != null) {
					String heart = diary.getHeart();
					if (!StringUtils.isEmpty(heart)) {
						// A heart value without a separator is treated as a drawable name; any
						// failure to resolve it shows face_none. A value with a separator is read
						// as a file path, decoded at face_none's width.
						if (!heart.contains(File.separator)) {
							try {
								ivNewHeart.setBackgroundResource(ImgUtil.getDrawableIdByName(heart));
							} catch(Exception e) {
								ivNewHeart.setBackgroundResource(R.drawable.face_none);
							}
						} else {
							int len = getResources().getDrawable(R.drawable.face_none).getIntrinsicWidth();
							Bitmap bm = ImgUtil.getBitmapByPath(heart, len);
							if (bm != null) {
								ivNewHeart.setBackgroundDrawable(new BitmapDrawable(bm));
							} else {
								ivNewHeart.setBackgroundResource(R.drawable.face_none);
							}
						}
					} else {
						ivNewHeart.setBackgroundResource(R.drawable.face_none);
					}
				}
				return;
			}
		if(StringUtils.isEmpty(desUri)){
			return;
		}
		String uri = basicPath + File.separator + drawResName;
		
		SpannableStringBuilder builder = new SpannableStringBuilder(etNewContent.getText());
		String text = etNewContent.getText().toString();
		ImageSpan[] image_spans = builder.getSpans(0, builder.length(), ImageSpan.class);
		// Only the first matching span is replaced; the method returns right after it. Later
		// duplicates of the same label keep their old span.
		for (ImageSpan span : image_spans) {
			int start = builder.getSpanStart(span);
			int end = builder.getSpanEnd(span);
			String source = text.substring(start, end);
			// map labels are matched by prefix only
			if(resType == 482){
				if(source.startsWith(desUri)){
					builder.delete(start, end);
					if (isReLoading) {
						builder.insert(start, getClickImageSpanForMap(uri, source, 
								this, 482, noteId, etNewContent));
					} else {
						Bitmap b = bitmap;
						if (bitmap == null) {
							b = getDefaultResIconFlag(resType);	
						}
						ImageSpan span1 = new ImageSpan(b);
						
						SpannableStringBuilder tempSpanBuilder = new SpannableStringBuilder();
						tempSpanBuilder.append(source);
                    	tempSpanBuilder.setSpan(span1, 0, source.length(),  Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    	
						builder.insert(start, tempSpanBuilder);
					}
					// The editor is cleared and refilled so that it shows the rebuilt builder,
					// including the new span.
					etNewContent.setText(null);
					etNewContent.append(builder);
					return;
				}
			} else if(desUri.equalsIgnoreCase(source)){
				builder.delete(start, end);
				if (isReLoading) {
					switch (resType) {
					case 159:
						builder.insert(start, getClickImageSpanForPhoto(uri, source, 
								this, 159, noteId, etNewContent));
						break;
					case 260:
						builder.insert(start, getClickImageSpanForPaint (uri, source, 
								this, 260, noteId, etNewContent));
						break;
					case 371:
						builder.insert(start, getClickImageSpanForHandwrite(uri, source, 
								this, 371, noteId, etNewContent));
						break;
					case 593:
						builder.insert(start, getClickImageSpanForRecord(uri, source, 
								this, 593, noteId, etNewContent));
						break;
					case 826:
						builder.insert(start, getClickImageSpanForMusic(uri, source, 
								this, 826, noteId, etNewContent));
						break;
					case 604:
						builder.insert(start, getClickImageSpanForVideo(uri, source, 
								this, 604, noteId, etNewContent));
						break;
					case 715:
					// Both heart types are rebuilt with type 3260.
					case 3260:	
						builder.insert(start, getImageSpanForHeart(uri, source, 
								this, 3260, noteId, etNewContent));
						break;
					}
				} else {
					// Without a loaded bitmap, the type's error icon is used. Either way the label
					// text is kept under the new ImageSpan, so the content string is unchanged.
					Bitmap b = bitmap;
					if (bitmap == null) {
						b = getDefaultResIconFlag(resType);	
					}
					ImageSpan span1 = new ImageSpan(b);
					
					SpannableStringBuilder tempSpanBuilder = new SpannableStringBuilder();
					tempSpanBuilder.append(source);
                	tempSpanBuilder.setSpan(span1, 0, source.length(),  Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                	
					builder.insert(start, tempSpanBuilder);
				}
				etNewContent.setText(null);
				etNewContent.append(builder);
				return;
			}
		}
	}

	public SpannableStringBuilder getClickImageSpanForHandwrite(String uri,
			String source, WXEntryActivity newDiaryActivity,
			final int diaryMediaResourceTypeHandwriting, final long noteId, EnterEditText desET) {	
		// The activity argument is ignored; this activity is always passed.
		return getClickSpanForHand(uri, source, this, diaryMediaResourceTypeHandwriting, noteId, desET);
	}
	
	public SpannableStringBuilder getImageSpanForHeart(String uri,
			String source, WXEntryActivity newDiaryActivity,
			final int diaryMediaResourceTypeHeart, final long noteId, EnterEditText desET) {
		if (mClickableImageSpan == null) {
			mClickableImageSpan = new ClickableImageSpan(this);
		}
		return mClickableImageSpan.getImageSpanString(uri, source, this, diaryMediaResourceTypeHeart, noteId, desET);
	}
	
	public SpannableStringBuilder getClickImageSpanForVideo(String videoUri,
			String source, WXEntryActivity newDiaryActivity,
			final int diaryMediaResourceTypeVideo, final long noteId, EnterEditText desET) {
		if (mClickableImageSpan == null) {
			mClickableImageSpan = new ClickableImageSpan(this);
		}
		final String uri = videoUri;
		SpannableStringBuilder builder = 
				mClickableImageSpan.getClickableImageSpanForVideo(videoUri, source, new ClickableSpan() {
					@Override
					public void onClick(View widget) {
						if(isEdit){ // edit mode
							return;
						}
						// Videos open in any app that handles "video/mp4" for the stored uri.
						Intent mIntent = new Intent(Intent.ACTION_VIEW);   
						mIntent.setDataAndType(Uri.parse(uri),"video/mp4");
						startActivity(mIntent);
					}

				}, this,
				diaryMediaResourceTypeVideo, noteId, desET);		
		return builder;
	}
}
