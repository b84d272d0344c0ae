/*
 * Tests the account settings panel against a local HTTP server started on a free port for each
 * test. setUp also binds SynService, so the panel's bindService reaches a real service binder, and
 * registers an account that signIn later logs into through LoginActivity. The tests cover the
 * login and registration rows, the capacity screen, logout, sync under the Wi-Fi preference, the
 * row targets and the new-version flag, and a refused VIP upgrade. tearDown stops the server,
 * clears the version property and closes the database.
 */
package com.galvivia.journie.android.setting;

import static com.galvivia.journie.android.TestHost.await;
import static com.galvivia.journie.android.TestHost.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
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
import com.galvivia.journie.android.account.JournieSupport;
import com.galvivia.journie.android.account.OauthUtil;
import com.galvivia.journie.android.iap.EmojManageActivity;
import com.galvivia.journie.android.iap.HeartManageActivity;
import com.galvivia.journie.android.iap.PaperManageActivity;
import com.galvivia.journie.android.iap.SkinManagerActivity;
import com.galvivia.journie.android.loginRegist.AccountServiceImpl;
import com.galvivia.journie.android.loginRegist.LoginActivity;
import com.galvivia.journie.android.loginRegist.RegistActivity;
import com.galvivia.journie.android.syn.SynCheckTimeManager;
import com.galvivia.journie.android.syn.SynService;
import com.sun.net.httpserver.HttpServer;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import server.local.LocalServer;

