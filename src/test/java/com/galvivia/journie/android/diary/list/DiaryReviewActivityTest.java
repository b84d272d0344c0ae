/*
 * Drives DiaryReviewActivity against a real MyDataBaseAdapter held in MomentsApplication.adapter,
 * with native graphics so layout sizes and drawables are real. Diaries are inserted with create
 * dates in seconds and a year-month group key. The tests then read the month calendar, the
 * month-grouped list, deletes, the sync banner and card downloads from the screen's views and
 * adapters. Sync and download tests start LocalServer, sign in through TestHost, register a bound
 * SynService for the screen, and stop the server in finally. Background work is awaited by polling
 * while idling the main looper.
 */
package com.galvivia.journie.android.diary.list;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.galvivia.journie.android.MomentsApplication;
import com.galvivia.journie.android.R;
import com.galvivia.journie.android.TestHost;
import com.galvivia.journie.android.account.JournieSupport;
import com.galvivia.journie.android.account.OauthUtil;
import com.galvivia.journie.android.account.ResponseLoginInfo;
import com.galvivia.journie.android.account.ServerUserInfo;
import com.galvivia.journie.android.adapter.MyDataBaseAdapter;
import com.galvivia.journie.android.diary.Diary;
import com.galvivia.journie.android.loginRegist.AccountServiceImpl;
import com.galvivia.journie.android.loginRegist.ResponseGetList;
import com.galvivia.journie.android.syn.ServerNoteServiceImpl;
import com.galvivia.journie.android.syn.SynService;
import com.galvivia.journie.android.util.CalendarUtil;
import com.galvivia.journie.android.util.IOUtil;
import com.galvivia.journie.android.wxapi.WXEntryActivity;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.local.LocalServer;

