/*
 * Checks that diary.db from older schema versions is migrated to the current row format. Each test
 * writes an old diary_info table and sets its user version directly with SQLiteDatabase. It then
 * opens MomentsRemActivity, advances the main looper past the delayed upgrade check, and waits
 * until DBManager.isUpgradeDB is false. Finally it reads the migrated row through
 * MyDataBaseAdapter. The assertions trace the mapping: photo paths and heart images become content
 * markup, date strings become epoch seconds, and version 2 HTML becomes plain text.
 */
package com.galvivia.journie.android.upgrade;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.galvivia.journie.android.MomentsRemActivity;
import com.galvivia.journie.android.TestHost;
import com.galvivia.journie.android.adapter.MyDataBaseAdapter;
import com.galvivia.journie.android.diary.DBManager;
import com.galvivia.journie.android.util.CalendarUtil;

import java.io.ByteArrayInputStream;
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

/** Diaries of an older install are migrated once the app opens its upgraded database. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeServerImplTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/** Each test opens its own diary.db, not one that an earlier test left open. */
	@Before
	@After
	public void closeDatabase() {
		TestHost.closeDatabase();
	}

	/** An old install's diary.db: the table of that version with the given extra columns and one diary. */
	private void oldDatabase(int version, String columns, Object... row) {
		// This is the file at the app's database path, so the upgrade reads it.
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("diary.db"), null);
		// The old schema has only these columns. columns is appended inside the parentheses, so it
		// must start with a comma, as the version 2 tests' ",_fonts varchar(200),_size INTEGER"
		// does.
		db.execSQL("CREATE TABLE diary_info (_id INTEGER PRIMARY KEY AUTOINCREMENT,heart_id INTEGER,_date varchar(500),"
				+ "_weather varchar(200),_temperature varchar(200),img_path varchar(300),_content TEXT" + columns + ")");
		// row must hold five values in the order heart_id, _date, _weather, img_path, _content;
		// _temperature and any extra columns stay null.
		db.execSQL("INSERT INTO diary_info (heart_id,_date,_weather,img_path,_content) VALUES (?,?,?,?,?)", row);
		// setVersion writes SQLite's user_version, which marks the file as the given old version.
		db.setVersion(version);
		db.close();
	}

	/** Opens the app's home screen as the splash does; its upgrade check runs 1.5 s later, the upgrade in the background. */
	private Cursor upgradedDiary() throws InterruptedException {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.buildActivity(MomentsRemActivity.class, new Intent(context, MomentsRemActivity.class)).setup();
		// Two seconds of main-looper time carry the check past its 1.5 s delay. The upgrade itself
		// runs in the background, so await polls until isUpgradeDB turns false.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		TestHost.await(() -> !DBManager.isUpgradeDB(context));
		Cursor c = new MyDataBaseAdapter(context).fetchAllDiary(-1);
		assertTrue(c.moveToFirst());
		return c;
	}

	private static String text(Cursor c, String column) {
		return c.getString(c.getColumnIndex(column));
	}

	@Test
	public void aVersion11DiaryBecomesACurrentOne() throws Exception {
		String photo = Environment.getExternalStorageDirectory() + "/momentsimg/old.jpg";
		// Version 1 row: heart_id 2, weather "3", a photo path under momentsimg, and the text "old
		// day".
		oldDatabase(1, "", 2, "2012-8-13-Mon-17:33", "3", photo, "old day");
		Cursor c = upgradedDiary();
		// The photo becomes markup in front of the text, while _summary keeps only the text;
		// heart_id 2 comes out as card_3 and the weather string is copied unchanged.
		assertEquals("[moments_photo_" + photo + "_moments]old day", text(c, "_content"));
		assertEquals("old day", text(c, "_summary"));
		assertEquals("card_3", text(c, "_heart"));
		assertEquals("3", text(c, "_weather"));
		Calendar cal = Calendar.getInstance();
		// _createdate is stored in seconds, so it is multiplied by 1000 for Calendar; the year,
		// month, day and 24-hour hour of the old string all survive.
		cal.setTimeInMillis(c.getLong(c.getColumnIndex("_createdate")) * 1000);
		assertEquals(2012, cal.get(Calendar.YEAR));
		assertEquals(Calendar.AUGUST, cal.get(Calendar.MONTH));
		assertEquals(13, cal.get(Calendar.DATE));
		assertEquals(17, cal.get(Calendar.HOUR_OF_DAY));
		assertEquals(CalendarUtil.getYearMonthForGroup(cal.getTimeInMillis()), text(c, "_group"));
		// Migrated rows get _operation 1361 and _version -1.
		assertEquals(1361, c.getInt(c.getColumnIndex("_operation")));
		assertEquals(-1, c.getLong(c.getColumnIndex("_version")));
		c.close();
	}

	@Test
	public void aVersion12DiaryKeepsItsTextAndTime() throws Exception {
		// Version 2 row: heart_id -2 becomes new_diary_heart, and a 12-hour time with PM becomes
		// hour 23. Paragraph tags are dropped, decimal character references decode, and an img
		// tag's src becomes [moments_heart_..._moments].
		oldDatabase(2, ",_fonts varchar(200),_size INTEGER", -2, "2012-8-17-Fri-11:07 PM", "0", "noPic",
				"<p>Tea; then a walk &#20320;&#22909;<img src=\"heart1\"></p>");
		Cursor c = upgradedDiary();
		assertEquals("Tea; then a walk 你好[moments_heart_heart1_moments]", text(c, "_content"));
		assertEquals("new_diary_heart", text(c, "_heart"));
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(c.getLong(c.getColumnIndex("_createdate")) * 1000);
		assertEquals(17, cal.get(Calendar.DATE));
		assertEquals(23, cal.get(Calendar.HOUR_OF_DAY));
		c.close();
	}

	@Test
	public void aVersion12DiaryWithAHexReferenceKeepsItAsText() throws Exception {
		oldDatabase(2, ",_fonts varchar(200),_size INTEGER", -2, "2012-8-17-Fri-11:07 PM", "0", "noPic", "<p>Caf&#xE9; &#20320;</p>");
		Cursor c = upgradedDiary();
		// Only decimal references decode; the hex reference &#xE9; stays exactly as written.
		assertEquals("Caf&#xE9; 你", text(c, "_content"));
		c.close();
	}

	@Test
	public void aVersion11PhotoThatCannotBeCopiedKeepsItsUri() throws Exception {
		String photo = "file://" + TestHost.png(Environment.getExternalStorageDirectory() + "/DCIM", "beach.png");
		oldDatabase(1, "", 2, "2012-8-13-Mon-17:33", "3", photo, "old day");
		Cursor c = upgradedDiary();
		assertEquals("[moments_photo_" + photo + "_moments]old day", text(c, "_content"));
		c.close();
	}

	@Test
	public void theUpgradeRunsOffTheMainThread() throws Exception {
		// Robolectric's resolver serves this content URI with an empty stream and records the
		// thread that opened it.
		Uri photo = Uri.parse("content://media/external/images/media/4");
		// A one-element array lets the lambda hand the thread back to the test.
		Thread[] reader = new Thread[1];
		shadowOf(context.getContentResolver()).registerInputStreamSupplier(photo, () -> {
			reader[0] = Thread.currentThread();
			return new ByteArrayInputStream(new byte[0]);
		});
		oldDatabase(1, "", 2, "2012-8-13-Mon-17:33", "3", photo.toString(), "old day");
		upgradedDiary().close();
		// the old photo was read while the upgrade ran, and not on the main thread, which draws the dialog
		assertNotNull(reader[0]);
		// The stream was opened, and not on the main looper's thread.
		assertNotSame(Looper.getMainLooper().getThread(), reader[0]);
	}
}
