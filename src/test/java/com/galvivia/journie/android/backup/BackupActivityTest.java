/*
 * Exercises BackupActivity against a real MyDataBaseAdapter held in MomentsApplication.adapter,
 * with external storage mounted. Tests write diaries and photo files, then back them up through
 * the button and two dialogs into a .VSM zip under IOUtil.getBackUpPath(). They lose data locally
 * and restore it by tapping a list row and confirming. The screen works off the main thread, so
 * helpers poll and idle the main looper until a toast reports the outcome. A zip copy helper
 * rewrites one entry to produce altered backups, to check which ones are listed and which ones
 * replace the diaries.
 */
package com.galvivia.journie.android.backup;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galvivia.journie.android.MomentsApplication;
import com.galvivia.journie.android.R;
import com.galvivia.journie.android.adapter.MyDataBaseAdapter;
import com.galvivia.journie.android.diary.Diary;
import com.galvivia.journie.android.util.IOUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import java.util.function.UnaryOperator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Back up to the SD card from the backup screen, list, restore and delete backups. */
@RunWith(RobolectricTestRunner.class)
public class BackupActivityTest {
	private MyDataBaseAdapter db;
	private BackupActivity activity;
	private ListView list;

	@Before
	public void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The screen uses the static MomentsApplication.adapter, so the test's adapter is stored
		// there and the asserts query the same instance; tearDown clears it so each test starts
		// from a new one.
		db = MomentsApplication.adapter = new MyDataBaseAdapter(RuntimeEnvironment.getApplication());
		db.open();
	}

	@After
	public void tearDown() {
		db.close();
		MomentsApplication.adapter = null;
	}

	private void open() {
		activity = Robolectric.buildActivity(BackupActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), BackupActivity.class)).setup().get();
		list = activity.findViewById(R.id.backupList);
	}

	/**
	 * Polls up to 200 times at 50 ms, about 10 seconds, idling the main looper each round so
	 * results posted by the background work reach the UI; the final assert fails the test if done
	 * never holds.
	 */
	private void until(BooleanSupplier done) throws Exception {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	/**
	 * Clicks a button of the newest AlertDialog, then idles so whatever the click posts, such as
	 * the next dialog or a started task, runs before the caller looks.
	 */
	private void press(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Restores the first backup of the list, as a tap and OK do; returns the stored diaries, moved to the first. */
	private Cursor restoreFirstBackup() throws Exception {
		shadowOf(list).performItemClick(0);
		press(DialogInterface.BUTTON_POSITIVE);
		until(() -> activity.getString(R.string.setting_retrieve_diary_rem_succ).equals(ShadowToast.getTextOfLatestToast()));
		Cursor c = db.fetchAllDiary(-1);
		assertTrue(c.moveToFirst());
		return c;
	}

	private void backUp(String name) throws Exception {
		activity.findViewById(R.id.btnBackUp).performClick();
		// Confirming opens a second dialog whose view is an EditText; the name typed there becomes
		// the archive name with a .VSM suffix.
		press(DialogInterface.BUTTON_POSITIVE);
		AlertDialog nameDialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(nameDialog).getView()).setText(name);
		press(DialogInterface.BUTTON_POSITIVE);
		until(() -> activity.getString(R.string.setting_backup_rem_success).equals(ShadowToast.getTextOfLatestToast()));
	}

	private long saveDiary(String content) {
		Diary diary = new Diary(0, content, "0|fonts/snFontP2.TTF", -1, "fontColor", "card_none", 1361, 1765000000L, 0, -1,
				"summary", "2025-12", "wallpaper_icon");
		diary.setResourceState(2200);
		return db.insertData(diary);
	}

	private File photo(String name, int b) throws Exception {
		File f = new File(IOUtil.getPhotoSaveDir(), name);
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			// Three bytes of value b make each photo's content distinct, so the restore can be
			// checked byte for byte.
			out.write(new byte[] {(byte) b, (byte) b, (byte) b});
		}
		return f;
	}

	@Test
	public void diariesAndPhotosAreBackedUpListedAndRestored() throws Exception {
		File photo = photo("walk.jpg", 4);
		// The content embeds the photo path between the moments_photo_ and _moments markers, next
		// to & and < characters, so the backup must carry both the path reference and the raw text
		// unchanged.
		String content = "a walk & a talk <3[moments_photo_" + photo.getPath() + "_moments]";
		long id = saveDiary(content);
		open();
		// No backup exists yet, so opening the screen shows the no-backup toast.
		assertEquals(activity.getString(R.string.setting_retrieve_no_backup_rem), ShadowToast.getTextOfLatestToast());
		backUp("sunday");
		assertTrue(new File(IOUtil.getBackUpPath(), "sunday.VSM").exists());
		assertEquals(1, list.getAdapter().getCount());
		TextView name = list.getAdapter().getView(0, null, list).findViewById(R.id.tvBackupName);
		assertEquals("sunday.VSM", name.getText().toString());
		assertEquals(activity.getString(R.string.backup_time_title),
				((TextView) activity.findViewById(R.id.tvBackupTimeTitle)).getText().toString());

		// the diary and its photo are lost, then restored from the backup
		assertTrue(photo.delete());
		// Removes the row outright, unlike the soft deleteData, so the restore has to re-create
		// it.
		db.deleteSpecialServerDiaryByRowID(id);
		Cursor c = restoreFirstBackup();
		assertEquals(content, c.getString(c.getColumnIndex("_content")));
		assertEquals("summary", c.getString(c.getColumnIndex("_summary")));
		assertEquals(1361, c.getInt(c.getColumnIndex("_operation")));
		c.close();
		// The photo was deleted above, so matching bytes show the restore wrote it back from the
		// archive.
		assertArrayEquals(new byte[] {4, 4, 4}, Files.readAllBytes(photo.toPath()));

		// a long press deletes the backup
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		press(DialogInterface.BUTTON_POSITIVE);
		assertFalse(new File(IOUtil.getBackUpPath(), "sunday.VSM").exists());
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void aDiaryInAFontNamedWithAnAmpersandIsRestored() throws Exception {
		// The font value holds an absolute path with spaces and an ampersand, and the restore must
		// return it exactly.
		String font = "1|" + Environment.getExternalStorageDirectory() + "/fonts/Sun & Moon.ttf";
		Diary diary = new Diary(0, "rain", font, -1, "fontColor", "card_none", 1361, 1765000000L, 0, -1,
				"summary", "2025-12", "wallpaper_icon");
		long id = db.insertData(diary);
		open();
		backUp("fonts");
		db.deleteSpecialServerDiaryByRowID(id);
		Cursor c = restoreFirstBackup();
		assertEquals(font, c.getString(c.getColumnIndex("_fonts")));
		c.close();
	}

	/** Copies a backup archive, changing entries on the way. */
	private void copy(String from, String to, String entry, UnaryOperator<String> change) throws Exception {
		// Reads each entry fully as ISO-8859-1, which maps every byte to one char and back, so
		// untouched entries, binary photos included, are copied byte for byte; only the entry
		// named entry goes through change. For example, "a.jpg" with x -> "changed" swaps the
		// photo for seven bytes.
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(new File(IOUtil.getBackUpPath(), from)));
				ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(IOUtil.getBackUpPath(), to)))) {
			for (ZipEntry e; (e = in.getNextEntry()) != null;) {
				String text = new String(in.readAllBytes(), "ISO-8859-1");
				out.putNextEntry(new ZipEntry(e.getName()));
				out.write((e.getName().equals(entry) ? change.apply(text) : text).getBytes("ISO-8859-1"));
			}
		}
	}

	/**
	 * Returns the list index of the backup with that file name, or -1 when the list does not show
	 * it.
	 */
	private int position(String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((BackUpConfigBean) list.getAdapter().getItem(i)).getFileName().equals(name)) {
				return i;
			}
		}
		return -1;
	}

	private int operation(long id) {
		Cursor c = db.fetchData(id);
		assertTrue(c.moveToFirst());
		int op = c.getInt(c.getColumnIndex("_operation"));
		c.close();
		return op;
	}

	@Test
	public void onlyUsableBackupsAreListedAndOnlyAnIntactOneReplacesTheDiaries() throws Exception {
		saveDiary("before[moments_photo_" + photo("a.jpg", 1).getPath() + "_moments]");
		open();
		backUp("mine");
		// theirs changes the user element in backup_config.xml from -1 to 99, newer sets the first
		// app element to 99999, and broken replaces the content of a.jpg.
		copy("mine.VSM", "theirs.VSM", "backup_config.xml", x -> x.replace("<user>-1</user>", "<user>99</user>"));
		copy("mine.VSM", "newer.VSM", "backup_config.xml", x -> x.replaceFirst("<app>\\d+</app>", "<app>99999</app>"));
		copy("mine.VSM", "broken.VSM", "a.jpg", x -> "changed");
		// Written after the backup, so this diary is not in any of the archives.
		long later = saveDiary("written after the backup");
		// Reopening the screen rescans the backup folder, so the three copies are seen.
		open();
		// Of the four archives only mine and broken are listed; theirs and newer, with their
		// changed user and app values, are left out.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(-1, position("theirs.VSM"));

		shadowOf(list).performItemClick(position("broken.VSM"));
		press(DialogInterface.BUTTON_POSITIVE);
		until(() -> activity.getString(R.string.setting_retrieve_diary_rem_fail).equals(ShadowToast.getTextOfLatestToast()));
		// The broken archive ends with the fail toast, and the later diary still has 1361, so a
		// failed restore leaves the existing diaries as they were.
		assertEquals(1361, operation(later));

		shadowOf(list).performItemClick(position("mine.VSM"));
		press(DialogInterface.BUTTON_POSITIVE);
		until(() -> activity.getString(R.string.setting_retrieve_diary_rem_succ).equals(ShadowToast.getTextOfLatestToast()));
		// The intact restore marks the later diary 1472, the soft-delete mark, so diaries missing
		// from the backup do not survive a restore.
		assertEquals(1472, operation(later));
	}
}
