/*
 * Tests the diary editor's plus menu: each button opens a chooser with a set request code, the
 * chooser starts its own screens, and what they return reaches the editor as a tag such as
 * "[moments_photo_<path>_moments]" in the diary text. press builds the editor, opens the plus
 * popup, clicks one button, checks the started chooser and builds it from that same intent.
 * backToEditor then relays the chooser's result into the editor and reads the content field. Both
 * go through the editor field, so in a test press must run before backToEditor. Each test gets a
 * new database adapter, which tearDown closes.
 */
package com.galvivia.journie.android.richmedia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;

import com.galvivia.journie.android.MomentsApplication;
import com.galvivia.journie.android.R;
import com.galvivia.journie.android.TestHost;
import com.galvivia.journie.android.adapter.MyDataBaseAdapter;
import com.galvivia.journie.android.media.MusicActivity;
import com.galvivia.journie.android.media.RecordActivity;
import com.galvivia.journie.android.paint.HandWritingActivity;
import com.galvivia.journie.android.paint.PaintActivity;
import com.galvivia.journie.android.photo.PhotoFilterActivity;
import com.galvivia.journie.android.util.IOUtil;
import com.galvivia.journie.android.wxapi.WXEntryActivity;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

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
import org.robolectric.shadows.ShadowToast;

