/*
 * Shows diary entries as a single scrolling list in which each month starts with a header row
 * followed by that month's diaries. Two parallel lists feed it: analyInfoList gives each month's
 * "year-month" key and diary count, and diaryList gives the same months' diary lists in the same
 * order. Only the first key of each map is read. Header positions are worked out once into
 * mSeparatorsSet, and row positions are turned back into month and diary indexes by adding up each
 * month's count plus one. Card images come from an in-memory bitmap cache, from storage, or from a
 * background download that writes the file and then refreshes the row.
 */
package com.galvivia.journie.android.diary.list;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvivia.journie.android.R;
import com.galvivia.journie.android.account.GetLoginInfoHelper;
import com.galvivia.journie.android.account.OauthUtil;
import com.galvivia.journie.android.diary.Diary;
import com.galvivia.journie.android.syn.ServerNoteService;
import com.galvivia.journie.android.syn.ServerNoteServiceImpl;
import com.galvivia.journie.android.syn.SynCommonValue;
import com.galvivia.journie.android.theme.ThemeUtil;
import com.galvivia.journie.android.util.CalendarUtil;
import com.galvivia.journie.android.util.IOUtil;
import com.galvivia.journie.android.util.ImgUtil;
import com.galvivia.journie.android.util.LanguageUtil;
import com.galvivia.journie.android.util.StringUtils;
import com.galvivia.journie.android.util.WeatherUtil;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class DiaryListAdapter extends BaseAdapter {
	// 分组分隔符array
	private TreeSet<Integer> mSeparatorsSet = new TreeSet<Integer>();
	/** 2 type: child, group */
	private static final int TYPE_ITEM = 0;
	private static final int TYPE_SEPARATOR = 1;
	private static final int TYPE_MAX_COUNT = TYPE_SEPARATOR + 1;
	private static final String ZH_YEAR = "年";
	private static final String ZH_MONTH = "月";

	/**
	 * Row highlight key, compared in getView against each diary's creation time in milliseconds
	 * and against its day's compare date.
	 */
	private long searchDate;
	// analy 列表
	List<Map<String, Integer>> analyInfoList;
	/**
	 * Must match analyInfoList month by month: getCount sizes the list from these diary lists,
	 * while header positions come from the counts in analyInfoList.
	 */
	List<Map<String, List<Diary>>> diaryList;
	// 数据缓存
	Map<String, Bitmap> bitmapCache;
	LayoutInflater inflater;
	/**
	 * Layout inflated for diary rows; month header rows use their own layout.
	 */
	int layoutId;

	Activity mActivity;

	private OnSizeChanagedListener onSizeChanagedListener;

	// 加载card的asynTask
	private CardAsynTask cardAsynTask;
	// 保存加载列表
	private List<String> asynTaskList = new ArrayList<String>();
	
	// 监听card照片加载完成之后的事件
	private OnLoadCardResCompleteListener onLoadCardResCompleteListener;

	/**
	 * common card width and height, square
	 */
	private int cardWidth;

	public DiaryListAdapter(Activity activity,
			List<Map<String, Integer>> analyInfoList,
			List<Map<String, List<Diary>>> diaryList, int layoutId) {
		this.mActivity = activity;
		this.analyInfoList = analyInfoList;
		this.diaryList = diaryList;
		this.layoutId = layoutId;
		// card decodefile width and height
		Drawable tempDraw = mActivity.getResources().getDrawable(
				R.drawable.face_none);
		// Decoded cards are scaled to the width of the placeholder image, so loaded cards match
		// the size of the blank face.
		cardWidth = tempDraw.getIntrinsicWidth();
		inflater = LayoutInflater.from(activity);
		// Synchronized because CardAsynTask reads this map from its background thread while
		// getView uses it on the UI thread.
		bitmapCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
		// Needs a non-null analyInfoList, because initSeparatorsSet calls size() on it.
		initSeparatorsSet();
	}

	public void addDiary(List<Map<String, List<Diary>>> diaryList) {
		if (this.diaryList != null) {
			// Appends month groups only; analyInfoList and the header positions stay as they were,
			// so both must be brought up to date separately.
			this.diaryList.addAll(diaryList);
		}
	}

	public List<Map<String, Integer>> getAnalyInfoList() {
		return analyInfoList;
	}

	public TreeSet<Integer> getmSeparatorsSet() {
		return mSeparatorsSet;
	}

	public void setAnalyInfoList(List<Map<String, Integer>> analyInfoList) {
		if (this.analyInfoList == null) {
			this.analyInfoList = analyInfoList;
		} else {
			// Replaces the contents in place, so the list object passed to the constructor is the
			// one that changes and any caller holding it sees the new data.
			this.analyInfoList.clear();
			if (analyInfoList != null) {
				this.analyInfoList.addAll(analyInfoList);
			}
		}
	}

	public List<Map<String, List<Diary>>> getDiaryList() {
		return diaryList;
	}

	public void setDiaryList(List<Map<String, List<Diary>>> diaryList) {
		if (this.diaryList == null) {
			this.diaryList = diaryList;
		} else {
			this.diaryList.clear();
			if (diaryList != null) {
				this.diaryList.addAll(diaryList);
			}
		}
	}

	@Override
	public int getItemViewType(int position) {
		// Header rows are exactly the positions stored by initSeparatorsSet; every other position
		// is a diary row.
		return mSeparatorsSet.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_MAX_COUNT;
	}

	public void resetAllData() {
		initSeparatorsSet();
	}

	/**
	 * Header positions are computed only here, so after setAnalyInfoList or addDiary this (or
	 * resetAllData) must run before the list redraws, otherwise rows get the wrong type.
	 */
	public void initSeparatorsSet() {
		mSeparatorsSet.clear();
		int count = 0;
		int len = analyInfoList.size();
		for (int i = 0; i < len; i++) {
			// Each month's header sits at the running total of rows before it; for example, counts
			// 3 and 2 give headers at 0 and 4.
			mSeparatorsSet.add(count);
			Map<String, Integer> analyMap = this.analyInfoList.get(i);
			Set<String> keySet = analyMap.keySet();

			for (Iterator<String> it = keySet.iterator(); it.hasNext();) {
				String yearMonth = it.next();
				int num = analyMap.get(yearMonth);
				// A month takes its diary count plus one row for its header.
				count += num + 1;
				// Only the first key of each map is used.
				break;
			}
		}
	}

	@Override
	public int getCount() {
		// 包括组和子项
		int count = 0;
		// Counts rows from the diary lists themselves; with month lists of sizes 3 and 2 this
		// returns 4 + 3 = 7.
		int groupNum = diaryList.size();

		for (int i = 0; i < groupNum; i++) {
			Map<String, List<Diary>> diaryMap = diaryList.get(i);
			Set<String> keySet = diaryMap.keySet();
			for (Iterator<String> it = keySet.iterator(); it.hasNext();) {
				String yearMonth = it.next();
				List<Diary> cellDiaryList = diaryMap.get(yearMonth);
				count += cellDiaryList.size() + 1;
				break;
			}
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		// 如果position 是group的表现，返回一个String那个对象
		if (mSeparatorsSet.contains(position)) {
			// Header rows return the month's "year-month" key, and diary rows return the Diary
			// itself; null comes back if the position matches neither.
			String yearMonth = "";
			int count = 0;
			int len = analyInfoList.size();
			for (int i = 0; i < len; i++) {

				Map<String, Integer> analyMap = this.analyInfoList.get(i);
				Set<String> keySet = analyMap.keySet();

				for (Iterator<String> it = keySet.iterator(); it.hasNext();) {
					yearMonth = it.next();
					int num = analyMap.get(yearMonth);
					// Matches only when the running total lands exactly on a header position.
					if (count == position) {
						return yearMonth;
					}
					count += num + 1;
					break;
				}
			}

		} else {
			int count = 0;
			int len = analyInfoList.size();
			for (int i = 0; i < len; i++) {
				// 保证当前指定的child位于evenList的第几家
				Map<String, Integer> analyMap = this.analyInfoList.get(i);
				Set<String> keySet = analyMap.keySet();

				for (Iterator<String> it = keySet.iterator(); it.hasNext();) {
					String yearMonth = it.next();
					int num = analyMap.get(yearMonth);
					int lastCount = count;
					count += num + 1;
					// Rows strictly between a month's header and the next header belong to that
					// month; with counts 3 and 2, position 5 gives lastCount 4 and index 5 - 4 - 1
					// = 0.
					if (position > lastCount && position < count) {
						return diaryList.get(i).get(yearMonth)
								.get(position - lastCount - 1);
					}
					break;
				}
			}
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public int getGroupIndexForSeparatorPosition(int position) {
		// getView also calls this for diary rows, so the result is the month that owns the
		// position, whether header or diary row.
		if (position == 0) {
			return 0;
		}

		int len;
		int count = 0;
		len = analyInfoList.size();

		int lastCount = count;
		for (int i = 0; i < len; i++) {
			Map<String, Integer> analyMap = this.analyInfoList.get(i);
			Set<String> keySet = analyMap.keySet();

			for (Iterator<String> it = keySet.iterator(); it.hasNext();) {
				String yearMonth = it.next();
				int num = analyMap.get(yearMonth);
				lastCount = count;
				count += num + 1;
				break;
			}

			// 等于说明当前分隔符处于数据列表末尾
			if (count == position) {
				// A header position equals the total rows of all earlier months, so it opens month
				// i + 1; with counts 3 and 2, position 4 returns 1.
				return i + 1;
			}
			// A diary row falls strictly inside month i's range, for example position 2 with
			// counts 3 and 2 gives 0; positions past the end also fall through to 0.
			if (lastCount < position && position < count) {
				// 这里希望limit吧i回滚一次，这样是为了说明这个分隔符属于之前的月份的
				return i;
			}
		}
		return 0;
	}

	/**
	 * 获取当前选中的是那一家
	 * 
	 * @param groupIndex
	 * @param position
	 * @return
	 */
	public int getChildIndex(int groupIndex, int position) {
		int count = 0;
		for (int i = 0; i < groupIndex; i++) {
			Map<String, Integer> analyMap = this.analyInfoList.get(i);
			Set<String> keySet = analyMap.keySet();

			for (Iterator<String> it = keySet.iterator(); it.hasNext();) {
				String yearMonth = it.next();
				int num = analyMap.get(yearMonth);
				count += num + 1;
				break;
			}
		}
		// Subtracts the rows of all earlier months and the month's own header; for example
		// groupIndex 1 and position 5 with counts 3 and 2 give 5 - 4 - 1 = 0.
		return position - count - 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A recycled view is reused only when its tag holds the same row type; a tag that is not a
		// number forces a new view.
		int type = getItemViewType(position);
		boolean setData = false;
		if (convertView == null) {
			setData = true;
		} else {
			try {
				// The tag is the Integer set just below, so parsing its string form gives back the
				// row type.
				int tempType = Integer.parseInt(convertView.getTag()
						.toString());
				if (tempType != type) {
					setData = true;
				}
			} catch (NumberFormatException e) {
				setData = true;
			}
		}

		if (setData) {
			switch (type) {
			case TYPE_ITEM:
				// Row views are inflated without a parent, so layout params from the root of
				// layoutId are not applied.
				convertView = inflater.inflate(layoutId, null);
				convertView.setTag(TYPE_ITEM);
				break;
			case TYPE_SEPARATOR:
				// check if exist this resource
				View view = ThemeUtil.getSkinLayoutByActivity(mActivity, 1003);
				// A themed header layout from ThemeUtil is used when it returns one; otherwise the
				// built-in header layout is inflated.
				if (view != null) {
					convertView = view;
				} else {
					convertView = inflater.inflate(
							R.layout.moments_diary_list_listview_group_view,
							null);
				}

				convertView.setTag(TYPE_SEPARATOR);
				break;
			}
		}

		if (type == TYPE_SEPARATOR) {
			// 赋值分隔符内部元素
			TextView tvGroupYearMonth = (TextView) convertView
					.findViewById(R.id.tvGroupYearMonth);
			TextView tvGroupDiaryNum = (TextView) convertView
					.findViewById(R.id.tvGroupDiaryNum);

			int groupIndex = getGroupIndexForSeparatorPosition(position);
			Map<String, Integer> analyMap = this.analyInfoList.get(groupIndex);
			Set<String> keySet = analyMap.keySet();

			for (Iterator<String> it = keySet.iterator(); it.hasNext();) {
				String yearMonth = it.next();
				int num = analyMap.get(yearMonth);
				// Keys are split on "-" into year and month; the month part is parsed as an int,
				// so "03" becomes 3.
				String[] yearMonthKey = yearMonth.split("-");
				String changePostfix = mActivity
						.getString(R.string.diary_list_show_nums);
				if (LanguageUtil.isEnglish()) {
					// English shows the month name from CalendarUtil followed by the year, and
					// puts a space before the count suffix.
					int month = Integer.parseInt(yearMonthKey[1]);
					tvGroupYearMonth.setText(CalendarUtil.getMonthByInt(month)
							+ " " + yearMonthKey[0]);
					tvGroupDiaryNum.setText(num + " " + changePostfix);
				} else {
					// Other languages show year, the year character, month number and the month
					// character, with the count suffix attached directly.
					String tempYearMonth = yearMonthKey[0]
							+ ZH_YEAR
							+ Integer.parseInt(yearMonthKey[1])
							+ ZH_MONTH;
					tvGroupYearMonth.setText(tempYearMonth);
					tvGroupDiaryNum.setText(num + changePostfix);
				}

				break;
			}
			// Colours and text sizes are set on every bind, so themed and inflated headers end up
			// looking the same.
			convertView.setBackgroundResource(R.drawable.group_header);
			tvGroupYearMonth.setTextColor(mActivity.getResources().getColor(
					R.color.visit_page_tv_up));
			tvGroupDiaryNum.setTextColor(mActivity.getResources().getColor(
					R.color.visit_page_tv_up));

			tvGroupYearMonth.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			tvGroupDiaryNum.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		} else if (type == TYPE_ITEM) {
			// 赋值子项内部元素
			ImageView ivListHeart = (ImageView) convertView
					.findViewById(R.id.ivListHeart);
			TextView tvListContent = (TextView) convertView
					.findViewById(R.id.tvListContent);
			TextView tvListYearMonth = (TextView) convertView
					.findViewById(R.id.tvListYearMonth);
			TextView tvListHourMin = (TextView) convertView
					.findViewById(R.id.tvListHourMin);
			ImageView ivListWeather = (ImageView) convertView
					.findViewById(R.id.ivListWeather);
			TextView tvListWeatherDes = (TextView) convertView
					.findViewById(R.id.tvListWeatherDes);
			ImageView ivSynState = (ImageView) convertView
					.findViewById(R.id.ivSynState);

			/**
			 * 这里需要获取那个月第多少个
			 */
			int groupIndex = getGroupIndexForSeparatorPosition(position);
			// Turns the flat position into an index inside the month's diary list; an index at or
			// past the list size leaves the row's fields untouched.
			int childIndex = getChildIndex(groupIndex, position);
			Map<String, List<Diary>> diaryMap = this.diaryList.get(groupIndex);
			Set<String> keySet = diaryMap.keySet();

			for (Iterator<String> it = keySet.iterator(); it.hasNext();) {
				String yearMonth = it.next();
				List<Diary> diaryList = diaryMap.get(yearMonth);
				int num = diaryList.size();
				if (childIndex < num) {
					// 只拿一条log
					Diary diary = diaryList.get(childIndex);
					// 获取card
					String cardImgPath = diary.getHeart();

					// The card path is kept as the view's tag so CardAsynTask can tell whether the
					// view still shows the same diary when its download finishes.
					ivListHeart.setTag(cardImgPath);
					if (!StringUtils.isEmpty(cardImgPath)) {
						// A path with a file separator means a card file in storage; anything else
						// is a resource number or a drawable name.
						if (cardImgPath.contains(File.separator)) {
							if (IOUtil.existSDCard()) {
								if (bitmapCache.containsKey(cardImgPath)) {
									Bitmap bitmap = bitmapCache
											.get(cardImgPath);
									ivListHeart.setImageBitmap(bitmap);
								} else {
									// On a cache miss the file is decoded at cardWidth and cached
									// under its full path, the same key CardAsynTask uses when it
									// caches.
									Bitmap bitmap = ImgUtil.getBitmapByPath(
											cardImgPath, cardWidth);
									if (bitmap != null) {
										ivListHeart.setImageBitmap(bitmap);
										bitmapCache.put(cardImgPath, bitmap);
									} else {
										// 步骤出现异常 从网络加载
										ivListHeart.setImageResource(R.drawable.face_none);
										File cardFile = new File(cardImgPath);
										String cardFileName = cardFile.getName();
										String basicPath = cardFile
												.getParentFile()
												.getAbsolutePath();
										// Each file name is requested only once during the
										// adapter's life, since names are never removed from
										// asynTaskList; meanwhile the placeholder stays.
										if (!asynTaskList
												.contains(cardFileName)) {
											asynTaskList.add(cardFileName);
											// start an asyntask download card
											cardAsynTask = new CardAsynTask(ivListHeart, cardFileName,
													basicPath, cardWidth);
											cardAsynTask.execute("");
										}
									}
								}
							} else {
								ivListHeart.setImageResource(R.drawable.face_none);
							}
						} else {
							try {
								// Both numeric branches show the blank face; a value that does not
								// parse is tried as a drawable name, with the blank face if that
								// also throws.
								int imgId = Integer.parseInt(cardImgPath);
								if (imgId == -1) {
									ivListHeart.setImageResource(R.drawable.face_none);
								} else {
									ivListHeart.setImageResource(R.drawable.face_none);
								}
							} catch (Exception e) {
								try {
									ivListHeart.setImageResource(ImgUtil.getDrawableIdByName(cardImgPath));
								} catch (Exception e2) {
									ivListHeart.setImageResource(R.drawable.face_none);
								}
							}
						}
					} else {
						ivListHeart.setImageResource(R.drawable.face_none);
					}

					// 给summary赋值
					String summary = diary.getSummary();
					// Carriage returns and line feeds are removed so the summary shows as one
					// unbroken line.
					if (summary.contains("\r") || summary.contains("\n")) {
						// replace last n r
						// 更改在round里面有\n 和\r空格的显示。
						summary = summary.replaceAll("\r", "");
						summary = summary.replaceAll("\n", "");
					}

					// An empty summary shows a reminder text in its own colour; otherwise the
					// summary is shown in black.
					boolean isEmpty = StringUtils
							.isEmptyForSummary(summary);
					// 判断一下summary是不是为空，是的话修改调文本
					if (isEmpty) {
						tvListContent
								.setText(mActivity
										.getResources()
										.getString(
												R.string.summary_empty_rem_text));
						tvListContent
								.setTextColor(mActivity
										.getResources()
										.getColor(
												R.color.diary_list_note_summary_empty_rem_text_color));
					} else {
						tvListContent.setText(summary);
						tvListContent.setTextColor(mActivity.getResources()
								.getColor(R.color.black));
					}

					// date 截成 年月日 和 时分
					long dateLong = diary.getCreateDate() * 1000L;
					// The creation date is stored in seconds and is turned into milliseconds on
					// the line above before being formatted as date and time.
					tvListYearMonth.setText(CalendarUtil
							.getYearMonthDayStr(dateLong));
					tvListHourMin.setText(CalendarUtil.getHourMinStr(dateLong,
							CalendarUtil.GetCurrentHourStyleForSystem(mActivity)));

					int weatherNO = diary.getWeather();
					tvListWeatherDes
							.setText(WeatherUtil.getWeatherIndexStr(weatherNO,
									LanguageUtil.isEnglish()));
					ivListWeather.setImageResource(WeatherUtil
							.getWeatherDesByIndex(weatherNO));

					// Despite its name, this flag is true when the upload icon is shown, so a
					// pending add, update or delete outranks the download icon.
					boolean isUploadSucc = false;
					int operation = diary.getOperation();
					// pending add / update / delete operations
					switch (operation) {
					case SynCommonValue.SYN_STATUS_UPLOAD_ONLY_CONTENT:
					case SynCommonValue.SYN_STATUS_UNUPLOAD:
					case SynCommonValue.SYN_STATUS_DEL:
						ivSynState.setBackgroundResource(R.drawable.list_up_btn);
						ivSynState.setVisibility(View.VISIBLE);
						isUploadSucc = true;
						break;
					default:
						ivSynState.setVisibility(View.INVISIBLE);
						break;
					}

					// The download icon appears only when no upload is pending and the diary's
					// resources are not yet downloaded.
					if (!isUploadSucc) {
						// trace resource state
						int resourceState = diary.getResourceState();
						switch (resourceState) {
						case SynCommonValue.SYN_RESOURCE_UN_DOWNLOAD:
							ivSynState
									.setBackgroundResource(R.drawable.list_down_btn);
							ivSynState.setVisibility(View.VISIBLE);
							break;
						default:
							ivSynState.setVisibility(View.INVISIBLE);
							break;
						}
					}

					// Without a login both sync icons are removed from the layout entirely.
					if (!GetLoginInfoHelper.isLogin(mActivity)) {
						ivSynState.setVisibility(View.GONE);
					}

					// searchDate is a create time in ms (an edited diary) or the yyyymmdd of a day
					// tapped on the calendar.
					Calendar cellDay = Calendar.getInstance();
					cellDay.setTimeInMillis(dateLong);
					// Calendar months start at 0, so one is added before building the compare
					// date.
					if (searchDate == dateLong || searchDate == CalendarUtil.getCompareDate(cellDay.get(Calendar.YEAR),
							cellDay.get(Calendar.MONTH) + 1, cellDay.get(Calendar.DAY_OF_MONTH))) {
						convertView
								.setBackgroundResource(R.drawable.list_search);
					} else {
						convertView
								.setBackgroundResource(R.drawable.list_right_tag_selector);
					}
				}

				break;
			}
			// Text colours and sizes are applied every time because reused views may have been
			// changed elsewhere.
			tvListContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			tvListYearMonth.setTextColor(mActivity.getResources().getColor(
					android.R.color.darker_gray));
			tvListYearMonth.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			tvListHourMin.setTextColor(mActivity.getResources().getColor(
					android.R.color.darker_gray));
			tvListHourMin.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			tvListWeatherDes.setTextColor(mActivity.getResources().getColor(
					android.R.color.darker_gray));
			tvListWeatherDes.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		}

		return convertView;
	}

	/**
	 * 从网络下载卡片到SD卡上
	 */
	class CardAsynTask extends AsyncTask<String, Integer, Bitmap> {
		private ImageView ivHeart;
		private String basicPath;
		private String key;
		private String fileName;
		// decode width
		private int width;
		

		public CardAsynTask(ImageView ivHeart, String fileName,
				String basicPath, int width) {
			this.ivHeart = ivHeart;
			this.fileName = fileName;
			this.basicPath = basicPath;
			// The key has the same form as the path getView reads back from the view's tag and
			// looks up in the cache.
			this.key = this.basicPath + File.separator + fileName;
			this.width = width;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bitmap = null;
			// Downloads need an access token, so with no login null is returned and the
			// placeholder stays.
			if (!GetLoginInfoHelper.isLogin(mActivity)) {
				return bitmap;
			}
			String accessToken = OauthUtil.getOauthAccessToken(mActivity);

			// 首先拿2X的资源，然后如果没有再拿1X的资源
			String cardFilePath = IOUtil
					.getIAPSaveDir(2);
			String cardResourcePath = "";
			try {
				// The part of basicPath below the IAP save folder becomes the server path; if
				// basicPath is shorter than that folder, substring throws and null is returned.
				cardResourcePath = basicPath.substring(cardFilePath.length()+1,
						basicPath.length());
			} catch (Exception e) {
				return bitmap;
			}
			// Server paths begin with "2" and a separator ahead of the path relative to the
			// folder.
			cardResourcePath = 2 + File.separator
					+ cardResourcePath;

			String cardFileName = fileName.replace(".", "@2x.");
			String cardUrl = cardResourcePath + File.separator + cardFileName;
			cardResourcePath = cardResourcePath + File.separator + fileName;

			Map<String, Bitmap> cache = bitmapCache;
			// This lookup uses the server-relative path as its key.
			if (cache != null
					&& cache
							.containsKey(cardResourcePath)) {
				bitmap = cache.get(cardResourcePath);
			} else {
				// 先从网络加载2X的卡片，如果没有就下载1X
				ServerNoteService sns = new ServerNoteServiceImpl();
				InputStream input = sns.downloadIAPResourceForDiary(mActivity,
						-1, -1, cardFileName, cardUrl, accessToken);

				// 如果服务器上面没有2X图，那么久loadold version
				if (input == null) {
					Log.v("nanoha", "getIapResourece in=null fileName="
							+ fileName);
					// When the @2x file is missing, the request is made again with the plain file
					// name and path.
					cardUrl = cardResourcePath;
					input = sns.downloadIAPResourceForDiary(mActivity, -1, -1,
							fileName, cardUrl, accessToken);
				}

				if (input != null) {
					// The download is saved under the original file name in basicPath, then
					// decoded from that file.
					IOUtil.saveResourceToSpecialDir(input, basicPath, fileName);
					bitmap = ImgUtil.getBitmapByPath(key, width);
				}
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			if (result != null) {
				if (bitmapCache == null) {
					bitmapCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
				}
				// check cur key is same with const key
				String curKey = this.ivHeart.getTag().toString();
				// If the view has been reused for another diary, the loaded bitmap is recycled and
				// not shown, so it cannot overwrite the newer card.
				if (!this.key.equalsIgnoreCase(curKey)) {
					if (!result.isRecycled()) {
						result.recycle();
					}
					return;
				}
				// Caches under the full path, so the next getView for this card finds it without
				// reading the file again.
				ivHeart.setImageBitmap(result);
				bitmapCache.put(key, result);
				if (onLoadCardResCompleteListener != null) {
					onLoadCardResCompleteListener.onLoadCardResComplete(OnLoadCardResCompleteListener.REFRESH_DIARY_LIST);
				}
			}
			super.onPostExecute(result);
		}
	}

	public long getSearchDate() {
		return searchDate;
	}

	public void setSearchDate(long searchDate) {
		this.searchDate = searchDate;
	}

	public interface OnSizeChanagedListener {
		void onSizeChange(int currentSize);
	}

	public OnSizeChanagedListener getOnSizeChanagedListener() {
		return onSizeChanagedListener;
	}

	public void setOnSizeChanagedListener(
			OnSizeChanagedListener onSizeChanagedListener) {
		this.onSizeChanagedListener = onSizeChanagedListener;
	}

	@Override
	public void notifyDataSetChanged() {
		if (onSizeChanagedListener != null) {
			// Reports the number of months, not the number of rows, before the list is told to
			// redraw.
			int analyListSize = this.analyInfoList.size();
			onSizeChanagedListener.onSizeChange(analyListSize);
		}
		super.notifyDataSetChanged();
	}

	public void clearBitmapCache() {
		if (bitmapCache != null) {
			for (Iterator<String> it = bitmapCache.keySet().iterator(); it
					.hasNext();) {
				String key = it.next();
				Bitmap bitmap = bitmapCache.get(key);
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
			// The map is set to null once its bitmaps are recycled; onPostExecute makes a new one
			// if a download finishes afterwards.
			bitmapCache = null;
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
