/*
 * Robolectric tests that start WXEntryActivity with the extras its callers use, an init type plus
 * a year/month/day or a rowId, act on its views, and check the rows MyDataBaseAdapter holds
 * afterwards. host nulls MomentsApplication.adapter and sets up TestHost before each test; db()
 * then lazily creates and opens one adapter in that static field, which store, row, column and
 * rows all go through. open and start keep the ActivityController in a field so a test can pause,
 * stop, restart or destroy the last screen started. view adds a wait until a stored diary is shown
 * read-only. Further tests answer pickers with canned results, fetch missing media from
 * LocalServer, share, swipe between neighbour diaries and paste.
 */
package com.galvivia.journie.android.wxapi;

import static com.galvivia.journie.android.TestHost.png;
import static com.galvivia.journie.android.TestHost.png;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galvivia.journie.android.MomentsApplication;
import com.galvivia.journie.android.R;
import com.galvivia.journie.android.TestHost;
import com.galvivia.journie.android.account.GetLoginInfoHelper;
import com.galvivia.journie.android.account.OauthUtil;
import com.galvivia.journie.android.account.ResponseLoginInfo;
import com.galvivia.journie.android.adapter.MyDataBaseAdapter;
import com.galvivia.journie.android.diary.DBManager;
import com.galvivia.journie.android.diary.Diary;
import com.galvivia.journie.android.diary.RichMediaMapShowActivity;
import com.galvivia.journie.android.iap.IAPSupport;
import com.galvivia.journie.android.iap.bean.DownloadIAP;
import com.galvivia.journie.android.iap.bean.MyEmoj;
import com.galvivia.journie.android.iap.bean.SingleEmoj;
import com.galvivia.journie.android.loginRegist.AccountServiceImpl;
import com.galvivia.journie.android.paint.HandWritingEditActivity;
import com.galvivia.journie.android.photo.PhotoCheckActivity;
import com.galvivia.journie.android.syn.ServerNoteServiceImpl;
import com.galvivia.journie.android.syn.SynService;
import com.galvivia.journie.android.util.IOUtil;
import com.galvivia.journie.android.util.Md5Util;
import com.galvivia.journie.android.util.WeatherUtil;
import com.galvivia.journie.android.wheel.WheelView;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.sdk.openapi.BaseResp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

import server.local.LocalServer;

