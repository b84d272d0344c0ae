/*
 * Exercises the recording, song-picking and playback screens under Robolectric, using the shadow
 * recorder and media player, with external storage marked mounted before each test. AudioLibrary
 * answers media queries with fixed rows. Mic is applied only to tests whose @Config names it; it
 * can make the recorder fail to start or to stop, and it reports full amplitude. Its flags are
 * static, so setUp clears them. Tests tap the screen's buttons in order, then check the status
 * text, the latest toast, the recorder's state and output path, and the result code and extras the
 * activity leaves behind. The audio helper writes a small file and registers its duration with the
 * shadow player so it can be played.
 */
package com.galvivia.journie.android.media;

import static com.galvivia.journie.android.TestHost.open;
import static com.galvivia.journie.android.TestHost.open;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galvivia.journie.android.R;
import com.galvivia.journie.android.util.IOUtil;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Voice memo, music pick and playback, as the audio chooser starts them. */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {

	/** The device's audio library: one song and one voice note. */
	public static class AudioLibrary extends ContentProvider {
		/**
		 * Path of the first row's file, set by each test before the provider is registered; static
		 * because Robolectric creates the provider instance itself.
		 */
		static String song;

		@Override
		public Cursor query(Uri uri, String[] p, String s, String[] a, String order) {
			// Returns the same two rows whatever the URI, projection, selection or order, so any
			// narrowing of the list happens after the query; the second row's path is fixed and
			// its file is never written.
			MatrixCursor c = new MatrixCursor(new String[] {"_id", "title", "album", "artist", "duration", "_data"});
			c.addRow(new Object[] {1, "Morning", "Songs", "Band", 5000, song});
			c.addRow(new Object[] {2, "Memo", "Voice", "Me", 3000, "/sdcard/memo.amr"});
			return c;
		}

		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues v) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	/** A loud microphone that can be busy, or stopped before it has recorded anything. */
	@Implements(MediaRecorder.class)
	public static class Mic extends ShadowMediaRecorder {
		/**
		 * Static so a test can set them before the activity creates its recorder; they keep their
		 * values across tests until reset.
		 */
		static boolean busy, empty;

		@Implementation
		protected void start() {
			// When busy is set, start throws before the shadow records any state change.
			if (busy) throw new IllegalStateException("start failed");
			super.start();
		}

		@Implementation
		protected void stop() {
			// When empty is set, stop throws instead of finishing the recording.
			if (empty) throw new RuntimeException("stop failed");
			super.stop();
		}

		/**
		 * 32767 is the largest signed 16-bit value, so the level meter always reads full scale.
		 */
		@Implementation
		protected int getMaxAmplitude() { return 32767; }
	}

	@Before
	public void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Clears both flags, since a test that set them would otherwise leave them on for later
		// tests.
		Mic.busy = Mic.empty = false;
	}

	/**
	 * Writes four bytes under external storage and tells the shadow player the file lasts seconds
	 * × 1000 ms with no preparation delay; audio("clip.amr", 5) gives a 5000 ms clip.
	 */
	private static File audio(String name, int seconds) throws Exception {
		File f = new File(Environment.getExternalStorageDirectory(), name);
		Files.write(f.toPath(), new byte[] {1, 2, 3, 4});
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), new ShadowMediaPlayer.MediaInfo(seconds * 1000, 0));
		return f;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void recordingIsReturnedAndADiscardedOneIsNot() {
		RecordActivity a = open(RecordActivity.class, new Intent());
		assertEquals(a.getString(R.string.record_ready), text(a, R.id.tvRecordRem));
		a.findViewById(R.id.btnRecordPlay).performClick();
		assertEquals(a.getString(R.string.record_start), text(a, R.id.tvRecordRem));
		// Reads the shadow of the recorder the activity created on the first tap, to inspect its
		// state, source and output file.
		ShadowMediaRecorder recorder = Shadow.extract(a.mMediaRecorder);
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
		assertEquals(MediaRecorder.AudioSource.MIC, recorder.getAudioSource());
		String first = recorder.getOutputPath();
		// Each recording goes to an .amr file under the SD-card save folder.
		assertTrue(first.startsWith(IOUtil.getSDCardSaveDir()) && first.endsWith(".amr"));
		a.findViewById(R.id.btnRecordPlay).performClick();
		assertEquals(a.getString(R.string.record_finish), text(a, R.id.tvRecordRem));

		// a third tap offers to discard it
		a.findViewById(R.id.btnRecordPlay).performClick();
		// Confirming discards the finished recording and returns to the ready state, so editing
		// then has nothing to return.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(a.getString(R.string.record_ready), text(a, R.id.tvRecordRem));
		a.findViewById(R.id.btnRecordEdit).performClick();
		assertEquals(a.getString(R.string.record_rem_no_any_thing), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());

		// A second recording is made and stopped; the edit tap then returns its path as recordUri
		// with RESULT_OK, and that path differs from the discarded one.
		a.findViewById(R.id.btnRecordPlay).performClick();
		String second = ((ShadowMediaRecorder) Shadow.extract(a.mMediaRecorder)).getOutputPath();
		a.findViewById(R.id.btnRecordPlay).performClick();
		a.findViewById(R.id.btnRecordEdit).performClick();
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(second, shadowOf(a).getResultIntent().getStringExtra("recordUri"));
		assertNotEquals(first, second);
	}

	@Test
	@Config(shadows = Mic.class)
	public void busyMicrophoneLeavesNothingToReturnAndCanBeTriedAgain() {
		Mic.busy = true;
		// With start failing, the first tap leaves nothing recorded, so edit only shows the
		// nothing-recorded toast and keeps the screen open.
		RecordActivity a = open(RecordActivity.class, new Intent());
		a.findViewById(R.id.btnRecordPlay).performClick();
		a.findViewById(R.id.btnRecordEdit).performClick();
		assertEquals(a.getString(R.string.record_rem_no_any_thing), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		Mic.busy = false;
		// Once start succeeds again, the same button starts recording normally.
		a.findViewById(R.id.btnRecordPlay).performClick();
		assertEquals(a.getString(R.string.record_start), text(a, R.id.tvRecordRem));
	}

	@Test
	@Config(shadows = Mic.class)
	public void loudInputLightsEveryBar() throws Exception {
		RecordActivity a = open(RecordActivity.class, new Intent());
		a.findViewById(R.id.btnRecordPlay).performClick();
		// Kept in a local so the thread can be paused and joined once the wait ends.
		RecordActivity.AudioVolumeThread meter = a.mAudioVolumeThread;
		// until the meter has posted a level
		for (int i = 0; i < 400 && shadowOf(Looper.getMainLooper()).isIdle(); i++) Thread.sleep(25);
		// The wait above is bounded at 400 × 25 ms = 10 s; pausing and joining stop further posts,
		// so the idle that follows runs a finite queue of meter updates.
		meter.pause();
		meter.join(1000);
		shadowOf(Looper.getMainLooper()).idle();
		// With every sample at 32767, the fourth bar image must be visible.
		assertEquals(View.VISIBLE, a.ivRecord4.getVisibility());
	}

	@Test
	public void turningTheScreenWhileRecordingFreesTheMicrophone() throws Exception {
		// Built with a controller so the test drives the lifecycle steps itself.
		ActivityController<RecordActivity> c = Robolectric.buildActivity(RecordActivity.class).setup();
		c.get().findViewById(R.id.btnRecordPlay).performClick();
		ShadowMediaRecorder recorder = Shadow.extract(c.get().mMediaRecorder);
		Thread meter = c.get().mAudioVolumeThread;
		// destroyed without finish, as when the screen turns
		c.pause().stop().destroy();
		// Destroying the activity must release the recorder, not only stop it, and the meter
		// thread must end within one second.
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
		meter.join(1000);
		assertFalse(meter.isAlive());
	}

	@Test
	@Config(shadows = Mic.class)
	public void stopRightAfterStartKeepsNothing() {
		// Every stop now throws, as when recording ends before anything was captured.
		Mic.empty = true;
		RecordActivity a = open(RecordActivity.class, new Intent());
		a.findViewById(R.id.btnRecordPlay).performClick();
		a.findViewById(R.id.btnRecordPlay).performClick();
		// A failed stop still moves the screen to its finished text, but leaves nothing to return.
		assertEquals(a.getString(R.string.record_finish), text(a, R.id.tvRecordRem));
		a.findViewById(R.id.btnRecordEdit).performClick();
		assertEquals(a.getString(R.string.record_rem_no_any_thing), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());

		// the same when OK is tapped while still recording
		a.findViewById(R.id.btnRecordPlay).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Starts a new recording; the edit tap that follows while it runs must finish the activity
		// with RESULT_CANCELED, since the stop throws and no path exists.
		a.findViewById(R.id.btnRecordPlay).performClick();
		a.findViewById(R.id.btnRecordEdit).performClick();
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
	}

	@Test
	public void chosenSongIsCopiedIntoTheRecordFolder() throws Exception {
		// The song row points at a real 5-second file; it is set before registration so the
		// activity's query sees it.
		AudioLibrary.song = audio("morning.mp3", 5).getPath();
		// Registering under MediaStore.AUTHORITY routes the activity's media queries to
		// AudioLibrary.
		Robolectric.setupContentProvider(AudioLibrary.class, MediaStore.AUTHORITY);
		MusicActivity a = open(MusicActivity.class, new Intent());
		ListView lv = a.findViewById(R.id.lvMusic);
		// the voice note is left out
		assertEquals(1, lv.getAdapter().getCount());

		// The click passes no view and id 0; position 0 is the only row left, the song.
		lv.performItemClick(null, 0, 0);
		// Selecting a song starts a preview in the activity's player.
		assertTrue(a.mMediaPlayer.isPlaying());
		// a second tap takes the choice back
		lv.performItemClick(null, 0, 0);
		assertEquals(-1, a.musicAdapter.getSelectPosition());
		lv.performItemClick(null, 0, 0);

		// Confirming copies the chosen file into the record-or-music folder and returns the copy's
		// path as musicUri; the copy keeps the .mp3 extension and the same bytes.
		a.findViewById(R.id.btnSure).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		File copy = new File(shadowOf(a).getResultIntent().getStringExtra("musicUri"));
		assertEquals(new File(IOUtil.getRecordOrMusicSaveDir()), copy.getParentFile());
		assertTrue(copy.getName().endsWith(".mp3"));
		assertArrayEquals(new byte[] {1, 2, 3, 4}, Files.readAllBytes(copy.toPath()));
	}

	@Test
	public void songWithNoDotInItsNameIsCopiedToo() throws Exception {
		// A name with no extension must not stop the copy; only the copied bytes are checked, not
		// the new name.
		AudioLibrary.song = audio("morning", 5).getPath();
		Robolectric.setupContentProvider(AudioLibrary.class, MediaStore.AUTHORITY);
		MusicActivity a = open(MusicActivity.class, new Intent());
		((ListView) a.findViewById(R.id.lvMusic)).performItemClick(null, 0, 0);
		a.findViewById(R.id.btnSure).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		File copy = new File(shadowOf(a).getResultIntent().getStringExtra("musicUri"));
		assertArrayEquals(new byte[] {1, 2, 3, 4}, Files.readAllBytes(copy.toPath()));
	}

	@Test
	public void clipPlaysPausesAndStartsAgainAfterTheEnd() throws Exception {
		File clip = audio("clip.amr", 5);
		// Playback starts when the screen opens, with the button then offering pause.
		PlayActivity a = open(PlayActivity.class, new Intent().putExtra("musicUri", clip.getPath()));
		Button play = a.findViewById(R.id.btnPlay);
		assertTrue(a.mMediaPlayer.isPlaying());
		assertEquals(a.getString(R.string.pause), play.getText().toString());
		// Lets real time pass, then runs what the main looper has queued; by then the seek bar's
		// maximum must equal the clip's 5000 ms.
		Thread.sleep(800);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(5000, ((SeekBar) a.findViewById(R.id.btnSeekBar)).getMax());

		play.performClick();
		assertFalse(a.mMediaPlayer.isPlaying());
		assertEquals(a.getString(R.string.play), play.getText().toString());
		play.performClick();
		assertTrue(a.mMediaPlayer.isPlaying());

		// at the end the player is set back, and Play starts the clip again
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		// Six seconds of looper time runs past the 5-second clip, so its completion has been
		// handled.
		assertFalse(a.mMediaPlayer.isPlaying());
		assertEquals(a.getString(R.string.play), play.getText().toString());
		play.performClick();
		assertTrue(a.mMediaPlayer.isPlaying());

		a.findViewById(R.id.btnPlayExit).performClick();
		assertTrue(a.isFinishing());
	}
}
