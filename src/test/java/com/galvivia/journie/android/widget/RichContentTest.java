/*
 * Robolectric tests that store a diary whose text holds bracketed media markers, open it in
 * WXEntryActivity by rowId, and check that each marker is drawn as an ImageSpan and that the
 * tappable ones carry a ClickableSpan whose click starts the matching screen with the file path or
 * map fields as extras. setUp mounts external storage and puts a new MyDataBaseAdapter both in db
 * and in the static MomentsApplication.adapter, which review inserts through. tearDown closes it
 * and clears the static field, so no later test inherits it. The paste test checks that a pasted
 * marker becomes a picture only while the field has a clip listener.
 */
package com.galvivia.journie.android.widget;

import static com.galvivia.journie.android.TestHost.png;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.text.Editable;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;

import com.galvivia.journie.android.MomentsApplication;
import com.galvivia.journie.android.R;
import com.galvivia.journie.android.adapter.MyDataBaseAdapter;
import com.galvivia.journie.android.diary.Diary;
import com.galvivia.journie.android.diary.RichMediaMapShowActivity;
import com.galvivia.journie.android.media.PlayActivity;
import com.galvivia.journie.android.paint.HandWritingEditActivity;
import com.galvivia.journie.android.paint.PaintEditActivity;
import com.galvivia.journie.android.photo.PhotoCheckActivity;
import com.galvivia.journie.android.util.IOUtil;
import com.galvivia.journie.android.wxapi.WXEntryActivity;

import java.util.Arrays;
import java.util.Comparator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;

