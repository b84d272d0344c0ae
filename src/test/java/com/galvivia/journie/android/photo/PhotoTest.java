/*
 * Robolectric tests, run with native graphics, that drive the photo screens end to end: the
 * take-or-choose screen, the viewer, the editor, crop, filter and frame, plus the rounded-corner
 * helper. The helpers make solid-colour bitmaps. They write them as PNG files into the photo save
 * directory, or serve them from the shadow content resolver under a content URI, and decode saved
 * files back so tests can check sizes and pixel colours. Each test opens a screen with a
 * "photoUri" or "type" extra, clicks its views, and checks the started intents, result codes,
 * result extras and written files. When work runs on a worker thread, await polls while idling the
 * main looper.
 */
package com.galvivia.journie.android.photo;

import static com.galvivia.journie.android.TestHost.open;
import static com.galvivia.journie.android.TestHost.tap;
import static com.galvivia.journie.android.TestHost.open;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.galvivia.journie.android.R;
import com.galvivia.journie.android.util.IOUtil;
import com.galvivia.journie.android.util.ImgUtil;
import com.galvivia.journie.android.widget.HorizontalListView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Taking, viewing and editing a diary photo: filter screen, viewer, editor, crop, filters and frames. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoTest {

	@Before
	public void setUp() {
		// Every test starts with external storage reported as mounted, so code that checks the
		// storage state before reading or writing photos goes ahead.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	private static Bitmap picture(int w, int h, int color) {
		// ARGB_8888 keeps full colour and alpha, so a read-back pixel can be compared with a Color
		// constant exactly.
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		// One colour everywhere means any pixel, such as (10, 10), shows the colour, wherever a
		// resize or crop has cut.
		b.eraseColor(color);
		return b;
	}

	/** A diary photo in momentsimg. */
	private static String photo(String name, int w, int h, int color) throws Exception {
		// The file lands in IOUtil.getPhotoSaveDir() under the given name, and the method returns
		// the plain path, which is the form the screens take in "photoUri".
		File f = new File(IOUtil.getPhotoSaveDir(), name);
		// Creates the save folder on first use; without it the FileOutputStream would fail.
		f.getParentFile().mkdirs();
		try (FileOutputStream o = new FileOutputStream(f)) {
			// PNG at quality 100 is lossless, so saved(path) later reads back the exact colour. A
			// name ending in .jpg still holds PNG bytes, and decoding goes by the bytes.
			picture(w, h, color).compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		return f.getPath();
	}

	/** A picture in the phone's gallery, known only by its content URI. */
	private static String gallery(int w, int h, int color) {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		picture(w, h, color).compress(Bitmap.CompressFormat.PNG, 100, png);
		// The URI ends in the width, so for example gallery(200, 100, ...) yields .../media/200,
		// and two calls with the same width share one URI.
		Uri uri = Uri.parse("content://media/external/images/media/" + w);
		// A supplier rather than one stream, so every open of the URI gets a fresh stream from the
		// first byte, even when a screen reads the picture more than once.
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png.toByteArray()));
		return uri.toString();
	}

	private static Bitmap saved(String path) {
		// BitmapFactory.decodeFile returns null for a missing or undecodable file, so a test that
		// then reads a pixel fails with a NullPointerException rather than an assertion.
		return BitmapFactory.decodeFile(path);
	}

	/** Idles while a worker thread runs, until done holds (5 s at most). */
	private static void await(BooleanSupplier done) throws InterruptedException {
		// At most 100 rounds of 50 ms, about 5 s. It returns quietly when time runs out, so the
		// assertion after it is what reports the failure.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			// The sleep lets the worker thread progress; idling then runs whatever it has posted
			// to the main thread, such as showing a picture or finishing the screen.
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static void back(Activity a) {
		// Calls onKeyDown directly rather than dispatching, so only the activity's own key
		// handling runs, with no key-up event.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void photoIsChosenOrTakenResizedToTheScreenAndSaved() throws Exception {
		PhotoFilterActivity a = open(PhotoFilterActivity.class, new Intent().putExtra("type", 200));
		IntentForResult gallery = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		assertEquals("image/*", gallery.intent.getType());
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		picture(1600, 1200, Color.GREEN).compress(Bitmap.CompressFormat.PNG, 100, png);
		Uri picked = Uri.parse("content://media/external/images/media/3");
		// The picked URI is served once as a stream of the 1600 by 1200 green PNG.
		shadowOf(a.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
		shadowOf(a).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
		ImageView shown = a.findViewById(R.id.ivDesPic);
		await(() -> shown.getDrawable() != null);
		// The shown bitmap is as wide as the display, so the 1600-pixel picture has been scaled to
		// the screen width.
		assertEquals(a.getWindowManager().getDefaultDisplay().getWidth(), ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());

		a.findViewById(R.id.btnDone).performClick();
		// Done saves on a worker thread and finishes the screen afterwards, so the result is read
		// only after isFinishing turns true.
		await(a::isFinishing);
		String path = shadowOf(a).getResultIntent().getStringExtra("photoUri");
		// The result path is a new file directly inside the photo save directory.
		assertEquals(new File(IOUtil.getPhotoSaveDir()), new File(path).getParentFile());
		assertEquals(Color.GREEN, saved(path).getPixel(10, 10));

		// the camera hands back a small picture in "data"; a cancelled camera closes the screen
		PhotoFilterActivity camera = open(PhotoFilterActivity.class, new Intent().putExtra("type", 100));
		IntentForResult shot = shadowOf(camera).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
		// The picture comes back as a Bitmap in the "data" extra rather than as a URI.
		shadowOf(camera).receiveResult(shot.intent, Activity.RESULT_OK, new Intent().putExtra("data", picture(160, 120, Color.BLUE)));
		await(() -> ((ImageView) camera.findViewById(R.id.ivDesPic)).getDrawable() != null);
		// The saved file's path is read from the activity's picUri field, since no result has been
		// set yet.
		assertEquals(Color.BLUE, saved(camera.picUri).getPixel(5, 5));
		PhotoFilterActivity cancelled = open(PhotoFilterActivity.class, new Intent().putExtra("type", 100));
		shot = shadowOf(cancelled).getNextStartedActivityForResult();
		shadowOf(cancelled).receiveResult(shot.intent, Activity.RESULT_CANCELED, null);
		// With RESULT_CANCELED and no data, the screen finishes right away, with no await.
		assertTrue(cancelled.isFinishing());
	}

	@Test
	public void cameraWithNoPictureLetsBackCloseTheScreen() throws Exception {
		PhotoFilterActivity a = open(PhotoFilterActivity.class, new Intent().putExtra("type", 100));
		IntentForResult shot = shadowOf(a).getNextStartedActivityForResult();
		// a camera that answers with extras but no picture
		shadowOf(a).receiveResult(shot.intent, Activity.RESULT_OK, new Intent().putExtra("orientation", 90));
		// Waits until the activity's isLock field goes false; the Back press below is only
		// expected to close the screen after that.
		await(() -> !a.isLock);
		// A full down and up pair goes through dispatchKeyEvent here, unlike back(), which sends
		// only a key-down to onKeyDown.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
	}

	@Test
	public void viewerSavesToTheAlbumAndReportsDeleteOrEdit() throws Exception {
		String path = photo("diary.png", 120, 80, Color.RED);
		// a phone has its camera folder
		new File(Environment.getExternalStorageDirectory(), "DCIM").mkdirs();
		PhotoCheckActivity a = open(PhotoCheckActivity.class, new Intent().putExtra("photoUri", path));
		View buttons = a.findViewById(R.id.button_layout);
		// the photo fills the screen: a tap in its middle shows the buttons
		tap(a.getWindow().getDecorView(), 160, 235);
		assertEquals(View.VISIBLE, buttons.getVisibility());

		a.findViewById(R.id.btnCheckAlbum).performClick();
		// Saving to the album shows the success toast and writes a copy that keeps the photo's
		// file name.
		assertEquals(a.getString(R.string.photo_edit_rem_save_succ), ShadowToast.getTextOfLatestToast());
		assertEquals(Color.RED, saved(Environment.getExternalStorageDirectory() + "/DCIM/diary.png").getPixel(1, 1));

		a.findViewById(R.id.btnCheckEdit).performClick();
		IntentForResult edit = shadowOf(a).getNextStartedActivityForResult();
		// The edit button starts PhotoEditActivity with request code 155.
		assertEquals(155, edit.requestCode);
		assertEquals(PhotoEditActivity.class.getName(), edit.intent.getComponent().getClassName());
		// The editor's own intent is reused as the result data, so the viewer sees RESULT_OK for
		// request 155.
		shadowOf(a).receiveResult(edit.intent, Activity.RESULT_OK, edit.intent);
		back(a);
		// After an accepted edit, Back leaves with RESULT_OK and "type" set to "edit".
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("edit", shadowOf(a).getResultIntent().getStringExtra("type"));

		PhotoCheckActivity del = open(PhotoCheckActivity.class, new Intent().putExtra("photoUri", path));
		del.findViewById(R.id.btnCheckDel).performClick();
		// Delete asks for confirmation first; the positive button confirms, and idling runs what
		// that click posts.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("del", shadowOf(del).getResultIntent().getStringExtra("type"));
		// A delete reports "del" together with the same path, so the caller knows which photo to
		// drop.
		assertEquals(path, shadowOf(del).getResultIntent().getStringExtra("photoUri"));
	}

	@Test
	public void editedPhotoIsWrittenBackWithANewThumbnail() throws Exception {
		// a photo that came with a synced diary
		String path = photo("synced.jpg", 200, 100, Color.RED);
		// The thumbnail shares the photo's file name but lives in IOUtil.getPicThumbPath().
		File thumb = new File(IOUtil.getPicThumbPath(), "synced.jpg");
		PhotoEditActivity a = open(PhotoEditActivity.class, new Intent().putExtra("photoUri", path));
		a.findViewById(R.id.btnFilter).performClick();
		IntentForResult filter = shadowOf(a).getNextStartedActivityForResult();
		// The filter button starts PhotoForFilterActivity for a result.
		assertEquals(PhotoForFilterActivity.class.getName(), filter.intent.getComponent().getClassName());
		// the filter screen wrote the photo over; back here it is shown again
		photo("synced.jpg", 200, 100, Color.BLUE);
		shadowOf(a).receiveResult(filter.intent, Activity.RESULT_OK, null);

		a.findViewById(R.id.btnDone).performClick();
		assertEquals(path, shadowOf(a).getResultIntent().getStringExtra("photoUri"));
		// Done writes the reloaded blue picture back to the same path and returns that path.
		assertEquals(Color.BLUE, saved(path).getPixel(5, 5));
		// The thumbnail is rewritten from the edited picture too, so its pixel is blue as well.
		assertEquals(Color.BLUE, saved(thumb.getPath()).getPixel(1, 1));
		// No toast was shown on this path.
		assertNull(ShadowToast.getTextOfLatestToast());

		PhotoEditActivity cancelled = open(PhotoEditActivity.class, new Intent().putExtra("photoUri", path));
		back(cancelled);
		// Back from an editor that has made no change leaves with RESULT_CANCELED.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
	}

	@Test
	public void cropKeepsWhatIsInsideTheBox() throws Exception {
		String path = photo("diary.png", 200, 100, Color.RED);
		PhotoCropActivity a = open(PhotoCropActivity.class, new Intent().putExtra("photoUri", path));
		// Cropping right away uses the box as it starts; the screen finishes with RESULT_OK and
		// writes over the source path.
		a.findViewById(R.id.btnPicCrop).performClick();
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// the box starts on the middle four fifths
		Bitmap cropped = saved(path);
		// Four fifths of each side: 200 * 4 / 5 = 160 wide and 100 * 4 / 5 = 80 high.
		assertEquals(160, cropped.getWidth());
		assertEquals(80, cropped.getHeight());
	}

	@Test
	public void cropOfAGalleryPictureIsShownAndReturnedByTheEditor() throws Exception {
		// The editor gets a content URI, not a file path.
		PhotoEditActivity a = open(PhotoEditActivity.class, new Intent().putExtra("photoUri", gallery(200, 100, Color.RED)));
		a.findViewById(R.id.btnCrop).performClick();
		IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
		// The crop screen is opened from the very intent the editor started, so it reads the same
		// "photoUri".
		PhotoCropActivity c = open(PhotoCropActivity.class, crop.intent);
		c.findViewById(R.id.btnPicCrop).performClick();
		// The crop screen's result code and intent are relayed to the editor, as the system would.
		shadowOf(a).receiveResult(crop.intent, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
		a.findViewById(R.id.btnDone).performClick();
		String path = shadowOf(a).getResultIntent().getStringExtra("photoUri");
		// A picture from a content URI is saved as a new file in the photo save directory, 160
		// wide after the four-fifths crop.
		assertEquals(new File(IOUtil.getPhotoSaveDir()), new File(path).getParentFile());
		assertEquals(160, saved(path).getWidth());
	}

	@Test
	public void cropOfAPhotoNotOnThePhoneYetOpensAndCancels() throws Exception {
		// The path points inside the photo save directory, but no file exists there.
		PhotoCropActivity a = open(PhotoCropActivity.class, new Intent().putExtra("photoUri", IOUtil.getPhotoSaveDir() + "/later.png"));
		// Crop on a missing photo must not finish the screen; tapping the picture area afterwards
		// cancels.
		a.findViewById(R.id.btnPicCrop).performClick();
		a.findViewById(R.id.picSource).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
	}

	@Test
	public void saveOfAPhotoNotOnThePhoneYetDoesNothingAndCancelCloses() throws Exception {
		Intent later = new Intent().putExtra("photoUri", IOUtil.getPhotoSaveDir() + "/later.png");
		// The filter and frame screens both take the same intent and are expected to behave alike
		// here.
		for (Class<? extends Activity> screen : Arrays.asList(PhotoForFilterActivity.class, PhotoFrameActivity.class)) {
			Activity a = open(screen, later);
			// With no file to load, Done leaves the screen open.
			a.findViewById(R.id.btnDone).performClick();
			assertFalse(a.isFinishing());
			// Tapping the picture area closes the screen with RESULT_CANCELED.
			a.findViewById(R.id.picSource).performClick();
			assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
		}
		PhotoEditActivity e = open(PhotoEditActivity.class, later);
		e.findViewById(R.id.btnDone).performClick();
		assertFalse(e.isFinishing());
		// The editor has no picSource check here; Back is what closes it, also with
		// RESULT_CANCELED.
		back(e);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(e).getResultCode());
	}

	@Test
	public void filterIsAppliedToThePhotoAndSaved() throws Exception {
		// A reddish colour with unequal channels, so a grey result (equal R, G and B) shows that a
		// filter was applied.
		String path = photo("diary.png", 60, 40, Color.rgb(200, 40, 40));
		PhotoForFilterActivity a = open(PhotoForFilterActivity.class, new Intent().putExtra("photoUri", path));
		HorizontalListView strip = a.findViewById(R.id.filterHorizontalLV);
		// The strip offers 13 items.
		assertEquals(13, strip.getAdapter().getCount());
		// the third item is the grey one
		strip.performItemClick(strip.getChildAt(2), 2, 2);
		a.findViewById(R.id.btnDone).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// (30, 20) is the centre of the 60 by 40 picture.
		int p = saved(path).getPixel(30, 20);
		assertEquals(Color.red(p), Color.green(p));
		assertEquals(Color.green(p), Color.blue(p));
		// Back does not leave this screen
		PhotoForFilterActivity stays = open(PhotoForFilterActivity.class, new Intent().putExtra("photoUri", path));
		back(stays);
		// Back does not finish this screen, unlike the editor.
		assertFalse(stays.isFinishing());
	}

	@Test
	public void filteredGalleryPictureIsReturnedAsItsNewFile() throws Exception {
		PhotoForFilterActivity a = open(PhotoForFilterActivity.class, new Intent().putExtra("photoUri", gallery(60, 40, Color.RED)));
		a.findViewById(R.id.btnDone).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// With no filter chosen, Done still saves the gallery picture, unchanged, to a new file
		// and returns its path.
		assertEquals(Color.RED, saved(shadowOf(a).getResultIntent().getStringExtra("photoUri")).getPixel(30, 20));
	}

	@Test
	public void frameIsDrawnRoundThePhotoAndSaved() throws Exception {
		String path = photo("diary.png", 300, 200, Color.WHITE);
		PhotoFrameActivity a = open(PhotoFrameActivity.class, new Intent().putExtra("photoUri", path));
		HorizontalListView strip = a.findViewById(R.id.filterHorizontalLV);
		View first = strip.getChildAt(0);
		// The tap lands on the centre of the strip's first child; its coordinates are relative to
		// the strip.
		tap(strip, first.getLeft() + first.getWidth() / 2, first.getHeight() / 2);
		a.findViewById(R.id.btnDone).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		Bitmap framed = saved(path);
		// The centre of the 300 by 200 photo stays white, while a pixel at the left edge does not,
		// so the frame was drawn over the borders.
		assertEquals(Color.WHITE, framed.getPixel(150, 100));
		assertNotEquals(Color.WHITE, framed.getPixel(1, 100));
	}

	@Test
	public void roundedCornerImageIsReturnedWithItsCornersCut() {
		Bitmap round = ImgUtil.gotoArcRectImage(picture(100, 80, Color.BLUE));
		// The corner pixel is fully transparent after the rounding, while the centre (50, 40)
		// keeps its colour.
		assertEquals(0, Color.alpha(round.getPixel(0, 0)));
		assertEquals(Color.BLUE, round.getPixel(50, 40));
	}

	@Test
	public void framedGalleryPictureIsReturnedAsItsNewFile() throws Exception {
		PhotoFrameActivity a = open(PhotoFrameActivity.class, new Intent().putExtra("photoUri", gallery(300, 200, Color.WHITE)));
		// With no frame chosen, Done still saves the gallery picture to a new file, and its centre
		// is still white.
		a.findViewById(R.id.btnDone).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(Color.WHITE, saved(shadowOf(a).getResultIntent().getStringExtra("photoUri")).getPixel(150, 100));
	}
}
