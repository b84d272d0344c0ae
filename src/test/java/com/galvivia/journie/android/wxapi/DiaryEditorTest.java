package com.galvivia.journie.android.wxapi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import com.galvivia.journie.android.MomentsApplication;
import com.galvivia.journie.android.R;
import com.galvivia.journie.android.adapter.MyDataBaseAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DiaryEditorTest {

	static ActivityController<WXEntryActivity> open(Intent extras) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class);
		if (extras != null) i.putExtras(extras);
		ActivityController<WXEntryActivity> c = Robolectric.buildActivity(WXEntryActivity.class, i).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return c;
	}

	static Cursor row(long id) {
		Cursor c = MomentsApplication.adapter.fetchData(id);
		assertTrue(c.moveToFirst());
		return c;
	}

	@Test
	public void newDiaryFromMainPageIsSavedAsARow() {
		Intent x = new Intent().putExtra("diaryInitTypeKey", 284).putExtra("year", 2024).putExtra("month", 3).putExtra("day", 5);
		WXEntryActivity a = open(x).get();
		((EditText) a.findViewById(R.id.etNewDiaryContent)).setText("a walk in the park");
		a.findViewById(R.id.btnNewAddDiary).performClick();
		long id = a.diary.getId();
		assertTrue(id > 0);
		Cursor c = row(id);
		assertEquals("a walk in the park", c.getString(c.getColumnIndex("_content")));
		assertEquals("2024-03", c.getString(c.getColumnIndex("_group")));
	}
}
