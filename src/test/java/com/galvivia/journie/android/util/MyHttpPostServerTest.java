/*
 * Exercises AccountServiceImpl and ServerNoteServiceImpl against a LocalServer. setUp registers an
 * account with an MD5-hashed password, and each test signs in for an access token. The tests then
 * create, list and update notes and move a resource up and down. Updates carry the version they
 * are based on: a current one raises it, and a stale one is answered with 302 and a new note.
 * Another test checks that ConfigConstant builds its base URL from the journie.server system
 * property.
 */
package com.galvivia.journie.android.util;

import static org.junit.Assert.*;

import android.content.Context;

import com.galvivia.journie.android.account.ResponseLoginInfo;
import com.galvivia.journie.android.loginRegist.AccountService;
import com.galvivia.journie.android.loginRegist.AccountServiceImpl;
import com.galvivia.journie.android.loginRegist.ResponseAddServerDiary;
import com.galvivia.journie.android.loginRegist.ResponseGetList;
import com.galvivia.journie.android.loginRegist.ResponseUpdateServerDiary;
import com.galvivia.journie.android.syn.ServerNoteService;
import com.galvivia.journie.android.TestHost;
import com.galvivia.journie.android.syn.ServerNoteServiceImpl;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.local.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class MyHttpPostServerTest {
	private static final String MAIL = "reader@example.org";
	/**
	 * The password is sent as its lowercase MD5 hex, both when registering and when signing in.
	 */
	private final String password = Md5Util.getMd5ForString("secret1", "MD5");
	private final Context context = RuntimeEnvironment.getApplication();
	private final AccountService accounts = new AccountServiceImpl();
	private final ServerNoteService notes = new ServerNoteServiceImpl();
	private HttpServer server;

	@Before
	public void startServer() throws Exception {
		server = LocalServer.start(0);
		// Registration must succeed with code 0 before any test can sign in.
		assertEquals(0, accounts.registNewUser(context, MAIL, password, "en").getCode());
	}

	@After
	public void stopServer() {
		TestHost.stop(server);
	}

	private String signIn() {
		ResponseLoginInfo login = accounts.verifyUser(context, "password", MAIL, password, null);
		assertEquals(0, login.getCode());
		return login.getInfo().getAccessToken();
	}

	private ResponseAddServerDiary create(String token, String text) {
		return notes.createServerDiary(context, token, 1765000000L, 1765000000L, "summary", text, "card_girl_1", "1", "",
				"0|fonts/snFontP2.TTF", -1, "black");
	}

	@Test
	public void createdNoteComesBackInTheList() {
		// A wrong password gives code 102.
		assertEquals(102, accounts.verifyUser(context, "password", MAIL, "wrong", null).getCode());
		String token = signIn();
		ResponseAddServerDiary created = create(token, "first day");
		assertEquals(0, created.getCode());
		// A new note starts at version 1.
		assertEquals(1, created.getVersion());

		ResponseGetList list = notes.getNoteList(context, token, 0, -1, 0, 30, "content");
		assertEquals(0, list.getCode());
		assertEquals(1, list.getCount());
		assertEquals(created.getId(), list.getNoteList().get(0).getNoteId());
		assertTrue(list.getNoteList().get(0).getContent().contains("first day"));
		// signIn() here fetches a new token for the same account; with the fifth argument 1
		// instead of 0, the list of one note comes back empty.
		assertEquals(0, notes.getNoteList(context, signIn(), 0, -1, 1, 30, "content").getCount());
	}

	@Test
	public void probedUrlKeepsTheRoutePath() {
		// Whatever host is saved, the URL returned is built from journie.server followed by
		// /1/app/moments/?r=.
		ConfigConstant.saveBasicUrl(context, "http://elsewhere/?r=");
		assertEquals("http://" + System.getProperty("journie.server") + "/1/app/moments/?r=", ConfigConstant.getBasicUrl(context));
	}

	@Test
	public void updatesFollowVersionsAndResourcesReachASecondDevice() throws Exception {
		String token = signIn();
		long id = create(token, "text").getId();
		File photo = File.createTempFile("photo", ".jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			out.write(new byte[] {1, 2, 3});
		}
		// The update is based on version 1 and names resource a.jpg with the file's MD5; the reply
		// has version 2 and lists [a.jpg].
		String md5 = Md5Util.getMd5ForFile(photo.getPath(), "MD5");
		ResponseUpdateServerDiary updated = notes.updateServerDiary(context, token, id, 1, 1765000000L, 1765000100L, "s", "edited",
				"card_girl_1", "1", "", "a.jpg", md5, "0|fonts/snFontP2.TTF", -1, "black");
		assertEquals(0, updated.getCode());
		assertEquals(2, updated.getUsualInfo().getVersion());
		assertEquals("[a.jpg]", updated.getUsualInfo().getResourceList().toString());
		// The upload sends the file's bytes under the name the update declared; the progress
		// callback does nothing.
		assertEquals(0, notes.uploadResources(context, token, "a.jpg", id, photo, n -> { }).getCode());

		// A second sign-in, as another device would do, downloads the same three bytes.
		try (InputStream in = notes.getResources(context, signIn(), id, "a.jpg")) {
			assertArrayEquals(new byte[] {1, 2, 3}, in.readAllBytes());
		}
		// This update is still based on version 1 after the server moved to 2, so it gets 302, and
		// the server stores the text as a note with a different id.
		ResponseUpdateServerDiary stale = notes.updateServerDiary(context, token, id, 1, 1765000000L, 1765000200L, "s", "other",
				"card_girl_1", "1", "", null, null, "0|fonts/snFontP2.TTF", -1, "black");
		assertEquals(302, stale.getCode());
		assertNotEquals(id, stale.getImplictInfo().getId());
	}
}
