/*
 * Shows a swipeable gallery of feature pictures, with one radio dot per picture that marks the
 * current page. findAllViews picks the list. When a new app version exists and the page was opened
 * from settings, it uses the upgrade picture URLs. Otherwise it uses ten bundled drawable names.
 * For URLs, FeatureAdapter looks in picCacheMap first, then in an MD5-named file on the SD card,
 * and then starts PicAsynLoadTask. That task fills the same map and saves the file. Leaving
 * happens through the last page's button or the back key. Both go to exitActivity, which starts
 * MomentsRemActivity only when the page was opened from the main page.
 */
package com.galvivia.journie.android.setting;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.flurry.android.FlurryAgent;
import com.galvivia.journie.android.BaseActivity;
import com.galvivia.journie.android.MomentsRemActivity;
import com.galvivia.journie.android.R;
import com.galvivia.journie.android.account.JournieSupport;
import com.galvivia.journie.android.util.IOUtil;
import com.galvivia.journie.android.util.ImgUtil;
import com.galvivia.journie.android.util.Md5Util;
import com.galvivia.journie.android.util.StringUtils;
import com.galvivia.journie.android.util.Util;
import com.galvivia.journie.android.widget.SmoothGallery;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 描述：关于页面SubPage
 * 
 */
public class NewFeatureShowActivity extends BaseActivity {

	// 当前类名
	private static final String TAG = "NewFeatureShowActivity";

	// 界面控件
	SmoothGallery featureGallery;
	/**
	 * Holds one dot per entry of picList, in the same order, so a gallery position is also a child
	 * index here.
	 */
	RadioGroup featureGroup;

	// 列表资源
	List<String> picList;
	/**
	 * Reads picList at every call, so the list must be set before the adapter is attached.
	 */
	FeatureAdapter featureAdapter;

	LayoutInflater inflater;

	// 网络请求的任务
	PicAsynLoadTask picAsynLoadTask;

	/**
	 * Downloaded or decoded bitmaps keyed by URL; it is created lazily and onDestroy recycles
	 * every bitmap in it.
	 */
	private Map<String, Bitmap> picCacheMap;
	/**
	 * Either START_FROM_SETTING, START_FROM_MAIN_PAGE or any other int from the intent; other
	 * values are treated like settings when exiting.
	 */
	private int startType;
	
	/**
	 * 启动新手帮助页面的入口，默认值为SETTING
	 */
	public static final int START_FROM_SETTING = 1020;
	/**
	 * These values are only compared with the start_type extra and are never used as request codes
	 * here.
	 */
	public static final int START_FROM_MAIN_PAGE = 1000;
	public static final String START_TYPE_KEY = "start_type";
	/*
	 * (non-Javadoc)
	 * @see com.galvivia.journie.android.BaseActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FlurryAgent.logEvent("settings_AboutMoments_newfeature");
		this.setContentView(R.layout.moments_setting_new_feature_show_page);
		inflater = LayoutInflater.from(this);
		init();
		findAllViews();
	}

	/**
	 * 初始化
	 */
	private void init() {
		Intent mIntent = this.getIntent();
		if(mIntent == null) {
			startType = START_FROM_SETTING;
		} else {
			// A missing extra also defaults to START_FROM_SETTING.
			startType = mIntent.getIntExtra(START_TYPE_KEY, START_FROM_SETTING);
		}
	}

	/**
	 * 初始化所有的view控件
	 */
	private void findAllViews() {
		// 初始化View控件
		featureGallery = (SmoothGallery) this.findViewById(R.id.galleryNewFeature);
		featureGroup = (RadioGroup) this.findViewById(R.id.rgSelectFlag);

		boolean hasNewAppVersion = JournieSupport.hasNewAppVersion(this);
		// URLs are used only when both conditions hold; getView repeats the same test to decide
		// how to read each entry.
		if(hasNewAppVersion && startType == START_FROM_SETTING) {
			picList = JournieSupport.getAppUpgradePicList(this);
		} else {
			picList = getDefaultAppNewFeatureList();
		}
		// Only the first dot starts checked, to match the gallery selection of 0 set below.
		for(int i = 0; i < picList.size(); i++) {
			RadioButton btnSelectFlag = this.getRadioButton();
			featureGroup.addView(btnSelectFlag);
			if(i == 0) {
				btnSelectFlag.setChecked(true);
			} else {
				btnSelectFlag.setChecked(false);
			}
		}

		featureAdapter = new FeatureAdapter();
		featureGallery.setAdapter(featureAdapter);
		featureGallery.setSelection(0);
		// 添加事件监听
		featureGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View convertView, int position, long id) {
				// Checking a child of the RadioGroup makes the group uncheck the previously
				// checked dot.
				RadioButton rbFlag = (RadioButton) featureGroup.getChildAt(position);
				rbFlag.setChecked(true);
			}

