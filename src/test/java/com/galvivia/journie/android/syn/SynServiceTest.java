/*
 * Runs SynService end to end against a LocalServer started for each test, with one
 * MyDataBaseAdapter placed in MomentsApplication.adapter and kept in db so the test's own queries
 * see the same diary table. A typical test signs in, seeds local diaries or server notes, and
 * calls sync(). sync() binds the service, runs startSyn on a new thread and returns the code the
 * progress listener stored. The test then checks local rows and reads the server through a
 * separate ServerNoteServiceImpl acting as a second device. result and onMain are written by the
 * listener on another thread and read by the test thread.
 */
package com.galvivia.journie.android.syn;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;

import com.galvivia.journie.android.MomentsApplication;
import com.galvivia.journie.android.TestHost;
import com.galvivia.journie.android.account.JournieSupport;
import com.galvivia.journie.android.account.OauthUtil;
import com.galvivia.journie.android.account.ResponseLoginInfo;
import com.galvivia.journie.android.adapter.MyDataBaseAdapter;
import com.galvivia.journie.android.diary.Diary;
import com.galvivia.journie.android.loginRegist.ResponseGetList;
import com.galvivia.journie.android.util.IOUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import server.local.LocalServer;

/** Sync of diaries and their media with the stand-in server, as the settings and list screens run it through SynBinder. */
@RunWith(RobolectricTestRunner.class)
public class SynServiceTest {
	/**
	 * register in setUp and both signIn helpers use this one address, so they refer to the same
	 * account.
	 */
	private static final String MAIL = "sync@example.org";
	private final Context context = RuntimeEnvironment.getApplication();
	private HttpServer server;
	private MyDataBaseAdapter db;
	/**
	 * Starts at -1 and stays there until the listener fires, so -1 after a run means no code
	 * arrived; volatile because another thread writes it.
	 */
	private volatile int result;
	/**
	 * True only if the listener's last callback ran on the main looper's thread;
	 * theEditorsSyncAfterASaveRunsOffTheMainThread expects false.
	 */
	private volatile boolean onMain;

	@Before
	public void setUp() throws Exception {
		server = LocalServer.start(0);
		// The default state is mounted; syncEndsWithTheReasonWhenItCannotRun switches it to
		// removed to get code 700, then back.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		TestHost.register(context, MAIL);
		// App code that uses the static adapter and the test's asserts go through this one open
		// instance; tearDown nulls the static so the next test installs its own.
		db = MomentsApplication.adapter = new MyDataBaseAdapter(context);
		db.open();
	}

	@After
	public void tearDown() {
		TestHost.stop(server);
		db.close();
		MomentsApplication.adapter = null;
	}

	/** Signs in as LoginActivity does, with sync allowed off Wi-Fi. */
	private String signIn() {
		ResponseLoginInfo login = TestHost.signIn(context, MAIL);
		assertEquals(0, login.getCode());
		// false turns off the Wi-Fi-only setting; the failure test sets it to true to get code
		// 520.
		JournieSupport.saveWifiSetUpInfo(context, false);
		return login.getInfo().getAccessToken();
	}

	/** Binds the service as the list and settings screens do; the listener keeps the code and whether it came on the main thread. */
	private SynService.SynBinder bind(ServiceController<SynService> service) {
		// onBind is called directly on the created service, so the binder is available at once
		// without a ServiceConnection.
		SynService.SynBinder binder = (SynService.SynBinder) service.create().get().onBind(new Intent(context, SynService.class));
		// Reset before every run so a code left over from an earlier sync cannot pass an assert.
		result = -1;
		binder.setRspl(new RefreshSynProgressListener() {
			public boolean onSynStart() { return true; }
			public void onProgressChanged(int percent) { }
			// Completion is routed into onSynFailure(0), so success and every failure end in the
			// single int result, with 0 meaning success.
			public void onSynComplete() { onSynFailure(0); }
			public void onSynFailure(int errorCode) {
				onMain = Looper.myLooper() == Looper.getMainLooper();
				result = errorCode;
			}
		});
		return binder;
	}

	/** Runs one sync as the screens do (binder, own thread) and returns the code the listener got. */
	private int sync() throws Exception {
		SynService.SynBinder binder = bind(Robolectric.buildService(SynService.class));
		// startSyn runs on its own thread, as the screens start it. join waits at most 60 s; if it
		// times out, result can still be -1 and the caller's assert fails.
		Thread t = new Thread(binder::startSyn);
		t.start();
		t.join(60000);
		// the code is broadcast to this app's own receiver, as Android 8 and later require
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// The most recent broadcast must name this package; a broadcast sent without a package
		// fails this check.
		assertEquals(context.getPackageName(), sent.get(sent.size() - 1).getPackage());
		return result;
	}

	private long saveDiary(String content) {
		// A row as the editor writes it: _operation 1361, created and updated at the same epoch
		// second, and owned by the signed-in user id.
		Diary diary = new Diary(0, content, "0|fonts/snFontP2.TTF", -1, "fontColor", "card_none", 1361, 1765000000L,
				1765000000L, OauthUtil.getUserID(context), "summary", "2025-12", "wallpaper_icon");
		diary.setResourceState(2200);
		return db.insertData(diary);
	}

