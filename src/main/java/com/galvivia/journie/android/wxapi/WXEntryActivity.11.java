package com.galvivia.journie.android.wxapi;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.GestureDetector;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import com.galvivia.journie.android.BaseActivity;
import com.galvivia.journie.android.MomentsApplication;
import com.galvivia.journie.android.R;
import com.galvivia.journie.android.account.OauthUtil;
import com.galvivia.journie.android.adapter.MyDataBaseAdapter;
import com.galvivia.journie.android.diary.AsynLoadDiaryResource;
import com.galvivia.journie.android.diary.Diary;
import com.galvivia.journie.android.diary.EmojImageAdapter;
import com.galvivia.journie.android.diary.HeartImageAdapter;
import com.galvivia.journie.android.diary.IWeixinAppInstalledInfoListener;
import com.galvivia.journie.android.diary.OnIAPLoadListener;
import com.galvivia.journie.android.iap.EmojHelper;
import com.galvivia.journie.android.iap.HeartHelper;
import com.galvivia.journie.android.syn.ServerNoteService;
import com.galvivia.journie.android.syn.ServerNoteServiceImpl;
import com.galvivia.journie.android.util.IOUtil;
import com.galvivia.journie.android.util.StringUtils;
import com.galvivia.journie.android.widget.ClipListener;
import com.galvivia.journie.android.widget.EnterEditText;
import com.galvivia.journie.android.widget.HeartGridView;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import uk.co.jasonfry.android.tools.ui.SwipeView;