			public void onNothingSelected(AdapterView<?> parent) {
				((RadioButton) featureGroup.getChildAt(0)).setChecked(true);
			}

		});
	}

	/**
	 * 加载RadioButton
	 */
	private RadioButton getRadioButton() {
		RadioButton btnFlag = new RadioButton(this);
		// Each dot is 8 by 8 pixels with a margin of 6 horizontally and 4 vertically.
		RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(8, 8);
		lp.setMargins(6, 4, 6, 4);
		btnFlag.setLayoutParams(lp);
		// A null bitmap drawable hides the standard radio circle, so only the background dot is
		// drawn.
		btnFlag.setButtonDrawable(new BitmapDrawable((Bitmap) null));
		btnFlag.setGravity(Gravity.CENTER);
		btnFlag.setBackgroundResource(R.drawable.log_point);
		// 设置RadioButton的状态改变监听器
		btnFlag.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			// Swaps the background between the plain and highlighted dot as the checked state
			// changes.
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked) {
					buttonView.setBackgroundResource(R.drawable.log_point_hl);
				} else {
					buttonView.setBackgroundResource(R.drawable.log_point);
				}
			}
		});
		return btnFlag;
	}
	/**
	 * 取得本地升级的新特性列表
	 * @return List<String> 图片id列表
	 */
	private List<String> getDefaultAppNewFeatureList() {
		// These names are resolved to drawables through ImgUtil in getView, not treated as URLs.
		String[] imgIds = {"remind_1", "remind_2", "remind_3", "remind_4", "remind_5", "remind_6", "remind_7", "remind_8", "remind_9", "remind_10"};
		List<String> picList = new ArrayList<String>();
		for(String str : imgIds) {
			picList.add(str);
		}
		return picList;
	}

	@Override
	protected void onDestroy() {
		//清除图片资源
		if(picCacheMap != null) {
			Iterator<String> it = picCacheMap.keySet().iterator();
			while(it.hasNext()) {
				String url = it.next();
				Bitmap bitmap = picCacheMap.get(url);
				// Each cached bitmap is recycled before the map is dropped, which frees bitmaps
				// that the gallery views may still reference.
				if(bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
			picCacheMap.clear();
			picCacheMap = null;
		}
		Util.unbindDrawables(featureGallery);
		System.gc();
		// The superclass is called last, after the cache and gallery drawables are released.
		super.onDestroy();
	}

	/**
	 * 列表Adapter
	 */
	class FeatureAdapter extends BaseAdapter {

		public int getCount() {
			return picList.size();
		}

		public Object getItem(int position) {
			return picList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			final View convert;
			// Recycled item views keep their ViewHolder in the tag, so findViewById runs only once
			// per inflated view.
			if(convertView == null) {
				convert = inflater.inflate(R.layout.moments_new_feature_show_item, null);
				holder = new ViewHolder();
				holder.btnBack = (Button) convert.findViewById(R.id.btnBack);
				holder.featureImg = (ImageView) convert.findViewById(R.id.featureImg);
				convert.setTag(holder);
			} else {
				convert = convertView;
				holder = (ViewHolder) convert.getTag();
			}

			// Only the last page shows the exit button; other positions hide it explicitly because
			// a recycled view may have come from the last page.
			if(position == this.getCount() - 1) {
				holder.btnBack.setVisibility(View.VISIBLE);
				holder.btnBack.setBackgroundResource(R.drawable.remind_10_button);
				// 设置最后一页按钮的监听
				holder.btnBack.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						exitActivity();
					}
				});
			} else {
				holder.btnBack.setVisibility(View.GONE);
			}

			//获取图片
			boolean hasNewAppVersion = JournieSupport.hasNewAppVersion(NewFeatureShowActivity.this);
			// When the list came from the upgrade info, entries are treated as URLs and loaded from
			// the map, the SD card or the network, in that order.
			if(hasNewAppVersion && startType == START_FROM_SETTING) {
				String url = picList.get(position);
				// 记录当前显示的图片地址，供异步加载完成后比对
				holder.featureImg.setTag(url);
				// A cached bitmap that has been recycled is skipped, which leaves the view's
				// previous background in place.
				if(picCacheMap != null && picCacheMap.containsKey(url)) {
					Bitmap bitmap = picCacheMap.get(url);
					if(bitmap != null && !bitmap.isRecycled()) {
						holder.featureImg.setBackgroundDrawable(new BitmapDrawable(bitmap));
					}
				} else {
					boolean isGetFromNetwork = true;
					if(IOUtil.existSDCard()) {
						// The SD card copy is named by the MD5 of the URL plus ".png", the same
						// name that PicAsynLoadTask saves under.
						String md5FileName = Md5Util.getMd5ForString(url, "MD5") + ".png";
						String basicPath = IOUtil.getPicThumbPath();
						String path = basicPath + File.separator + md5FileName;
						File file = new File(path);
						if(file.exists()) {
							Bitmap bitmap = BitmapFactory.decodeFile(path);
							// A file that exists but fails to decode falls through to a network
							// download.
							if(bitmap != null && !bitmap.isRecycled()) {
								isGetFromNetwork = false;
								if(picCacheMap == null) {
									picCacheMap = new HashMap<String, Bitmap>();
								}
								picCacheMap.put(url, bitmap);
								holder.featureImg.setBackgroundDrawable(new BitmapDrawable(bitmap));
							}
						}
					}

					if(isGetFromNetwork) {
						// The field keeps only the latest task, and each cache miss starts its own
						// download.
						picAsynLoadTask = new PicAsynLoadTask(holder.featureImg, url);
						picAsynLoadTask.execute(url);
					}
				}
			} else {
				String picName = picList.get(position);
				if(!StringUtils.isEmpty(picName)) {
					// The bundled name is resolved to a drawable resource id at display time.
					holder.featureImg.setBackgroundDrawable(getResources().getDrawable(ImgUtil.getDrawableIdByName(picName)));
				}
			}
			return convert;
		}

		class ViewHolder {
			Button btnBack;
			ImageView featureImg;
		}
	}
	
	private void exitActivity() {
		// From the main page, MomentsRemActivity is started before this activity finishes; any
		// other start type simply finishes.
		if(startType == START_FROM_SETTING) {
			finish();
		} else if(startType == START_FROM_MAIN_PAGE) {
			Intent mainIntent = new Intent(NewFeatureShowActivity.this, MomentsRemActivity.class);
			NewFeatureShowActivity.this.startActivity(mainIntent);
			NewFeatureShowActivity.this.finish();
			
		} else {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			exitActivity();
			// Returning true consumes the back key, so the default finish does not run and
			// exitActivity alone decides.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 异步加载网络图片
	 */
	private class PicAsynLoadTask extends AsyncTask<String, Integer, Bitmap> {
		View ivPic;
		String desUrl;
		public PicAsynLoadTask(View iv, String url) {
			this.ivPic = iv;
			this.desUrl = url;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			// The URL passed to execute is the same as desUrl; an empty one yields null without a
			// request.
			if(StringUtils.isEmpty(desUrl)) return null;

			HttpGet get = new HttpGet(params[0]);
			HttpClient client = new DefaultHttpClient();
			Bitmap b = null;

			try {
				HttpResponse response = client.execute(get);
				// Any status other than 200 returns null, and the finally block still shuts the
				// client down.
				if(response == null || response.getStatusLine().getStatusCode() != 200) return null;

				InputStream in = response.getEntity().getContent();
				b = BitmapFactory.decodeStream(in);

				try {
					in.close();
				} catch (Exception e) {
					Log.e(TAG, "PicAsynLoadTask:Exception", e);
				}
			} catch (ClientProtocolException e) {
				Log.e(TAG, "PicAsynLoadTask:ClientProtocolException", e);
			} catch (IOException e) {
				Log.e(TAG, "PicAsynLoadTask:IOException", e);
			} finally {
				// Runs on every path, including early returns and exceptions, to release the
				// client's connections.
				client.getConnectionManager().shutdown();
			}

			return b;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			if(result != null) {
				if(picCacheMap == null) {
					picCacheMap = new HashMap<String, Bitmap>();
				}
				// Cached even if the view has since moved to another page, so a later getView
				// finds the image without a new request.
				picCacheMap.put(desUrl, result);
				String md5FileName = Md5Util.getMd5ForString(desUrl, "MD5") + ".png";
				if(ivPic != null && ivPic.getTag() != null) {
					String url = ivPic.getTag().toString();
					// The image is applied only if the view's tag still equals desUrl, ignoring
					// case, because a recycled view may now show a different page.
					if(!StringUtils.isEmpty(url) && !StringUtils.isEmpty(desUrl) && desUrl.equalsIgnoreCase(url)) {
						ivPic.setBackgroundDrawable(new BitmapDrawable(result));
					}
				}

				if(IOUtil.existSDCard()) {
					// Written under the MD5 name that getView checks on the SD card.
					IOUtil.savePicToThumbDir(result, md5FileName);
				}
			}
			super.onPostExecute(result);
		}
	}

}
