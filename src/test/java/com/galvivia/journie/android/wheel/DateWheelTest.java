/*
 * Drives the diary editor, WXEntryActivity, under Robolectric. The test opens its time-set panel,
 * drags the day and hour WheelViews with synthetic touch events, saves, and then reads the stored
 * _createdate. turn() sends a drag, advances the main looper in 16 ms steps and draws the root
 * view after each step, so the wheel's scrolling can run to rest.
 */
package com.galvivia.journie.android.wheel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galvivia.journie.android.MomentsApplication;
import com.galvivia.journie.android.R;
import com.galvivia.journie.android.adapter.MyDataBaseAdapter;
import com.galvivia.journie.android.wxapi.WXEntryActivity;

import java.time.Duration;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** The editor's date and time wheels: turning them re-dates the diary. */
@RunWith(RobolectricTestRunner.class)
public class DateWheelTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private MyDataBaseAdapter db;

	@Before
	public void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The editor's save goes through the static adapter; the test keeps the same instance to
		// read the saved row.
		db = MomentsApplication.adapter = new MyDataBaseAdapter(context);
	}

	@After
	public void tearDown() {
		db.close();
		MomentsApplication.adapter = null;
	}

	/** Drags the wheel up by the given number of items and lets it settle. */
	private static void turn(WheelView wheel, int items) {
		// One item is taken as a fifth of the wheel's height, and the drag starts at the wheel's
		// centre.
		int step = wheel.getHeight() / 5;
		int x = wheel.getWidth() / 2, y = wheel.getHeight() / 2;
		long t = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Ten move events spread over 2 s move the finger a tenth of the distance each time;
		// ACTION_UP comes 100 ms after the last move at the full distance.
		for (int i = 1; i <= 10; i++) {
			wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 200 * i, MotionEvent.ACTION_MOVE, x, y - items * step * i / 10f, 0));
		}
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 2100, MotionEvent.ACTION_UP, x, y - items * step, 0));
		// the screen's frames: the host draws none by itself
		View screen = wheel.getRootView();
		Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
		// 60 frames of 16 ms give about one second for the wheel to settle.
		for (int i = 0; i < 60; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			screen.draw(canvas);
		}
	}

	@Test
	public void turningTheDayAndHourWheelsRedatesTheDiary() {
		// Opens the editor with type key 284 and the year, month and day given as extras.
		Intent i = new Intent(context, WXEntryActivity.class).putExtra("diaryInitTypeKey", 284).putExtra("year", 2025)
				.putExtra("month", 3).putExtra("day", 5);
		WXEntryActivity a = Robolectric.buildActivity(WXEntryActivity.class, i).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// Clicking the time setting opens the panel that holds the wheels.
		a.findViewById(R.id.new_time_set_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		WheelView days = a.findViewById(R.id.wheelNewPeri);
		WheelView hours = a.findViewById(R.id.wheelNewHour);
		assertEquals(View.VISIBLE, a.findViewById(R.id.timeSetLayout).getVisibility());
		int day = days.getCurrentItem();
		int hour = hours.getCurrentItem();

		turn(days, 1);
		assertEquals(day + 1, days.getCurrentItem());
		// Day 5 moved one item forward is shown as "06".
		assertEquals("06", ((TextView) a.findViewById(R.id.tvNewCalDay)).getText().toString());
		turn(hours, 2);
		// The hour wheel wraps after 12 items, so two items forward is taken mod 12.
		assertEquals((hour + 2) % 12, hours.getCurrentItem());

		((EditText) a.findViewById(R.id.etNewDiaryContent)).setText("dated by the wheels");
		a.findViewById(R.id.btnNewAddDiary).performClick();
		Cursor c = db.fetchAllDiary(-1);
		assertTrue(c.moveToFirst());
		Calendar saved = Calendar.getInstance();
		saved.setTimeInMillis(c.getLong(c.getColumnIndex("_createdate")) * 1000);
		c.close();
		assertEquals(6, saved.get(Calendar.DAY_OF_MONTH));
		// Calendar.MONTH is 0-based, so 2 is the third month, the one passed in the intent.
		assertEquals(2, saved.get(Calendar.MONTH));
		// Item n is hour n+1 on a 12-hour clock; Calendar.HOUR reports 12 o'clock as 0, so 0 is
		// mapped to 12 before comparing.
		assertEquals((hour + 2) % 12 + 1, saved.get(Calendar.HOUR) == 0 ? 12 : saved.get(Calendar.HOUR));
	}
}