/** The account panel: sign in and out, sync now and its preferences, capacity, feedback, the shop hub, VIP. */
@RunWith(RobolectricTestRunner.class)
public class SettingAccountTest {
	/**
	 * The account registered in setUp and typed into the login form.
	 */
	private static final String MAIL = "reader@example.org";
	private final Application app = RuntimeEnvironment.getApplication();
	private HttpServer server;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system choose a free port.
		server = LocalServer.start(0);
		TestHost.host();
		// Any bindService for SynService gets the binder of a service built right here.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SynService.class),
				Robolectric.buildService(SynService.class).create().get().onBind(new Intent(app, SynService.class)));
		// The account must exist on the local server before signIn can log in with it.
		TestHost.register(app, MAIL);
	}

	@After
	public void tearDown() {
		TestHost.stop(server);
		// Clears the version set by one test so later tests do not see it.
		System.clearProperty("journie.server.version");
		TestHost.closeDatabase();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void click(AlertDialog d, int which) {
		d.getButton(which).performClick();
		// Idling runs what the button's handler posted, such as a redraw or a started screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String next(Activity a) {
		// Takes one start off the queue; it throws a NullPointerException if nothing was started.
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	/** Opens the panel logged out and signs in through its Login row; returns the login intent. */
	private Intent signIn(SettingAccountActivity panel) throws Exception {
		// The Login row starts LoginActivity with start_type 299.
		panel.findViewById(R.id.setting_login).performClick();
		Intent intent = shadowOf(panel).getNextStartedActivity();
		assertEquals(299, intent.getIntExtra("start_type", 0));
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		((EditText) login.findViewById(R.id.login_email_et)).setText(MAIL);
		((EditText) login.findViewById(R.id.login_pass_et)).setText("secret1");
		login.findViewById(R.id.login_sign_in).performClick();
		// Sign-in talks to the server off the main thread; the login screen finishes when it
		// succeeds.
		await(login::isFinishing);
		// The panel is not told about the login here; callers deliver this intent's result
		// themselves.
		return intent;
	}

	@Test
	public void panelSignsInShowsTheAccountAndSignsOut() throws Exception {
		SettingAccountActivity panel = Robolectric.buildActivity(SettingAccountActivity.class).setup().get();
		// Logged out, the panel shows the layout with the Login and Register rows.
		assertEquals(View.VISIBLE, panel.findViewById(R.id.synUnLoginLayout).getVisibility());
		panel.findViewById(R.id.setting_regist).performClick();
		Intent regist = shadowOf(panel).getNextStartedActivity();
		assertEquals(RegistActivity.class.getName(), regist.getComponent().getClassName());
		// Registration is started with regist_start_type 299, the same value the Login row uses
		// for start_type.
		assertEquals(299, regist.getIntExtra("regist_start_type", 0));

		shadowOf(panel).receiveResult(signIn(panel), Activity.RESULT_OK, null);
		// The panel redraws after the login result, so the test waits for the logged-in layout.
		await(() -> panel.findViewById(R.id.synLoginLayout).getVisibility() == View.VISIBLE);
		assertEquals(MAIL, text(panel, R.id.setting_account_email));
		assertEquals(app.getString(R.string.account_free), text(panel, R.id.setting_account_type));
		// A free account starts with 100.0MB a month and 0B used.
		assertEquals("100.0MB", text(panel, R.id.setting_month_use_max_num));
		assertEquals("0B", text(panel, R.id.setting_month_used_num));

		panel.findViewById(R.id.setting_month_diary_num_enable).performClick();
		Intent remain = shadowOf(panel).getNextStartedActivity();
		// 100L << 20 is 104857600 bytes, the 100 MB shown on the panel.
		assertEquals(100L << 20, remain.getLongExtra("remainCapacity", 0));
		RemainDiaryActivity capacity = Robolectric.buildActivity(RemainDiaryActivity.class, remain).setup().get();
		// For that capacity the screen shows 1024 text diaries and 51 video diaries.
		assertEquals("1024", text(capacity, R.id.text_diary_remain));
		assertEquals("51", text(capacity, R.id.video_diary_remain));

		panel.findViewById(R.id.setting_log_out).performClick();
		// Logout asks first; the positive button confirms it.
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertFalse(GetLoginInfoHelper.isLogin(panel));
		assertEquals(View.VISIBLE, panel.findViewById(R.id.synUnLoginLayout).getVisibility());
		assertEquals(View.GONE, panel.findViewById(R.id.setting_log_out).getVisibility());
		// on the default theme there is no theme to switch, so the panel stays
		assertNull(shadowOf(panel).getNextStartedActivity());
	}

	@Test
	public void syncNowFollowsTheWifiPreferenceThenSyncs() throws Exception {
		// Logs in through one panel, then opens a second panel, which starts already signed in.
		signIn(Robolectric.buildActivity(SettingAccountActivity.class).setup().get());
		SettingAccountActivity panel = Robolectric.buildActivity(SettingAccountActivity.class).setup().get();
		assertEquals(View.VISIBLE, panel.findViewById(R.id.synLoginLayout).getVisibility());
		// A panel that has never synced shows the not-yet-synced row.
		assertEquals(View.VISIBLE, panel.findViewById(R.id.not_syn_yet).getVisibility());

		// Wi-Fi only (the default) on a mobile network: refused, the button comes back after 5 s
		panel.findViewById(R.id.setting_syn).performClick();
		// Sync is refused with a dialog and the button is disabled.
		assertEquals(app.getString(R.string.syn_no_wifi_rem), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(panel.findViewById(R.id.setting_syn).isEnabled());
		// Advancing the main looper by 5 s re-enables the button.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertTrue(panel.findViewById(R.id.setting_syn).isEnabled());

		// sidebutton turns Wi-Fi only off and btnAutoSyn turns auto sync on; both are read back
		// from JournieSupport.
		panel.findViewById(R.id.sidebutton).performClick();
		assertFalse(JournieSupport.isSynOnlyWifi(app));
		panel.findViewById(R.id.btnAutoSyn).performClick();
		assertTrue(JournieSupport.isAutoSyn(app));

		panel.findViewById(R.id.setting_syn).performClick();
		// The sync runs off the main thread; the button comes back on when it ends.
		await(() -> panel.findViewById(R.id.setting_syn).isEnabled());
		assertEquals(app.getString(R.string.login_succ_syn), text(panel, R.id.setting_syn));
		// A finished sync stores a last-check time above zero and shows the last-sync label.
		assertTrue(new SynCheckTimeManager(app).getLastCheck() > 0);
		assertEquals(app.getString(R.string.last_syn_time), text(panel, R.id.setting_sync_time_prefix));
	}

	@Test
	public void rowsOpenTheirTargetsAndANewerVersionIsFlagged() throws Exception {
		// Set before the panel is built, so the check it makes when opened sees version 1.1 and
		// shows the flag.
		System.setProperty("journie.server.version", "1.1");
		SettingAccountActivity panel = Robolectric.buildActivity(SettingAccountActivity.class).setup().get();
		await(() -> panel.findViewById(R.id.ivNewVersionFlag).getVisibility() == View.VISIBLE);
		panel.findViewById(R.id.setting_feedback).performClick();
		Intent mail = shadowOf(panel).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("support@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		// The feedback mail's body includes the OS version, introduced by "android OS ".
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("android OS "));
		panel.findViewById(R.id.setting_rate).performClick();
		// Rate, terms and policy open the URLs held in string resources.
		assertEquals(app.getString(R.string.moments_google_appstore_download_url), shadowOf(panel).getNextStartedActivity().getDataString());
		panel.findViewById(R.id.setting_term_service).performClick();
		assertEquals(app.getString(R.string.setting_term_service_url), shadowOf(panel).getNextStartedActivity().getDataString());
		panel.findViewById(R.id.setting_policy).performClick();
		assertEquals(app.getString(R.string.setting_policy_url), shadowOf(panel).getNextStartedActivity().getDataString());
		panel.findViewById(R.id.setting_passlock).performClick();
		assertEquals(SettingPasscodeActivity.class.getName(), next(panel));
		panel.findViewById(R.id.setting_font).performClick();
		assertEquals(FontColorManageActivity.class.getName(), next(panel));
		panel.findViewById(R.id.setting_pdf).performClick();
		assertEquals(PDFShowActivity.class.getName(), next(panel));
		panel.findViewById(R.id.setting_help).performClick();
		assertEquals(MomentsHelpActivity.class.getName(), next(panel));

		panel.findViewById(R.id.setting_iap).performClick();
		assertEquals(SettingIAPActivity.class.getName(), next(panel));
		// The shop hub is built on its own here, since next(panel) only reads the started intent.
		SettingIAPActivity hub = Robolectric.buildActivity(SettingIAPActivity.class).setup().get();
		hub.findViewById(R.id.btnThemeManage).performClick();
		assertEquals(SkinManagerActivity.class.getName(), next(hub));
		hub.findViewById(R.id.btnEmojManage).performClick();
		assertEquals(EmojManageActivity.class.getName(), next(hub));
		hub.findViewById(R.id.btnHeartManage).performClick();
		assertEquals(HeartManageActivity.class.getName(), next(hub));
		hub.findViewById(R.id.btnPaperManage).performClick();
		assertEquals(PaperManageActivity.class.getName(), next(hub));
	}

	@Test
	public void vipUpgradeStaysRefused() throws Exception {
		SettingAccountActivity panel = Robolectric.buildActivity(SettingAccountActivity.class).setup().get();
		Intent login = signIn(panel);
		// the result comes back while the network is gone: the retry dialog asks the server for an upgrade
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the login result brings up the network dialog instead of
		// redrawing the panel.
		shadowOf(cm).setActiveNetworkInfo(null);
		shadowOf(panel).receiveResult(login, Activity.RESULT_OK, null);
		AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.network_disable_message), shadowOf(retry).getMessage().toString());
		// The negative button of that dialog sends the upgrade request.
		click(retry, AlertDialog.BUTTON_NEGATIVE);
		// the request runs off the main thread; its reply redraws the panel, now signed in
		await(() -> panel.findViewById(R.id.synLoginLayout).getVisibility() == View.VISIBLE);
		assertFalse(OauthUtil.isVipForUser(app));
		// Both the local flag and the server's user info say the user is not VIP, using the stored
		// access token.
		assertEquals(0, new AccountServiceImpl().getUserInfo(app, OauthUtil.getOauthAccessToken(app)).getUserInfo().getIsVip());
	}
}