/** The old-diaries screen: month calendar, month-grouped list, delete, sync and card download. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiaryReviewActivityTest {
	/**
	 * The application context used for inserts, sign-in and server calls alike.
	 */
	private final Context context = RuntimeEnvironment.getApplication();
	private MyDataBaseAdapter db;

	@Before
	public void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		db = MomentsApplication.adapter = new MyDataBaseAdapter(context);
		db.open();
	}

	@After
	public void tearDown() {
		db.close();
		MomentsApplication.adapter = null;
	}

	/**
	 * Builds a local-time Calendar from a one-based month, because Calendar months are zero-based,
	 * so 2 means February. Seconds and milliseconds are zeroed so the create date divided by 1000
	 * is exact.
	 */
	private static Calendar at(int year, int month, int day, int hour) {
		Calendar c = Calendar.getInstance();
		c.set(year, month - 1, day, hour, 0, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	/** Stores a diary as the editor does; create dates are in seconds. */
	private long diary(Calendar when, String summary, long userId) {
		// The group key comes from CalendarUtil, so the diary falls into the month the screen
		// expects; the tests pass -1 as userId when signed out and the server's user id once
		// signed in.
		Diary d = new Diary(0, summary, "0|fonts/snFontP2.TTF", -1, "fontColor", "card_girl_1", 1361, when.getTimeInMillis() / 1000,
				0, userId, summary, CalendarUtil.getYearMonthForGroup(when.getTimeInMillis()), "wallpaper_icon");
		return db.insertData(d);
	}

	private DiaryReviewActivity open() {
		DiaryReviewActivity a = Robolectric.buildActivity(DiaryReviewActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	private static GridView shownMonth(Activity a) {
		// The calendar is a ViewFlipper of month grids, and the shown month is the child it
		// currently displays, which changes after a fling.
		return (GridView) ((ViewFlipper) a.findViewById(R.id.calViewFlipper)).getCurrentView();
	}

	private static int cellOf(CalendarAdapter month, Calendar day) {
		// Matches year, one-based month and day, because the 42-cell grid also holds days of the
		// neighbouring months; returns -1 when the date is not in the grid.
		for (int i = 0; i < month.getCount(); i++) {
			MyCalendarInfo info = month.getCalInfoList().get(i);
			if (info.getYear() == day.get(Calendar.YEAR) && info.getMonth() == day.get(Calendar.MONTH) + 1
					&& info.getDayNum() == day.get(Calendar.DAY_OF_MONTH)) {
				return i;
			}
		}
		return -1;
	}

	private static void drag(View v, float fromY, float toY) {
		// A down, one move at the midpoint and an up within 20 ms at x 100, which the calendar
		// takes as a fling; going from 400 to 100 moves upward.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, (fromY + toY) / 2, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, toY, 0));
	}

	private static DiaryListAdapter list(Activity a) {
		ListView lv = a.findViewById(R.id.lvDiaryList);
		// The ListView wraps the DiaryListAdapter in a HeaderViewListAdapter. Positions on lv
		// count the headers, while positions on this adapter do not.
		return (DiaryListAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void calendarCountsTodaysDiariesAndOpensTheListOrANewDiary() {
		Calendar now = Calendar.getInstance();
		diary(now, "walk", -1);
		diary(now, "swim", -1);
		DiaryReviewActivity a = open();

		GridView grid = shownMonth(a);
		CalendarAdapter month = (CalendarAdapter) grid.getAdapter();
		// Six rows of seven days.
		assertEquals(42, month.getCount());
		int today = cellOf(month, now);
		assertEquals(2, month.getCalInfoList().get(today).getDiaryNum());
		assertEquals(View.VISIBLE, month.getView(today, null, grid).findViewById(R.id.ivDiaryNum).getVisibility());

		// an empty day: the editor, for a new diary on that date
		int empty = today == 0 ? 1 : 0;
		MyCalendarInfo day = month.getCalInfoList().get(empty);
		grid.performItemClick(null, empty, empty);
		ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(752, next.requestCode);
		// A day without diaries starts WXEntryActivity for a result, and the day and month extras
		// come from the tapped cell.
		assertEquals(WXEntryActivity.class.getName(), next.intent.getComponent().getClassName());
		assertEquals(173, next.intent.getIntExtra("diaryInitTypeKey", 0));
		assertEquals(day.getDayNum(), next.intent.getIntExtra("day", 0));
		assertEquals(day.getMonth(), next.intent.getIntExtra("month", 0));

		// a fling up shows the next month, Today comes back
		drag(grid, 400, 100);
		Calendar nextMonth = (Calendar) now.clone();
		// Day 1 of the next month, since only year and month reach the group label.
		nextMonth.set(Calendar.DAY_OF_MONTH, 1);
		nextMonth.add(Calendar.MONTH, 1);
		TextView label = a.findViewById(R.id.tvYearMonthRem);
		assertEquals(CalendarUtil.getYearMonthForGroup(nextMonth.getTimeInMillis()), label.getText().toString());
		// The same button brings the calendar back to the current month.
		a.findViewById(R.id.btnListAddDiary).performClick();
		assertEquals(CalendarUtil.getYearMonthForGroup(now.getTimeInMillis()), label.getText().toString());

		// a day with diaries: the list, that day marked
		grid = shownMonth(a);
		grid.performItemClick(null, cellOf((CalendarAdapter) grid.getAdapter(), now), 0);
		assertEquals(View.VISIBLE, a.findViewById(R.id.diaryListLayout).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.calendarLayout).getVisibility());
		ListView lv = a.findViewById(R.id.lvDiaryList);
		// Adapter position 0 is the month separator and 1 is the first of today's diaries; a row
		// of the tapped day gets the list_search background.
		View row = list(a).getView(1, null, lv);
		assertEquals(R.drawable.list_search, shadowOf(row.getBackground()).getCreatedFromResId());
	}

	@Test
	public void theSixthWeekOfTheMonthIsOnTheScreen() {
		DiaryReviewActivity a = open();
		// With no diaries, cell 41, the last of the sixth row, must end inside the decor view, so
		// the grid is short enough to show all six weeks.
		View lastDay = shownMonth(a).getChildAt(41);
		int[] at = new int[2];
		lastDay.getLocationInWindow(at);
		assertTrue(at[1] + lastDay.getHeight() <= a.getWindow().getDecorView().getHeight());
	}

	@Test
	public void listGroupsDiariesByMonthNewestFirstAndOpensOne() {
		diary(at(2025, 1, 10, 9), "january", -1);
		long early = diary(at(2025, 2, 3, 9), "early february", -1);
		diary(at(2025, 2, 20, 18), "late\nfebruary", -1);
		DiaryReviewActivity a = open();
		a.findViewById(R.id.btnList).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.diaryListLayout).getVisibility());

		ListView lv = a.findViewById(R.id.lvDiaryList);
		DiaryListAdapter list = list(a);
		// Two month separators plus three diaries, newest month first: February's separator is at
		// 0, its diaries at 1 and 2, January's separator at 3 and its diary at 4.
		assertEquals(5, list.getCount());
		View february = list.getView(0, null, lv);
		assertEquals("February 2025", text(february, R.id.tvGroupYearMonth));
		assertEquals("2 diaries", text(february, R.id.tvGroupDiaryNum));
		// The later February diary comes first, and its newline is gone from the list text.
		assertEquals("latefebruary", text(list.getView(1, null, lv), R.id.tvListContent));
		assertEquals("2025-02-03", text(list.getView(2, null, lv), R.id.tvListYearMonth));
		assertEquals("January 2025", text(list.getView(3, null, lv), R.id.tvGroupYearMonth));
		// The last item of the wrapping adapter is the footer, a TextView with the total count.
		View footer = lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
		assertEquals("3 diaries", ((TextView) footer).getText().toString());

		// Adding the header count reaches adapter position 2, the early February diary.
		lv.performItemClick(null, lv.getHeaderViewsCount() + 2, 0);
		ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(530, next.requestCode);
		assertEquals(395, next.intent.getIntExtra("diaryInitTypeKey", 0));
		assertEquals(early, next.intent.getLongExtra("rowId", 0));

		// back from the editor after an edit: that diary is marked
		shadowOf(a).receiveResult(next.intent, Activity.RESULT_OK,
				new Intent().putExtra("type", 0).putExtra("createDate", at(2025, 2, 3, 9).getTimeInMillis() / 1000));
		// The result carries type 0 and the edited diary's create date in seconds, and the screen
		// marks only the row with that date.
		assertEquals(R.drawable.list_search, shadowOf(list.getView(2, null, lv).getBackground()).getCreatedFromResId());
		assertNotEquals(R.drawable.list_search, shadowOf(list.getView(1, null, lv).getBackground()).getCreatedFromResId());
	}

	@Test
	public void longPressDeletesADiaryOnceConfirmed() {
		diary(at(2025, 2, 3, 9), "kept", -1);
		long gone = diary(at(2025, 1, 10, 9), "gone", -1);
		DiaryReviewActivity a = open();
		a.findViewById(R.id.btnList).performClick();
		ListView lv = a.findViewById(R.id.lvDiaryList);
		int headers = lv.getHeaderViewsCount();

		// a month separator is no diary
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, headers + 2, 0);
		assertNull(ShadowAlertDialog.getLatestDialog());

		lv.getOnItemLongClickListener().onItemLongClick(lv, null, headers + 3, 0);
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// signed out, the row goes at once: there is nothing to sync
		Cursor c = db.fetchData(gone);
		// Signed out, the confirmed delete removes the row entirely.
		assertEquals(0, c.getCount());
		c.close();
		assertEquals("Diary deleted.", ShadowToast.getTextOfLatestToast());
		// Only the February separator and kept remain, and the footer counts one.
		assertEquals(2, list(a).getCount());
		View footer = lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
		assertEquals("1 diaries", ((TextView) footer).getText().toString());
	}

	/** Signs in as LoginActivity does (quota from user/info), with sync allowed off Wi-Fi; returns the token. */
	private String signIn() {
		TestHost.register(context, "review@example.org");
		ResponseLoginInfo login = TestHost.signIn(context, "review@example.org");
		JournieSupport.saveWifiSetUpInfo(context, false);
		String token = login.getInfo().getAccessToken();
		// Saves the quota from user/info so the screen's space check before a sync has values to
		// compare.
		OauthUtil.saveUserVipInfo(context, new AccountServiceImpl().getUserInfo(context, token).getUserInfo());
		return token;
	}

	/** The sync service the screen binds in onStart. */
	private void serviceForBind() {
		// The screen binds SynService in onStart, and Robolectric runs no real service, so a
		// created instance's binder is registered for that component before the activity opens.
		SynService service = Robolectric.buildService(SynService.class).create().get();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(context, SynService.class), service.onBind(new Intent(context, SynService.class)));
	}

	@Test
	public void syncButtonSendsPendingDiariesAndReportsDone() throws Exception {
		// Port 0 lets the server take a free port, and finally stops it even when an assert fails.
		HttpServer server = LocalServer.start(0);
		try {
			String token = signIn();
			// The diary carries the signed-in user's id, so it counts as not synced for this
			// account.
			long id = diary(Calendar.getInstance(), "to the server", OauthUtil.getUserID(context));
			serviceForBind();
			DiaryReviewActivity a = open();
			TextView banner = a.findViewById(R.id.tvUnSynRem);
			assertEquals(View.VISIBLE, a.findViewById(R.id.unSynRemLayout).getVisibility());
			assertEquals("1 diaries are not synced yet. Tap to sync.", banner.getText().toString());

			a.findViewById(R.id.btnSyn).performClick();
			TextView done = a.findViewById(R.id.tvSynCompRem);
			// Up to 600 rounds of 100 ms, about a minute, for the completion text to appear while
			// the service uploads.
			for (int i = 0; i < 600 && done.getVisibility() != View.VISIBLE; i++) {
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertEquals("All diaries are synced.", done.getText().toString());
			// After the upload the row holds 1149, and the server's note list for this token has
			// exactly one entry.
			assertEquals(1149, operation(id));
			ResponseGetList notes = new ServerNoteServiceImpl().getNoteList(context, token, 0, -1, 0, 30, "content");
			assertEquals(1, notes.getCount());
		} finally {
			TestHost.stop(server);
		}
	}

	@Test
	public void signedInDeleteWaitsForSyncAndSyncNeedsWifiAndSpace() throws Exception {
		HttpServer server = LocalServer.start(0);
		try {
			signIn();
			long kept = diary(at(2025, 2, 3, 9), "kept", OauthUtil.getUserID(context));
			long gone = diary(at(2025, 1, 10, 9), "gone", OauthUtil.getUserID(context));
			serviceForBind();
			DiaryReviewActivity a = open();
			a.findViewById(R.id.btnList).performClick();
			ListView lv = a.findViewById(R.id.lvDiaryList);
			// headers + 3 is gone, below the February separator, kept and the January separator.
			lv.getOnItemLongClickListener().onItemLongClick(lv, null, lv.getHeaderViewsCount() + 3, 0);
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// Signed in, the delete is soft: the row stays marked 1472 but leaves the list, and
			// the banner now counts two pending diaries, kept and the deletion.
			assertEquals(1472, operation(gone));
			assertEquals(2, list(a).getCount());
			assertEquals("2 diaries are not synced yet. Tap to sync.", ((TextView) a.findViewById(R.id.tvUnSynRem)).getText().toString());

			JournieSupport.saveWifiSetUpInfo(context, true);
			a.findViewById(R.id.btnSyn).performClick();
			// With Wi-Fi-only sync switched on, the button shows the no-Wi-Fi message instead of
			// syncing.
			assertEquals(context.getString(R.string.syn_no_wifi_rem), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

			JournieSupport.saveWifiSetUpInfo(context, false);
			// With these quota values saved, the space check refuses, and the VIP no-space message
			// shows.
			OauthUtil.saveUserVipInfo(context, new ServerUserInfo(100, 100, 0, 0));
			a.findViewById(R.id.btnSyn).performClick();
			assertEquals(context.getString(R.string.no_space_for_syn_message_vip),
					shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
			// Neither refused sync changed the rows.
			assertEquals(1361, operation(kept));
			assertEquals(1472, operation(gone));
		} finally {
			TestHost.stop(server);
		}
	}

	private int operation(long id) {
		Cursor c = db.fetchData(id);
		assertTrue(c.moveToFirst());
		int op = c.getInt(c.getColumnIndex("_operation"));
		c.close();
		return op;
	}

	/** Idles the main looper until the file is there, for at most the given seconds. */
	private static boolean arrives(File f, int seconds) throws InterruptedException {
		// Checks ten times a second for the given number of seconds, then idles once more so work
		// posted when the file arrived runs before the caller looks.
		for (int i = 0; i < seconds * 10 && !f.exists(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		shadowOf(Looper.getMainLooper()).idle();
		return f.exists();
	}

	@Test
	public void missingCardImagesAreFetchedForCalendarAndListWhenSignedIn() throws Exception {
		HttpServer server = LocalServer.start(0);
		try {
			// The first diary uses the calendar card and is dated now, so it fills today's
			// calendar cell. The second gets the list card as heart and a February 2025 date, so
			// it shows in the list.
			File calendarCard = new File(IOUtil.getIAPSaveDir(2), "2/s1.png");
			File listCard = new File(IOUtil.getIAPSaveDir(2), "2/s2.png");
			Diary d = new Diary(0, "cards", "0|fonts/snFontP2.TTF", -1, "fontColor", calendarCard.getPath(), 1361,
					System.currentTimeMillis() / 1000, 0, -1, "cards", "2025-02", "wallpaper_icon");
			db.insertData(d);
			d.setHeart(listCard.getPath());
			d.setCreateDate(at(2025, 2, 3, 9).getTimeInMillis() / 1000);
			// Inserted a second time after changing heart and create date, which gives the second
			// diary.
			db.insertData(d);
			// signed out there is no token, so nothing is fetched
			open().findViewById(R.id.btnList).performClick();
			// A short two-second wait is enough to see that nothing is fetched.
			assertFalse(arrives(calendarCard, 2));

			String token = signIn();
			// Every row is given the signed-in user's id so the reopened screen fetches cards for
			// this account.
			db.getmSQLiteDatabase().execSQL("update diary_info set _userid=?", new Object[] {OauthUtil.getUserID(context)});
			DiaryReviewActivity a = open();
			assertTrue(arrives(calendarCard, 20));
			GridView grid = shownMonth(a);
			int today = cellOf((CalendarAdapter) grid.getAdapter(), Calendar.getInstance());
			// the downloaded picture, not the face_none stand-in
			TestHost.await(() -> R.drawable.face_none != shadowOf(((ImageView) grid.getChildAt(today).findViewById(R.id.ivHeart)).getDrawable()).getCreatedFromResId());

			a.findViewById(R.id.btnList).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(arrives(listCard, 20));
			// the list asks for the @2x picture first
			try (InputStream in = new ServerNoteServiceImpl().downloadIAPResourceForDiary(context, -1, -1, "s2@2x.png", "2/2/s2@2x.png", token)) {
				byte[] sent = in.readAllBytes();
				TestHost.await(() -> listCard.length() == sent.length);
				assertArrayEquals(sent, Files.readAllBytes(listCard.toPath()));
			}
		} finally {
			TestHost.stop(server);
		}
	}
}