	private Cursor row(long id) {
		// Asserting moveToFirst both checks that the row exists and positions the cursor; callers
		// must close it.
		Cursor c = db.fetchData(id);
		assertTrue(c.moveToFirst());
		return c;
	}

	private long noteId(long id) {
		Cursor c = row(id);
		long noteId = c.getLong(c.getColumnIndex("_noteid"));
		c.close();
		return noteId;
	}

	/** The row holding this server note, or -1. */
	private long rowOf(long noteId) {
		Cursor c = db.checkWhetherToContainDiaryWithNoteID(noteId);
		// Column 0 of the lookup is the row id; an empty cursor gives -1, which the delete test
		// expects once a sync has removed the row.
		long id = c.moveToFirst() ? c.getLong(0) : -1;
		c.close();
		return id;
	}

	private File photo(String name, int b) throws Exception {
		// The file goes into the app's photo directory and its path is embedded in the diary text
		// between [moments_photo_ and _moments]. After a sync the server returns it under its bare
		// file name, as getResources with "p1.jpg" shows.
		File photo = new File(IOUtil.getPhotoSaveDir(), name);
		photo.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(photo)) {
			out.write(new byte[] {(byte) b});
		}
		return photo;
	}

	/** An edit as the editor saves it: new text, the time, back to 1361. */
	private void edit(long id, String content) {
		Diary diary = new Diary(0, content, "0|fonts/snFontP2.TTF", -1, "fontColor", "card_none", 1361, 1765000000L,
				System.currentTimeMillis() / 1000, OauthUtil.getUserID(context), "summary", "2025-12", "wallpaper_icon");
		diary.setId(id);
		assertTrue(db.updateData(diary));
	}

	@Test
	public void localDiaryAndPhotoReachASecondDevice() throws Exception {
		String token = signIn();
		long id = saveDiary("a day out[moments_photo_" + photo("p1.jpg", 7).getPath() + "_moments]");
		// On success the listener's code is 0.
		assertEquals(0, sync());

		Cursor c = row(id);
		// After the upload, _operation has moved from 1361 to 1149 and _noteid holds the server's
		// id.
		assertEquals(1149, c.getInt(c.getColumnIndex("_operation")));
		long noteId = c.getLong(c.getColumnIndex("_noteid"));
		c.close();
		ResponseGetList list = new ServerNoteServiceImpl().getNoteList(context, token, 0, -1, 0, 30, "content");
		assertEquals(1, list.getCount());
		assertEquals(noteId, list.getNoteList().get(0).getNoteId());
		assertTrue(list.getNoteList().get(0).getContent().contains("a day out"));
		// The photo comes back from the server under its file name, still holding its single byte.
		try (InputStream in = new ServerNoteServiceImpl().getResources(context, token, noteId, "p1.jpg")) {
			assertArrayEquals(new byte[] {7}, in.readAllBytes());
		}
	}

	@Test
	public void anotherDevicesNotesComeDownAndDeletesGoBothWays() throws Exception {
		String token = signIn();
		ServerNoteServiceImpl other = new ServerNoteServiceImpl();
		// These notes are created directly on the server, as another device would create them, so
		// the first sync has to pull them down.
		long a = other.createServerDiary(context, token, 1765000000L, 1765000000L, "a", "from the phone", "card_none", "1", "",
				"0|fonts/snFontP2.TTF", -1, "fontColor").getId();
		long b = other.createServerDiary(context, token, 1765000000L, 1765000000L, "b", "second note", "card_none", "1", "",
				"0|fonts/snFontP2.TTF", -1, "fontColor").getId();
		assertEquals(0, sync());
		Cursor c = row(rowOf(a));
		assertEquals("from the phone", c.getString(c.getColumnIndex("_content")).trim());
		assertEquals(1149, c.getInt(c.getColumnIndex("_operation")));
		c.close();
		assertTrue(rowOf(b) > 0);

		// One note is deleted locally and the other on the server. The next sync has to remove b's
		// row and send a's deletion up, and afterwards both notes report status 0 in the server
		// list.
		assertTrue(db.deleteData(rowOf(a)));
		assertEquals(0, other.deleteServerDiary(context, token, b).getCode());
		assertEquals(0, sync());
		assertEquals(-1, rowOf(a));
		assertEquals(-1, rowOf(b));
		ResponseGetList list = other.getNoteList(context, token, 0, -1, 0, 30, "content");
		assertEquals(0, list.getNoteList().get(0).getStatus());
		assertEquals(0, list.getNoteList().get(1).getStatus());
	}

	@Test
	public void editsGoUpAsUpdatesAndAConflictingEditBecomesANewNote() throws Exception {
		String token = signIn();
		ServerNoteServiceImpl other = new ServerNoteServiceImpl();
		long id = saveDiary("first");
		assertEquals(0, sync());
		long noteId = noteId(id);

		// The edit adds a new photo. The sync has to raise _version to 2, set _operation to 1149,
		// and upload p2.jpg under the same server note.
		edit(id, "second[moments_photo_" + photo("p2.jpg", 5).getPath() + "_moments]");
		assertEquals(0, sync());
		Cursor c = row(id);
		assertEquals(2, c.getLong(c.getColumnIndex("_version")));
		assertEquals(1149, c.getInt(c.getColumnIndex("_operation")));
		c.close();
		try (InputStream in = other.getResources(context, token, noteId, "p2.jpg")) {
			assertArrayEquals(new byte[] {5}, in.readAllBytes());
		}

		// the other device edits the same note first: the server keeps both, the local edit as a new note
		assertEquals(0, other.updateServerDiary(context, token, noteId, 2, 1765000000L, 1765000000L, "s", "theirs", "card_none",
				"1", "", null, null, "0|fonts/snFontP2.TTF", -1, "fontColor").getCode());
		// The path is built from the directory, not from photo(), so the existing p2.jpg with byte
		// 5 is reused and no file is written.
		edit(id, "mine[moments_photo_" + IOUtil.getPhotoSaveDir() + "/p2.jpg_moments]");
		assertEquals(0, sync());
		// The local row now points at a different server note, and that note also has p2.jpg.
		long newNoteId = noteId(id);
		assertNotEquals(noteId, newNoteId);
		try (InputStream in = other.getResources(context, token, newNoteId, "p2.jpg")) {
			assertArrayEquals(new byte[] {5}, in.readAllBytes());
		}
		// The other device's text arrives in its own local row, found under the original note id.
		c = row(rowOf(noteId));
		assertEquals("theirs", c.getString(c.getColumnIndex("_content")).trim());
		c.close();
	}

	@Test
	public void syncEndsWithTheReasonWhenItCannotRun() throws Exception {
		// Without a sign-in, sync ends at once with code 106.
		assertEquals(106, sync());
		signIn();
		JournieSupport.saveWifiSetUpInfo(context, true);
		assertEquals(520, sync());
		JournieSupport.saveWifiSetUpInfo(context, false);

		// a synced diary edited with a photo while the card is out
		long id = saveDiary("first");
		assertEquals(0, sync());
		edit(id, "second[moments_photo_" + photo("p3.jpg", 1).getPath() + "_moments]");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertEquals(700, sync());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

		server.stop(0);
		// With the server down, the listener receives 404.
		assertEquals(404, sync());

		// a server that refuses to delete: the user is told the server's reason
		assertTrue(db.deleteData(id));
		// A bare loopback server answers the note-sync query with code 0 and a total of 1, and
		// answers every other request with code 204. journie.server points the app's base URL at
		// it, as MyHttpPostServerTest shows.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", ex -> {
			// String.valueOf turns a null query into "null", so a request with no query string
			// gets 204 and no exception is thrown.
			byte[] body = (String.valueOf(ex.getRequestURI().getQuery()).contains("r=note/sync")
					? "{\"code\":0,\"data\":{\"time\":1,\"total\":1}}" : "{\"code\":204}").getBytes();
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		System.setProperty("journie.server", "127.0.0.1:" + server.getAddress().getPort());
		// The server's 204 for the local deletion is passed straight to the listener.
		assertEquals(204, sync());
	}

	@Test
	public void theEditorsSyncAfterASaveRunsOffTheMainThread() throws Exception {
		signIn();
		long id = saveDiary("saved in the editor");
		// Started with type 306, the way the editor starts the service after a save.
		ServiceController<SynService> service = Robolectric.buildService(SynService.class,
				new Intent(context, SynService.class).putExtra("type", 306));
		// The service is bound before startCommand so the listener is in place before the sync can
		// report.
		bind(service);
		service.startCommand(0, 1);
		// Polls for up to 30 s (300 × 100 ms); result stays -1 until the listener fires.
		for (int i = 0; i < 300 && result == -1; i++) {
			Thread.sleep(100);
		}
		assertEquals(0, result);
		assertFalse(onMain);
		assertTrue(noteId(id) > 0);
	}

	@Test
	public void storeAndHelpPicturesAreFetchedFromTheServer() throws Exception {
		String token = signIn();
		ServerNoteServiceImpl sns = new ServerNoteServiceImpl();
		// A PNG starts with byte 0x89 followed by "PNG". ISO-8859-1 maps each byte to one char, so
		// substring(1) leaves "PNG".
		try (InputStream in = sns.downloadIAPResourceForDiary(context, -1, -1, null, "2/2/s1@2x.png", token)) {
			assertEquals("PNG", new String(in.readNBytes(4), "ISO-8859-1").substring(1));
		}
		// A path the server does not have gives null rather than a stream or an exception.
		assertNull(sns.downloadIAPResourceForDiary(context, -1, -1, null, "2/3/s1@2x.png", token));
		try (InputStream in = sns.downloadHelpResourceForDiary(context, "help_1.png")) {
			assertEquals("PNG", new String(in.readNBytes(4), "ISO-8859-1").substring(1));
		}
	}
}