public class WXEntryActivity extends BaseActivity implements AsynLoadDiaryResource, ClipListener, OnIAPLoadListener,
		GestureDetector.OnGestureListener, IWXAPIEventHandler, IWeixinAppInstalledInfoListener {
	
	List<String> defaultEmojList;
	List<String> normalEmojList;
	List<String> favEmojList;
	List<String> favHeartList;
	
	Diary diary;
	
	EnterEditText etNewContent;
	
	SwipeView mSwipeView;
	
	/**
	 * Starts true and is cleared once any resource load has failed.
	 */
	private boolean isAllResourceLoadComplete = true;
	private List<LoadResAsynTask> loadResTask;
	private List<LoadResAsynTask> failLoadResTaskList;

	//load default emoj
	protected class SwipeEmojImageLoader implements SwipeView.OnPageChangedListener {
		/**
		 * Cell width handed to every adapter this loader builds, read once from a drawable's
		 * intrinsic width.
		 */
		int width = 0;
		private void initWidth(){
			width = getResources().getDrawable(R.drawable.face_model_width).getIntrinsicWidth();
		}
		SwipeView currentSwipeView = null;
		public SwipeEmojImageLoader(){
			super();
			initWidth();
		}
		public SwipeEmojImageLoader(SwipeView swipeView){
			super();
			currentSwipeView = swipeView;
			initWidth();
		}
		/**
		 * Only the pages next to the current one hold a grid. Moving forward fills page newPage+1
		 * and empties page oldPage-1. Moving back fills newPage-1 and empties oldPage+1. Each page
		 * shows 18 items, so page p starts at item p*18. Going from page 2 to 3 fills page 4 with
		 * items 72 to 89 and clears page 1.
		 */
		@Override
		public void onPageChanged(int oldPage, int newPage) {
			if (newPage > oldPage) {
				// The last page has no page after it to fill.
				if (newPage != (currentSwipeView.getPageCount() - 1)) {
					HeartGridView gvEmoj = new HeartGridView(WXEntryActivity.this);
					// The list is loaded on the first page change and reused after that.
					if (defaultEmojList == null) {
						defaultEmojList = EmojHelper.getDefaultEmojList(WXEntryActivity.this);
					}
					EmojImageAdapter adapter = new EmojImageAdapter(WXEntryActivity.this, getEmojList(defaultEmojList, (newPage + 1) * 18, 18));
					adapter.setWidth(width);
					gvEmoj.setAdapter(adapter);
					gvEmoj.setOnItemClickListener(faceItemClickListener);
					((LinearLayout) currentSwipeView.getChildContainer().getChildAt(newPage + 1)).addView(gvEmoj);
				}

				// Page 0 has no page before it to clear.
				if (oldPage != 0) {
					((LinearLayout) currentSwipeView.getChildContainer().getChildAt(oldPage - 1)).removeAllViews();
				}
			} else {
				if (newPage != 0) {
					HeartGridView gvHeart = new HeartGridView(WXEntryActivity.this);
					if (defaultEmojList == null) {
						defaultEmojList = EmojHelper.getDefaultEmojList(WXEntryActivity.this);
					}
					EmojImageAdapter adapter = new EmojImageAdapter(WXEntryActivity.this,getEmojList(defaultEmojList, (newPage - 1) * 18, 18));
					adapter.setWidth(width);
					gvHeart.setAdapter(adapter);
					gvHeart.setOnItemClickListener(faceItemClickListener);
					((LinearLayout) currentSwipeView.getChildContainer().getChildAt(newPage - 1)).addView(gvHeart);
				}
				if (oldPage != (currentSwipeView.getPageCount() - 1)) {
					((LinearLayout) currentSwipeView.getChildContainer().getChildAt(oldPage + 1)).removeAllViews();
				}

			}
		}
	}

	//load normal emoj
	protected class SwipeNormalEmojImageLoader implements SwipeView.OnPageChangedListener {
		int width = 0;
		private void initWidth(){
			width = getResources().getDrawable(R.drawable.face_model_width).getIntrinsicWidth();
		}
		SwipeView currentSwipeView = null;
		public SwipeNormalEmojImageLoader(){
			super();
			initWidth();
		}
		public SwipeNormalEmojImageLoader(SwipeView swipeView){
			super();
			currentSwipeView = swipeView;
			initWidth();
		}
		/**
		 * Same page rule as SwipeEmojImageLoader, with 8px vertical spacing and
		 * emojItemClickListener.
		 */
		@Override
		public void onPageChanged(int oldPage, int newPage) {
			if (newPage > oldPage) {
				if (newPage != (currentSwipeView.getPageCount() - 1)) {
					HeartGridView gvEmoj = new HeartGridView(WXEntryActivity.this);
					gvEmoj.setVerticalSpacing(8);
					if (normalEmojList == null) {
						normalEmojList = EmojHelper.getNormalEmojList(WXEntryActivity.this);
					}
					EmojImageAdapter adapter = new EmojImageAdapter(WXEntryActivity.this, getEmojList(normalEmojList, (newPage + 1) * 18, 18));
					adapter.setWidth(width);
					gvEmoj.setAdapter(adapter);
					gvEmoj.setOnItemClickListener(emojItemClickListener);
					((LinearLayout) currentSwipeView.getChildContainer().getChildAt(newPage + 1)).addView(gvEmoj);
				}

				if (oldPage != 0) {
					((LinearLayout) currentSwipeView.getChildContainer().getChildAt(oldPage - 1)).removeAllViews();
				}
			} else {
				if (newPage != 0) {
					HeartGridView gvHeart = new HeartGridView(WXEntryActivity.this);
					gvHeart.setVerticalSpacing(8);
					if (normalEmojList == null) {
						normalEmojList = EmojHelper.getNormalEmojList(WXEntryActivity.this);
					}
					EmojImageAdapter adapter = new EmojImageAdapter(WXEntryActivity.this,getEmojList(normalEmojList, (newPage - 1) * 18, 18));
					adapter.setWidth(width);
					gvHeart.setAdapter(adapter);
					gvHeart.setOnItemClickListener(emojItemClickListener);
					((LinearLayout) currentSwipeView.getChildContainer().getChildAt(newPage - 1)).addView(gvHeart);
				}
				if (oldPage != (currentSwipeView.getPageCount() - 1)) {
					((LinearLayout) currentSwipeView.getChildContainer().getChildAt(oldPage + 1)).removeAllViews();
				}

			}
		}
	}

	//load fav emoj
	protected class SwipeFavEmojImageLoader implements SwipeView.OnPageChangedListener {
		int width = 0;
		private void initWidth(){
			width = getResources().getDrawable(R.drawable.face_model_width).getIntrinsicWidth();
		}
		SwipeView currentSwipeView = null;
		public SwipeFavEmojImageLoader(){
			super();
			initWidth();
		}
		public SwipeFavEmojImageLoader(SwipeView swipeView){
			super();
			currentSwipeView = swipeView;
			initWidth();
		}
		/**
		 * Same page rule as the loaders above. When moving back, the page being emptied may be
		 * missing, so it is checked for null before clearing.
		 */
		@Override
		public void onPageChanged(int oldPage, int newPage) {
			if (newPage > oldPage) {
				if (newPage != (currentSwipeView.getPageCount() - 1)) {
					HeartGridView gvEmoj = new HeartGridView(WXEntryActivity.this);
					gvEmoj.setVerticalSpacing(8);
					if (favEmojList == null) {
						favEmojList = EmojHelper.getNormalEmojList(WXEntryActivity.this);
					}
					EmojImageAdapter adapter = new EmojImageAdapter(WXEntryActivity.this, getEmojList(favEmojList, (newPage + 1) * 18, 18));
					adapter.setWidth(width);
					gvEmoj.setAdapter(adapter);
					gvEmoj.setOnItemClickListener(faceItemClickListener);
					((LinearLayout) currentSwipeView.getChildContainer().getChildAt(newPage + 1)).addView(gvEmoj);
				}

				if (oldPage != 0) {
					((LinearLayout) currentSwipeView.getChildContainer().getChildAt(oldPage - 1)).removeAllViews();
				}
			} else {
				if (newPage != 0) {
					HeartGridView gvHeart = new HeartGridView(WXEntryActivity.this);
					gvHeart.setVerticalSpacing(8);
					if (favEmojList == null) {
						favEmojList = EmojHelper.getNormalEmojList(WXEntryActivity.this);
					}
					EmojImageAdapter adapter = new EmojImageAdapter(WXEntryActivity.this,getEmojList(favEmojList, (newPage - 1) * 18, 18));
					adapter.setWidth(width);
					gvHeart.setAdapter(adapter);
					gvHeart.setOnItemClickListener(faceItemClickListener);
					((LinearLayout) currentSwipeView.getChildContainer().getChildAt(newPage - 1)).addView(gvHeart);
				}
				if (oldPage != (currentSwipeView.getPageCount() - 1)) {
					LinearLayout layout = (LinearLayout) currentSwipeView.getChildContainer().getChildAt(oldPage + 1);
					if(layout != null){
						layout.removeAllViews();
					}
				}
			}
		}
	}

	//load fav heart
	protected class SwipeFavHeartImageLoader implements SwipeView.OnPageChangedListener {
		/**
		 * Cells here are sized from face_none rather than face_model_width.
		 */
		int width = 0;
		private void initWidth(){
			width = getResources().getDrawable(R.drawable.face_none).getIntrinsicWidth();
		}
		SwipeView currentSwipeView = null;
		public SwipeFavHeartImageLoader(){
			super();
			initWidth();
		}
		public SwipeFavHeartImageLoader(SwipeView swipeView){
			super();
			currentSwipeView = swipeView;
			initWidth();
		}
		/**
		 * Same page rule, filled from the fav heart list with cardItemClickListener.
		 */
		@Override
		public void onPageChanged(int oldPage, int newPage) {
			if (newPage > oldPage) {
				if (newPage != (currentSwipeView.getPageCount() - 1)) {
					HeartGridView gvEmoj = new HeartGridView(WXEntryActivity.this);
					gvEmoj.setVerticalSpacing(8);
					if (favHeartList == null) {
						favHeartList = HeartHelper.getFavHeartList(WXEntryActivity.this,mHandler);
					}
					EmojImageAdapter adapter = new EmojImageAdapter(WXEntryActivity.this, getEmojList(favHeartList, (newPage + 1) * 18, 18));
					adapter.setWidth(width);
					gvEmoj.setAdapter(adapter);
					gvEmoj.setOnItemClickListener(cardItemClickListener);
					((LinearLayout) currentSwipeView.getChildContainer().getChildAt(newPage + 1)).addView(gvEmoj);
				}

				if (oldPage != 0) {
					((LinearLayout) currentSwipeView.getChildContainer().getChildAt(oldPage - 1)).removeAllViews();
				}
			} else {
				if (newPage != 0) {
					HeartGridView gvHeart = new HeartGridView(WXEntryActivity.this);
					gvHeart.setVerticalSpacing(8);
					if (favHeartList == null) {
						favHeartList = HeartHelper.getFavHeartList(WXEntryActivity.this,mHandler);
					}
					EmojImageAdapter adapter = new EmojImageAdapter(WXEntryActivity.this,getEmojList(favHeartList, (newPage - 1) * 18, 18));
					adapter.setWidth(width);
					gvHeart.setAdapter(adapter);
					gvHeart.setOnItemClickListener(cardItemClickListener);
					((LinearLayout) currentSwipeView.getChildContainer().getChildAt(newPage - 1)).addView(gvHeart);
				}
				if (oldPage != (currentSwipeView.getPageCount() - 1)) {
					LinearLayout layout = (LinearLayout) currentSwipeView.getChildContainer().getChildAt(oldPage + 1);
					if (layout != null) {
						layout.removeAllViews();
					}
				}
			}
		}
	}

	private class SwipeImageLoader implements SwipeView.OnPageChangedListener {

		/**
		 * Same adjacent-page rule over mSwipeView, whose pages are FrameLayouts. Items come from
		 * getImgList.
		 */
		@Override
		public void onPageChanged(int oldPage, int newPage) {
			if (newPage > oldPage) {
				if (newPage != (mSwipeView.getPageCount() - 1)) {
					HeartGridView gvHeart = new HeartGridView(
							WXEntryActivity.this);
					HeartImageAdapter adapter = new HeartImageAdapter(WXEntryActivity.this, getImgList((newPage + 1) * 18,18));
					gvHeart.setAdapter(adapter);
					gvHeart.setOnItemClickListener(heartItemClickListener);
	
					((FrameLayout) mSwipeView.getChildContainer().getChildAt(
							newPage + 1)).addView(gvHeart);
				}
	
				if (oldPage != 0) {
					((FrameLayout) mSwipeView.getChildContainer().getChildAt(
							oldPage - 1)).removeAllViews();
				}
	
			} else {
				if (newPage != 0) {
					HeartGridView gvHeart = new HeartGridView(
							WXEntryActivity.this);
					HeartImageAdapter adapter = new HeartImageAdapter(
							WXEntryActivity.this, getImgList((newPage - 1) * 18,
									18));
					gvHeart.setAdapter(adapter);
					gvHeart.setOnItemClickListener(heartItemClickListener);
	
					((FrameLayout) mSwipeView.getChildContainer().getChildAt(
							newPage - 1)).addView(gvHeart);
				}
				if (oldPage != (mSwipeView.getPageCount() - 1)) {
					((FrameLayout) mSwipeView.getChildContainer().getChildAt(
							oldPage + 1)).removeAllViews();
				}
	
			}
	
		}
	}
	
	/**
	 * Downloads one resource of a note into basicPath, then swaps the matching span in the diary
	 * text and records the diary's resource state. Failed tasks are kept in failLoadResTaskList.
	 */
	class LoadResAsynTask extends AsyncTask<String, Integer, Boolean>{
		private int type;
		private long noteId;
		private String fileName;
		private String basicPath;
		public LoadResAsynTask(int type, long noteId, String fileName, String basicPath){
			this.type = type;
			this.noteId = noteId;
			this.fileName = fileName;
			this.basicPath = basicPath;
		}
		@Override
		protected Boolean doInBackground(String... str) {
			InputStream in = null;
			ServerNoteService sns = new ServerNoteServiceImpl();
			String accessToken = OauthUtil.getOauthAccessToken(WXEntryActivity.this);
			// For these types the file is fetched as an IAP resource by its path relative to an
			// IAP save dir. Every other type is fetched by note id and file name.
			if(type == 3260 || type == 1048
					|| type == 2159 || type == 2260){//加载的资源是心和背景，需要转化为标准可用的本地地址
				String pathRelative = null;
				if(type == 3260){
					String sdDir = IOUtil.getIAPSaveDir(3);
					int index = sdDir.length();
					// basicPath must start with the save dir followed by one separator, and both
					// are stripped off. For example, a dir "/s/3" and basicPath "/s/3/a" give "a",
					// then "3/a/" plus fileName. A shorter or null basicPath throws here, and the
					// task reports failure.
					try {
						pathRelative = basicPath.substring(index + 1, basicPath.length());
					} catch (Exception e) {
						return false;
					}
					// The number passed to getIAPSaveDir above is reused as the first segment of
					// the relative path.
					pathRelative = 3 + File.separator + pathRelative;
				}else if(type == 1048){
					String sdDir = IOUtil.getIAPSaveDir(2);
					int index = sdDir.length();
					try {
						pathRelative = basicPath.substring(index + 1, basicPath.length());
					} catch (Exception e) {
						return false;
					}
					pathRelative = 2 + File.separator + pathRelative;
				}else if(type == 2159 || type == 2260){
					String sdDir = IOUtil.getIAPSaveDir(4);
					int index = sdDir.length();
					try {
						pathRelative = basicPath.substring(index + 1, basicPath.length());
					} catch (Exception e) {
						return false;
					}
					pathRelative = 4 + File.separator + pathRelative;
				}
				pathRelative = pathRelative + File.separator + fileName;
				try {
					in = sns.downloadIAPResourceForDiary(WXEntryActivity.this, -1, -1, null, pathRelative, accessToken);
				} catch (Exception e) {
					// download failure leaves the stream null
				}
			}else{
				try {
					in = sns.getResources(WXEntryActivity.this, accessToken, noteId, fileName);
				} catch (Exception e) {
					// download failure leaves the stream null
				}
			}
			boolean result = false;
			// A failed download leaves the stream null, and an empty basicPath gives no target
			// dir. Both report false without saving anything.
			if(in != null && !StringUtils.isEmpty(basicPath)){
				result = IOUtil.saveResourceToSpecialDir(in, basicPath, fileName);
			}
			return result;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			Bitmap bitmap = null;
			if(!result){
				
				// A failed load shows the default icon for this type instead.
				bitmap = getDefaultResIconFlag(type);
				if(failLoadResTaskList == null){
					failLoadResTaskList = new ArrayList<LoadResAsynTask>();
				}
				failLoadResTaskList.add(this);
				// On failure these types stop here. No span is replaced, the task stays in
				// loadResTask and the diary's resource state is not updated. Other types go on,
				// with the default icon in place of the file.
				if(type == 2159
						|| type == 2260
						|| type == 1048){
					return;
				}
			}
			replaceSpanForDiaryContent(type, result, fileName, basicPath, bitmap, noteId);
			super.onPostExecute(result);
			loadResTask.remove(this);
			// Here the flag is only ever cleared, never set, so after one failure every later
			// completion records 2000 rather than 2100.
			if(failLoadResTaskList != null && failLoadResTaskList.size() > 0){
				isAllResourceLoadComplete = false;
			}
			if(diary != null){
				diary.setResourceState(isAllResourceLoadComplete ? 2100 : 2000);
				// The shared adapter is created and opened on first use, then left open for later
				// callers.
				if(MomentsApplication.adapter == null){
					MomentsApplication.adapter = new MyDataBaseAdapter(WXEntryActivity.this);
					MomentsApplication.adapter.open();
				}
				long noteId = -1;
				int resState = 2200;
				if(diary != null){
					noteId = diary.getId();
					resState = diary.getResourceState();
				}
				MomentsApplication.adapter.updateResourceSynState(noteId, resState);
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}
	
	/**
	 * Posts an invalidate of etNewContent through mHandler, so run() can be called from any thread
	 * while the redraw happens on mHandler's thread.
	 */
	class UIUpdateThread implements Runnable {

		Runnable mUpdateResults = new Runnable() {
			public void run() {
				etNewContent.invalidate();
			}

		};

		@Override
		public void run() {
			mHandler.post(mUpdateResults);
		}
	}
}
