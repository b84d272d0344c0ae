/*
 * Drives the handwriting and doodle screens with synthetic touch strokes under Robolectric's
 * native graphics mode, so strokes are really drawn into bitmaps that the tests decode and check
 * pixel by pixel. Handwriting is checked through the ImageSpans in the text field, one per glyph,
 * and through the saved picture's size; doodles are checked through pixel colours where a stroke
 * passes or does not. The edit screens open with an existing PNG's path and must save back to that
 * same path, while new work is saved into the folder IOUtil gives for its kind. Every saved path
 * is read from the finishing activity's result extras.
 */
package com.galvivia.journie.android.paint;

import static com.galvivia.journie.android.TestHost.open;
import static com.galvivia.journie.android.TestHost.open;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;

import com.galvivia.journie.android.R;
import com.galvivia.journie.android.util.IOUtil;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Handwriting and doodles, new and edited, as the drawing chooser and the diary's spans start them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaintTest {

	@Before
	public void setUp() {
		// The screens save to external storage, so it is marked mounted before each test.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** A finger stroke across the view, from (x, y) 100 px to the right. */
	private static void stroke(View v, int x, int y) {
		// All events share one down time; moves come every 10 ms, 10 px apart, then the up at x +
		// 100 and t + 120 ms.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + i * 10, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x + 100, y, 0));
	}

	/** Handwriting turns into a glyph in the text once the hand rests 800 ms. */
	private static void write(Activity a) throws InterruptedException {
		// Draws from (60, 80) to (160, 80); sleeping 1200 ms outlasts the 800 ms rest, and idle
		// then runs the conversion posted to the main looper.
		stroke(a.findViewById(R.id.pvCanvas), 60, 80);
		Thread.sleep(1200);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int glyphs(Editable text) {
		// Each glyph is one ImageSpan, so counting spans over the whole text counts glyphs.
		return text.getSpans(0, text.length(), ImageSpan.class).length;
	}

	/**
	 * Makes the folder first, then writes a solid w × h PNG named old.png into it.
	 */
	private static File png(File dir, int w, int h, int color) throws Exception {
		dir.mkdirs();
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		File f = new File(dir, "old.png");
		try (FileOutputStream o = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		return f;
	}

	/**
	 * Fails unless the activity is finishing with RESULT_OK, then returns the named path extra.
	 */
	private static String result(Activity a, String key) {
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		return shadowOf(a).getResultIntent().getStringExtra(key);
	}

	@Test
	public void handwritingBecomesTextAndIsSavedAsAPicture() throws Exception {
		HandWritingActivity a = open(HandWritingActivity.class, new Intent());
		EditText text = a.findViewById(R.id.etHandWrite);
		write(a);
		write(a);
		assertEquals(2, glyphs(text.getText()));
		a.findViewById(R.id.ivEraser).performClick();
		// Each glyph takes one character, so after two glyphs the eraser tap has put a newline at
		// index 2; cancel then removes it, leaving length 2.
		assertEquals("\n", text.getText().toString().substring(2));
		a.findViewById(R.id.ivCancel).performClick();
		assertEquals(2, text.length());

		// more lines than the field shows at once
		for (int i = 0; i < 4; i++) {
			// Four more newline-and-glyph pairs give five lines, more than the field shows at
			// once.
			a.findViewById(R.id.ivEraser).performClick();
			write(a);
		}
		// the field follows the newest line
		assertTrue(((View) text.getParent()).getScrollY() > 0);

		a.findViewById(R.id.btnSave).performClick();
		File saved = new File(result(a, "handUri"));
		// A new handwriting picture goes to the record-or-music folder and is at least as tall as
		// the laid-out text.
		assertEquals(new File(IOUtil.getRecordOrMusicSaveDir()), saved.getParentFile());
		Bitmap b = BitmapFactory.decodeFile(saved.getPath());
		assertTrue(b.getHeight() >= text.getLayout().getHeight());
	}

	@Test
	public void editedHandwritingKeepsItsOldLinesAndFile() throws Exception {
		// A 200 × 40 blue picture, saved before opening, must load as a single glyph.
		File old = png(new File(IOUtil.getRecordOrMusicSaveDir()), 200, 40, Color.BLUE);
		HandWritingEditActivity a = open(HandWritingEditActivity.class, new Intent().putExtra("handUri", old.getPath()));
		EditText text = a.findViewById(R.id.etHandWrite);
		assertEquals(1, glyphs(text.getText()));
		// new lines beyond what the field shows at once
		for (int i = 0; i < 4; i++) {
			write(a);
			a.findViewById(R.id.ivEraser).performClick();
		}
		write(a);
		// One old glyph plus five written ones makes six.
		assertEquals(6, glyphs(text.getText()));

		a.findViewById(R.id.btnSave).performClick();
		assertEquals(old.getPath(), result(a, "handUri"));
		Bitmap saved = BitmapFactory.decodeFile(old.getPath());
		// the old line on top, the new one under it
		assertEquals(Color.BLUE, saved.getPixel(text.getTotalPaddingLeft() + 100, text.getTotalPaddingTop() + 20));
		// The new lines below make the picture taller than the old 40 px.
		assertTrue(saved.getHeight() > 40);
	}

	@Test
	public void handwritingEditWithNoOldPictureIsSaved() throws Exception {
		HandWritingEditActivity a = open(HandWritingEditActivity.class, new Intent());
		write(a);
		a.findViewById(R.id.btnSave).performClick();
		// With no handUri extra, the edit screen still saves to a new file.
		assertTrue(new File(result(a, "handUri")).exists());
	}

	@Test
	public void doodleIsDrawnInTheChosenColourWithUndoAndSaved() throws Exception {
		PaintActivity a = open(PaintActivity.class, new Intent());
		View canvas = a.findViewById(R.id.pvCanvas);
		stroke(canvas, 50, 50);
		// Cancel undoes the first stroke, the one at y = 50.
		a.findViewById(R.id.ivCancel).performClick();
		// Opens the colour gallery; selecting position 4 there picks the fifth colour, color_05,
		// which is checked below.
		a.findViewById(R.id.ivColor).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((Gallery) a.findViewById(R.id.colorGallery)).setSelection(4);
		shadowOf(Looper.getMainLooper()).idle();
		stroke(canvas, 50, 150);

		a.findViewById(R.id.btnSave).performClick();
		File saved = new File(result(a, "paintUri"));
		assertEquals(new File(IOUtil.getPhotoSaveDir()), saved.getParentFile());
		Bitmap b = BitmapFactory.decodeFile(saved.getPath());
		// the undone stroke is gone, the new one has colour 5
		assertEquals(Color.WHITE, b.getPixel(100, 50));
		int red = a.getResources().getColor(R.color.color_05);
		// Shifting by 4 keeps only the top four bits of each channel, so an expected 0xE5 matches
		// any pixel value from 0xE0 to 0xEF, allowing small drawing differences.
		assertEquals(Color.red(red) >> 4, Color.red(b.getPixel(100, 150)) >> 4);
		assertEquals(Color.green(red) >> 4, Color.green(b.getPixel(100, 150)) >> 4);
	}

	@Test
	public void doodleEditWithNoPictureUnderItIsSaved() throws Exception {
		PaintEditActivity a = open(PaintEditActivity.class, new Intent());
		stroke(a.findViewById(R.id.pvCanvas), 50, 100);
		a.findViewById(R.id.btnSave).performClick();
		// With no picture underneath, the default stroke colour, black, must show where the stroke
		// from (50, 100) to (150, 100) passes.
		assertEquals(Color.BLACK, BitmapFactory.decodeFile(result(a, "paintUri")).getPixel(100, 100));
	}

	@Test
	public void editedDoodleKeepsItsPictureUnderNewStrokes() throws Exception {
		File old = png(new File(IOUtil.getPhotoSaveDir()), 300, 300, Color.YELLOW);
		PaintEditActivity a = open(PaintEditActivity.class, new Intent().putExtra("paintUri", old.getPath()));
		stroke(a.findViewById(R.id.pvCanvas), 50, 100);
		a.findViewById(R.id.btnSave).performClick();
		assertEquals(old.getPath(), result(a, "paintUri"));
		Bitmap b = BitmapFactory.decodeFile(old.getPath());
		// (20, 20) lies off the stroke, so the old yellow shows; (100, 100) lies on it.
		assertEquals(Color.YELLOW, b.getPixel(20, 20));
		assertEquals(Color.BLACK, b.getPixel(100, 100));

		// Clear takes the picture away too; Back leaves the file as it is
		PaintEditActivity again = open(PaintEditActivity.class, new Intent().putExtra("paintUri", old.getPath()));
		// Clear asks for confirmation; the positive button removes the strokes and the picture
		// under them.
		again.findViewById(R.id.ivDelete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Back after clearing cancels, so the file keeps the stroke saved in the first round.
		again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
		assertEquals(Color.BLACK, BitmapFactory.decodeFile(old.getPath()).getPixel(100, 100));
	}
}
