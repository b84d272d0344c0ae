/*
 * Shows the signed-in (or local) user's diaries two ways, as a month calendar and as a
 * month-grouped list, and keeps both in step with the local database and a background sync
 * service. onCreate sets a theme layout or the built-in one, and findViews wires a three-page
 * calendar flipper and the list adapter, loading both from the shared database adapter in
 * MomentsApplication. onStart and onStop bind and unbind SynService, whose callbacks drive the
 * sync banner and reload the lists. Editor results, deletions, sync callbacks and background
 * reloads all end by replacing the list adapter's month counts and diary groups and refilling the
 * three calendar adapters.
 */
package com.galvivia.journie.android.diary.list;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.flurry.android.FlurryAgent;
import com.galvivia.journie.android.BaseActivity;
import com.galvivia.journie.android.MomentsApplication;
import com.galvivia.journie.android.R;
import com.galvivia.journie.android.account.GetLoginInfoHelper;
import com.galvivia.journie.android.account.JournieSupport;
import com.galvivia.journie.android.account.OauthUtil;
import com.galvivia.journie.android.adapter.MyDataBaseAdapter;
import com.galvivia.journie.android.diary.Diary;
import com.galvivia.journie.android.syn.RefreshSynProgressListener;
import com.galvivia.journie.android.syn.SynService;
import com.galvivia.journie.android.theme.ThemeUtil;
import com.galvivia.journie.android.util.CalendarUtil;
import com.galvivia.journie.android.util.IOUtil;
import com.galvivia.journie.android.util.NetworkUtil;
import com.galvivia.journie.android.util.Util;
import com.galvivia.journie.android.wxapi.WXEntryActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * mHandler and the helper threads are anonymous or inner classes that hold a reference to this
 * activity; the lint warning about that is suppressed for the whole class.
 */
@SuppressLint("HandlerLeak")
public class DiaryReviewActivity extends BaseActivity implements GestureDetector.OnGestureListener,View.OnTouchListener,OnLoadCardResCompleteListener,RefreshSynProgressListener
{
	private static final String TAG = "DiaryReviewActivity";

	/**
	 * Request code used when an empty calendar day opens the editor; an OK result reloads
	 * everything and switches to the calendar tab.
	 */
	private static final int REQUEST_CODE_CAL_NEW_DIARY = 752;

	/**
	 * Request code used by the new-diary button on the list tab; its result is handled together
	 * with REQUEST_CODE_CHECK_DIARY.
	 */
	private static final int REQUEST_CODE_DIARY_LIST = 641;

	/**
	 * Request code used when a list row opens an existing diary; besides the shared reload, its
	 * result also refreshes every diary's resource state.
	 */
	private static final int REQUEST_CODE_CHECK_DIARY = 530;

	// 由日历或者日记列表切换入写日记界面的Key值
	private static final String DIARY_ROW_ID = "rowId";

	/**
	 * Result extra holding the editor's outcome type: 0 means highlight and scroll to the diary
	 * whose create date comes back, 100 clears the highlight and recounts the diaries.
	 */
	private static final String EDIT_TYPE = "type";

	/**
	 * Result extra holding the edited diary's create time in seconds, read with -1 as the default
	 * when absent; callers multiply it by 1000 before comparing with millisecond times.
	 */
	private static final String EDIT_DIARY_CREATE_DATE = "createDate";

	/**
	 * Number of rows read by the last getDiaryList or initDiaryNum, shown in the list footer; a
	 * delete lowers it by one and clamps it at zero.
	 */
	private int						diary_count					= 0;

	/**
	 * GET_LIST_TYPE_* values are passed to loadAllDiaryList and choose which MSG_* value its
	 * worker thread sends once the full list has been read.
	 */
	public static final int			GET_LIST_TYPE_INIT			= 1;

	public static final int			GET_LIST_TYPE_NEW			= 2;

	public static final int			GET_LIST_TYPE_EDIT			= 3;

	public static final int			GET_LIST_TYPE_SYN			= 4;

	/**
	 * MSG_* values are handled by mHandler on the main thread; they pair one to one, in order,
	 * with GET_LIST_TYPE_INIT through GET_LIST_TYPE_SYN.
	 */
	public static final int	MSG_INITALL_DIARYLIST			= 1000;

	public static final int	MSG_UPDATEALL_DIARYLIST_NEW		= 1001;

	public static final int	MSG_UPDATEALL_DIARYLIST_EDIT	= 1002;

	public static final int	MSG_UPDATEALL_DIARYLIST_SYN		= 1003;

	/**
	 * 使用新样式 日历+日记
	 */
	RadioButton btnCalendar, btnDiaryList;

	/**
	 * btnNewDiary changes role with the tab: on the list tab it opens the editor for today, on the
	 * calendar tab it is labelled "today" and jumps the calendar to the current month.
	 */
	Button btnHomePage, btnNewDiary;

	RelativeLayout calendarLayout, diaryListLayout;

	/**
	 * Sync banner that shows progress, the number of unsynced diaries or a completion message;
	 * tapping it behaves exactly like btnSyn.
	 */
	FrameLayout SynRemLayout;

	/**
	 * List header, taken from the skin or the default layout; it is added once, so list positions
	 * seen by the click listeners are offset by the header count.
	 */
	LinearLayout headView;

	/**
	 * Root of whichever layout was set in onCreate; most lookups go through it, while
	 * findThemeViews looks up through the activity's content view.
	 */
	View themeView;

	/**
	 * 日历相关View
	 */
	GridView currCalView, nextCalView, prevCalView;

	/**
	 * Holds the three month grids as a ring: child 0 is prevCalView, child 1 currCalView, child 2
	 * nextCalView, and showNext moves to the later month (2 wraps to 0).
	 */
	ViewFlipper calendarFlipper;

	/**
	 * Shows the displayed month as "yyyy-MM"; MonthRemThread makes it visible and hides it three
	 * seconds after each month change.
	 */
	TextView tvYearMonthRem;

	/**
	 * Month shown when the calendar was first built, with month as 1 to 12; only initCalenarInfo
	 * writes these and isNow compares them with today.
	 */
	int year, month;

	/**
	 * Each adapter is bound to a fixed flipper child (prev to 0, curr to 1, next to 2), not to a
	 * fixed month; after flips the "prev" adapter may hold a later month than "curr", so callers
	 * always read the displayed child's adapter for the current month.
	 */
	CalendarAdapter currCalAdapter, nextCalAdapter, prevCalAdapter;

	/**
	 * Initial 42-cell lists handed to the adapters at construction; later refills go through
	 * setCalInfoList and do not update these fields.
	 */
	List<MyCalendarInfo> currCalInfoList, prevCalInfoList, nextCalInfoList;
	
	/**
	 * Both lists are aligned by index: entry i of analyInfoList is a one-key map from a "yyyy-MM"
	 * key to a count, and entry i of diaryList maps the same key to that month's diaries.
	 * loadAllDiaryList writes them from a worker thread and mHandler reads them afterwards.
	 */
	List<Map<String, Integer>> analyInfoList;		//日记按月统计信息列表
	List<Map<String,List<Diary>>> diaryList;			//日记列表信息
	/**
	 * Fed by both the activity's and the calendar grids' touch events; of its callbacks only
	 * onFling acts.
	 */
	private GestureDetector detector;
	/**
	 * Footer showing the diary count; inflated once and reused across reloads.
	 */
	private TextView diaryListFooterView;
	DiaryListAdapter diaryListAdapter;
	RelativeLayout calendarUnSynLayout;
	ImageView ivWeekStr, ivNoDiary;
	TextView tvSynComRem, tvUnSynRem;
	ListView diaryListLV;
	/**
	 * 编辑日记后返回的日记创建时间
	 */
	private long edit_diary_createDate;
	/**
	 * 编辑日记后返回的类型
	 */
	private int edit_diary_type;
	Button btnSyn;

	private MonthRemThread monthRemThread;
	/**
	 * Binder set in onServiceConnected; it stays null until the service connects, so every sync
	 * call checks it first.
	 */
	private SynService.SynBinder synBinder;

	// 列表顶部下拉回弹效果相关
	private int startVisibleIndex = 0;
	/**
	 * Raw Y of the last ACTION_DOWN on the list; the pull-down distance is measured from here.
	 */
	float touchY = 0.0F;
	/**
	 * True once the list has been pulled down more than 10 pixels while at the top; ACTION_UP then
	 * restores the item listeners and animates the list back.
	 */
	boolean isOutside = false;
	/**
	 * Offset reached by the last pull animation, used as the start of the next one so the list
	 * follows the finger without jumping.
	 */
	float preAnimY = 0.0F;
	
	/**
	 * Tries the skin layout 1001 first and falls back to moments_calendar_and_list if setting it
	 * throws, or if findViews later throws because the skin lacks or mistypes a view; in the
	 * second case findViews is run again on the default layout.
	 */
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		View oriView = null;
		
		// 获取主题界面
		View view = ThemeUtil.getSkinLayoutByActivity(this, 1001);
			LayoutInflater inflater = LayoutInflater.from(this);
			if (view != null)
			{
				try
				{
					setContentView(view);
					themeView = view;
				}
				catch (Exception e)
				{  
					oriView = inflater.inflate(R.layout.moments_calendar_and_list,null);
					setContentView(oriView);
					
					themeView = oriView;
				}
			}
			else
			{
				oriView = inflater.inflate(R.layout.moments_calendar_and_list,null);
				setContentView(oriView);
				
				themeView = oriView;
			}
		
		// Uses this activity as the gesture listener; onTouch and onTouchEvent forward events
		// here, and only onFling changes the calendar.
		detector = new GestureDetector(this);
		