/** A diary's rich content as the editor shows it: each media item's picture and what a tap on it opens; paste. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RichContentTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private MyDataBaseAdapter db;

	@Before
	public void setUp() {
		// Makes code that reads Environment's storage state see external storage as mounted before
		// any save directory is used.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Assigned to both db and the static MomentsApplication.adapter; tearDown nulls the static
		// field again so the next test gets a new instance.
		db = MomentsApplication.adapter = new MyDataBaseAdapter(context);
	}

	@After
	public void tearDown() {
		db.close();
		MomentsApplication.adapter = null;
	}

	/**
	 * Builds the inline token the editor turns into media, e.g. marker("photo", "/x.png") gives
	 * "[moments_photo_/x.png_moments]"; a map payload packs further fields joined by &@&.
	 */
	private static String marker(String type, String payload) {
		return "[moments_" + type + "_" + payload + "_moments]";
	}

	/** Opens a stored diary the way the list does, and waits for its content to be built. */
	private WXEntryActivity review(String content) throws InterruptedException {
		// Every constructor argument except content is a fixed value, so tests vary only the text.
		Diary d = new Diary(0, content, "0|fonts/snFontP2.TTF", -1, "fontColor", "card_girl_1", 1361, 1741165200L, 0, -1,
				"summary", "2025-03", "wallpaper_icon");
		long id = db.insertData(d);
		// Init type 395 together with a rowId makes the editor load that stored row.
		Intent i = new Intent(context, WXEntryActivity.class).putExtra("diaryInitTypeKey", 395).putExtra("rowId", id);
		WXEntryActivity a = Robolectric.buildActivity(WXEntryActivity.class, i).setup().get();
		Editable text = ((EnterEditText) a.findViewById(R.id.etNewDiaryContent)).getText();
		// Polls up to 100 times, sleeping 50 ms and draining the main looper each round, about 5 s
		// at most, and stops as soon as the field has text.
		for (int k = 0; k < 100 && text.length() == 0; k++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return a;
	}

	private static ClickableSpan[] taps(Editable text) {
		ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
		// getSpans promises no order, so the spans are sorted by start offset and index k matches
		// the k-th tappable marker in the text.
		Arrays.sort(spans, Comparator.comparingInt(text::getSpanStart));
		return spans;
	}

	/**
	 * Takes the next plain startActivity intent and asserts its target class; it throws a
	 * NullPointerException if nothing was started.
	 */
	private static Intent opened(Activity a, Class<?> screen) {
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	@Test
	public void eachMediaItemShowsAPictureAndOpensItsScreen() throws Exception {
		String photo = png(IOUtil.getPhotoSaveDir(), "photo.png");
		String paint = png(IOUtil.getPhotoSaveDir(), "paint.png");
		String hand = png(IOUtil.getRecordOrMusicSaveDir(), "hand.png");
		String map = png(IOUtil.getMapSaveDir(), "map.png");
		String record = png(IOUtil.getRecordOrMusicSaveDir(), "memo.amr");
		String music = png(IOUtil.getRecordOrMusicSaveDir(), "song.mp3");
		String video = png(IOUtil.getVideoSaveDir(), "clip.mp4");
		// Eight markers in this order; the closing heart marker is drawn but has no tap action,
		// which is why 8 ImageSpans but 7 ClickableSpans are expected below.
		String content = "A day out" + marker("photo", photo) + marker("paint", paint) + marker("hand", hand)
				+ marker("map", map + "&@&48.85&@&2.35&@&Louvre&@&Paris") + marker("video", video) + marker("music", music)
				+ marker("record", record) + marker("heart", "face_girl_1") + " the end";
		WXEntryActivity a = review(content);
		EnterEditText field = a.findViewById(R.id.etNewDiaryContent);
		Editable text = field.getText();
		// The marker text stays in the Editable; the spans only draw over it.
		assertEquals(content, text.toString());
		assertEquals(8, text.getSpans(0, text.length(), ImageSpan.class).length);

		ClickableSpan[] taps = taps(text);
		assertEquals(7, taps.length);
		taps[0].onClick(field);
		// The photo viewer is started for a result, so it is read from the for-result queue rather
		// than through opened.
		IntentForResult check = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(PhotoCheckActivity.class.getName(), check.intent.getComponent().getClassName());
		assertEquals(photo, check.intent.getStringExtra("photoUri"));
		taps[1].onClick(field);
		assertEquals(paint, opened(a, PaintEditActivity.class).getStringExtra("paintUri"));
		taps[2].onClick(field);
		assertEquals(hand, opened(a, HandWritingEditActivity.class).getStringExtra("handUri"));
		taps[3].onClick(field);
		Intent place = opened(a, RichMediaMapShowActivity.class);
		// After the file path the map payload holds latitude, longitude and two address names, so
		// the last field, Paris, arrives as mapInfoAddressNameDown.
		assertEquals("48.85", place.getStringExtra("mapInfoLatitude"));
		assertEquals("Paris", place.getStringExtra("mapInfoAddressNameDown"));
		taps[4].onClick(field);
		// Video goes to an outside player through ACTION_VIEW with a MIME type, not to an app
		// screen.
		Intent play = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("video/mp4", play.getType());
		taps[5].onClick(field);
		// Music and voice records both open PlayActivity under the same musicUri extra.
		assertEquals(music, opened(a, PlayActivity.class).getStringExtra("musicUri"));
		taps[6].onClick(field);
		assertEquals(record, opened(a, PlayActivity.class).getStringExtra("musicUri"));

		// while the diary is being edited a tap opens nothing
		shadowOf(a).clearNextStartedActivities();
		// The add button switches the shown diary into edit state, after which the same span's
		// click starts nothing.
		a.findViewById(R.id.btnNewAddDiary).performClick();
		assertTrue(a.mOnEditStateChangeListener.isEditState());
		taps[0].onClick(field);
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void pastedMarkersBecomePictures() throws Exception {
		String photo = png(IOUtil.getPhotoSaveDir(), "pasted.png");
		WXEntryActivity a = review("first line ");
		EnterEditText field = a.findViewById(R.id.etNewDiaryContent);
		a.findViewById(R.id.btnNewAddDiary).performClick();
		// Focus and a caret at the end make the paste land after "first line ".
		field.requestFocus();
		field.setSelection(field.length());
		ClipboardManager clip = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		clip.setPrimaryClip(ClipData.newPlainText("diary", "see " + marker("photo", photo)));
		// With the clip listener set, paste returns true and the pasted marker gets exactly one
		// ImageSpan.
		assertTrue(field.onTextContextMenuItem(android.R.id.paste));
		Editable text = field.getText();
		assertEquals("first line see " + marker("photo", photo), text.toString());
		assertEquals(1, text.getSpans(0, text.length(), ImageSpan.class).length);
		// without a listener the clipboard text goes in as it is
		field.setClipListener(null);
		field.onTextContextMenuItem(android.R.id.paste);
		// Still one ImageSpan: the second copy of the marker went in as plain text.
		assertEquals(1, field.getText().getSpans(0, field.length(), ImageSpan.class).length);
		// The caret sits at the end after the first paste, so the second copy follows it directly,
		// e.g. "first line see " + m + "see " + m for marker m.
		assertTrue(field.getText().toString().endsWith(marker("photo", photo) + "see " + marker("photo", photo)));
	}
}
