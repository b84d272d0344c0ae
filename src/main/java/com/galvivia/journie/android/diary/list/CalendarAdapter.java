/*
 * Adapter for a month grid of day cells built from a list of MyCalendarInfo. Each cell shows the
 * day number, a heart image named either by a drawable name or by a file path, and a count badge
 * when the day has diaries. Decoded file images go into bitmapCache. A file not yet on disk is
 * fetched by a CardAsynTask, which saves it, caches the bitmap and tells the listener to refresh.
 * The year and month fields decide which cells belong to the shown month.
 */
package com.galvivia.journie.android.diary.list;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvivia.journie.android.R;
import com.galvivia.journie.android.account.GetLoginInfoHelper;
import com.galvivia.journie.android.account.OauthUtil;
import com.galvivia.journie.android.syn.ServerNoteService;
import com.galvivia.journie.android.syn.ServerNoteServiceImpl;
import com.galvivia.journie.android.util.IOUtil;
import com.galvivia.journie.android.util.ImgUtil;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CalendarAdapter extends BaseAdapter {
	int year;

	int month;

	List<MyCalendarInfo> calInfoList;

	Activity mActivity;

	LayoutInflater inflate;

	int layoutId;

	/**
	 * Row height in pixels, computed once in the constructor.
	 */
	int itemHeight = -1;

	/**
	 * Used by both getView and CardAsynTask.onPostExecute, which run on the UI thread; getView
	 * keys entries by the full heart file path.
	 */
	Map<String, Bitmap> bitmapCache;

	int width;

	private CardAsynTask cardAsynTask;
	/**
	 * File names already handed to a download task; names are never removed, so each file is
	 * requested at most once per adapter even if its download fails.
	 */
	private List<String> cardAsynList = new ArrayList<String>();

	private OnLoadCardResCompleteListener onLoadCardResCompleteListener;

	public CalendarAdapter(Activity activity, int layoutId,
			List<MyCalendarInfo> calInfoList) {
		this.mActivity = activity;
		this.layoutId = layoutId;
		this.calInfoList = calInfoList;
		inflate = LayoutInflater.from(mActivity);
		bitmapCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
		// Intrinsic width of a card drawable, used as the target width when decoding heart images
		// from disk.
		width = activity.getResources().getDrawable(R.drawable.card_girl_1)
				.getIntrinsicWidth();
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int minusPix = dip2px(activity, 92);
		// Six rows share the screen height minus 92 dp; on an 800 px screen at density 1.5 that is
		// (800 - 138) / 6 = 110 px.
		itemHeight = (dm.heightPixels - minusPix) / 6;
	}

	public static int PixelsToDip(Context context, int Pixels) {
		float SCALE = context.getResources().getDisplayMetrics().density;
		// Truncates toward zero: 100 px at density 1.5 gives 66.
		float dips = Pixels / SCALE;

		return (int) dips;
	}
	
	public static int dip2px(Context context, float dipValue) { 
        final float scale = context.getResources().getDisplayMetrics().density; 
        // Adding 0.5 rounds to nearest: 10 dp at density 1.33 is 13.3 + 0.5, cast to 13.
        return (int) (dipValue * scale + 0.5f); 
}

	/**
	 * Badges for diary counts; a count n below 10 uses index n - 1, and any count of 10 or more
	 * uses the last entry.
	 */
	int[] imgIds = { R.drawable.diary_num_1, R.drawable.diary_num_2,
			R.drawable.diary_num_3, R.drawable.diary_num_4,
			R.drawable.diary_num_5, R.drawable.diary_num_6,
			R.drawable.diary_num_7, R.drawable.diary_num_8,
			R.drawable.diary_num_9, R.drawable.diary_num_10 };

	public void setYear(int year) {
		this.year = year;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public int getYear() {
		return this.year;
	}

	public int getMonth() {
		return this.month;
	}

	public List<MyCalendarInfo> getCalInfoList() {
		return calInfoList;
	}

	/**
	 * A null list replaces the field with a new empty list; otherwise the current list object,
	 * first the one given to the constructor, is cleared and refilled in place.
	 */
	public void setCalInfoList(List<MyCalendarInfo> calInfoList) {
		if (calInfoList == null) {
			this.calInfoList = new ArrayList<MyCalendarInfo>();
		} else {
			this.calInfoList.clear();
			this.calInfoList.addAll(calInfoList);
		}
	}

	@Override
	public int getCount() {
		return calInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return calInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflate.inflate(layoutId, null);
		}
		RelativeLayout calendar_item_layout = (RelativeLayout) convertView
				.findViewById(R.id.calendar_item_layout);
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.FILL_PARENT, itemHeight);
		calendar_item_layout.setLayoutParams(layoutParams);
		ImageView iv = (ImageView) convertView.findViewById(R.id.ivHeart);
		TextView tv = (TextView) convertView.findViewById(R.id.tvDateDay);
		ImageView ivDiaryNum = (ImageView) convertView
				.findViewById(R.id.ivDiaryNum);
		MyCalendarInfo calInfo = calInfoList.get(position);
		String heart = calInfo.getHeart();
		// The tag records which image this view was asked to show, so a download that finishes
		// after the view is reused can tell it is stale.
		iv.setTag(heart);
		// A path separator marks a file path; anything else is treated as a drawable resource
		// name.
		if (heart.contains(File.separator)) {
			// pic
			if (bitmapCache.containsKey(heart)) {
				Bitmap b = bitmapCache.get(heart);
				iv.setImageBitmap(b);
			} else {
				Bitmap bitmap = ImgUtil.getBitmapByPath(heart, width);
				if (bitmap == null) {// 下载图片 并显示
					iv.setImageResource(R.drawable.face_none);
					File file = new File(heart);
					String fileName = file.getName();
					String basicPath = file.getParentFile().getAbsolutePath();
					// Deduplication is by file name only, so two paths sharing a name start just
					// one download.
					if (!cardAsynList.contains(fileName)) {
						cardAsynList.add(fileName);
						// 下载图片
						 cardAsynTask = new CardAsynTask(iv, fileName,
								basicPath, width);
						cardAsynTask.execute("");
					}
				} else {// 直接显示
					iv.setImageBitmap(bitmap);
					bitmapCache.put(heart, bitmap);
				}
			}
		} else {
			// id
			try {
				int drawableId = ImgUtil.getDrawableIdByName(heart);
				iv.setImageResource(drawableId);
			} catch (Exception e) {
				// An unknown name falls back to the empty face image.
				iv.setImageResource(R.drawable.face_none);
			}
		}

		// have diary
		if (calInfo.getDiaryNum() > 0) {
			if (calInfo.getDiaryNum() < 10) {
				// For example, 3 diaries show imgIds[2] and 12 show imgIds[9].
				ivDiaryNum.setImageResource(imgIds[calInfo.getDiaryNum() - 1]);
			} else {
				ivDiaryNum.setImageResource(imgIds[imgIds.length - 1]);

			}
			iv.setVisibility(View.VISIBLE);
			ivDiaryNum.setVisibility(View.VISIBLE);
		} else {
			iv.setVisibility(View.INVISIBLE);
			ivDiaryNum.setVisibility(View.INVISIBLE);
		}
		tv.setText(calInfo.getDayNum() + "");
		// Days from the adapter's own month are gray; days from neighbouring months are light
		// gray.
		if (year == calInfo.getYear() && month == calInfo.getMonth()) {
			tv.setTextColor(Color.GRAY);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		} else {
			tv.setTextColor(Color.LTGRAY);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		}

		if (calInfo.dayOfWeek == 1) {
			calendar_item_layout
					.setBackgroundResource(R.drawable.calendar_six_item_selector);
		} else if (calInfo.dayOfWeek == 2) {
			calendar_item_layout
					.setBackgroundResource(R.drawable.calendar_seven_item_selector);
		} else {
			calendar_item_layout
					.setBackgroundResource(R.drawable.calendar_normal_item_selector);
		}

		// calInfo months are 1-based, so Calendar.MONTH is shifted by 1 before comparing.
		if (calInfo.getYear() == Calendar.getInstance().get(Calendar.YEAR)
				&& calInfo.getMonth() == Calendar.getInstance().get(
						Calendar.MONTH) + 1) {// 标记今天
			if (calInfo.getDayNum() == Calendar.getInstance().get(
					Calendar.DAY_OF_MONTH)) {// 标记今天
				convertView
						.setBackgroundResource(R.drawable.calendar_today_item_selector);
			}
		}
		return convertView;
	}

	/**
	 * Recycles every cached bitmap, then empties the map; a null or empty cache is left as is.
	 */
	public void clearCache() {
		if (bitmapCache != null && bitmapCache.size() > 0) {
			Iterator<String> it = bitmapCache.keySet().iterator();
			while (it.hasNext()) {
				String key = it.next();
				Bitmap b = bitmapCache.get(key);
				if (b != null && !b.isRecycled()) {
					b.recycle();
				}
				
			}
			bitmapCache.clear();
		} else {
			return;
		}

	}

	/**
	 * Downloads one card image for a heart path, saves it under basicPath and decodes it at the
	 * adapter's card width.
	 */
	class CardAsynTask extends AsyncTask<String, Integer, Bitmap> {
		private ImageView ivHeart;

		private String fileName;
		private String basicPath;

		private String key;

		private int width;

		public CardAsynTask(ImageView ivHeart, String fileName,
				String basicPath, int width) {
			this.ivHeart = ivHeart;
			this.fileName = fileName;
			this.basicPath = basicPath;
			// Rebuilt from the parent directory and the file name, so it matches the view's tag
			// when the heart path was absolute.
			this.key = this.basicPath + File.separator + this.fileName;
			this.width = width;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bitmap = null;
			// Without a login nothing is downloaded and null is returned.
			if (!GetLoginInfoHelper.isLogin(mActivity)) {
				return bitmap;
			}

			String token = OauthUtil.getOauthAccessToken(mActivity);

			// card resource type
			String srcPath = IOUtil.getIAPSaveDir(2);
			try {
				// Strips the type-2 save directory and the separator after it from basicPath; if
				// that directory were /s/2 and basicPath /s/2/a, srcPath becomes 2/a/ plus the
				// file name. If basicPath is shorter, substring throws and null is returned.
				srcPath = basicPath.substring(srcPath.length() + 1,
						basicPath.length());
			} catch (Exception e) {
				return bitmap;
			}
			srcPath = 2 + File.separator + srcPath;
			srcPath = srcPath + File.separator + fileName;
			// This lookup uses the server-relative path as its key, not the full local path that
			// getView caches under.
			if (bitmapCache != null && bitmapCache.containsKey(srcPath)) {
				bitmap = bitmapCache.get(srcPath);
			} else {
				// 通过网络请求资源
				ServerNoteService service = new ServerNoteServiceImpl();
				try {
					InputStream is = service.downloadIAPResourceForDiary(
							mActivity, -1, -1, fileName, srcPath, token);
					if (is != null) {
						// save res
						IOUtil.saveResourceToSpecialDir(is, basicPath, fileName);
						// The bitmap is decoded from the saved file; a null stream or any
						// exception yields null.
						bitmap = ImgUtil.getBitmapByPath(key, width);
					}
				} catch (Exception e) {
					bitmap = null;
				}
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			if (result != null) {
				if (bitmapCache == null) {// 没有缓存 就生成一个map
					bitmapCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
				}
				String curKey = ivHeart.getTag().toString();
				// If the view has since been bound to another heart, the bitmap is recycled and
				// not cached.
				if (!key.equalsIgnoreCase(curKey)) {
					if (!result.isRecycled()) {
						result.recycle();
					}
					return;
				}
				ivHeart.setImageBitmap(result);
				bitmapCache.put(key, result);
				// 设置刷新控件
				if (onLoadCardResCompleteListener != null) {
					// Tells the owner the grid should redraw with the new image.
					onLoadCardResCompleteListener
							.onLoadCardResComplete(OnLoadCardResCompleteListener.REFRESH_CALENDAR);
				}
			}
			super.onPostExecute(result);
		}

	}

	public OnLoadCardResCompleteListener getOnLoadCardResCompleteListener() {
		return onLoadCardResCompleteListener;
	}

	public void setOnLoadCardResCompleteListener(
			OnLoadCardResCompleteListener onLoadCardResCompleteListener) {
		this.onLoadCardResCompleteListener = onLoadCardResCompleteListener;
	}

}