/** The editor's plus buttons: each chooser, what it starts, and what it hands back to the editor. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RichMediaChooseTest {
	/**
	 * The application context, used for system services and the content resolver.
	 */
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Set by press and read by backToEditor; it stays null in tests that build a chooser directly.
	 */
	private WXEntryActivity editor;

	@Before
	public void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// MomentsApplication.adapter is static and is replaced before every test, so no test sees
		// another's data.
		MomentsApplication.adapter = new MyDataBaseAdapter(context);
	}

	@After
	public void tearDown() {
		TestHost.closeDatabase();
	}

	/** Opens the editor on a new diary, presses the big plus and one of its buttons and starts the chooser it asks for. */
	private <T extends Activity> T press(int button, Class<T> chooser, int requestCode) {
		// These extras open the editor on a new diary; the tests never check their values.
		Intent i = new Intent(context, WXEntryActivity.class).putExtra("diaryInitTypeKey", 284).putExtra("year", 2025)
				.putExtra("month", 3).putExtra("day", 5);
		// setup() runs create, start and resume; idling afterwards runs what those steps posted.
		editor = Robolectric.buildActivity(WXEntryActivity.class, i).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// the first press may only close an open date, mood or weather panel
		for (int k = 0; k < 2 && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() == null; k++) {
			editor.findViewById(R.id.btnNewBigPlus).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The button is found in the popup's own content view, not in the editor's layout.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
		// Takes the next start from the editor's queue and checks its request code and target
		// class.
		IntentForResult asked = shadowOf(editor).getNextStartedActivityForResult();
		assertEquals(requestCode, asked.requestCode);
		assertEquals(chooser.getName(), asked.intent.getComponent().getClassName());
		// The chooser is built from the editor's own intent, so chooser.getIntent() later
		// identifies the editor's pending request.
		T a = Robolectric.buildActivity(chooser, asked.intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	/** Checks the screen the chooser started last and returns that request. */
	private static IntentForResult started(Activity chooser, int requestCode, Class<?> screen) {
		// Each call takes the next start off the queue, so repeated calls see the starts in order.
		IntentForResult next = shadowOf(chooser).getNextStartedActivityForResult();
		assertEquals(requestCode, next.requestCode);
		assertEquals(screen.getName(), next.intent.getComponent().getClassName());
		return next;
	}

	/** Hands the finished chooser's result to the editor; returns the editor's text. */
	private String backToEditor(Activity chooser) {
		// The chooser must already have finished with RESULT_OK, or the result is not handed on.
		assertTrue(chooser.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
		// Delivering under the chooser's intent matches it to the request the editor made in
		// press.
		shadowOf(editor).receiveResult(chooser.getIntent(), Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		// The editor writes the returned media into the content field as text, so tests search
		// this string for tags.
		return ((EditText) editor.findViewById(R.id.etNewDiaryContent)).getText().toString();
	}

	private static File file(File dir, String name) throws Exception {
		// Creates the folder first, since the save directories may not exist yet.
		dir.mkdirs();
		File f = new File(dir, name);
		// Three bytes are enough: these tests only pass paths around and compare bytes, without
		// decoding the media.
		Files.write(f.toPath(), new byte[] {5, 6, 7});
		return f;
	}

	@Test
	public void audioChooserReturnsARecordingOrASong() {
		// The audio chooser is started with request code 425.
		RichMediaRecordChooseActivity a = press(R.id.small_plus_add_record, RichMediaRecordChooseActivity.class, 425);
		a.findViewById(R.id.btnCamera).performClick();
		// In this chooser btnCamera starts MusicActivity with request code 25.
		IntentForResult music = started(a, 25, MusicActivity.class);
		// Back from the music list without a song: the chooser stays
		shadowOf(a).receiveResult(music.intent, Activity.RESULT_CANCELED, null);
		// A cancelled music list leaves the chooser open.
		assertFalse(a.isFinishing());

		a.findViewById(R.id.btnPhoto).performClick();
		// btnPhoto starts RecordActivity with request code 15; its "recordUri" is what the chooser
		// passes on.
		IntentForResult record = started(a, 15, RecordActivity.class);
		String memo = IOUtil.getSDCardSaveDir() + "memo.amr";
		shadowOf(a).receiveResult(record.intent, Activity.RESULT_OK, new Intent().putExtra("recordUri", memo));
		assertTrue(backToEditor(a).contains("[moments_record_" + memo + "_moments]"));

		// Built without an intent, so Back is checked on a chooser that has no editor behind it.
		RichMediaRecordChooseActivity back = Robolectric.buildActivity(RichMediaRecordChooseActivity.class).setup().get();
		back.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(Activity.RESULT_CANCELED, shadowOf(back).getResultCode());
	}

	@Test
	public void videoChooserCopiesThePickedVideo() throws Exception {
		// The video chooser is started with request code 600.
		RichMediaVideoChooseActivity a = press(R.id.small_plus_add_video, RichMediaVideoChooseActivity.class, 600);
		a.findViewById(R.id.btnCamera).performClick();
		IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
		// btnCamera asks the system to record a video.
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, camera.intent.getAction());
		a.findViewById(R.id.btnPhoto).performClick();
		IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		// btnPhoto starts a chooser intent with request code 605.
		assertEquals(605, pick.requestCode);
		assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());

		// the gallery hands over something that is no video: refused
		Uri text = Uri.parse("content://downloads/notes.txt");
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(text));
		// A URI that is not a video shows the format-error toast, and the chooser stays open.
		assertEquals(a.getString(R.string.video_choose_rem_media_file_format_error), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());

		Uri video = Uri.parse("content://media/external/video/media/7");
		// The picked video is served from memory as the bytes 9, 8, 7.
		shadowOf(context.getContentResolver()).registerInputStream(video, new ByteArrayInputStream(new byte[] {9, 8, 7}));
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(video));
		// The copy runs off the main thread, so the test waits for the chooser to finish.
		TestHost.await(a::isFinishing);
		String path = shadowOf(a).getResultIntent().getStringExtra("videoUri");
		assertEquals(new File(IOUtil.getVideoSaveDir()), new File(path).getParentFile());
		// The copy lands in the video save directory byte for byte.
		assertArrayEquals(new byte[] {9, 8, 7}, Files.readAllBytes(new File(path).toPath()));
		assertTrue(backToEditor(a).contains("[moments_video_" + path + "_moments]"));

		// a camera's recording is read through its file descriptor
		RichMediaVideoChooseActivity b = Robolectric.buildActivity(RichMediaVideoChooseActivity.class).setup().get();
		File shot = file(new File(Environment.getExternalStorageDirectory(), "DCIM"), "shot.mp4");
		// The camera answers with a file URI to a real file under DCIM holding 5, 6, 7.
		shadowOf(b).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(shot)));
		TestHost.await(b::isFinishing);
		// The recording is copied into a new file, and its bytes match the camera's file.
		assertArrayEquals(new byte[] {5, 6, 7}, Files.readAllBytes(new File(shadowOf(b).getResultIntent().getStringExtra("videoUri")).toPath()));
	}

	@Test
	public void aPickedVideoIsCopiedOffTheMainThread() throws Exception {
		RichMediaVideoChooseActivity a = Robolectric.buildActivity(RichMediaVideoChooseActivity.class).setup().get();
		a.findViewById(R.id.btnPhoto).performClick();
		IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		Uri video = Uri.parse("content://media/external/video/media/8");
		// A one-element array so the anonymous stream can record which thread reads it.
		Thread[] copier = new Thread[1];
		shadowOf(context.getContentResolver()).registerInputStream(video, new ByteArrayInputStream(new byte[] {4, 2}) {
			@Override
			public synchronized int read(byte[] b, int off, int len) {
				// Every read records the current thread; the last read wins, which is enough
				// because all reads happen in one copy.
				copier[0] = Thread.currentThread();
				return super.read(b, off, len);
			}
		});
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(video));
		TestHost.await(a::isFinishing);
		// the main thread, which draws the progress dialog, is not the one copying
		assertNotNull(copier[0]);
		assertNotSame(Looper.getMainLooper().getThread(), copier[0]);
	}

	@Test
	public void photoChooserHandsOnThePhotoScreensResult() throws Exception {
		// The photo chooser is started with request code 125.
		RichMediaPhotoChooseActivity a = press(R.id.small_plus_add_camera, RichMediaPhotoChooseActivity.class, 125);
		a.findViewById(R.id.btnCamera).performClick();
		// Both photo buttons start PhotoFilterActivity with request code 135: btnCamera with type
		// 100 and btnPhoto with type 200.
		IntentForResult camera = started(a, 135, PhotoFilterActivity.class);
		assertEquals(100, camera.intent.getIntExtra("type", 0));
		// no picture taken: the chooser stays
		shadowOf(a).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
		// Without a picture the chooser stays open for another try.
		assertFalse(a.isFinishing());

		a.findViewById(R.id.btnPhoto).performClick();
		IntentForResult gallery = started(a, 135, PhotoFilterActivity.class);
		assertEquals(200, gallery.intent.getIntExtra("type", 0));
		String photo = file(new File(IOUtil.getPhotoSaveDir()), "p.png").getPath();
		// The photo screen returns a file path in "photoUri", which the chooser passes on to the
		// editor.
		shadowOf(a).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().putExtra("photoUri", photo));
		assertTrue(backToEditor(a).contains("[moments_photo_" + photo + "_moments]"));
	}

	@Test
	public void drawingChooserHandsOnADoodleOrHandwriting() throws Exception {
		// The drawing chooser is started with request code 325.
		RichMediaPaintChooseActivity a = press(R.id.small_plus_add_doodle, RichMediaPaintChooseActivity.class, 325);
		a.findViewById(R.id.btnPhoto).performClick();
		// btnPhoto starts PaintActivity with request code 35, and btnCamera starts
		// HandWritingActivity with request code 45.
		started(a, 35, PaintActivity.class);
		a.findViewById(R.id.btnCamera).performClick();
		IntentForResult hand = started(a, 45, HandWritingActivity.class);
		String written = file(new File(IOUtil.getRecordOrMusicSaveDir()), "h.png").getPath();
		shadowOf(a).receiveResult(hand.intent, Activity.RESULT_OK, new Intent().putExtra("handUri", written));
		assertEquals(written, shadowOf(a).getResultIntent().getStringExtra("handUri"));
		// Only the extra that came back is passed on: "handUri" is set and "paintUri" is absent.
		assertNull(shadowOf(a).getResultIntent().getStringExtra("paintUri"));
		assertTrue(backToEditor(a).contains("[moments_hand_" + written + "_moments]"));
	}

	@Test
	public void mapChooserSavesTheTappedPlace() {
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(48.85);
		here.setLongitude(2.35);
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// The same last location is set for both the GPS and network providers, so the map centres
		// on it whichever provider the chooser asks.
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
		// The map chooser is started with request code 500.
		RichMediaMapChooseActivity a = press(R.id.small_plus_add_loc, RichMediaMapChooseActivity.class, 500);

		// tap a bit right of the middle: a place east of the last known one
		MapView map = a.findViewById(R.id.mapview);
		long t = SystemClock.uptimeMillis();
		// Fifty pixels right of the centre, at the same height.
		int x = map.getWidth() / 2 + 50, y = map.getHeight() / 2;
		// The geo point is taken from the projection before the touch, so the tap cannot move the
		// map first.
		GeoPoint tapped = map.getProjection().fromPixels(x, y);
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// A down and an up at the same point 50 ms apart form a tap.
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		a.findViewById(R.id.btnDone).performClick();

		Intent result = shadowOf(a).getResultIntent();
		// Coordinates are returned as strings of the E6 value divided by 1E6; for example,
		// 48850000 / 1E6 gives "48.85".
		assertEquals(String.valueOf(tapped.getLatitudeE6() / 1E6), result.getStringExtra("mapInfoLatitude"));
		assertEquals(String.valueOf(tapped.getLongitudeE6() / 1E6), result.getStringExtra("mapInfoLongtitude"));
		// A longitude above 2350000 in E6 units lies east of the 2.35 start point.
		assertTrue(tapped.getLongitudeE6() > 2350000);
		// A snapshot of the map is saved in the map save directory and must not be empty.
		File snapshot = new File(result.getStringExtra("mapUri"));
		assertEquals(new File(IOUtil.getMapSaveDir()), snapshot.getParentFile());
		assertTrue(snapshot.length() > 0);
		// The tag joins the snapshot path and the latitude with "&@&".
		assertTrue(backToEditor(a).contains("[moments_map_" + snapshot.getPath() + "&@&" + result.getStringExtra("mapInfoLatitude")));
	}
}
