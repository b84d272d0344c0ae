/*
 * Drives the sign-in, account-creation and password-reset screens under Robolectric against an
 * HTTP server that LocalServer starts on a free port before each test and TestHost stops after it.
 * Each test builds the activity fully set up, types into its fields and clicks. The outcome is not
 * ready when the click returns, so the test then waits for the activity to finish or for an alert
 * dialog with a given message. Results are read from the app's stored login state, the next
 * started activity or service, shared preferences, or a direct AccountServiceImpl call. One test
 * swaps in its own HttpServer and points the app at it through the journie.server system property.
 */
package com.galvivia.journie.android.loginRegist;

import static com.galvivia.journie.android.TestHost.await;
import static com.galvivia.journie.android.TestHost.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galvivia.journie.android.R;
import com.galvivia.journie.android.TestHost;
import com.galvivia.journie.android.account.GetLoginInfoHelper;
import com.galvivia.journie.android.account.OauthUtil;
import com.galvivia.journie.android.syn.SynService;
import com.galvivia.journie.android.util.Md5Util;
import com.sun.net.httpserver.HttpServer;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import server.local.LocalServer;

/** Sign in, create account and password reset by e-mail against the stand-in server's accounts. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	private static final String MAIL = "reader@example.org";
	private final Application app = RuntimeEnvironment.getApplication();
	private HttpServer server;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, so runs never clash over a fixed one.
		server = LocalServer.start(0);
	}

	@After
	public void stopServer() {
		TestHost.stop(server);
	}

	private void registerAtServer() {
		TestHost.register(app, MAIL);
	}

	/**
	 * The cast assumes the id names a TextView or a subclass such as EditText.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Waits for a shown dialog with this message. */
	private AlertDialog dialog(int message) throws InterruptedException {
		// Polls until the newest dialog is showing with exactly this message; String.valueOf turns
		// a null message into the text "null", so equals never gets a null.
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& app.getString(message).equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Opens the sign-in screen created, started and resumed, fills both fields and taps sign in;
	 * it returns at once, so callers wait for the outcome themselves.
	 */
	private LoginActivity login(String mail, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
				new Intent(app, LoginActivity.class).putExtra("start_type", 299)).setup().get();
		((EditText) login.findViewById(R.id.login_email_et)).setText(mail);
		((EditText) login.findViewById(R.id.login_pass_et)).setText(password);
		login.findViewById(R.id.login_sign_in).performClick();
		return login;
	}

	@Test
	public void signInStoresTheSessionAndQuotaThenStartsSync() throws Exception {
		registerAtServer();
		LoginActivity login = login(MAIL, "secret1");
		// The sign-in completes after the click returns, so the test waits for the activity to
		// finish before reading stored state.
		await(login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertTrue(GetLoginInfoHelper.isLogin(app));
		assertEquals(MAIL, OauthUtil.getOauthEmail(app));
		// The stored quota total must be 100 << 20, that is 100 × 1,048,576 = 104,857,600.
		assertEquals(100L << 20, OauthUtil.getUserVipInfo(app).getTotal());
		// After success, the next service started on the application must be the sync service.
		assertEquals(SynService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void signInErrorsAreShownByCode() throws Exception {
		registerAtServer();
		// A three-letter password is refused on the screen before any request: the error text
		// shows under the field and no dialog appears.
		LoginActivity shortPass = login(MAIL, "abc");
		assertEquals(app.getString(R.string.regist_pass_error_length), text(shortPass, R.id.login_pass_error_tv));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// The previous test signs in with secret1 after registerAtServer, so secret2 is a wrong
		// password here; its dialog must show and no login may be stored.
		LoginActivity badPass = login(MAIL, "secret2");
		dialog(R.string.login_error_password_wrong_message);
		assertFalse(GetLoginInfoHelper.isLogin(app));

		LoginActivity unknown = login("nobody@example.org", "secret1");
		// The negative button of the unknown-address dialog must lead to account creation with the
		// typed address in the email extra.
		dialog(R.string.login_name_no_exists_message).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Runs the work the click posted, so the started activity is recorded before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent regist = shadowOf(unknown).getNextStartedActivity();
		assertEquals(RegistActivity.class.getName(), regist.getComponent().getClassName());
		assertEquals("nobody@example.org", regist.getStringExtra("email"));
		// A failed sign-in leaves its screen open.
		assertFalse(badPass.isFinishing());
	}

	/**
	 * Opens the create-account screen, fills it, taps the button, then confirms the dialog that
	 * tap shows with its positive button and idles so the confirmation is handled.
	 */
	private RegistActivity regist(String mail, String password) throws Exception {
		RegistActivity regist = Robolectric.buildActivity(RegistActivity.class,
				new Intent(app, RegistActivity.class).putExtra("regist_start_type", 299)).setup().get();
		((EditText) regist.findViewById(R.id.regist_email_et)).setText(mail);
		((EditText) regist.findViewById(R.id.regist_pass_et)).setText(password);
		regist.findViewById(R.id.regist_button).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return regist;
	}

	@Test
	public void createAccountSignsTheNewUserIn() throws Exception {
		RegistActivity regist = regist(MAIL, "secret1");
		await(regist::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(regist).getResultCode());
		assertTrue(GetLoginInfoHelper.isLogin(app));
		assertEquals(MAIL, OauthUtil.getOauthEmail(app));
		// Checks the account at the server directly: verifying MAIL with the MD5 of secret1 must
		// give code 0.
		assertEquals(0, new AccountServiceImpl().verifyUser(app, "password", MAIL, Md5Util.getMd5ForString("secret1", "MD5"), null).getCode());

		// A second creation with the same address must fail on the address, shown beside the email
		// field, and leave the screen open; the different password does not matter.
		RegistActivity again = regist(MAIL, "secret9");
		await(() -> again.findViewById(R.id.regist_email_error_tv).getVisibility() == View.VISIBLE);
		assertEquals(app.getString(R.string.regist_email_disable), text(again, R.id.regist_email_error_tv));
		assertFalse(again.isFinishing());
	}

	@Test
	public void createAccountWithNoNetworkKeepsTheAddressButNotThePassword() throws Exception {
		// With no active network, the creation cannot reach the server.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		regist(MAIL, "secret1");
		// The typed address is kept in the registInfo preferences, while no password entry is
		// written there.
		assertEquals(MAIL, app.getSharedPreferences("registInfo", 0).getString("email", null));
		assertFalse(app.getSharedPreferences("registInfo", 0).contains("password"));
	}

	@Test
	public void anAddressWithADotBeforeTheAtCreatesAnAccount() throws Exception {
		// The dot in the local part must pass the address check and reach the stored login
		// unchanged.
		RegistActivity regist = regist("first.last@example.org", "secret1");
		await(regist::isFinishing);
		assertEquals("first.last@example.org", OauthUtil.getOauthEmail(app));
	}

	@Test
	public void passwordResetMailIsAskedForKnownAddressesOnly() throws Exception {
		registerAtServer();
		PasscodeFindActivity find = Robolectric.buildActivity(PasscodeFindActivity.class).setup().get();
		((EditText) find.findViewById(R.id.etEmail)).setText("nobody@example.org");
		find.findViewById(R.id.forget_pass_reset_in_mail).performClick();
		// An address with no account gets an inline error under the email field rather than a
		// dialog.
		await(() -> text(find, R.id.login_email_error_tv).equals(app.getString(R.string.password_find_email_error_rem_no_exist_email)));

		((EditText) find.findViewById(R.id.etEmail)).setText("reader@gmail.com");
		// Creates the second account straight through the service, so the next tap finds a known
		// address; code 0 is the expected answer.
		assertEquals(0, new AccountServiceImpl().registNewUser(app, "reader@gmail.com", "x", "en").getCode());
		find.findViewById(R.id.forget_pass_reset_in_mail).performClick();
		// For this gmail.com address, the sent-mail dialog's negative button reads Open mailbox.
		TextView open = dialog(R.string.forget_pass_send_email_dialog_message).getButton(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("Open mailbox", open.getText().toString());
		open.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent mailbox = shadowOf(find).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, mailbox.getAction());
		// Tapping it must start a view intent for that mail provider's web address.
		assertEquals("http://mail.google.com", mailbox.getDataString());
	}

	@Test
	public void passwordResetAcceptsAReplyWithMoreFields() throws Exception {
		// Replaces the usual server with one that answers code 0 plus an extra time field, so the
		// reset must cope with a reply carrying more fields.
		TestHost.stop(server);
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// Every request, whatever its path, gets the same 200 reply with an exact Content-Length,
		// and the exchange is closed.
		server.createContext("/", ex -> {
			byte[] body = "{\"code\":0,\"message\":\"ok\",\"time\":1}".getBytes();
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		// Points the app at the new server as host:port on loopback through the journie.server
		// property.
		System.setProperty("journie.server", "127.0.0.1:" + server.getAddress().getPort());
		PasscodeFindActivity find = Robolectric.buildActivity(PasscodeFindActivity.class).setup().get();
		((EditText) find.findViewById(R.id.etEmail)).setText(MAIL);
		find.findViewById(R.id.forget_pass_reset_in_mail).performClick();
		dialog(R.string.forget_pass_send_email_dialog_message);
	}
}
