package com.galvivia.journie.android.adapter;

import static org.junit.Assert.*;

import android.database.Cursor;

import com.galvivia.journie.android.diary.Diary;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Round-trips one Diary through MyDataBaseAdapter. insertData returns a positive row id, fetchData
 * reads the stored columns back, updateData rewrites the content by id, and deleteData keeps the
 * row but changes its operation code. Each Cursor is moved to its first row and closed before the
 * next query.
 */
@RunWith(RobolectricTestRunner.class)
public class MyDataBaseAdapterTest {
	@Test
	public void diaryIsStoredUpdatedAndDeleted() {
		MyDataBaseAdapter db = new MyDataBaseAdapter(RuntimeEnvironment.getApplication());
		Diary diary = new Diary();
		diary.setContent("first day");
		diary.setSummary("first");
		diary.setWeather(3);
		diary.setGroup("2026-12");
		diary.setUserId(7);
		diary.setCreateDate(1765000000L);
		long id = db.insertData(diary);
		assertTrue(id > 0);

		Cursor c = db.fetchData(id);
		assertTrue(c.moveToFirst());
		assertEquals("first day", c.getString(c.getColumnIndex("_content")));
		assertEquals(3, c.getInt(c.getColumnIndex("_weather")));
		// The Diary never set an operation or a version, yet a fresh insert reads back 1361 and
		// -1.
		assertEquals(1361, c.getInt(c.getColumnIndex("_operation")));
		assertEquals(-1, c.getLong(c.getColumnIndex("_version")));
		c.close();

		// updateData finds the row by the id on the Diary, so the id returned by insertData has to
		// be set first.
		diary.setId(id);
		diary.setContent("edited");
		assertTrue(db.updateData(diary));
		c = db.fetchData(id);
		assertTrue(c.moveToFirst());
		assertEquals("edited", c.getString(c.getColumnIndex("_content")));
		c.close();

		// a delete is soft: the row stays, marked 1472, for the next sync
		assertTrue(db.deleteData(id));
		c = db.fetchData(id);
		assertTrue(c.moveToFirst());
		assertEquals(1472, c.getInt(c.getColumnIndex("_operation")));
		c.close();
		db.close();
	}
}