		// findViews does both view lookups and the initial database loads, so any failure there
		// also sends the screen to the default layout.
		try{
			findViews();
		}catch(Exception e){
			oriView = inflater.inflate(R.layout.moments_calendar_and_list,null);
			setContentView(oriView);
			
			themeView = oriView;
			findViews();
		}
		// Listeners are attached only after findViews succeeded, because they reference the
		// buttons, grids and list it assigns.
		addClickListeners();
		
	}
		
	@Override
	protected void onDestroy()
	{
		// Releases the bitmap caches of the list and the three calendar adapters, then unbinds
		// drawables from the root layout; the null checks cover an onCreate that failed before an
		// adapter was made.
		super.onDestroy();
		Log.v("nanoha", "onDestory DiaryReviewActivity");
		
		if(diaryListAdapter != null){
			diaryListAdapter.clearBitmapCache();
		}
		
		if(prevCalAdapter != null){
			prevCalAdapter.clearCache();
		}
		
		if(currCalAdapter != null){
			currCalAdapter.clearCache();
		}
		
		if(nextCalAdapter != null){
			nextCalAdapter.clearCache();
		}
		
		Util.unbindDrawables(findViewById(R.id.rootLayout));
		System.gc();
	}
	
	/**
	 * Wires the back, new-diary and tab buttons, then the calendar grids and the list.
	 */
	private void addClickListeners(){	
		
		btnHomePage.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		
		btnNewDiary.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// Both branches check their tab, so exactly the checked tab's action runs.
				if(btnDiaryList.isChecked()){
					FlurryAgent.logEvent("old_diaries_writenew");
					
					Calendar cal = Calendar.getInstance();
					int year = cal.get(Calendar.YEAR);
					// Calendar.MONTH is zero based; adding 1 gives 1 to 12, the convention used
					// across this class and in the extras sent to the editor.
					int month = cal.get(Calendar.MONTH) + 1;
					int day = cal.get(Calendar.DAY_OF_MONTH);
					
					Intent mIntent = new Intent(DiaryReviewActivity.this,WXEntryActivity.class);
					
					mIntent.putExtra("diaryInitTypeKey", WXEntryActivity.DIARY_INIT_TYPE_NEW_FROM_CAL_LIST);
					mIntent.putExtra("year", year);
					mIntent.putExtra("month", month);
					mIntent.putExtra("day", day);
					DiaryReviewActivity.this.startActivityForResult(mIntent,REQUEST_CODE_DIARY_LIST);
					// Build.VERSION.SDK is parsed as an integer; overridePendingTransition exists
					// from API level 5, so older devices skip the slide animation.
					int version = Integer.valueOf(Build.VERSION.SDK);
					if(version >= 5){
					    DiaryReviewActivity.this.overridePendingTransition(R.anim.right_in,R.anim.left_out);
					}
				}
				
				if(btnCalendar.isChecked()){
					FlurryAgent.logEvent("old_diaries_today");
					
					// The sign says which way to move: for example showing 2024-03 while today is
					// 2024-05 gives 2, so today is later; 0 means the current month is already
					// shown and nothing is flipped.
					int value = isCurrentYearMonth();

					if(value != 0){

						int childIndex = calendarFlipper.getDisplayedChild();

						// Refills all three children around the target first, so the flip lands on
						// today's month with the correct neighbours on both sides.
						initCalendarInfo(childIndex,value);
						if(value > 0){
							calendarFlipper.setInAnimation(DiaryReviewActivity.this, R.anim.push_up_in);
							calendarFlipper.setOutAnimation(DiaryReviewActivity.this, R.anim.push_up_out);
							calendarFlipper.showPrevious();
						}
						else{
							calendarFlipper.setInAnimation(DiaryReviewActivity.this, R.anim.push_down_in);
							calendarFlipper.setOutAnimation(DiaryReviewActivity.this, R.anim.push_down_out);
							calendarFlipper.showNext();
						}
					}
					// Called even when no flip happened, so the year-month label still flashes for
					// three seconds.
					showMonthRem();
				}
			}
		});
		
		btnCalendar.setOnCheckedChangeListener(
				new CompoundButton.OnCheckedChangeListener(){

					@Override
					public void onCheckedChanged(CompoundButton buttonView,boolean isChecked)
					{
						if(isChecked){
							FlurryAgent.logEvent("old_diaries_calendar");
							
							// Shows the calendar and re-notifies all three adapters, because
							// updateCalendarList replaces their data without notifying while the
							// list tab is showing.
							DiaryReviewActivity.this.setVisibileForTab(0);
							showMonthRem();
							refreshCurrentAdapter();
							
							btnNewDiary.setText(R.string.today);
						}
						else{
							// Both radio listeners react to checked and unchecked events;
							// whichever fires last, the checked tab ends up visible.
							DiaryReviewActivity.this.setVisibileForTab(1);
						}
					}

				});
		
		
		btnDiaryList.setOnCheckedChangeListener(
				new CompoundButton.OnCheckedChangeListener(){

					@Override
					public void onCheckedChanged(CompoundButton buttonView,boolean isChecked)
					{
						if(isChecked){
							FlurryAgent.logEvent("old_diaries_list");
							
							DiaryReviewActivity.this.setVisibileForTab(1);
							btnNewDiary.setText(R.string.diary_list_add_new_diary_btn_text);
						}
						else{
							DiaryReviewActivity.this.setVisibileForTab(0);
						}
					}

				});
		
		addCalendarClickListeners();
		
		addDiaryListClickListeners();
	}
	
	/**
	 * Places today's month on the child that the following flip will show, the previous month on
	 * the child before it in the ring and the next month on the child after it. For example with
	 * child 0 displayed and value > 0, child 2 gets today (say 2024-05), child 1 gets 2024-04 and
	 * child 0 gets 2024-06, and showPrevious then wraps from child 0 to child 2. With value <= 0
	 * the target is the child after the displayed one and showNext is used. Each case rewrites all
	 * three adapters and notifies them.
	 */
	protected  void initCalendarInfo(int childIndex,int value)
	{
		switch(childIndex){
		case 0:

			if(value > 0){

				Calendar cal = Calendar.getInstance();
				int year = cal.get(Calendar.YEAR);
				int month = cal.get(Calendar.MONTH) + 1;
				
				List<MyCalendarInfo> calList = getCalInfoList(year, month);
				
				nextCalAdapter.setCalInfoList(calList);
				nextCalAdapter.setYear(year);
				nextCalAdapter.setMonth(month);
				nextCalAdapter.notifyDataSetChanged();
				
				int prevYear = CalendarUtil.getPrevYear(year, month);
				int prevMonth = CalendarUtil.getPrevMonth(year, month);
				
				calList = getCalInfoList(prevYear, prevMonth);
				
				currCalAdapter.setCalInfoList(calList);
				currCalAdapter.setYear(prevYear);
				currCalAdapter.setMonth(prevMonth);
				currCalAdapter.notifyDataSetChanged();
				
				int nextYear = CalendarUtil.getNextYear(year, month);
				int nextMonth = CalendarUtil.getNextMonth(year, month);
				
				calList = getCalInfoList(nextYear, nextMonth);
				
				prevCalAdapter.setCalInfoList(calList);
				prevCalAdapter.setYear(nextYear);
				prevCalAdapter.setMonth(nextMonth);
				prevCalAdapter.notifyDataSetChanged();
			}
			else{

				Calendar cal = Calendar.getInstance();
				int year = cal.get(Calendar.YEAR);
				int month = cal.get(Calendar.MONTH) + 1;
				
				List<MyCalendarInfo> calList = getCalInfoList(year, month);
				
				currCalAdapter.setCalInfoList(calList);
				currCalAdapter.setYear(year);
				currCalAdapter.setMonth(month);
				currCalAdapter.notifyDataSetChanged();
				
				int prevYear = CalendarUtil.getPrevYear(year, month);
				int prevMonth = CalendarUtil.getPrevMonth(year, month);
				
				calList = getCalInfoList(prevYear, prevMonth);
				
				prevCalAdapter.setCalInfoList(calList);
				prevCalAdapter.setYear(prevYear);
				prevCalAdapter.setMonth(prevMonth);
				prevCalAdapter.notifyDataSetChanged();
				
				int nextYear = CalendarUtil.getNextYear(year, month);
				int nextMonth = CalendarUtil.getNextMonth(year, month);
				
				calList = getCalInfoList(nextYear, nextMonth);
				
				nextCalAdapter.setCalInfoList(calList);
				nextCalAdapter.setYear(nextYear);
				nextCalAdapter.setMonth(nextMonth);
				nextCalAdapter.notifyDataSetChanged();
			}

			break;

		// Displayed child 1: for value > 0 the target is child 0 (prevCalAdapter) with child 2
		// before it and child 1 after it; otherwise the target is child 2.
		case 1:
			if(value > 0){

				Calendar cal = Calendar.getInstance();
				int year = cal.get(Calendar.YEAR);
				int month = cal.get(Calendar.MONTH) + 1;
				
				List<MyCalendarInfo> calList = getCalInfoList(year, month);
				
				prevCalAdapter.setCalInfoList(calList);
				prevCalAdapter.setYear(year);
				prevCalAdapter.setMonth(month);
				prevCalAdapter.notifyDataSetChanged();
				
				int prevYear = CalendarUtil.getPrevYear(year, month);
				int prevMonth = CalendarUtil.getPrevMonth(year, month);
				
				calList = getCalInfoList(prevYear, prevMonth);
				
				nextCalAdapter.setCalInfoList(calList);
				nextCalAdapter.setYear(prevYear);
				nextCalAdapter.setMonth(prevMonth);
				nextCalAdapter.notifyDataSetChanged();
				
				int nextYear = CalendarUtil.getNextYear(year, month);
				int nextMonth = CalendarUtil.getNextMonth(year, month);
				
				calList = getCalInfoList(nextYear, nextMonth);
				
				currCalAdapter.setCalInfoList(calList);
				currCalAdapter.setYear(nextYear);
				currCalAdapter.setMonth(nextMonth);
				currCalAdapter.notifyDataSetChanged();
			}
			else{

				Calendar cal = Calendar.getInstance();
				int year = cal.get(Calendar.YEAR);
				int month = cal.get(Calendar.MONTH) + 1;
				
				List<MyCalendarInfo> calList = getCalInfoList(year, month);
				
				nextCalAdapter.setCalInfoList(calList);
				nextCalAdapter.setYear(year);
				nextCalAdapter.setMonth(month);
				nextCalAdapter.notifyDataSetChanged();
				
				int prevYear = CalendarUtil.getPrevYear(year, month);
				int prevMonth = CalendarUtil.getPrevMonth(year, month);
				
				calList = getCalInfoList(prevYear, prevMonth);
				
				currCalAdapter.setCalInfoList(calList);
				currCalAdapter.setYear(prevYear);
				currCalAdapter.setMonth(prevMonth);
				currCalAdapter.notifyDataSetChanged();
				
				int nextYear = CalendarUtil.getNextYear(year, month);
				int nextMonth = CalendarUtil.getNextMonth(year, month);
				
				calList = getCalInfoList(nextYear, nextMonth);
				
				prevCalAdapter.setCalInfoList(calList);
				prevCalAdapter.setYear(nextYear);
				prevCalAdapter.setMonth(nextMonth);
				prevCalAdapter.notifyDataSetChanged();
			}


			break;

		// Displayed child 2: for value > 0 the target is child 1 (currCalAdapter); otherwise the
		// target is child 0 (prevCalAdapter), reached by showNext wrapping from 2 to 0.
		case 2:
			if(value > 0){

				Calendar cal = Calendar.getInstance();
				int year = cal.get(Calendar.YEAR);
				int month = cal.get(Calendar.MONTH) + 1;
				
				List<MyCalendarInfo> calList = getCalInfoList(year, month);
				
				currCalAdapter.setCalInfoList(calList);
				currCalAdapter.setYear(year);
				currCalAdapter.setMonth(month);
				currCalAdapter.notifyDataSetChanged();
				
				int prevYear = CalendarUtil.getPrevYear(year, month);
				int prevMonth = CalendarUtil.getPrevMonth(year, month);
				
				calList = getCalInfoList(prevYear, prevMonth);
				
				prevCalAdapter.setCalInfoList(calList);
				prevCalAdapter.setYear(prevYear);
				prevCalAdapter.setMonth(prevMonth);
				prevCalAdapter.notifyDataSetChanged();
				
				int nextYear = CalendarUtil.getNextYear(year, month);
				int nextMonth = CalendarUtil.getNextMonth(year, month);
				
				calList = getCalInfoList(nextYear, nextMonth);
				
				nextCalAdapter.setCalInfoList(calList);
				nextCalAdapter.setYear(nextYear);
				nextCalAdapter.setMonth(nextMonth);
				nextCalAdapter.notifyDataSetChanged();
			}
			else{

				Calendar cal = Calendar.getInstance();
				int year = cal.get(Calendar.YEAR);
				int month = cal.get(Calendar.MONTH) + 1;
				
				List<MyCalendarInfo> calList = getCalInfoList(year, month);
				
				prevCalAdapter.setCalInfoList(calList);
				prevCalAdapter.setYear(year);
				prevCalAdapter.setMonth(month);
				prevCalAdapter.notifyDataSetChanged();
				
				int prevYear = CalendarUtil.getPrevYear(year, month);
				int prevMonth = CalendarUtil.getPrevMonth(year, month);
				
				calList = getCalInfoList(prevYear, prevMonth);
				
				nextCalAdapter.setCalInfoList(calList);
				nextCalAdapter.setYear(prevYear);
				nextCalAdapter.setMonth(prevMonth);
				nextCalAdapter.notifyDataSetChanged();
				
				int nextYear = CalendarUtil.getNextYear(year, month);
				int nextMonth = CalendarUtil.getNextMonth(year, month);
				
				calList = getCalInfoList(nextYear, nextMonth);
				
				currCalAdapter.setCalInfoList(calList);
				currCalAdapter.setYear(nextYear);
				currCalAdapter.setMonth(nextMonth);
				currCalAdapter.notifyDataSetChanged();
			}
			break;

		}
	}
	
	/**     
	 * 
	 * @return 
	 *         0 - 当前显示的日历就是本月 正数 - 本月比显示的月份晚 负数 - 本月比显示的月份早
	 */
	protected int isCurrentYearMonth()
	{
		// Reads the month of whichever adapter backs the displayed child; an index outside 0 to 2
		// leaves year and month at 0.
		int childIndex = calendarFlipper.getDisplayedChild();
		int currYear = 0;
		int currMonth = 0;
		switch(childIndex){
		case 0:
			currYear = prevCalAdapter.getYear();
			currMonth = prevCalAdapter.getMonth();
			break;

		case 1:
			currYear = currCalAdapter.getYear();
			currMonth = currCalAdapter.getMonth();
			break;

		case 2:
			currYear = nextCalAdapter.getYear();
			currMonth = nextCalAdapter.getMonth();
			break;
		}
		Calendar cal = Calendar.getInstance();
		int tempYear = cal.get(Calendar.YEAR);
		int tempMonth = cal.get(Calendar.MONTH) + 1;

		// Years are compared first, so the result is only meaningful by sign: showing 2023-11 when
		// today is 2024-01 gives 1 (a year difference), not 2 months. Callers only test it against
		// zero.
		return tempYear != currYear ? tempYear - currYear : tempMonth - currMonth;
	}
	
	/**
	 * Redraws the three grids from the data they already hold; it reads nothing from the database.
	 */
	protected void refreshCurrentAdapter()
	{
		prevCalAdapter.notifyDataSetChanged();
		currCalAdapter.notifyDataSetChanged();
		nextCalAdapter.notifyDataSetChanged();
	}
	
	/**
     * 同步Button监听按钮监听
     */
    private void btnSynClickListener()
    {
    	// A disabled button means a sync is running or just requested, so taps are ignored until
    	// refreshSynState or onSynComplete enables it again.
    	if (!btnSyn.isEnabled())
			return;
    	
		FlurryAgent.logEvent("old_diaries_sync");
		
    	// Start time of this request, used both to keep the banner visible at least five seconds
    	// and as the progress refresh start.
    	final long startTime = Calendar.getInstance().getTimeInMillis();
		// onSynStart shows any blocking dialog or toast itself and returns true only when a sync
		// can go ahead.
		boolean isSyn = onSynStart();
		// Disabled whether or not the sync can start, so repeated taps during the five-second
		// window are ignored.
		btnSyn.setEnabled(false);
		
		String synRem = getString(R.string.diary_list_syn_progress_rem);
		// The progress string carries the literal placeholder NUM, replaced here by 0 percent.
		synRem = synRem.replaceAll("NUM", String.valueOf(0));
		tvUnSynRem.setText(synRem);
		
		tvSynComRem.setVisibility(View.GONE);
		calendarUnSynLayout.setVisibility(View.VISIBLE);
		
		SynRemLayout.setVisibility(View.VISIBLE);
		
		// When the sync could not start, the banner is refreshed so that it lands five seconds
		// after startTime: if onSynStart took 800 ms the delay is 4200 ms. No refresh is scheduled
		// once five seconds or more have passed.
		if (!isSyn)
		{
			long endTime = Calendar.getInstance().getTimeInMillis();
			
			if(endTime - startTime < 5 * 1000){
				long delayMills = 5 * 1000 - endTime + startTime;
				mHandler.postDelayed(new Runnable()
				{
					
					@Override
					public void run()
					{
						refreshSynState(true);
					}
				}, delayMills);
			}
		}
		else
		{
			if (synBinder != null)
			{
				// Starts the service's sync on a worker thread only when none is running; the
				// progress refresh is requested in both cases.
				if (!synBinder.isSyning())
				{
					new Thread()
					{
						@Override
						public void run()
						{
							synBinder.startSyn();
						};
					}.start();
				}
				synBinder.refreshSynProgress(startTime);
			}
		}
    }

	/**
	 * The list rows, the sync button and the sync banner share handlers; both sync views go
	 * through btnSynClickListener.
	 */
	private void addDiaryListClickListeners(){
		diaryListLV.setOnItemClickListener(onItemClickListener);
		diaryListLV.setOnItemLongClickListener(onItemLongClickListener);
		
		btnSyn.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				btnSynClickListener();
			}
		});
		
		SynRemLayout.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				btnSynClickListener();
			}
		});
	}
	/**
	 * ListView positions include header rows; position num - 1 is the last header and is ignored,
	 * and positions are shifted by num into adapter positions. Adapter positions in the separator
	 * set are month headings and do nothing. For example with one header, list position 3 becomes
	 * adapter position 2.
	 */
	AdapterView.OnItemClickListener	onItemClickListener	= new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent,View view,int position,long id)
		{
			int num = diaryListLV.getHeaderViewsCount();
			if(position == (num -1))
			    return;
			 TreeSet<Integer> separatorSet=diaryListAdapter.getmSeparatorsSet();
			 if(separatorSet.contains(position - num)){
				 return;
			 }

			FlurryAgent.logEvent("old_diaries_list_click");
			updateDiaryForSpecialId(parent,view,position - num,id);
		}
	};

	/**
	 * Uses the same header and heading filtering as row clicks, then opens the delete dialog;
	 * returning true consumes the event so no click follows.
	 */
	AdapterView.OnItemLongClickListener	onItemLongClickListener	= new AdapterView.OnItemLongClickListener()
	{
		@Override
		public boolean onItemLongClick(AdapterView<?> parent,View view,int position,long id)
		{
			int num = diaryListLV.getHeaderViewsCount();
			if(position == (num -1))
			    return true;
			TreeSet<Integer> separatorSet=diaryListAdapter.getmSeparatorsSet();
			if(separatorSet.contains(position - num)){
				 return true;
			 }
			deleteDiaryFromList(parent,view,position - num,id);
			FlurryAgent.logEvent("old_diaries_list_swipe_delete");
			return true;
		}
	};
	/**
	 * Turns an adapter position into a month group index and an index within that month, then
	 * opens the editor in review mode for that diary's row id. Each group map holds one key, so
	 * its first key is the month.
	 */
	protected void updateDiaryForSpecialId(AdapterView<?> parent,View view,int position,long id)
	{
		DiaryListAdapter adapter = diaryListAdapter;
		
		int groupIndex = adapter.getGroupIndexForSeparatorPosition(position);
		int childIndex = adapter.getChildIndex(groupIndex, position);
		
		List<Map<String,List<Diary>>> diaryList = adapter.getDiaryList();
		
		Map<String,List<Diary>> diaryDateMap = null;
		
		// A stale position that no longer maps into the lists is logged and ignored instead of
		// opening the editor.
		try{
			diaryDateMap = diaryList.get(groupIndex);	
		}
		catch(Exception e){
			Log.e(TAG,"updateDiaryForSpecialId:Index out of Arr.",e);
			return;
		}
		
		Iterator<String> it = diaryDateMap.keySet().iterator();
		if(it.hasNext()){
			String key = it.next();
			
			List<Diary> list = diaryDateMap.get(key);
			
			Diary diary = null;
			
			try{
				diary = list.get(childIndex);
			}
			catch(Exception e){
				Log.e(TAG, "updateDiaryForSpecialId:Index out of Arr.",e);
				return;
			}
			
			long diaryId = diary.getId();
			Intent mIntent = null;
			
			mIntent = new Intent(DiaryReviewActivity.this,WXEntryActivity.class);

			mIntent.putExtra("diaryInitTypeKey", WXEntryActivity.DIARY_INIT_TYPE_REVIEW);
			mIntent.putExtra(DIARY_ROW_ID, diaryId);
			
			DiaryReviewActivity.this.startActivityForResult(mIntent,REQUEST_CODE_CHECK_DIARY);
		}
	}
	
	/**
	 * Asks for confirmation, then deletes the diary in the database and patches the in-memory
	 * lists in place instead of re-querying them.
	 */
	protected void deleteDiaryFromList(AdapterView<?> parent,View view,final int position,long id)
	{
		new AlertDialog.Builder(DiaryReviewActivity.this)
		.setTitle(R.string.deleteItemTitle)
		.setMessage(R.string.deleteItemMess)
		.setPositiveButton(R.string.deleteOK, new DialogInterface.OnClickListener()
		{
			
			@Override
			public void onClick(DialogInterface dialog,int which)
			{
				// Position to group and child are resolved when OK is pressed, against the
				// adapter's current lists.
				List<Map<String,List<Diary>>> tempDiaryList = diaryListAdapter.getDiaryList();
				int groupIndex = diaryListAdapter.getGroupIndexForSeparatorPosition(position);
				int childIndex = diaryListAdapter.getChildIndex(groupIndex, position);
				
				Map<String,List<Diary>> diaryDateMap = tempDiaryList.get(groupIndex);
				
				Iterator<String> it = diaryDateMap.keySet().iterator();
				if(it.hasNext()){
					String key = it.next();
				
					List<Diary> diaryList = diaryDateMap.get(key);
					
					Diary diary = null;
					
					try{
						diary = diaryList.get(childIndex);
					}
					catch(Exception e){
						Log.e(TAG, "delete diary exception.",e);
						return;
					}
					
					long id = diary.getId();
					
					if(MomentsApplication.adapter == null){
						MomentsApplication.adapter = new MyDataBaseAdapter(DiaryReviewActivity.this);
						MomentsApplication.adapter.open();
					}
					
					// Logged-in users delete with deleteData; otherwise
					// deleteSpecialServerDiaryByRowID is used on the same row id. Only a true
					// result updates the screen.
					boolean flag = false;
					if(GetLoginInfoHelper.isLogin(DiaryReviewActivity.this)){
						flag = MomentsApplication.adapter.deleteData(id);
					}
					else{
						flag = MomentsApplication.adapter.deleteSpecialServerDiaryByRowID(id);
					}
					
					if(flag){
						// Create dates are stored in seconds; the calendar check needs
						// milliseconds.
						long createDate = diary.getCreateDate() * 1000;

						// Refills the three loaded months only if the deleted diary falls in one
						// of them; the grids redraw when the calendar tab is next shown.
						updateCalendarList(createDate);
						
						List<Map<String,Integer>> analyList = diaryListAdapter.getAnalyInfoList();
						
						Map<String,Integer> diaryNumMap = analyList.get(groupIndex);
						
						int num = diaryNumMap.get(key);
						
						// Keeps both lists aligned: a month with 3 diaries drops to 2 and loses
						// one entry, while removing the last diary of a month removes that group
						// from both lists at the same index.
						if(num > 1){
							diaryNumMap.put(key, num - 1);
							diaryList.remove(childIndex);
						}
						else{
							diaryNumMap.clear();
							analyList.remove(groupIndex);
							
							diaryDateMap.clear();
							tempDiaryList.remove(groupIndex);
						}
						
						// The adapter is reset after its lists change and before
						// notifyDataSetChanged, the same order used wherever the lists are
						// replaced.
						diaryListAdapter.resetAllData();
						diaryListAdapter.notifyDataSetChanged();
						
						diary_count--;
						if(diary_count < 0){
							diary_count = 0;
						}
						
						if(diary_count == 0){
							diaryListFooterView.setText("");
						}
						else{
							diaryListFooterView.setText(getString(R.string.diary_count_str,diary_count));
						}
						Toast.makeText(DiaryReviewActivity.this, R.string.delete_diary_rem_suc, 3 * 1000).show();
						// After a successful delete, either starts an automatic sync or updates
						// the unsynced-count banner.
						gotoSynDiary();
					}
					else{
						Toast.makeText(DiaryReviewActivity.this, R.string.delete_diary_rem_failure, 3 * 1000).show();
					}
				}
			}
		})
		.setNegativeButton(R.string.deleteCancel, new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog,int which)
			{

			}
		})
		.create()
		.show();
	}
	
	/**
	 * Starts a sync without the service's own checks when auto sync is on and canStartSyn passes;
	 * otherwise, for a logged-in user, shows how many diaries are unsynced, hiding the banner when
	 * there are none or when nobody is logged in.
	 */
	private void gotoSynDiary(){
		boolean isCanSyn = JournieSupport.isAutoSyn(this);

		if(isCanSyn){
			isCanSyn = canStartSyn();
		}
		
		if(isCanSyn){
			if (synBinder != null)
			{
				if (!synBinder.isSyning())
				{
					new Thread()
					{
						@Override
						public void run()
						{
							synBinder.startSynWithoutCheck();
						};
					}.start();
				}
				// Progress refresh is requested even when a sync was already running.
				synBinder.refreshSynProgress(Calendar.getInstance().getTimeInMillis());
			}
		}
		else{
			if(GetLoginInfoHelper.isLogin(this)){
				if(MomentsApplication.adapter == null){
					MomentsApplication.adapter = new MyDataBaseAdapter(this);
					MomentsApplication.adapter.open();
				}
				
				long userId = OauthUtil.getUserID(this);
				int diaryNum = MomentsApplication.adapter.getAllUnSynDiaryNumsForSpecialUserId(userId);
				
				SynRemLayout.setVisibility(View.VISIBLE);
				
				if(diaryNum > 0){

					tvSynComRem.setVisibility(View.GONE);
					calendarUnSynLayout.setVisibility(View.VISIBLE);
					
					String unSynDiaryRem = getString(R.string.diary_list_syn_diary_rem);
					// For example 4 unsynced diaries replace NUM with 4 and re-enable the button.
					unSynDiaryRem = unSynDiaryRem.replaceAll("NUM", String.valueOf(diaryNum));
					
					tvUnSynRem.setText(unSynDiaryRem);
					btnSyn.setEnabled(true);
				}
				else{
					SynRemLayout.setVisibility(View.GONE);
				}
			}
			else{
				SynRemLayout.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * Silent version of the checks in onSynStart: it needs the button enabled, a network, Wi-Fi
	 * when the wifi-only option is set, a logged-in user and an SD card. It shows no dialog, and
	 * on success disables the button and shows 0 percent progress.
	 */
	private boolean canStartSyn()
	{
		boolean z = false;
		if (btnSyn.isEnabled())	
		{
			if (NetworkUtil.existNetwork(this) && (!JournieSupport.isSynOnlyWifi(this) || NetworkUtil.isWifiForNetwork(this)))		
			{
				if (GetLoginInfoHelper.isLogin(this) && IOUtil.existSDCard())
				{
					btnSyn.setEnabled(false);
					String synRem = getString(R.string.diary_list_syn_progress_rem);
					synRem = synRem.replaceAll("NUM", String.valueOf(0));
					tvUnSynRem.setText(synRem);
					z = true;
				}
			}
		}
		return z;
	}

	/**
	 * A createDate of -1 forces all three loaded months to be rebuilt; any other millisecond time
	 * rebuilds them only when CalendarUtil.isToUpateCalendar reports a match for one of them. Data
	 * is replaced without notifying, so callers call refreshCurrentAdapter when the calendar is
	 * visible.
	 */
	protected void updateCalendarList(long createDate)
	{
		int year = currCalAdapter.getYear();
		int month = currCalAdapter.getMonth();
		
		int prevYear = prevCalAdapter.getYear();
		int prevMonth = prevCalAdapter.getMonth();
		
		int nextYear = nextCalAdapter.getYear();
		int nextMonth = nextCalAdapter.getMonth();

		if (createDate == -1 || CalendarUtil.isToUpateCalendar(year, month, createDate) ||
			CalendarUtil.isToUpateCalendar(prevYear, prevMonth, createDate) ||
			CalendarUtil.isToUpateCalendar(nextYear, nextMonth, createDate))
		{
			List<MyCalendarInfo> currCalList = getCalInfoList(year, month);
			
			currCalAdapter.setCalInfoList(currCalList);

			currCalList = getCalInfoList(prevYear, prevMonth);			
			prevCalAdapter.setCalInfoList(currCalList);

			currCalList = getCalInfoList(nextYear, nextMonth);
			nextCalAdapter.setCalInfoList(currCalList);
		}
	}

	/**
	 * One listener serves all three grids; it finds the grid's adapter through the parent view.
	 */
	private void addCalendarClickListeners(){
		currCalView.setOnItemClickListener(calViewItemClickListener);
		prevCalView.setOnItemClickListener(calViewItemClickListener);
		nextCalView.setOnItemClickListener(calViewItemClickListener);
	}
	
	private AdapterView.OnItemClickListener	calViewItemClickListener	= new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent,View view,int position,long id)
		{
			GridView tempCalView = (GridView)parent;
			CalendarAdapter adapter = (CalendarAdapter)tempCalView.getAdapter();
			
			List<MyCalendarInfo> calInfoList = adapter.getCalInfoList();
			// Cells can belong to the neighbouring months, and each carries its own year, month
			// and day, so taps on those dates work too.
			MyCalendarInfo calInfo = calInfoList.get(position);

			// A day with diaries highlights them in the list, switches to the list tab and scrolls
			// to the first diary of that day; an empty day opens the editor for a new diary on
			// that date.
			if (calInfo.getDiaryNum() > 0)
			{
				int year = calInfo.getYear();
				int month = calInfo.getMonth();
				int day = calInfo.getDayNum();
				// getPositionForSpecialDate decodes this value as year * 10000 + month * 100 +
				// day, for example 20240315.
				int compDate = CalendarUtil.getCompareDate(year, month, day);
			
				diaryListAdapter.setSearchDate(compDate);
				btnDiaryList.setChecked(true);	
				diaryListAdapter.notifyDataSetChanged();
				
				int pos = getPositionForSpecialDate(compDate);
				diaryListLV.setSelection(pos);		
			}
			else
			{
				int year = calInfo.getYear();
				int month = calInfo.getMonth();
				int day = calInfo.getDayNum();

				Intent mIntent = new Intent(DiaryReviewActivity.this, WXEntryActivity.class);
				mIntent.putExtra("diaryInitTypeKey", WXEntryActivity.DIARY_INIT_TYPE_NEW_FROM_CAL_LIST);
				mIntent.putExtra("year", year);
				mIntent.putExtra("month", month);
				mIntent.putExtra("day", day);
				
				DiaryReviewActivity.this.startActivityForResult(mIntent,REQUEST_CODE_CAL_NEW_DIARY);
			}
		}
	};

	/**
	 * Order matters: the view lookups must run before initCalenarInfo and initDiaryListView, which
	 * fill the grids, the label and the list through those fields.
	 */
	private void findViews(){
		
		findThemeViews();
		
		btnHomePage = (Button)themeView.findViewById(R.id.btnBackHome);
		
		btnNewDiary = (Button)themeView.findViewById(R.id.btnListAddDiary);
		
		btnCalendar = (RadioButton)themeView.findViewById(R.id.btnCalendar);
		btnDiaryList = (RadioButton)themeView.findViewById(R.id.btnList);
		
		findCalendarViews();

		findDiaryListViews();

		
		initCalenarInfo();

		initDiaryListView();
	}
	
	/**
	 * Looks up through the activity rather than themeView, so these views come from the content
	 * view set in onCreate.
	 */
	private void findThemeViews()
	{
		ivWeekStr = (ImageView)findViewById(R.id.ivWeekStr);
		SynRemLayout = (FrameLayout)findViewById(R.id.unSynRemLayout);
		
		calendarUnSynLayout = (RelativeLayout)findViewById(R.id.calendarUnSynRemLayout);
		tvUnSynRem = (TextView)findViewById(R.id.tvUnSynRem);
		tvSynComRem = (TextView)findViewById(R.id.tvSynCompRem);
	}
	
	/**
	 * Finds the list position of the first diary written on a given day by walking the month
	 * groups. For 20240315 the key is "2024-03". Counting starts at header count + 1 (the first
	 * month heading row is the one before it); each earlier month adds its count + 1 for its
	 * diaries and the next heading. With one header and a first group "2024-05" of 4 diaries, the
	 * first diary of "2024-03" is at 2 + 5 = 7, then one more for each earlier diary of that
	 * month.
	 */
	protected int getPositionForSpecialDate(long compDate)
	{
		int year = (int) (compDate / (10000));
		int month = (int) ((compDate - year * 10000) / 100);
		int day = (int) (compDate % (100));
		
		String key;
		
		if(month < 10){
			key = new StringBuilder(String.valueOf(year)).append("-0").append(month).toString();
		}
		else{
			key = new StringBuilder(String.valueOf(year)).append("-").append(month).toString();
		}
		
		List<Map<String, Integer>> analyList = diaryListAdapter.getAnalyInfoList();

		int position = diaryListLV.getHeaderViewsCount() + 1 ;
		
		for(int i = 0, len = analyList.size(); i < len; i++){
			int groupIndex = i;
			
			Map<String,Integer> analyMap = analyList.get(i);

			// If no diary of the month has the day, the position ends after the month's last
			// diary; if the month is absent, after all groups.
			if(analyMap.containsKey(key)){
				
				List<Map<String,List<Diary>>> tempDiaryList = diaryListAdapter.getDiaryList();
				
				List<Diary> diaryList = tempDiaryList.get(groupIndex).get(key);
				
				for(Diary diary : diaryList){
					if(day == CalendarUtil.getDayByDate(diary.getCreateDate() * 1000)){
						break;
					}
					position++;
				}
				break;
			}
			else{
				Iterator<String> it = analyMap.keySet().iterator();
				if(it.hasNext()){
					String str = it.next();
					
					int num = analyMap.get(str);
					
					position += (num + 1);
				}
			}
		}
		
		return position;
	}
	
	/**
	 * Same walk as getPositionForSpecialDate, but the month key comes from a millisecond time in
	 * the local calendar, for example a time in March 2024 gives "2024-03".
	 */
	protected int getPositionForSpecialCreateDate(long compDate)
	{
		Date date = new Date(compDate);
		// 根据Date来生成Calendar
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// 获取年、月
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH) + 1;
		
		String key = "";
		
		if(month < 10){
			key = new StringBuilder(String.valueOf(year)).append("-0").append(month).toString();
		}
		else{
			key = new StringBuilder(String.valueOf(year)).append("-").append(month).toString();
		}
		
		List<Map<String, Integer>> analyList = diaryListAdapter.getAnalyInfoList();
		
		// Counts like getPositionForSpecialDate. A diary matches only when its create time,
		// converted from seconds to milliseconds, equals compDate exactly.
		int position = diaryListLV.getHeaderViewsCount() + 1;

		for(int i = 0, len = analyList.size(); i < len; i++){
			int groupIndex = i;
			
			Map<String,Integer> analyMap = analyList.get(i);
			
			if(analyMap.containsKey(key)){
				
				List<Map<String,List<Diary>>> tempDiaryList = diaryListAdapter.getDiaryList();
				
				List<Diary> diaryList = tempDiaryList.get(groupIndex).get(key);
				
				for(Diary diary : diaryList){
					if(compDate == (diary.getCreateDate() * 1000)){
						break;
					}
					position++;
				}
				break;
			}
			else{
				Iterator<String> it = analyMap.keySet().iterator();
				if(it.hasNext()){
					String str = it.next();
					
					int num = analyMap.get(str);
					
					position += (num + 1);
				}
			}
		}
		
		return position;
	}
	/**
	 * Looks up the list, the empty-state image and the sync button within the chosen layout.
	 */
	private void findDiaryListViews()
	{
		diaryListLayout = (RelativeLayout)themeView.findViewById(R.id.diaryListLayout);
		// 获取listView
		diaryListLV = (ListView)themeView.findViewById(R.id.lvDiaryList);
		ivNoDiary = (ImageView)themeView.findViewById(R.id.ivNoDiary);
		
		btnSyn = (Button)themeView.findViewById(R.id.btnSyn);
	}
	
	/**
	 * Created on the main thread at construction, so messages and posted runnables run there; the
	 * message cases install lists that loadAllDiaryList built on a worker thread.
	 */
	Handler	mHandler	= new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				// Each case that installs lists resets the adapter before notifying, then removes
				// the footer that was added while loading.
				case MSG_INITALL_DIARYLIST:
					diaryListAdapter.setAnalyInfoList(analyInfoList);
					diaryListAdapter.setDiaryList(diaryList);
					diaryListAdapter.resetAllData();
					
					diaryListAdapter.notifyDataSetChanged();
					diaryListLV.removeFooterView(diaryListFooterView);
					break;
				case MSG_UPDATEALL_DIARYLIST_NEW:
					diaryListAdapter.setAnalyInfoList(analyInfoList);
					diaryListAdapter.setDiaryList(diaryList);
					diaryListAdapter.resetAllData();
					diaryListAdapter.notifyDataSetChanged();
					
					// After a new diary, all three calendar months are rebuilt and the calendar
					// tab is selected.
					updateCalendarList(-1);
					
					if(btnCalendar.isChecked()){
						refreshCurrentAdapter();
					}
					
					btnCalendar.setChecked(true);
					
					diaryListLV.removeFooterView(diaryListFooterView);
					break;
				case MSG_UPDATEALL_DIARYLIST_EDIT:
					diaryListAdapter.setAnalyInfoList(analyInfoList);
					diaryListAdapter.setDiaryList(diaryList);
					diaryListAdapter.resetAllData();
					
					// Mirrors the type handling in onActivityResult, using the values
					// onActivityResult stored in edit_diary_type and edit_diary_createDate; the
					// stored create time is in seconds and is multiplied by 1000.
					if(edit_diary_type == 0){
						long searchDate = -1;
						int position = -1;
						if(edit_diary_createDate != -1){
							searchDate = edit_diary_createDate;
							
							position = getPositionForSpecialCreateDate(searchDate * 1000);
							
						}
						
						diaryListAdapter.setSearchDate(searchDate * 1000);
						diaryListAdapter.notifyDataSetChanged();
						
						if(-1 != position){
							diaryListLV.setSelection(position);
						}
					}
					else if(edit_diary_type == 100){
						diaryListAdapter.setSearchDate(-1);
						diaryListAdapter.notifyDataSetChanged();
					}
					
					updateCalendarList(-1);
					
					if(btnCalendar.isChecked()){
						refreshCurrentAdapter();
					}
					
					btnDiaryList.setChecked(true);
					
					diaryListLV.removeFooterView(diaryListFooterView);
					break;
				// The sync case only switches to the list tab and drops the footer.
				case MSG_UPDATEALL_DIARYLIST_SYN:
					
					btnDiaryList.setChecked(true);
					diaryListLV.removeFooterView(diaryListFooterView);
					break;
			}
		}
	};
	
	/**
	 * Re-reads the month counts and every diary without a row limit on a new thread, stores them
	 * in analyInfoList and diaryList, then sends the message matching getListType. The handler
	 * reads those fields only after the message arrives.
	 */
	private void loadAllDiaryList(final int getListType)
	{
		new Thread()
		{
			public void run()
			{
				analyInfoList = getDiaryAnalyInfoList();
				diaryList = getDiaryList(analyInfoList,false);
				switch(getListType){
				case GET_LIST_TYPE_INIT:
					mHandler.sendEmptyMessage(MSG_INITALL_DIARYLIST);
					break;
				case GET_LIST_TYPE_NEW:
					mHandler.sendEmptyMessage(MSG_UPDATEALL_DIARYLIST_NEW);
					break;
				case GET_LIST_TYPE_EDIT:
					mHandler.sendEmptyMessage(MSG_UPDATEALL_DIARYLIST_EDIT);
					break;
				case GET_LIST_TYPE_SYN:
					mHandler.sendEmptyMessage(MSG_UPDATEALL_DIARYLIST_SYN);
				}
			}
		}.start();
	}
	
	/**
	 * Adds the header first, so the header count is settled before any list position is computed,
	 * then loads the counts and diaries and builds the list adapter.
	 */
	private void initDiaryListView()
	{
		initHeadViewForListView();
		
		analyInfoList = getDiaryAnalyInfoList();
		
		boolean loadMore = false;
		int count = getDiaryCount();
		// With 2000 or more diaries, the first 2000 rows are read, then the rest in the background.
		if(count >= 2000){
			// getCountDiary is asked for at most 2000 rows; later months then get short or empty
			// groups until loadAllDiaryList replaces them.
			diaryList = getDiaryList(analyInfoList,true);
			loadMore = true;
		}
		else{
			diaryList = getDiaryList(analyInfoList,false);
		}
		
		diaryListAdapter = new DiaryListAdapter(DiaryReviewActivity.this,analyInfoList,diaryList,R.layout.moments_diary_list_listview_item);
		diaryListAdapter.setOnLoadCardResCompleteListener(this);
		// The empty-state image is hidden when at least one month group loaded; the size listener
		// keeps it in step afterwards.
		if(diaryList.size() > 0){
			ivNoDiary.setVisibility(View.INVISIBLE);
		}
		diaryListAdapter.setOnSizeChanagedListener(new DiaryListAdapter.OnSizeChanagedListener()
		{
			
			@Override
			public void onSizeChange(int size)
			{
				if(size == 0){
					ivNoDiary.setVisibility(View.VISIBLE);
				}else{
				ivNoDiary.setVisibility(View.INVISIBLE);
				}
			}
		});
		diaryListLV.setAdapter(diaryListAdapter);
		
		// The footer is inflated only once, so repeated calls reuse the same view.
		if(diaryListFooterView == null){
			diaryListFooterView = (TextView)LayoutInflater.from(this).inflate(R.layout.alldiary_count,null);
		}
		
		
		if(diary_count == 0){
			diaryListFooterView.setText("");
		}
		else{
			diaryListFooterView.setText(getString(R.string.diary_count_str,diary_count));
		}
		
		// Added as a non-selectable row, so tapping the count does nothing.
		diaryListLV.addFooterView(diaryListFooterView, null, false);
		
		if(loadMore){
			loadAllDiaryList(GET_LIST_TYPE_INIT);
		}
		
		diaryListLV.setOnScrollListener(new AbsListView.OnScrollListener()
			{
				
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState)
				{
				}
				
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
				{
					// Remembers the first visible row; the pull-down effect only starts when it is
					// 0, meaning the list is at its top.
					startVisibleIndex = firstVisibleItem;
				}
			});
		
		diaryListLV.setOnTouchListener(new View.OnTouchListener()
		{
			
			@Override
			public boolean onTouch(View v, MotionEvent ev)
			{
				// Any touch on the list clears the highlight set from the calendar or the editor
				// result.
				if(diaryListAdapter.getSearchDate() != -1){
					diaryListAdapter.setSearchDate(-1);
					diaryListAdapter.notifyDataSetChanged();
				}
				
				int action = ev.getAction();
					
				switch(action){
				case MotionEvent.ACTION_UP:
					// Restores the item listeners removed during the pull and slides the list from
					// its last offset back to 0 over 500 ms.
					if(isOutside){
						diaryListLV.setOnItemLongClickListener(onItemLongClickListener);
						diaryListLV.setOnItemClickListener(onItemClickListener);
						
						isOutside = false;
						TranslateAnimation am = new TranslateAnimation(0,0,preAnimY,0);
						am.setDuration(500);
						diaryListLV.startAnimation(am);
					}
					break;
				case MotionEvent.ACTION_MOVE:
					if(startVisibleIndex == 0){
						float y = ev.getRawY();
						// A downward drag of more than 10 pixels at the top removes the item
						// listeners so releasing does not count as a tap, then moves the list with
						// a 10 ms fill-after animation. For example a finger pressed at raw Y 300
						// and moved to 360 animates from preAnimY (0) to 60, and 60 becomes the
						// next start.
						if((y - touchY) > 10){

							if(diaryListLV.getOnItemLongClickListener() != null){
								diaryListLV.setOnItemLongClickListener(null);
							}
							
							if(diaryListLV.getOnItemClickListener() != null){
								diaryListLV.setOnItemClickListener(null);
							}
							
							isOutside = true;

							TranslateAnimation am = new TranslateAnimation(0,0,preAnimY,y-touchY);
							preAnimY = y - touchY;
							am.setFillAfter(true);
							am.setDuration(10L);
							diaryListLV.startAnimation(am);
						}
					}
					break;
				case MotionEvent.ACTION_DOWN:
					touchY = ev.getRawY();
					preAnimY = 0;
					break;
				}
				// Returning false lets the ListView handle scrolling and item clicks as usual.
				return false;
			}
			
		});
	}

	
	/**
	 * Takes skin layout 1004 as the header, or the default header when there is none or it is not
	 * a LinearLayout; the header is added only when the list has none, so repeated calls never
	 * stack headers.
	 */
	public void initHeadViewForListView(){
		
		if(headView == null){
			View view = ThemeUtil.getSkinLayoutByActivity(this, 1004);
			if(view != null){
				try
				{
					headView = (LinearLayout)view;
				}
				catch (Exception e)
				{  
					headView = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.moments_diary_listview_headview, null);		
				}
			}
			else{
				headView = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.moments_diary_listview_headview, null);		
			}
		}
		
		if(diaryListLV.getHeaderViewsCount() == 0){
			diaryListLV.addHeaderView(headView,null,false);
		}
	}
	
	
	/**
	 * 获取当前数据库的日记按年和月来预览的每月日记数的数目信息
	 * 
	 * @return list-->List<Map<String,Integer>> - 日记数目统计结果
	 * 
	 */
	public List<Map<String,Integer>> getDiaryAnalyInfoList()
	{
		// Builds one single-entry map per row of the per-month query, in the order the cursor
		// returns them; an empty or null cursor gives an empty list.
		List<Map<String,Integer>> analyInfoList = new ArrayList<Map<String,Integer>>();
		
		if(MomentsApplication.adapter == null){
			MomentsApplication.adapter = new MyDataBaseAdapter(DiaryReviewActivity.this);
			
			MomentsApplication.adapter.open();
		}
		
		// A user id of -1 is passed when nobody is logged in.
		long userID = -1;
		if(GetLoginInfoHelper.isLogin(this)){
			userID = OauthUtil.getUserID(this);
		}
		
		Cursor cursor = MomentsApplication.adapter.getAllDiaryNumForPerMonth(userID);
		
		if(cursor != null && cursor.getCount() != 0){
			
			cursor.moveToFirst();
			
			Map<String,Integer> diaryNumMap = null;
			
			while(!cursor.isAfterLast()){

				diaryNumMap = new HashMap<String,Integer>(1);
				
				String yearMonth = cursor.getString(0);
				// The count arrives as a string and is parsed; a non-numeric value throws
				// NumberFormatException.
				String diaryNum = cursor.getString(1);
				
				diaryNumMap.put(yearMonth, Integer.parseInt(diaryNum));
				
				analyInfoList.add(diaryNumMap);
				
				cursor.moveToNext();
			}	
			cursor.close();
		}
		else{
			if(cursor != null){
				cursor.close();
			}
		}
		return analyInfoList;
	}
	
	/**
	 * Opens the shared database adapter if needed and returns its total diary count.
	 */
	private int getDiaryCount()
	{
		if(MomentsApplication.adapter == null){
			MomentsApplication.adapter = new MyDataBaseAdapter(DiaryReviewActivity.this);
			
			MomentsApplication.adapter.open();
		}
		int count = MomentsApplication.adapter.getAllDiaryCount();
		return count;
	}
	
	/**
	 * 根据日记按年月的统计情况来获取当前数据库中所有日记的列表信息
	 * 
	 * @param analyInfoList
	 *            日记统计结果
	 * 
	 * @return list-->List<Map<String,List<Diary>>> - 日记列表结果
	 * 
	 */
	
	private List<Map<String, List<Diary>>> getDiaryList(List<Map<String, Integer>> analyInfoList, boolean isPreLoad)
	{
		// Reads one cursor of diaries and slices it into month groups using the counts in
		// analyInfoList: month i takes the next num rows, so counts [3, 5] give rows 0 to 2 to the
		// first month and rows 3 to 7 to the second. This relies on the cursor listing diaries in
		// the same month order as the statistics.
		List<Map<String, List<Diary>>> tempDiaryList = new ArrayList<Map<String, List<Diary>>>();
		
		if (analyInfoList.size() != 0)
		{
			if (MomentsApplication.adapter == null)
			{
				MomentsApplication.adapter = new MyDataBaseAdapter(this);
				MomentsApplication.adapter.open();
			}
			
			long userID = -1;
			if (GetLoginInfoHelper.isLogin(this))
			{
				userID = OauthUtil.getUserID(this);
			}
			
			 Cursor cursor = null;
			
			// With preloading the cursor holds at most 2000 rows, so later months receive fewer
			// rows when the cursor runs out.
			if(isPreLoad){
				cursor = MomentsApplication.adapter.getCountDiary(userID, 2000);
			}
			else{
				cursor = MomentsApplication.adapter.fetchAllDiary(userID);
			}
			
			if (cursor != null)
			{
				// diary_count becomes the cursor's row count, which is 2000 at most when
				// preloading; with empty statistics no query runs and diary_count keeps its old
				// value.
				diary_count = cursor.getCount();
				
				if (diary_count != 0)
				{
					int beginIndex = 0;
					
					for(int i = 0; i < analyInfoList.size(); i++)
					{
						Map<String, Integer> analyMap = analyInfoList.get(i);
						Iterator<String> it = analyMap.keySet().iterator();
						
						if (it.hasNext())
						{
							String yearMonth = it.next();
							
							int num = analyMap.get(yearMonth);
							
							// 每个月的日记数目信息
							Map<String, List<Diary>> tempDiaryMap = new HashMap<String, List<Diary>>(1);
							// 每个月的日记列表
							List<Diary> tempCellDiaryList = new ArrayList<Diary>();
							int index = -1;
							
							cursor.moveToPosition(beginIndex);
							while (!cursor.isAfterLast())
							{
								index++;
								// index reaches num after num rows have been added, ending the
								// month without moving the cursor, so the next month starts at
								// beginIndex + num.
								if (index == num)
								{
									break;
								}
								Diary diary = new Diary();
								diary.setId(cursor.getLong(cursor.getColumnIndex("_id")));
								diary.setHeartId(cursor.getLong(cursor.getColumnIndex("heart_id")));
								diary.setCharacterSize(cursor.getInt(cursor.getColumnIndex("_size")));
								diary.setContent(cursor.getString(cursor.getColumnIndex("_content")));
								diary.setCreateDate(cursor.getLong(cursor.getColumnIndex("_createdate")));
								diary.setLastModified(cursor.getInt(cursor.getColumnIndex("_lastmodified")));
								diary.setDate(cursor.getString(cursor.getColumnIndex("_date")));
								diary.setGroup(cursor.getString(cursor.getColumnIndex("_group")));
								diary.setFonts(cursor.getString(cursor.getColumnIndex("_fonts")));
								diary.setColor(cursor.getString(cursor.getColumnIndex("_color")));
								diary.setImgDir(cursor.getString(cursor.getColumnIndex("img_path")));
								// Weather and version are read as strings and parsed; a
								// non-numeric value throws.
								diary.setWeather(Integer.parseInt(cursor.getString(cursor.getColumnIndex("_weather"))));
								diary.setVersion(Long.parseLong(cursor.getString(cursor.getColumnIndex("_version"))));
								diary.setUserId(cursor.getLong(cursor.getColumnIndex("_userid")));
								diary.setSummary(cursor.getString(cursor.getColumnIndex("_summary")));
								diary.setOperation(cursor.getInt(cursor.getColumnIndex("_operation")));
								diary.setHeart(cursor.getString(cursor.getColumnIndex("_heart")));
								diary.setWallPaper(cursor.getString(cursor.getColumnIndex("_wallpaper")));
								diary.setResourceState(cursor.getInt(cursor.getColumnIndex("_resource_state")));
								tempCellDiaryList.add(diary);
								cursor.moveToNext();
							}
							tempDiaryMap.put(yearMonth, tempCellDiaryList);
							tempDiaryList.add(tempDiaryMap);
							
							beginIndex += num;
						}
					}
					cursor.close();
				}
				else{
					cursor.close();
				}
			}
		}
		
		return tempDiaryList;
	}
	
	/*
	 * 给日历页面的几个界面进行初始化
	 */
	private void findCalendarViews(){
		calendarLayout = (RelativeLayout)themeView.findViewById(R.id.calendarLayout);		
		tvYearMonthRem = (TextView)themeView.findViewById(R.id.tvYearMonthRem);
		// 获取日历显示区域
		calendarFlipper = (ViewFlipper)themeView.findViewById(R.id.calViewFlipper);
		// The flipper starts on child 1, so currCalAdapter shows today's month with the previous
		// month on child 0 and the next on child 2.
		calendarFlipper.setDisplayedChild(1);
		
		prevCalView = (GridView)themeView.findViewById(R.id.prevCalendarView);
		currCalView = (GridView)themeView.findViewById(R.id.currCalendarView);
		nextCalView = (GridView)themeView.findViewById(R.id.nextCalendarView);
		
        // The grids pass their touches to onTouch, and from there to the gesture detector, so a
        // fling over a grid changes the month.
        prevCalView.setOnTouchListener(this);
        currCalView.setOnTouchListener(this);
        nextCalView.setOnTouchListener(this);
	}

	/**
	 * Builds the three adapters for the current month and its two neighbours and attaches each to
	 * its grid; the lists come from initCalInfoList, and year and month are set separately.
	 */
	private void initCalenarInfo(){
		Calendar cal = Calendar.getInstance();
		year = cal.get(Calendar.YEAR);
		month = cal.get(Calendar.MONTH) + 1;
		
		initTextViewForYearAndMonth(year, month);
		
		initCalInfoList(year, month);
		
		currCalAdapter = new CalendarAdapter(this, R.layout.moments_calendar_view_item, currCalInfoList);
		currCalAdapter.setOnLoadCardResCompleteListener(this);
		currCalAdapter.setYear(year);
		currCalAdapter.setMonth(month);
		
		currCalView.setAdapter(currCalAdapter);
		
		prevCalAdapter = new CalendarAdapter(this, R.layout.moments_calendar_view_item, prevCalInfoList);
		
		
		int prevYear = CalendarUtil.getPrevYear(year, month);
		int prevMonth = CalendarUtil.getPrevMonth(year, month);
		
		
		prevCalAdapter.setOnLoadCardResCompleteListener(this);
		prevCalAdapter.setYear(prevYear);
		prevCalAdapter.setMonth(prevMonth);
		
		prevCalView.setAdapter(prevCalAdapter);
		
		nextCalAdapter = new CalendarAdapter(this, R.layout.moments_calendar_view_item, nextCalInfoList);
		nextCalAdapter.setOnLoadCardResCompleteListener(this);
		
		int nextYear = CalendarUtil.getNextYear(year, month);
		int nextMonth = CalendarUtil.getNextMonth(year, month);
		
		nextCalAdapter.setYear(nextYear);
		nextCalAdapter.setMonth(nextMonth);
		
		nextCalView.setAdapter(nextCalAdapter);
		
	}
	/**
	 * Formats the label as year, dash, two-digit month, for example 2024 and 3 give "2024-03".
	 */
	private void initTextViewForYearAndMonth(int year,int month){
		StringBuffer buff = new StringBuffer();
		
		buff.append(year).append("-");
		
		if(month < 10){
			buff.append("0").append(month);
		}
		else{
			buff.append(month);
		}
		
		String yearMonthStr = buff.toString();
		tvYearMonthRem.setText(yearMonthStr);
	}

	/**
	 * Fills the three initial lists for the given month and its neighbours.
	 */
	private void initCalInfoList(int year,int month){

		currCalInfoList = getCalInfoList(year,month);

		int prevYear = CalendarUtil.getPrevYear(year, month);
		int prevMonth = CalendarUtil.getPrevMonth(year, month);
		
		prevCalInfoList = getCalInfoList(prevYear,prevMonth);
		
		int nextYear = CalendarUtil.getNextYear(year, month);
		int nextMonth = CalendarUtil.getNextMonth(year, month);
		
		nextCalInfoList = getCalInfoList(nextYear, nextMonth);
	}
	
	/*
	 * 判断初始化时的年月是否是当前日期对应的那个月份
	 * 
	 * @return true - 是 false - 不是
	 */
	protected boolean isNow(){
		// Compares today with the month stored when the calendar was built, not with the month now
		// displayed.
		Calendar cal = Calendar.getInstance();
		int tempYear = cal.get(Calendar.YEAR);
		int tempMonth = cal.get(Calendar.MONTH) + 1;
		
		return (tempYear == year) && (tempMonth == month);
	}
	
	/**
	 * Builds the 42 cells of one month grid, querying the database once per cell for the diaries
	 * written that day.
	 */
	private List<MyCalendarInfo> getCalInfoList(int year,int month){
		List<MyCalendarInfo> list = new ArrayList<MyCalendarInfo>();
		
		if(MomentsApplication.adapter == null){
			MomentsApplication.adapter = new MyDataBaseAdapter(DiaryReviewActivity.this);
			
			MomentsApplication.adapter.open();
		}
		
		// Used as the number of leading cells from the previous month: with 3 and a 30-day
		// previous month the grid starts on day 30 - 3 + 1 = 28, giving 28, 29, 30 and then the
		// 1st.
		int index = CalendarUtil.getFirstDayForMonth(year, month);
		
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, month - 1);
		cal.set(Calendar.DAY_OF_MONTH, 1);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		
		if(index != 0){

			int prevYear = CalendarUtil.getPrevYear(year, month);
			int prevMonth = CalendarUtil.getPrevMonth(year, month);
			
			int prevFirstDay = CalendarUtil.getMonthLastDay(prevYear, prevMonth) - index + 1;	
			cal.set(Calendar.YEAR, prevYear);
			cal.set(Calendar.MONTH, prevMonth - 1);
			cal.set(Calendar.DAY_OF_MONTH, prevFirstDay);
		}
		else{
			// When the value is 0, the grid starts seven days before the 1st, so a full row of the
			// previous month comes first.
			cal.add(Calendar.DAY_OF_MONTH, - 7);
		}
		
		long userID = -1;
		
		if(GetLoginInfoHelper.isLogin(this)){
			userID = OauthUtil.getUserID(this);
		}
		
		// Every month grid has exactly 42 cells (six rows of seven). Each cell covers the
		// half-open range [begin, next day's begin), and the bounds are passed to the query in
		// seconds, so diary create dates are stored in seconds.
		for(int i = 0;i < 42;i++){
			// Year, month and day are read before advancing, so the cell describes its own day
			// while endTime is the next day's start.
			long beginTime = cal.getTimeInMillis();

			int tempYear = cal.get(Calendar.YEAR);
			int tempMonth = cal.get(Calendar.MONTH) + 1;
			int tempDay = cal.get(Calendar.DAY_OF_MONTH);
			
			cal.add(Calendar.DAY_OF_MONTH, 1);

			long endTime = cal.getTimeInMillis();
			
			Cursor cursor = MomentsApplication.adapter.fetchData(userID,String.valueOf(beginTime / 1000),String.valueOf(endTime / 1000));

			MyCalendarInfo calendarInfo;
			if(cursor != null && cursor.getCount() > 0){
				int diaryNum = cursor.getCount();
				
				// The heart shown for a day comes from the last row of that day's cursor.
				cursor.moveToLast();

				String heart = cursor.getString(cursor.getColumnIndex("_heart"));
				calendarInfo = new MyCalendarInfo(heart,tempYear, tempMonth, tempDay,diaryNum);

				cursor.close();
			}
			else{
				if(cursor != null){
					cursor.close();
				}
				// Days without diaries get the heart string "-1" and a count of 0; the count is
				// what makes a click open the editor instead of the list.
				calendarInfo = new MyCalendarInfo(String.valueOf(-1),tempYear, tempMonth, tempDay,0);
			}
			
			// dayOfWeek is read after cal has moved forward by one day.
			calendarInfo.dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
			list.add(calendarInfo);
		}
		
		return list;
	}
	
	/**
	 * 0 shows the calendar, 1 shows the list, any other value hides both.
	 */
	protected void setVisibileForTab(int type){
		switch(type){
		case 0:
			diaryListLayout.setVisibility(View.GONE);
			calendarLayout.setVisibility(View.VISIBLE);
			break;
		case 1:
			calendarLayout.setVisibility(View.GONE);
			diaryListLayout.setVisibility(View.VISIBLE);
			break;
		default:
			diaryListLayout.setVisibility(View.GONE);
			calendarLayout.setVisibility(View.GONE);
			break;
		}
	}
	
	/**
	 * onDown, onShowPress, onSingleTapUp, onScroll and onLongPress do nothing and return false;
	 * month changes come only from onFling.
	 */
	@Override
	public boolean onDown(MotionEvent e)
	{
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e)
	{

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e)
	{
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1,MotionEvent e2,float distanceX,float distanceY)
	{
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e)
	{

	}

	/**
	 * Compares the distance between the two events in pixels: vy is positive for an upward swipe
	 * and vx is positive for a rightward one. Up or left by more than 200 shows the later month,
	 * down or right shows the earlier one; up wins over left when choosing the animation. For
	 * example start (100, 600) and end (90, 350) give vy = 250, the next month with the push-up
	 * animation.
	 */
	@Override
	public boolean onFling(MotionEvent e1,MotionEvent e2,float velocityX,float velocityY)
	{
		int vy = (int) (e1.getY() - e2.getY());
		int vx = (int) (e2.getX() - e1.getX());
		
		if (vy > 200 || vx < -200)
		{
			if (vy > 200)
			{
				calendarFlipper.setInAnimation(this, R.anim.push_up_in);
				calendarFlipper.setOutAnimation(this, R.anim.push_up_out);
			}
			else
			{
				calendarFlipper.setInAnimation(this, R.anim.in_right_left);
				calendarFlipper.setOutAnimation(this, R.anim.out_right_left);
			}
			calendarFlipper.showNext();
			showMonthRem();
			// After showNext, the child after the new displayed one is refilled with the following
			// month, keeping the ring one month ahead.
			initEndCalendarListInfo();
		}
		else if (vy < -200 || vx > 200)
		{
			if (vy < -200)
			{
				calendarFlipper.setInAnimation(this, R.anim.push_down_in);
				calendarFlipper.setOutAnimation(this, R.anim.push_down_out);
			}
			else
			{
				calendarFlipper.setInAnimation(this, R.anim.in_left_right);
				calendarFlipper.setOutAnimation(this, R.anim.out_left_right);
			}
			calendarFlipper.showPrevious();
			showMonthRem();
			// After showPrevious, the child before the new displayed one is refilled with the
			// preceding month.
			initBeginCalendarListInfo();
		}

		// The fling is always consumed, even below the thresholds.
		return true;
	}
	
	/**
	 * Updates the label from the displayed adapter and restarts the three-second timer; the older
	 * timer is interrupted so it returns from its sleep without hiding the label under the new
	 * one.
	 */
	private void showMonthRem(){
		int childIndex = calendarFlipper.getDisplayedChild();
		
		int currYear = 0;
		int currMonth = 0;
		
		switch(childIndex){
		case 0:
			currYear = prevCalAdapter.getYear();
			currMonth = prevCalAdapter.getMonth();
			break;
		case 1:
			currYear = currCalAdapter.getYear();
			currMonth = currCalAdapter.getMonth();
			break;
		case 2:
			currYear = nextCalAdapter.getYear();
			currMonth = nextCalAdapter.getMonth();
			break;
		}
		
		initTextViewForYearAndMonth(currYear, currMonth);
		
		if(monthRemThread == null){
			monthRemThread = new MonthRemThread();
			monthRemThread.start();
		}
		else{
			if(!monthRemThread.isInterrupted()){
				monthRemThread.interrupt();
			}
			monthRemThread = null;
			
			monthRemThread = new MonthRemThread();
			monthRemThread.start();
		}
	}
	
	/**
	 * Posts "show" to the handler, sleeps three seconds, then posts "hide"; an interrupt during
	 * the sleep ends it before the hide.
	 */
	class MonthRemThread extends Thread{
		public void run(){
			mHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					tvYearMonthRem.setVisibility(View.VISIBLE);	
				}
			});
			
			try
			{
				sleep(3 * 1000);
			}
			catch (InterruptedException e)
			{
				return;
			}
			
			mHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					tvYearMonthRem.setVisibility(View.GONE);
				}
			});
			
			super.run();
		}
	}
	
	/**
	 * Refills the ring slot before the displayed child with the month before it. For example with
	 * child 0 showing 2024-03, child 2 (the one before 0 in the ring) gets 2024-02.
	 */
	private void initBeginCalendarListInfo(){
		int childIndex = calendarFlipper.getDisplayedChild();
		
		switch(childIndex){
		case 0:
			{
			int curYear = prevCalAdapter.getYear();
			int curMonth = prevCalAdapter.getMonth();
			
			int prevYear = CalendarUtil.getPrevYear(curYear, curMonth);
			int prevMonth = CalendarUtil.getPrevMonth(curYear, curMonth);
			
			List<MyCalendarInfo> calList = getCalInfoList(prevYear, prevMonth);
			
			nextCalAdapter.setCalInfoList(calList);
			nextCalAdapter.setYear(prevYear);
			nextCalAdapter.setMonth(prevMonth);
			nextCalAdapter.notifyDataSetChanged();
			}
			break;
		case 1:
			{
			int curYear = currCalAdapter.getYear();
			int curMonth = currCalAdapter.getMonth();
			
			int prevYear = CalendarUtil.getPrevYear(curYear, curMonth);
			int prevMonth = CalendarUtil.getPrevMonth(curYear, curMonth);
			
			List<MyCalendarInfo> calList = getCalInfoList(prevYear, prevMonth);
			
			prevCalAdapter.setCalInfoList(calList);
			prevCalAdapter.setYear(prevYear);
			prevCalAdapter.setMonth(prevMonth);
			prevCalAdapter.notifyDataSetChanged();
			}
			break;
		case 2:
			{
			int curYear = nextCalAdapter.getYear();
			int curMonth = nextCalAdapter.getMonth();
			
			int prevYear = CalendarUtil.getPrevYear(curYear, curMonth);
			int prevMonth = CalendarUtil.getPrevMonth(curYear, curMonth);
			
			List<MyCalendarInfo> calList = getCalInfoList(prevYear, prevMonth);
			
			currCalAdapter.setCalInfoList(calList);
			currCalAdapter.setYear(prevYear);
			currCalAdapter.setMonth(prevMonth);
			currCalAdapter.notifyDataSetChanged();
			}
			break;
		}
	}
	
	/**
	 * Refills the ring slot after the displayed child with the month after it. For example with
	 * child 2 showing 2024-07, child 0 (the one after 2 in the ring) gets 2024-08.
	 */
	private void initEndCalendarListInfo(){
		
		int childIndex = calendarFlipper.getDisplayedChild();
		
		switch(childIndex){
		case 0:
			{
			int curYear = prevCalAdapter.getYear();
			int curMonth = prevCalAdapter.getMonth();
			
			int nextYear = CalendarUtil.getNextYear(curYear, curMonth);
			int nextMonth = CalendarUtil.getNextMonth(curYear, curMonth);
			
			List<MyCalendarInfo> calList = getCalInfoList(nextYear, nextMonth);
			
			currCalAdapter.setCalInfoList(calList);
			currCalAdapter.setYear(nextYear);
			currCalAdapter.setMonth(nextMonth);
			currCalAdapter.notifyDataSetChanged();
			}
			break;
		case 1:
			{
			int curYear = currCalAdapter.getYear();
			int curMonth = currCalAdapter.getMonth();
			
			int nextYear = CalendarUtil.getNextYear(curYear, curMonth);
			int nextMonth = CalendarUtil.getNextMonth(curYear, curMonth);
			
			List<MyCalendarInfo> calList = getCalInfoList(nextYear, nextMonth);
			
			nextCalAdapter.setCalInfoList(calList);
			nextCalAdapter.setYear(nextYear);
			nextCalAdapter.setMonth(nextMonth);
			nextCalAdapter.notifyDataSetChanged();
			}
			break;
		case 2:
			{
			int curYear = nextCalAdapter.getYear();
			int curMonth = nextCalAdapter.getMonth();
			
			int nextYear = CalendarUtil.getNextYear(curYear, curMonth);
			int nextMonth = CalendarUtil.getNextMonth(curYear, curMonth);
			
			List<MyCalendarInfo> calList = getCalInfoList(nextYear, nextMonth);
			
			prevCalAdapter.setCalInfoList(calList);
			prevCalAdapter.setYear(nextYear);
			prevCalAdapter.setMonth(nextMonth);
			prevCalAdapter.notifyDataSetChanged();
			}
			break;
		
		}
		
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Touches outside the grids also reach the detector, so a fling anywhere on the activity's
		// own surface can change the month.
		return detector.onTouchEvent(event);
	}

	@Override
	public boolean onTouch(View v,MotionEvent event)
	{
		return detector.onTouchEvent(event);
	}

	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data)
	{
		int count = getDiaryCount();
		boolean isPreLoad = false;
		if(count >= 2000){
			isPreLoad = false;
		}
		
		// A new diary from the calendar reloads everything and returns to the calendar tab.
		if(requestCode == REQUEST_CODE_CAL_NEW_DIARY){

            if(resultCode == RESULT_OK){    
                updateDiaryListAndCalendarInfo(isPreLoad,GET_LIST_TYPE_NEW);     	                
                btnCalendar.setChecked(true); 
            }
        }
		else if(requestCode == REQUEST_CODE_DIARY_LIST || requestCode == REQUEST_CODE_CHECK_DIARY){
			if(resultCode == RESULT_OK){    
				edit_diary_type = data.getIntExtra(EDIT_TYPE, 0);
				
				edit_diary_createDate = data.getLongExtra(EDIT_DIARY_CREATE_DATE, -1);
				
				List<Map<String,Integer>> analyInfoList = getDiaryAnalyInfoList();
				
				List<Map<String,List<Diary>>> diaryList = getDiaryList(analyInfoList, isPreLoad);
				
				diaryListAdapter.setAnalyInfoList(analyInfoList);
				diaryListAdapter.setDiaryList(diaryList);
				diaryListAdapter.resetAllData();
				
				int type = data.getIntExtra(EDIT_TYPE, 0);
				
				// Type 0 highlights the diary whose create date came back and scrolls to it; for
				// example createDate 1700000000 becomes 1700000000000 ms for the search and the
				// position lookup.
				if(type == 0){
					long createDate = data.getLongExtra(EDIT_DIARY_CREATE_DATE, -1);
					
					long searchDate = -1;
					int position = -1;
					if(createDate != -1){
						searchDate = createDate * 1000;
						
						position = getPositionForSpecialCreateDate(searchDate);
						
					}
					
					diaryListAdapter.setSearchDate(searchDate);
					diaryListAdapter.notifyDataSetChanged();
					
					if(-1 != position){
						diaryListLV.setSelection(position);
					}
				}
				else if(type == 100){
					diaryListAdapter.setSearchDate(-1);
					diaryListAdapter.notifyDataSetChanged();
					
					initDiaryNum();
				}
				
				// The three calendar months are rebuilt in any case, the grids redrawn if visible,
				// and the list tab selected.
				updateCalendarList(-1);
				
				if(btnCalendar.isChecked()){
					refreshCurrentAdapter();
				}
				
				btnDiaryList.setChecked(true);
				
				if(diary_count == 0){
					diaryListFooterView.setText("");
				}
				else{
					diaryListFooterView.setText(getString(R.string.diary_count_str,diary_count));
				}
				
				if(isPreLoad){
					diaryListLV.addFooterView(diaryListFooterView);
					loadAllDiaryList(GET_LIST_TYPE_EDIT);
				}
			}
			
			// After viewing a diary, resource states are refreshed whatever the result code.
			if(requestCode == REQUEST_CODE_CHECK_DIARY){
				refreshAllDiaryResourceState();
			}
        }
		super.onActivityResult(requestCode,resultCode,data);

	}
	
	/**
	 * Counts every diary of the current user (or -1 when logged out) into diary_count; any
	 * exception, including a database adapter that was never opened, returns false and leaves the
	 * count unchanged.
	 */
	private boolean initDiaryNum(){
		try{
			long userID = -1;
			if(GetLoginInfoHelper.isLogin(this)){
				userID = OauthUtil.getUserID(this);
			}
			
			Cursor cursor = MomentsApplication.adapter.fetchAllDiary(userID);
			if(cursor == null){
				diary_count = 0;
			}
			else{
				diary_count = cursor.getCount();
				cursor.close();
			}
			
			return true;
		}
		catch(Exception e){
			return false;
		}
	}
	
	/**
	 * Updates each loaded Diary in place with the state stored in the database for its id; diaries
	 * missing from the query keep their state, and the list redraws only when its tab is showing.
	 */
	private void refreshAllDiaryResourceState(){
		if(diaryListAdapter != null){
			List<Map<String,List<Diary>>> diaryList = diaryListAdapter.getDiaryList();
			
			if(diaryList != null && diaryList.size() > 0){
		
				Map<Long,Integer> diaryMap = getResourceStateForAllDiary();
			
				if(diaryMap != null && diaryMap.size() != 0){
					for(Map<String,List<Diary>> map : diaryList){
						Iterator<String> it = map.keySet().iterator();
				
						while(it.hasNext()){
							String key = it.next();
							List<Diary> currDiaryList = map.get(key);
					
							for(Diary diary : currDiaryList){
								long id = diary.getId();
						
								if(diaryMap.containsKey(id)){
									diary.setResourceState(diaryMap.get(id));
								}
							}
						}
					}
					
					if(btnDiaryList.isChecked()){
						diaryListAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	}
	
	/**
	 * Returns a map from row id to resource state, or null when the cursor is null, empty or
	 * throws SQLException; the finally block closes the cursor on every path, including the early
	 * return.
	 */
	private Map<Long,Integer> getResourceStateForAllDiary(){
		long userID = -1;
		if(GetLoginInfoHelper.isLogin(this)){
			userID = OauthUtil.getUserID(this);
		}
		
		if(MomentsApplication.adapter == null)
		{
			MomentsApplication.adapter = new MyDataBaseAdapter(this);
			MomentsApplication.adapter.open();
		}
		
		Cursor cursor = MomentsApplication.adapter.fetchAllDiaryResourceState(userID);
		
		if(cursor != null){

			try{
				if(cursor.getCount() == 0){
					return null;
				}
				
				Map<Long, Integer> map = new HashMap<Long, Integer>();
				
				cursor.moveToFirst();

				while(!cursor.isAfterLast())
				{
					long id = cursor.getLong(cursor.getColumnIndex("_id"));
					int resourceState = cursor.getInt(cursor.getColumnIndex("_resource_state"));
					
					map.put(id, resourceState);
					cursor.moveToNext();
				}
				return map;
			}
			catch(SQLException e){
				Log.e(TAG,"initResourceStateForSpecialDiary SqlException:",e);
			}
			finally{
				if(cursor != null){
					cursor.close();
				}
			}
		}
		return null;
	}

	/**
	 * Shared reload used for new diaries and sync: reads counts and diaries, resets the list,
	 * rebuilds the calendar months and updates the footer. With preloading it also re-adds the
	 * footer and starts the full background load for getListType.
	 */
	private void updateDiaryListAndCalendarInfo(boolean isPreLoad,int getListType){
		List<Map<String,Integer>> analyInfoList = getDiaryAnalyInfoList();
		List<Map<String,List<Diary>>> diaryList = getDiaryList(analyInfoList, isPreLoad);
		
        diaryListAdapter.setAnalyInfoList(analyInfoList);
        diaryListAdapter.setDiaryList(diaryList);
        diaryListAdapter.resetAllData();
        
        diaryListAdapter.notifyDataSetChanged();
        
        updateCalendarList(-1);
		
		if(btnCalendar.isChecked()){
			refreshCurrentAdapter();
		}
		
		if(diary_count == 0){
			diaryListFooterView.setText("");
		}
		else{
			diaryListFooterView.setText(getString(R.string.diary_count_str,diary_count));
		}
		
		if(isPreLoad){
			diaryListLV.addFooterView(diaryListFooterView);
			loadAllDiaryList(getListType);
		}
	}
	
	@Override
	protected void onStart()
	{
		// Binding in onStart and unbinding in onStop keeps one connection for each visible period
		// of the activity.
		bindSynService();
		super.onStart();
	}
	
	private void bindSynService(){
		Intent mIntent = new Intent(this, SynService.class);
		bindService(mIntent,serviceConnection, Context.BIND_AUTO_CREATE);
	}
	
	@Override
	protected void onStop()
	{
		unBindSynService();
		super.onStop();
	}
	
	private void unBindSynService(){
		unbindService(serviceConnection);
	}
	
	/**
	 * Stores the binder, then for a logged-in user registers this activity for sync progress. If a
	 * sync is already running the banner is put into progress mode, or completed when onSynStart
	 * refuses; otherwise refreshSynState(false) shows the unsynced count without the completion
	 * message.
	 */
	private ServiceConnection	serviceConnection	= new ServiceConnection()
	{
		@Override
		public void onServiceDisconnected(ComponentName name)
		{

		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			synBinder = (SynService.SynBinder) service;
			if (!GetLoginInfoHelper.isLogin(DiaryReviewActivity.this)){
				return;
			}
			if (synBinder != null)
			{
				synBinder.setRspl(DiaryReviewActivity.this);
				// 获取当前是否正在同步
				boolean isSynning = synBinder.isSyning();
				if (isSynning)
				{
					boolean isCanSyn = DiaryReviewActivity.this.onSynStart();
					if (isCanSyn)
					{
						synBinder.refreshSynProgress(Calendar.getInstance().getTimeInMillis());
					}
					else
					{
						DiaryReviewActivity.this.onSynComplete();
					}
				}
				else
				{
					DiaryReviewActivity.this.refreshSynState(false);
				}
			}
		}
	};
	
	@Override
	public void refreshDiaryList()
	{
		// Posted to the handler so the reload and adapter changes run on the main thread.
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				int count = getDiaryCount();
				boolean isPreLoad = false;
				if (count >= 2000)
				{
					isPreLoad = false;
				}
				updateDiaryListAndCalendarInfo(isPreLoad,GET_LIST_TYPE_SYN);
			}
		});
		super.refreshDiaryList();
	}
	
	/**
	 * Updates the banner from the number of unsynced diaries for the logged-in user: with none and
	 * isShow true it shows "completed" and hides three seconds later; with none and isShow false
	 * it hides at once; otherwise it shows the count (4 replaces NUM with 4) and enables the
	 * button. The count is queried on the calling thread and every view change is posted. The
	 * lists are reloaded afterwards.
	 */
	@Override
	public void refreshSynState(boolean isShow)
	{
		super.refreshSynState(isShow);


		if(GetLoginInfoHelper.isLogin(this)){
			if(MomentsApplication.adapter == null){
				MomentsApplication.adapter = new MyDataBaseAdapter(this);
				MomentsApplication.adapter.open();
			}
		
			long userId = OauthUtil.getUserID(this);
			final int diaryNum = MomentsApplication.adapter.getAllUnSynDiaryNumsForSpecialUserId(userId);
		
			mHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					SynRemLayout.setVisibility(View.VISIBLE);
				}
			});
		
			if(diaryNum == 0){
				if(isShow){
					mHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							btnSyn.setEnabled(true);
							tvSynComRem.setText(R.string.diary_list_syn_completed);
							
							tvSynComRem.setVisibility(View.VISIBLE);
							calendarUnSynLayout.setVisibility(View.GONE);
						}
					});
					mHandler.postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							SynRemLayout.setVisibility(View.GONE);
						}
					},3 * 1000);
				}
				else{
					mHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							SynRemLayout.setVisibility(View.GONE);
						}
					});
				}
			}
			else{
				mHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						tvSynComRem.setVisibility(View.GONE);
						calendarUnSynLayout.setVisibility(View.VISIBLE);
						
						String unSynDiaryRem = getString(R.string.diary_list_syn_diary_rem);
						unSynDiaryRem = unSynDiaryRem.replaceAll("NUM", String.valueOf(diaryNum));
						tvUnSynRem.setText(unSynDiaryRem);
						btnSyn.setEnabled(true);
					}
				});
			}
			
			refreshDiaryList();
			
		}
		else{
			mHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					SynRemLayout.setVisibility(View.GONE);
				}
			});
		}
	}
	
	/**
	 * Adapters call this when card resources finish loading; only the matching adapters are
	 * redrawn.
	 */
	@Override
	public void onLoadCardResComplete(int refreshType)
	{
		switch(refreshType){
		case REFRESH_CALENDAR:	// 日历卡片资源加载完成
			if(currCalAdapter != null){
				currCalAdapter.notifyDataSetChanged();
			}
			
			if(prevCalAdapter != null){
				prevCalAdapter.notifyDataSetChanged();
			}
			
			if(nextCalAdapter != null){
				nextCalAdapter.notifyDataSetChanged();
			}
			
			break;
		case REFRESH_DIARY_LIST:	// 日记列表卡片资源加载完成
			if(diaryListAdapter != null){
				diaryListAdapter.notifyDataSetChanged();
			}
			break;
		}
	}

	@Override
	public void onProgressChanged(final int progress)
	{
		Log.d(TAG,"onProgressChanged:progress->"+progress);
		// Only 1 to 100 percent is shown; 0 is already displayed when the sync starts. The update
		// is posted so the views change on the main thread.
		if(progress > 0 && progress <= 100){

			final int tempPro = progress;
			mHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					btnSyn.setEnabled(false);
					
					String synRem = getString(R.string.diary_list_syn_progress_rem);
					synRem = synRem.replaceAll("NUM", String.valueOf(tempPro));
					
					tvUnSynRem.setText(synRem);
				}
			});
		}
	}

	/**
	 * Returns true only when the button is enabled, a user is logged in, a network exists, the
	 * wifi-only option is satisfied, uploading is not blocked and an SD card exists; in that case
	 * it disables the button and shows 0 percent progress. Each refusal shows a dialog or toast,
	 * except a disabled button or a logged-out user, which return false silently.
	 */
	@Override
	public boolean onSynStart()
	{
		boolean z = false;
		if (btnSyn.isEnabled())	
		{
			if (GetLoginInfoHelper.isLogin(this))
			{
				// 无网络时，出现提示框
				if (!NetworkUtil.existNetwork(this))
				{
					showNetWorkErrorDialog();
				}
				else if (JournieSupport.isSynOnlyWifi(this) && !NetworkUtil.isWifiForNetwork(this))
				{
					AlertDialog dialog = new AlertDialog.Builder(this).
						setMessage(R.string.syn_no_wifi_rem).
						setNeutralButton(R.string.network_disable_btn_text,
								new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog,int which)
									{

									}
								}).create();
					// Dialogs are shown only while the activity is not finishing.
					if(!isFinishing()){
						dialog.show();
					}
				}
				else
				{
					// 没有可用上传空间且有需要上传的日记时，提示无法同步
					if (OauthUtil.isNoUploadDiary(this))
					{
						if(MomentsApplication.adapter == null){
							MomentsApplication.adapter = new MyDataBaseAdapter(DiaryReviewActivity.this);
							MomentsApplication.adapter.open();
						}
						
						long userId = OauthUtil.getUserID(this);
						
						boolean hasNeddUpdateOrCreate = MomentsApplication.adapter.hasNeedUpdateOrCreate(userId);
						
						if (hasNeddUpdateOrCreate)
						{
							new AlertDialog.Builder(DiaryReviewActivity.this)
								.setTitle(R.string.need_login_title)
								.setMessage(R.string.no_space_for_syn_message_vip)
								.setNeutralButton(R.string.network_disable_btn_text, new DialogInterface.OnClickListener()
										{
											@Override
											public void onClick(DialogInterface dialog,int which)
											{
												
											}
										})
									.create()
									.show();
							return z;
						}					
					}
					
					if(!IOUtil.existSDCard()){
						Toast.makeText(this, R.string.sdcardRem, 3 * 1000).show();
					}
					else{
						Log.d(TAG,"onSynStart");
						btnSyn.setEnabled(false);
						
						String synRem = getString(R.string.diary_list_syn_progress_rem);
						synRem = synRem.replaceAll("NUM", String.valueOf(0));
						tvUnSynRem.setText(synRem);
						
						tvSynComRem.setVisibility(View.GONE);
						calendarUnSynLayout.setVisibility(View.VISIBLE);
						SynRemLayout.setVisibility(View.VISIBLE);
						z = true;
					}
				}
			}
		}
		
		return z;
	}
	
	/**
	 * 无网络
	 */
	protected void showNetWorkErrorDialog()
	{
		// Informational dialog whose only button just dismisses it.
		AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.network_disable_title).setMessage(R.string.network_disable_message).setNeutralButton(R.string.network_dialog_cancel, new
		DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog,int which)
			{
			}
		}).create();
		
		if(!isFinishing()){
			dialog.show();
		}
	}
	/**
	 * Posts the button re-enable and the banner refresh with the completion message, hidden three
	 * seconds later.
	 */
	@Override
	public void onSynComplete()
	{
		Log.d(TAG,"onSynComplete");
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				btnSyn.setEnabled(true);
				// 同步成功时显示同步完成的提示，三秒之后隐藏
				refreshSynState(true);
			}
		});
		
	}

	/**
	 * The banner is refreshed for every failure code; error code 112 also shows the
	 * no-upload-space dialog, both posted to the main thread.
	 */
	@Override
	public void onSynFailure(int errorCode)
	{
		Log.w(TAG,"onSynFailure");
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				refreshSynState(true);	
			}
		});
		
		switch (errorCode)
		{
			case 112:	// 无可用空间上传日记
				mHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						showNoUploadRemDialog();
					}
				});
				break;
		}
	}
	/**
	 * Builds the same no-space dialog that onSynStart uses and shows it only while the activity is
	 * not finishing.
	 */
	private void showNoUploadRemDialog()
	{
		AlertDialog dialog = new AlertDialog.Builder(DiaryReviewActivity.this)
			.setTitle(R.string.need_login_title)
			.setMessage(R.string.no_space_for_syn_message_vip)
			.setNeutralButton(R.string.network_disable_btn_text, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog,int which){}
				})
			.create();
		
		if(dialog != null && !isFinishing() && !dialog.isShowing())
		{
			dialog.show();
		}
	}		
}