/** The diary editor (WXEntryActivity) driven as the home page and the diary list start it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class DiaryEditorTest {
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Set by start, so it always holds the most recently started screen; lifecycle calls in a test
	 * act on that one only.
	 */
	private ActivityController<WXEntryActivity> controller;

	@Before
	public void host() {
		// Cleared before TestHost.host so that db() creates and opens a new adapter on its first
		// use in this test.
		MomentsApplication.adapter = null;
		TestHost.host();
	}

	/** Starts the editor with the extras its callers put: init type, then y/m/d or rowId. */
	private WXEntryActivity open(int type, Object... extras) {
		Intent i = new Intent(app, WXEntryActivity.class).putExtra("diaryInitTypeKey", type);
		// Three extras are taken as Integer year, month and day, one as a Long rowId, any other
		// count adds nothing; the casts throw on other types, so a rowId must be passed as a long
		// literal such as 999L.
		if (extras.length == 3) {
			i.putExtra("year", (Integer) extras[0]).putExtra("month", (Integer) extras[1]).putExtra("day", (Integer) extras[2]);
		} else if (extras.length == 1) {
			i.putExtra("rowId", (Long) extras[0]);
		}
		return start(i);
	}

	private WXEntryActivity start(Intent i) {
		controller = Robolectric.buildActivity(WXEntryActivity.class, i).setup();
		// Advances the main looper 100 ms so work posted during setup has run before the test
		// reads views.
		idle(100);
		return controller.get();
	}

	/** Opens a stored diary and waits for the span-building thread to hand its text over. */
	private WXEntryActivity view(long rowId) throws Exception {
		WXEntryActivity a = open(395, rowId);
		TextView button = (TextView) a.findViewById(R.id.btnNewAddDiary);
		// Polls up to 200 rounds of 10 ms sleep plus 10 ms idle until the add button shows the
		// edit label; if it never does, the loop just ends and the isEdit check below still runs.
		for (int n = 0; n < 200 && !a.getString(R.string.new_diary_edit_btn_text).equals(button.getText().toString()); n++) {
			Thread.sleep(10);
			idle(10);
		}
		assertFalse(a.isEdit);
		return a;
	}

	/**
	 * idleFor moves the main looper's clock forward by ms and runs every task that falls due in
	 * that span.
	 */
	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private MyDataBaseAdapter db() {
		// Created once per test, since host nulls the field before each one.
		if (MomentsApplication.adapter == null) {
			MomentsApplication.adapter = new MyDataBaseAdapter(app);
			MomentsApplication.adapter.open();
		}
		return MomentsApplication.adapter;
	}

	/** A stored diary as the editor writes one. */
	private long store(String content, long createDate) {
		// createDate is in epoch seconds, the unit seconds() returns.
		Diary d = new Diary();
		d.setContent(content);
		d.setSummary(content);
		d.setCreateDate(createDate);
		d.setGroup("2024-03");
		d.setHeart("card_none");
		d.setFonts("0|fonts/snFontP2.TTF");
		d.setColor("fontColor");
		d.setWallPaper("wallpaper_icon");
		d.setResourceState(2200);
		d.setUserId(-1);
		return db().insertData(d);
	}

	private Cursor row(long id) {
		Cursor c = db().fetchData(id);
		// Fails the test when no row has that id; the caller owns the returned cursor and must
		// close it.
		assertTrue(c.moveToFirst());
		return c;
	}

	private String column(long id, String name) {
		Cursor c = row(id);
		// Every column is read as a string, so numeric columns are compared as text such as
		// "2000".
		String s = c.getString(c.getColumnIndex(name));
		c.close();
		return s;
	}

	private int rows() {
		Cursor c = db().fetchAllData();
		int n = c.getCount();
		c.close();
		return n;
	}

	private static EditText text(Activity a) {
		return (EditText) a.findViewById(R.id.etNewDiaryContent);
	}

	private static void click(Activity a, int id) {
		// performClick returns false when the view has no click listener, so this also asserts
		// that the id is wired to one.
		assertTrue(a.findViewById(id).performClick());
		idle(10);
	}

	private static void pick(AdapterView<?> list, int position) {
		// Passes a null view and the position as id; a listener that reads the view argument would
		// get null.
		list.performItemClick(null, position, position);
		idle(10);
	}

	private static <T> T[] spans(Activity a, Class<T> kind) {
		Spanned s = text(a).getText();
		return s.getSpans(0, s.length(), kind);
	}

	private static long seconds(int y, int m, int d) {
		// Local midnight of the date in epoch seconds; m is 1-based and made 0-based for Calendar,
		// so (2024, 3, 5) sets March 5.
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(y, m - 1, d);
		return c.getTimeInMillis() / 1000;
	}

	@Test
	public void newDiaryFromTheHomePageIsSavedAsARow() {
		WXEntryActivity a = open(284, 2024, 3, 5);
		text(a).setText("a walk in the park");
		click(a, R.id.btnNewAddDiary);

		long id = a.diary.getId();
		assertEquals("a walk in the park", column(id, "_content"));
		assertEquals("2024-03", column(id, "_group"));
		long created = Long.parseLong(column(id, "_createdate"));
		// Only the day is pinned; any time from midnight up to the next midnight passes.
		assertTrue(created >= seconds(2024, 3, 5) && created < seconds(2024, 3, 6));
		assertEquals("card_none", column(id, "_heart"));
		assertEquals(a.getString(R.string.new_diary_edit_btn_text), ((TextView) a.findViewById(R.id.btnNewAddDiary)).getText().toString());
		assertFalse(a.isEdit);
		assertEquals(a.getString(R.string.new_diary_btn_home_text), ((TextView) a.findViewById(R.id.btnHomePage)).getText().toString());
	}

	@Test
	public void todaysWeatherFromTheHomePageIsTakenByANewDiary() {
		// the home page keeps the weather it fetched, with a 0-based month
		Calendar now = Calendar.getInstance();
		WeatherUtil.saveWeatherInfo(app, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH),
				now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), 1);
		// The editor takes a 1-based month, hence +1 against the 0-based value saved just above.
		WXEntryActivity a = open(284, now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH));
		text(a).setText("rain");
		click(a, R.id.btnNewAddDiary);
		assertEquals("1", column(a.diary.getId(), "_weather"));
		// The stored weather index 1 is turned into the adapter position by WeatherUtil before
		// comparing.
		assertEquals(WeatherUtil.getWeatherPosByIndex(1), a.mWeatherAdapter.getSelectPosition());
		// another day does not take it
		a = open(284, 2024, 3, 5);
		// A date other than the one the weather was saved for leaves the diary's weather at 0.
		assertEquals(0, a.diary.getWeather());
	}

	@Test
	public void leavingANewDiaryFromTheListSavesItAndReturnsItsDate() {
		// the "write new" button of the diary list
		WXEntryActivity a = open(173, 2024, 3, 5);
		assertEquals(a.getString(R.string.new_diary_btn_back_text), ((TextView) a.findViewById(R.id.btnHomePage)).getText().toString());
		text(a).setText("rainy");
		// Back saves the text and finishes with RESULT_OK, carrying the diary's createDate in the
		// result intent.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
		ShadowActivity s = shadowOf(a);
		assertEquals(Activity.RESULT_OK, s.getResultCode());
		assertEquals(a.diary.getCreateDate(), s.getResultIntent().getLongExtra("createDate", 0));
		assertEquals("rainy", column(a.diary.getId(), "_content"));
		// Saving also starts SynService, here with type 306.
		Intent sync = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(SynService.class.getName(), sync.getComponent().getClassName());
		assertEquals(306, sync.getIntExtra("type", 0));

		// an empty diary is not kept
		a = open(173, 2024, 3, 6);
		click(a, R.id.btnHomePage);
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
		// Only the first diary is stored; the empty one was never inserted.
		assertEquals(1, rows());

		// the home page's weather icon starts the editor with no extras: today is used
		a = start(new Intent(app, WXEntryActivity.class));
		text(a).setText("today");
		click(a, R.id.btnNewAddDiary);
		long now = System.currentTimeMillis() / 1000;
		// The check allows 172800 seconds, two days, either side of now, so it holds whatever hour
		// or zone the editor uses for today.
		assertTrue(Math.abs(Long.parseLong(column(a.diary.getId(), "_createdate")) - now) < 2 * 86400);
	}

	@Test
	public void editsAreAutoSavedWhenTheScreenStops() {
		WXEntryActivity a = open(284, 2024, 3, 5);
		text(a).setText("draft");
		// pause then stop alone write the draft, with no button pressed.
		controller.pause().stop();
		long id = a.diary.getId();
		assertEquals("draft", column(id, "_content"));
		// Restarting the same controller keeps the activity and its diary id, so the second stop
		// updates that row instead of inserting one, as rows() == 1 confirms.
		controller.restart().resume();
		idle(10);
		text(a).append(" two");
		controller.pause().stop();
		assertEquals("draft two", column(id, "_content"));
		assertEquals(1, rows());
	}

	@Test
	public void storedDiaryIsShownReadOnlyAndEditedInPlace() throws Exception {
		long id = store("old text", seconds(2024, 3, 5));
		WXEntryActivity a = view(id);
		assertEquals("old text", text(a).getText().toString());
		assertEquals(a.getString(R.string.new_diary_edit_btn_text), ((TextView) a.findViewById(R.id.btnNewAddDiary)).getText().toString());

		// a long press opens it for editing; save writes the same row
		assertTrue(text(a).performLongClick());
		assertTrue(a.isEdit);
		text(a).append(", new text");
		click(a, R.id.btnNewAddDiary);
		assertEquals("old text, new text", column(id, "_content"));
		// An edit save sets _lastmodified, which the helper store left unset.
		assertTrue(Long.parseLong(column(id, "_lastmodified")) > 0);
		assertEquals(1, rows());

		// a missing rowId or row closes the screen
		for (WXEntryActivity bad : new WXEntryActivity[] {open(395), open(395, 999L)}) {
			assertTrue(bad.isFinishing());
			assertEquals(Activity.RESULT_CANCELED, shadowOf(bad).getResultCode());
		}
		// Only the latest toast is read; after the two failed opens it is the load error text.
		assertEquals(a.getString(R.string.load_diary_error_rem), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aDiaryFromAnOlderDatabaseOpensAfterTheUpgrade() throws Exception {
		// Builds a version 2 diary.db by hand with the old diary_info columns, so the first open
		// through the app's database code meets an old schema.
		File file = app.getDatabasePath("diary.db");
		file.getParentFile().mkdirs();
		SQLiteDatabase v2 = SQLiteDatabase.openOrCreateDatabase(file, null);
		v2.execSQL("CREATE TABLE diary_info (_id INTEGER PRIMARY KEY AUTOINCREMENT,heart_id INTEGER,_size INTEGER,_date varchar(500),"
				+ "_weather varchar(200),_temperature varchar(200),_fonts varchar(200),img_path varchar(300),_content TEXT)");
		v2.execSQL("INSERT INTO diary_info (_size,_weather,_fonts,_content) VALUES (20,'1','0|fonts/snFontP2.TTF','from version two')");
		v2.setVersion(2);
		v2.close();

		// AUTOINCREMENT on an empty table gives the inserted row id 1.
		WXEntryActivity a = view(1);
		assertEquals("from version two", text(a).getText().toString());
		assertTrue(DBManager.isUpgradeDB(app));
		// These columns are absent from version 2 and read back with these values once the upgrade
		// has run.
		assertEquals("fontColor", column(1, "_color"));
		assertEquals("2200", column(1, "_resource_state"));
		assertEquals("1361", column(1, "_operation"));
	}

	@Test
	public void weatherPickedWhileViewingIsSavedOnLeaving() throws Exception {
		long id = store("sunny day", seconds(2024, 3, 5));
		WXEntryActivity a = view(id);
		// The weather icon opens its panel even while viewing; picking an item switches to edit
		// state.
		click(a, R.id.ivNewWeather);
		assertEquals(View.VISIBLE, a.findViewById(R.id.newDiaryWeatherLayout).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.WTHSetLayout).getVisibility());
		pick((AdapterView<?>) a.findViewById(R.id.newDiaryWeatherHorizontalLV), 4);
		assertTrue(a.isEdit);
		click(a, R.id.btnHomePage);
		// Position 4 is mapped back to a stored index by WeatherUtil before being written.
		assertEquals(String.valueOf(WeatherUtil.getWeatherIndexByPos(4)), column(id, "_weather"));
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
	}

	@Test
	public void stickerPickedFromThePanelIsSaved() {
		WXEntryActivity a = open(284, 2024, 3, 5);
		click(a, R.id.ivNewDiaryHeart);
		assertEquals(View.VISIBLE, a.findViewById(R.id.heartSetLayout).getVisibility());
		// The sticker grid is the first child of the first page in the swipe view's container.
		ViewGroup page = (ViewGroup) a.mSwipeView.getChildContainer().getChildAt(0);
		pick((AdapterView<?>) page.getChildAt(0), 2);
		text(a).setText("with a sticker");
		click(a, R.id.btnNewAddDiary);
		// Position 2 of the default grid is saved as the name at imgIdsStr[2].
		assertEquals(WXEntryActivity.imgIdsStr[2], column(a.diary.getId(), "_heart"));
	}

	@Test
	public void downloadedStickerPickedWhileViewingIsSaved() throws Exception {
		// The path png returns is what is expected to be saved as _heart.
		String card = png(IOUtil.getIAPSaveDir(2) + "/9/cat", "cat.png");
		DownloadIAP pack = new DownloadIAP();
		pack.setId(9);
		// Registers pack 9 with this one card as the saved favourites for kind 2, so the favourite
		// sticker panel has an item at position 0.
		IAPSupport.saveIAPInfo(app, Collections.singletonList(new MyEmoj(MyEmoj.ALL_SELECT, pack,
				Collections.singletonList(new SingleEmoj(true, card)))), 2, "iap_emoj_my.xml", null);
		long id = store("with a cat", seconds(2024, 3, 5));
		WXEntryActivity a = view(id);
		click(a, R.id.ivNewDiaryHeart);
		((RadioButton) a.findViewById(R.id.btnFavHeart)).setChecked(true);
		assertEquals(View.VISIBLE, a.findViewById(R.id.favHeartLayout).getVisibility());
		// Extra looper time lets the favourites grid be built before it is read.
		idle(100);
		pick((AdapterView<?>) ((ViewGroup) a.favHeartSwipeView.getChildContainer().getChildAt(0)).getChildAt(0), 0);
		assertTrue(a.isEdit);
		click(a, R.id.btnHomePage);
		assertEquals(card, column(id, "_heart"));
	}

	/**
	 * Drags dy pixels in ten steps over 200 ms and lifts at 400 ms, then runs 100 rounds of 20 ms
	 * idle plus computeScroll, two seconds in all, so any fling and snap settle.
	 */
	private void drag(WheelView w, int dy) {
		long t = SystemClock.uptimeMillis();
		w.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 200, 0));
		for (int k = 1; k <= 10; k++) {
			w.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * k, MotionEvent.ACTION_MOVE, 10, 200 + dy * k / 10, 0));
		}
		w.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 10, 200 + dy, 0));
		for (int k = 0; k < 100; k++) {
			idle(20);
			w.computeScroll();
		}
	}

	@Test
	public void dateAndTimeWheelsMoveTheDiaryDate() {
		WXEntryActivity a = open(284, 2024, 3, 5);
		click(a, R.id.new_time_set_layout);
		assertEquals(View.VISIBLE, a.findViewById(R.id.timeSetLayout).getVisibility());
		idle(100);
		WheelView day = (WheelView) a.findViewById(R.id.wheelNewPeri);
		int before = day.getCurrentItem();
		// An upward drag of half the wheel's height is expected to move it forward by at least one
		// day.
		drag(day, -day.getHeight() / 2);
		int days = day.getCurrentItem() - before;
		assertTrue(days > 0);
		WheelView hour = (WheelView) a.findViewById(R.id.wheelNewHour);
		hour.setCurrentItem(8);
		drag(hour, -hour.getHeight() / 3);
		assertTrue(hour.getCurrentItem() > 8);
		text(a).setText("later");
		click(a, R.id.btnNewAddDiary);

		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(Long.parseLong(column(a.diary.getId(), "_createdate")) * 1000);
		// days is how far the wheel moved; a move of 2 items, for example, must give a saved date
		// of March 7.
		assertEquals(5 + days, c.get(Calendar.DAY_OF_MONTH));
		// Calendar.HOUR runs 0 to 11; the check expects item i to give hour (i + 1) % 12, so item
		// 11 gives 0.
		assertEquals((hour.getCurrentItem() + 1) % 12, c.get(Calendar.HOUR));
		assertEquals("2024-03", column(a.diary.getId(), "_group"));
	}

	/** Presses a "+" menu button and answers its picker with the given extras. */
	private Intent choose(WXEntryActivity a, View button, int requestCode, String... extras) {
		click(a, R.id.btnNewBigPlus);
		assertTrue(button.performClick());
		// Idles 600 ms after the media button before reading the picker intent, whose request code
		// is asserted before the canned result is sent back.
		idle(600);
		ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(requestCode, started.requestCode);
		Intent data = new Intent();
		// extras alternate name and value; an odd count would throw on k + 1.
		for (int k = 0; k < extras.length; k += 2) {
			data.putExtra(extras[k], extras[k + 1]);
		}
		shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, data);
		idle(10);
		return started.intent;
	}

	@Test
	public void mediaReturnedByThePickersIsInsertedAndSaved() throws Exception {
		WXEntryActivity a = open(284, 2024, 3, 5);
		text(a).setText("trip");
		// The caret sits after "trip", so each medium goes in at the caret in turn.
		text(a).setSelection(4);
		String photo = png(IOUtil.getPhotoSaveDir(), "p.png");
		String paint = png(IOUtil.getPhotoSaveDir(), "d.png");
		String hand = png(IOUtil.getRecordOrMusicSaveDir(), "h.png");
		String map = png(IOUtil.getMapSaveDir(), "m.png");
		// Audio and video need only a path; no file is written for them.
		String record = IOUtil.getRecordOrMusicSaveDir() + "/r.amr";
		String music = IOUtil.getRecordOrMusicSaveDir() + "/s.mp3";
		String video = IOUtil.getVideoSaveDir() + "/v.mp4";

		Intent picker = choose(a, a.btnMediaPhoto, 125, "photoUri", photo);
		assertEquals("com.galvivia.journie.android.richmedia.RichMediaPhotoChooseActivity", picker.getComponent().getClassName());
		// the diary was saved before the picker opened
		assertEquals("trip", column(a.diary.getId(), "_content"));
		// One button serves both paint and handwriting; the name of the returned extra decides
		// which kind is inserted.
		choose(a, a.btnMediaHand, 325, "paintUri", paint);
		choose(a, a.btnMediaHand, 325, "handUri", hand);
		choose(a, a.btnMediaAudio, 425, "recordUri", record);
		choose(a, a.btnMediaAudio, 425, "musicUri", music);
		choose(a, a.btnMediaVideo, 600, "videoUri", video);
		choose(a, a.btnMediaMap, 500, "mapUri", map, "mapInfoLatitude", "31.23", "mapInfoLongtitude", "121.47",
				"mapInfoAddressNameUp", "Bund", "mapInfoAddressNameDown", "");
		assertEquals(7, spans(a, ImageSpan.class).length);
		click(a, R.id.btnNewAddDiary);

		// Each medium gets its own line: one newline before the first, a blank line before each
		// later one, and a final newline; an empty address name still leaves its trailing &@&.
		assertEquals("trip\n[moments_photo_" + photo + "_moments]\n\n[moments_paint_" + paint + "_moments]\n\n[moments_hand_" + hand
				+ "_moments]\n\n[moments_record_" + record + "_moments]\n\n[moments_music_" + music + "_moments]\n\n[moments_video_"
				+ video + "_moments]\n\n[moments_map_" + map + "&@&31.23&@&121.47&@&Bund&@&_moments]\n", column(a.diary.getId(), "_content"));
		assertEquals(1, rows());
	}

	@Test
	public void mediaOfAStoredDiaryOpenTheirViewers() throws Exception {
		String photo = png(IOUtil.getPhotoSaveDir(), "p.png");
		String map = png(IOUtil.getMapSaveDir(), "m.png");
		String hand = png(IOUtil.getRecordOrMusicSaveDir(), "h.png");
		long id = store("look\n[moments_photo_" + photo + "_moments]\n[moments_map_" + map + "&@&31.23&@&121.47&@&Bund&@&Road 1_moments]\n"
				+ "[moments_hand_" + hand + "_moments]", seconds(2024, 3, 5));
		WXEntryActivity a = view(id);
		ClickableSpan[] links = spans(a, ClickableSpan.class);
		assertEquals(3, links.length);

		// handwriting opens its editor, whose result redraws it
		links[2].onClick(text(a));
		ShadowActivity.IntentForResult write = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(HandWritingEditActivity.class.getName(), write.intent.getComponent().getClassName());
		assertEquals(1, write.requestCode);
		// Kept before the result so the redraw shows up as a different ImageSpan object at the
		// same index, while the count stays 3.
		ImageSpan drawn = spans(a, ImageSpan.class)[2];
		shadowOf(a).receiveResult(write.intent, Activity.RESULT_OK, new Intent().putExtra("handUri", hand));
		assertEquals(3, spans(a, ImageSpan.class).length);
		assertNotSame(drawn, spans(a, ImageSpan.class)[2]);

		links[1].onClick(text(a));
		Intent show = shadowOf(a).getNextStartedActivity();
		assertEquals(RichMediaMapShowActivity.class.getName(), show.getComponent().getClassName());
		assertEquals("Road 1", show.getStringExtra("mapInfoAddressNameDown"));
		// Starting the map viewer with the forwarded intent checks that the map centre matches the
		// coordinates within 1e-4 degrees after E6 conversion.
		RichMediaMapShowActivity m = Robolectric.buildActivity(RichMediaMapShowActivity.class, show).setup().get();
		MapView mv = (MapView) m.findViewById(R.id.mapview);
		GeoPoint centre = mv.getProjection().fromPixels(mv.getWidth() / 2, mv.getHeight() / 2);
		assertEquals(31.23, centre.getLatitudeE6() / 1E6, 1e-4);
		assertEquals(121.47, centre.getLongitudeE6() / 1E6, 1e-4);
		// Back from the map viewer finishes it with no result set.
		m.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(m.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(m).getResultCode());

		links[0].onClick(text(a));
		ShadowActivity.IntentForResult check = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(PhotoCheckActivity.class.getName(), check.intent.getComponent().getClassName());
		assertEquals(photo, check.intent.getStringExtra("photoUri"));
		// the viewer deletes the photo: it leaves the text and the screen is in edit mode
		shadowOf(a).receiveResult(check.intent, Activity.RESULT_OK, new Intent().putExtra("photoUri", photo).putExtra("type", "del"));
		assertTrue(a.isEdit);
		assertFalse(text(a).getText().toString().contains(photo));

		// while editing, a tap on a medium opens nothing
		shadowOf(a).clearNextStartedActivities();
		spans(a, ClickableSpan.class)[0].onClick(text(a));
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void missingMediaAreFetchedFromTheServerOrMarkedMissing() throws Exception {
		HttpServer server = LocalServer.start(0);
		try {
			AccountServiceImpl accounts = new AccountServiceImpl();
			// The password is sent as its MD5 hash.
			String password = Md5Util.getMd5ForString("secret1", "MD5");
			accounts.registNewUser(app, "reader@example.org", password, "en");
			ResponseLoginInfo login = accounts.verifyUser(app, "password", "reader@example.org", password, null);
			OauthUtil.saveOauthLoginInfo(app, login.getInfo(), "reader@example.org");
			GetLoginInfoHelper.setLoginState(app, false);
			String token = login.getInfo().getAccessToken();
			// another device has stored the diary and its photo on the server
			File photo = new File(png(app.getCacheDir().getPath(), "p.png"));
			ServerNoteServiceImpl notes = new ServerNoteServiceImpl();
			long noteId = notes.createServerDiary(app, token, 1709600000L, 1709600000L, "s", "x", "card_none", "0", "",
					"0|fonts/snFontP2.TTF", -1, "color_01").getId();
			// The update attaches p.png and its MD5 to the note, and the upload then sends the
			// file itself, expecting code 0.
			notes.updateServerDiary(app, token, noteId, 1, 1709600000L, 1709600100L, "s", "x", "card_none", "0", "", "p.png",
					Md5Util.getMd5ForFile(photo.getPath(), "MD5"), "0|fonts/snFontP2.TTF", -1, "color_01");
			assertEquals(0, notes.uploadResources(app, token, "p.png", noteId, photo, n -> { }).getCode());

			String local = IOUtil.getPhotoSaveDir() + "/p.png";
			// This local path does not exist yet; the editor has to fetch it.
			long id = store("[moments_photo_" + local + "_moments]", seconds(2024, 3, 5));
			// Ties the row to the server note and sets resource state 2000; after a successful
			// fetch it is expected to read 2100.
			db().updateSpecialServerDiaryByID(id, noteId, 2);
			db().updateResourceSynState(id, 2000);
			// a slow phone: the thread building the text is still busy well after it asked for the photo
			ShadowLog.stream = new PrintStream(System.out) {
				@Override
				public void println(String line) {
					// Only temp-builder lines logged off the main thread are held 1.5 s; println
					// never calls super, so all log output through this stream is dropped.
					if (line.contains("temp-builder") && Looper.myLooper() != Looper.getMainLooper()) {
						try {
							Thread.sleep(1500);
						} catch (InterruptedException e) {
						}
					}
				}
			};
			WXEntryActivity a = open(395, id);
			// Waits until the background fetch has updated the row's resource state.
			TestHost.await(() -> "2100".equals(column(id, "_resource_state")));
			assertTrue(new File(local).exists());
			assertEquals("2100", column(id, "_resource_state"));
			assertTrue(text(a).getText().toString().contains(local));
			// the photo replaces its placeholder on the first open
			assertEquals(1, spans(a, ClickableSpan.class).length);
		} finally {
			// Runs in finally so later tests do not get the delaying stream and the server stops
			// even when an assertion fails.
			ShadowLog.stream = null;
			TestHost.stop(server);
		}

		// offline, a missing photo gets a placeholder and the diary is marked as missing resources
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		long id = store("[moments_photo_" + IOUtil.getPhotoSaveDir() + "/q.png_moments]", seconds(2024, 3, 6));
		WXEntryActivity a = view(id);
		idle(3100);
		assertEquals(1, spans(a, ImageSpan.class).length);
		click(a, R.id.btnHomePage);
		// Leaving writes 2000 because q.png could not be fetched.
		assertEquals("2000", column(id, "_resource_state"));
	}

	@Test
	public void deleteRemovesTheDiaryAndTellsTheList() throws Exception {
		long id = store("to forget", seconds(2024, 3, 5));
		WXEntryActivity a = view(id);
		click(a, R.id.btnPropertyDel);
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		// Confirming finishes the editor with type 100 and the diary's createDate in the result,
		// and starts SynService with type 306.
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(10);
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(100, shadowOf(a).getResultIntent().getIntExtra("type", 0));
		assertEquals(seconds(2024, 3, 5), shadowOf(a).getResultIntent().getLongExtra("createDate", 0));
		assertEquals(306, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getIntExtra("type", 0));
		controller.pause().stop().destroy();
		assertEquals(0, rows());

		// deleting a diary never saved closes the screen and keeps nothing
		a = open(173, 2024, 3, 5);
		text(a).setText("not kept");
		click(a, R.id.btnPropertyDel);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(10);
		assertTrue(a.isFinishing());
		// An unsaved diary ends with RESULT_CANCELED and leaves no row.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
		controller.pause().stop().destroy();
		assertEquals(0, rows());
	}

	@Test
	public void letterPaperFromTheFavouritesIsSavedAndShownAgain() throws Exception {
		// A paper pack folder with its icon and both wallpaper pictures; the torn pack has only an
		// icon.
		String dir = IOUtil.getIAPSaveDir(4) + "/7/blue";
		String icon = png(dir, "icon.png");
		png(dir, "wallpaper-footer.png");
		png(dir, "wallpaper-header-android.png");
		String bad = png(IOUtil.getIAPSaveDir(4) + "/7/torn", "icon.png");
		DownloadIAP pack = new DownloadIAP();
		pack.setId(7);
		IAPSupport.saveIAPInfo(app, Collections.singletonList(new MyEmoj(MyEmoj.ALL_SELECT, pack,
				Arrays.asList(new SingleEmoj(true, icon), new SingleEmoj(true, bad)))), 4, "iap_paper_my.xml", null);

		WXEntryActivity a = open(284, 2024, 3, 5);
		click(a, R.id.btnFontSetFlag);
		click(a, R.id.btnPaper);
		assertEquals(View.VISIBLE, a.findViewById(R.id.paperSelectLayout).getVisibility());
		click(a, R.id.btnFavPaper);
		AdapterView<?> favourites = (AdapterView<?>) a.findViewById(R.id.favPaperLV);
		assertEquals(View.VISIBLE, favourites.getVisibility());
		// a paper missing its pictures is refused
		pick(favourites, 1);
		// A dialog appears and the diary keeps its default wallpaper_icon.
		assertNotNull(ShadowDialog.getLatestDialog());
		assertEquals("wallpaper_icon", a.diary.getWallPaper());
		pick(favourites, 0);
		text(a).setText("on blue paper");
		click(a, R.id.btnNewAddDiary);
		long id = a.diary.getId();
		// The saved wallpaper is the pack folder, not the icon path.
		assertEquals(dir, column(id, "_wallpaper"));

		// the manage screen removes every paper; coming back twice keeps nothing selected
		IAPSupport.saveIAPInfo(app, new ArrayList<MyEmoj>(), 4, "iap_paper_my.xml", null);
		click(a, R.id.btnManage);
		ShadowActivity.IntentForResult manage = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(931, manage.requestCode);
		// Two results in a row against an empty favourites list leave no favourite selected, shown
		// as -1.
		shadowOf(a).receiveResult(manage.intent, Activity.RESULT_OK, null);
		shadowOf(a).receiveResult(manage.intent, Activity.RESULT_OK, null);
		assertEquals(-1, a.favPaperAdapter.getSelectPosition());
		// Saving the pack again lets reopening the diary match its stored folder to favourite
		// position 0, with no default paper selected.
		IAPSupport.saveIAPInfo(app, Collections.singletonList(new MyEmoj(MyEmoj.ALL_SELECT, pack,
				Collections.singletonList(new SingleEmoj(true, icon)))), 4, "iap_paper_my.xml", null);

		a = view(id);
		assertEquals(0, a.favPaperAdapter.getSelectPosition());
		assertEquals(-1, a.defaultPaperAdapter.getSelectPosition());
	}

	@Test
	public void fontColourAndSizeAreSaved() {
		WXEntryActivity a = open(284, 2024, 3, 5);
		click(a, R.id.btnFontSetFlag);
		click(a, R.id.btnPropertyFont);
		assertEquals(View.VISIBLE, a.findViewById(R.id.fontSetPopLayout).getVisibility());
		// From the default snFontP2 one step right gives yyFont; that is the last font, so the
		// later second press keeps it.
		click(a, R.id.btnFontRight);
		// Colour position 5 is saved as color_06.
		pick((AdapterView<?>) a.findViewById(R.id.fontPopColorLV), 5);
		SeekBar size = (SeekBar) a.findViewById(R.id.sbPaintSize);
		size.setProgress(30);
		// The listener is invoked by hand with fromUser true, as a drag would report it.
		shadowOf(size).getOnSeekBarChangeListener().onProgressChanged(size, 30, true);
		text(a).setText("bigger");
		click(a, R.id.btnNewAddDiary);

		long id = a.diary.getId();
		assertEquals("0|fonts/yyFont.TTF", column(id, "_fonts"));
		assertEquals("color_06", column(id, "_color"));
		assertEquals("30", column(id, "_size"));
		// Size is stored as 30 and applied in sp, so the pixel size is 30 times scaledDensity.
		assertEquals(30f * a.getResources().getDisplayMetrics().scaledDensity, text(a).getTextSize(), 0.01f);

		// the last font has no next one
		click(a, R.id.btnFontRight);
		assertEquals("0|fonts/yyFont.TTF", a.diary.getFonts());
	}

	@Test
	public void textSizeIsSetByATapAlongTheBar() {
		WXEntryActivity a = open(284, 2024, 3, 5);
		click(a, R.id.btnFontSetFlag);
		click(a, R.id.btnPropertyFont);
		SeekBar size = (SeekBar) a.findViewById(R.id.sbPaintSize);
		int[] at = new int[2];
		size.getLocationInWindow(at);
		// Taps x 240 on the bar's vertical centre; the progress jumps to the tapped spot, which
		// lies past 40.
		TestHost.tap(a.getWindow().getDecorView(), 240, at[1] + size.getHeight() / 2);
		assertTrue(size.getProgress() > 40);
		assertEquals(size.getProgress() * a.getResources().getDisplayMetrics().scaledDensity, text(a).getTextSize(), 0.01f);
	}

	@Test
	public void emoticonsAreInsertedDeletedAndSaved() {
		WXEntryActivity a = open(284, 2024, 3, 5);
		text(a).performClick();
		click(a, R.id.btnKeyboardEmoj);
		assertEquals(View.VISIBLE, a.findViewById(R.id.emojAllLayout).getVisibility());
		AdapterView<?> faces = (AdapterView<?>) ((ViewGroup) a.defaultEmojSwipeView.getChildContainer().getChildAt(0)).getChildAt(0);
		// The adapter items are the names written into the markers.
		String face = (String) faces.getAdapter().getItem(0);
		pick(faces, 0);
		((RadioButton) a.findViewById(R.id.btnNormalEmoj)).setChecked(true);
		assertEquals(View.VISIBLE, a.findViewById(R.id.normalEmojLayout).getVisibility());
		AdapterView<?> emoji = (AdapterView<?>) ((ViewGroup) a.emojSwipeView.getChildContainer().getChildAt(0)).getChildAt(0);
		String smile = (String) emoji.getAdapter().getItem(1);
		pick(emoji, 1);
		// A default face goes in as a heart marker and a normal emoji as an emoj marker, each
		// followed by a space.
		String both = "[moments_heart_" + face + "_moments] [moments_emoj_" + smile + "_moments] ";
		assertEquals(both, text(a).getText().toString());
		assertEquals(2, spans(a, ImageSpan.class).length);

		// delete takes the space, then the whole emoji
		click(a, R.id.btnEmojDelete);
		click(a, R.id.btnEmojDelete);
		assertEquals("[moments_heart_" + face + "_moments] ", text(a).getText().toString());
		click(a, R.id.btnNewAddDiary);
		assertEquals("[moments_heart_" + face + "_moments] ", column(a.diary.getId(), "_content"));
	}

	@Test
	public void diaryIsSharedByMailPdfAndPicture() throws Exception {
		WXEntryActivity a = open(284, 2024, 3, 5);
		text(a).setText("hello mail");
		click(a, R.id.btnFontSetFlag);
		click(a, R.id.btnPropertyShare);
		assertEquals(View.VISIBLE, a.findViewById(R.id.diaryShareContentLayout).getVisibility());
		click(a, R.id.btnSendEmail);
		// The mail intent is read after 1.6 s of looper time.
		idle(1600);
		ShadowActivity.IntentForResult mail = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(1000, mail.requestCode);
		assertEquals(Intent.ACTION_SEND, mail.intent.getAction());
		assertEquals("vnd.android-dir/mail", mail.intent.getType());
		assertEquals("hello mail", mail.intent.getStringExtra(Intent.EXTRA_TEXT));

		click(a, R.id.btnExpPDF);
		File pdfDir = new File(IOUtil.getDiarySharePDFDir());
		// Polls up to 500 rounds of 10 ms sleep plus 10 ms idle until the success toast appears.
		for (int n = 0; n < 500 && !a.getString(R.string.share_pdf_rem_suc).equals(ShadowToast.getTextOfLatestToast()); n++) {
			Thread.sleep(10);
			idle(10);
		}
		assertEquals(a.getString(R.string.share_pdf_rem_suc), ShadowToast.getTextOfLatestToast());
		// Exactly one file named moments_*.pdf is expected in the share folder.
		assertEquals(1, pdfDir.list((d, name) -> name.startsWith("moments_") && name.endsWith(".pdf")).length);

		// outside Chinese the last share button sends a screenshot to any app
		click(a, R.id.btnProShareTeno);
		idle(1600);
		Intent picture = shadowOf(a).getNextStartedActivity();
		assertEquals("image/*", picture.getType());
		// The stream Uri points at a screenshot file that exists.
		assertTrue(new File(((Uri) picture.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).exists());

		// offline, only the network notice appears
		shadowOf(a).getNextStartedActivityForResult();
		// Clearing the active network makes the app see no connection.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		click(a, R.id.btnSendEmail);
		idle(1600);
		assertNull(shadowOf(a).getNextStartedActivityForResult());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void inChineseTheLastShareButtonSendsAScreenshotToWeChat() {
		Locale was = Locale.getDefault();
		// Set before the editor starts and restored in finally so other tests keep their locale.
		Locale.setDefault(Locale.CHINA);
		try {
			WXEntryActivity a = open(284, 2024, 3, 5);
			text(a).setText("hello");
			click(a, R.id.btnProShareTeno);
			// The dialog's first item takes the screenshot; its path lands in a.path inside the
			// share image folder.
			shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
			idle(1600);
			File shot = new File(a.path);
			assertTrue(shot.exists());
			assertEquals(IOUtil.getDiaryShareImgDir(), shot.getParent());
			// WeChat answers; the editor shows the outcome and closes
			BaseResp resp = new BaseResp() { };
			resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
			// A cancelled response shows the cancel text and finishes the editor.
			a.onResp(resp);
			assertEquals(a.getString(R.string.errcode_cancel), ShadowToast.getTextOfLatestToast());
			assertTrue(a.isFinishing());
		} finally {
			Locale.setDefault(was);
		}
	}

	/** A quick horizontal swipe across the screen. */
	private static boolean swipe(Activity a, int dx) {
		// Five events 10 ms apart from x 160 to 160 + dx at y 300; the result is true if the
		// activity consumed any of them.
		long t = SystemClock.uptimeMillis();
		boolean used = false;
		for (int k = 0; k <= 4; k++) {
			int action = k == 0 ? MotionEvent.ACTION_DOWN : k == 4 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			used |= a.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * k, action, 160 + dx * k / 4, 300, 0));
		}
		idle(10);
		return used;
	}

	@Test
	public void aSwipeWhileViewingOpensTheNeighbourDiary() throws Exception {
		long older = store("monday", seconds(2024, 3, 4));
		long newer = store("tuesday", seconds(2024, 3, 5));
		WXEntryActivity a = view(newer);
		// A 150 px rightward swipe while viewing opens the older diary with type 395 and finishes
		// this screen.
		assertTrue(swipe(a, 150));
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(WXEntryActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(395, next.getIntExtra("diaryInitTypeKey", 0));
		assertEquals(older, next.getLongExtra("rowId", 0));
		assertTrue(a.isFinishing());

		// there is nothing before the oldest one
		a = view(older);
		assertTrue(swipe(a, 150));
		assertFalse(a.isFinishing());
		assertEquals(a.getString(R.string.no_pre_diary), ShadowToast.getTextOfLatestToast());
		// A leftward swipe opens the newer diary.
		assertTrue(swipe(a, -150));
		assertEquals(newer, shadowOf(a).getNextStartedActivity().getLongExtra("rowId", 0));
		// while editing a swipe does nothing
		a = view(newer);
		// The long press enters edit mode, after which no swipe event is consumed.
		a.findViewById(R.id.etNewDiaryContent).performLongClick();
		assertFalse(swipe(a, 150));
		assertFalse(a.isFinishing());
	}

	@Test
	public void pastedDiaryTextBringsItsMediaAlong() throws Exception {
		String photo = png(IOUtil.getPhotoSaveDir(), "p.png");
		WXEntryActivity a = open(284, 2024, 3, 5);
		ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		clip.setPrimaryClip(ClipData.newPlainText("diary", "see [moments_photo_" + photo + "_moments]"));
		// Pasting into a new diary keeps the marker text and draws it as one ImageSpan.
		text(a).onTextContextMenuItem(android.R.id.paste);
		assertEquals("see [moments_photo_" + photo + "_moments]", text(a).getText().toString());
		assertEquals(1, spans(a, ImageSpan.class).length);
	}
}
