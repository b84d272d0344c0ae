/*
 * Drives the launcher, lock and welcome activities under Robolectric, and checks each hand-off by
 * reading the next started activity or service from the shadows. setUp runs before every test to
 * put the passcode flags in a known state and mark the feature gallery as seen. Each test then
 * writes its starting state through the app's own helpers (signIn, PassConstant, JournieSupport,
 * DBManager) before building an activity. Each getNextStartedActivity call removes one intent, so
 * the order of calls and assertions matters.
 */
package com.galvivia.journie.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.galvivia.journie.android.account.GetLoginInfoHelper;
import com.galvivia.journie.android.account.JournieSupport;
import com.galvivia.journie.android.account.OauthInfo;
import com.galvivia.journie.android.account.OauthUtil;
import com.galvivia.journie.android.diary.DBManager;
import com.galvivia.journie.android.home.MainActivity;
import com.galvivia.journie.android.loginRegist.LoginActivity;
import com.galvivia.journie.android.loginRegist.RegistActivity;
import com.galvivia.journie.android.setting.PassConstant;
import com.galvivia.journie.android.setting.ResetPassActivity;
import com.galvivia.journie.android.syn.SynService;

import java.time.Duration;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The launcher's routes (other than a fresh install), the app lock and the welcome pager. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/**
	 * Shared by the helpers and the assertions; its shadow records the started activities and
	 * services.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		TestHost.host();
		// The static passcode flags are given fixed values before every test.
		BaseActivity.DISPLAY_PASSWORD = true;
		BaseActivity.ALREADY_DISPLAY_PASSCODE = false;
		JournieSupport.isShowNewFeature(app); // the "what's new" gallery was seen on the first run
	}

	/** Runs the splash through its 2 s and fade; returns the screen it opened. */
	private Intent splash() {
		// setup runs the activity through create, start and resume; idling the main looper for 4 s
		// lets the delayed hand-off fire.
		Robolectric.buildActivity(SplashActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		return shadowOf(app).getNextStartedActivity();
	}

	/**
	 * Stores a session that expires at expireMillis, in epoch milliseconds written as a string,
	 * and clears the login flag.
	 */
	private static void signIn(Context c, long expireMillis) {
		OauthInfo info = new OauthInfo();
		info.setExpireDate(String.valueOf(expireMillis));
		OauthUtil.saveOauthLoginInfo(c, info, "reader@example.org");
		GetLoginInfoHelper.setLoginState(c, false);
	}

	private static void keys(Activity a, int... ids) {
		for (int id : ids) a.findViewById(id).performClick();
	}

	@Test
	public void splashRoutesToAdPageLoginHomeOrLock() {
		// With nothing saved, the splash opens the welcome pager and also starts the sync service
		// with type 295.
		assertEquals(MomentsRemActivity.class.getName(), splash().getComponent().getClassName());
		Intent sync = shadowOf(app).getNextStartedService();
		assertEquals(SynService.class.getName(), sync.getComponent().getClassName());
		assertEquals(295, sync.getIntExtra("type", 0));

		// After the visit helper is called five times, the splash routes to the login screen,
		// which is started with start_type 199.
		for (int i = 0; i < 5; i++) JournieSupport.saveComeInAccountAdPageNum(app, 125);
		Intent login = splash();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(199, login.getIntExtra("start_type", 0));

		// A session one hour in the future sends the splash straight to the home screen.
		signIn(app, System.currentTimeMillis() + 3600_000);
		assertEquals(MainActivity.class.getName(), splash().getComponent().getClassName());

		// an expired session is a logged-out one
		signIn(app, System.currentTimeMillis() - 1000);
		assertEquals(LoginActivity.class.getName(), splash().getComponent().getClassName());
		assertFalse(GetLoginInfoHelper.isLogin(app));

		// Once a passcode is set, the lock screen comes first, carrying SKIP_TO_OTHER_PAGE as its
		// target.
		PassConstant.saveSettingSecurityInfo(app, true, "1234");
		Intent lock = splash();
		assertEquals(PasscodeProtectedActivity.class.getName(), lock.getComponent().getClassName());
		assertEquals(SplashActivity.SKIP_TO_OTHER_PAGE, lock.getIntExtra(SplashActivity.SKIP_TO_PAGE, 0));
	}

	@Test
	public void lockScreenChecksTheCodeThenRoutesOrUncovers() {
		PassConstant.saveSettingSecurityInfo(app, true, "1234");
		// Opened as the splash would open it, with 295 as the target; after the right code it
		// starts the welcome pager.
		Intent fromSplash = new Intent(app, PasscodeProtectedActivity.class).putExtra(SplashActivity.SKIP_TO_PAGE, 295);
		PasscodeProtectedActivity lock = Robolectric.buildActivity(PasscodeProtectedActivity.class, fromSplash).setup().get();
		// The code 1235 is wrong, so the hint shows the failure text and the entered digits are
		// cleared.
		keys(lock, R.id.key1, R.id.key2, R.id.key3, R.id.key5);
		assertEquals(app.getString(R.string.txt_login_fail), ((TextView) lock.findViewById(R.id.txtAuthHint)).getText().toString());
		assertEquals("", ((TextView) lock.findViewById(R.id.txtPwd1)).getText().toString());
		// The exit key opens the passcode reset screen.
		keys(lock, R.id.keyExit);
		assertEquals(ResetPassActivity.class.getName(), shadowOf(lock).getNextStartedActivity().getComponent().getClassName());
		// keyBack deletes the 9, so the code typed is 1234. That unlocks, finishes the lock and
		// starts the welcome pager.
		keys(lock, R.id.key1, R.id.key2, R.id.key9, R.id.keyBack, R.id.key3, R.id.key4);
		assertTrue(lock.isFinishing());
		assertEquals(MomentsRemActivity.class.getName(), shadowOf(lock).getNextStartedActivity().getComponent().getClassName());

		// any screen coming back to the front is covered by the lock, which only uncovers it
		MomentsRemActivity screen = Robolectric.buildActivity(MomentsRemActivity.class).setup().get();
		Intent cover = shadowOf(screen).getNextStartedActivity();
		assertEquals(PasscodeProtectedActivity.class.getName(), cover.getComponent().getClassName());
		lock = Robolectric.buildActivity(PasscodeProtectedActivity.class, cover).setup().get();
		// Back does not dismiss a covering lock.
		lock.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(lock.isFinishing());
		keys(lock, R.id.key1, R.id.key2, R.id.key3, R.id.key4);
		assertTrue(lock.isFinishing());
		// Unlocking a cover starts nothing, so the covered screen is simply shown again.
		assertNull(shadowOf(lock).getNextStartedActivity());
	}

	@Test
	public void lockComesBackOnlyAfterLeavingTheApp() {
		PassConstant.saveSettingSecurityInfo(app, true, "1234");
		ActivityController<MomentsRemActivity> screen = Robolectric.buildActivity(MomentsRemActivity.class).setup();
		// Building the screen started the covering lock; that intent is taken from the shadow here
		// to build it.
		PasscodeProtectedActivity lock = Robolectric.buildActivity(PasscodeProtectedActivity.class,
				shadowOf(app).getNextStartedActivity()).setup().get();
		// The screen goes to the background before the code is entered, as it does when the lock
		// covers it.
		screen.pause().saveInstanceState(new Bundle()).stop();
		keys(lock, R.id.key1, R.id.key2, R.id.key3, R.id.key4);

		// moving between the app's own screens keeps it unlocked
		screen.restart().start().resume().pause().saveInstanceState(new Bundle()).stop();
		screen.restart().start().resume();
		assertNull(shadowOf(app).getNextStartedActivity());

		// Making another package the top running task makes the next stop count as leaving the
		// app, so resuming brings the lock back.
		ActivityManager.RunningTaskInfo other = new ActivityManager.RunningTaskInfo();
		other.topActivity = new ComponentName("org.example.other", "org.example.other.Main");
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(other));
		screen.pause().saveInstanceState(new Bundle()).stop();
		screen.restart().start().resume();
		assertEquals(PasscodeProtectedActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void welcomePagerCountsVisitsAndLeadsToSignInOrHome() {
		// Opening the welcome pager once records a visit count of 1, and the page is still to be
		// shown.
		MomentsRemActivity rem = Robolectric.buildActivity(MomentsRemActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(JournieSupport.showAccountAdPage(app));
		assertEquals(1, app.getSharedPreferences("accountAdPageInfo", 0).getInt("accountComeInNum", 0));

		// The ViewPager is the first child of its holder layout; tapping the third radio button
		// selects page index 2.
		ViewPager pager = (ViewPager) ((LinearLayout) rem.findViewById(R.id.view_pager_layout)).getChildAt(0);
		assertTrue(((RadioButton) rem.findViewById(R.id.visit_page_one_btn)).isChecked());
		rem.findViewById(R.id.visit_page_three_btn).performClick();
		assertEquals(2, pager.getCurrentItem());

		rem.findViewById(R.id.regist_create_an_account).performClick();
		Intent regist = shadowOf(rem).getNextStartedActivity();
		assertEquals(RegistActivity.class.getName(), regist.getComponent().getClassName());
		// Registration is started with type 299, as sign-in is below.
		assertEquals(299, regist.getIntExtra("regist_start_type", 0));

		rem.findViewById(R.id.regist_sign_in).performClick();
		Intent login = shadowOf(rem).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(299, login.getIntExtra("start_type", 0));
		// A RESULT_OK from login opens home, sets isLogin in the loginInfo preferences and
		// finishes the pager.
		shadowOf(rem).receiveResult(login, Activity.RESULT_OK, null);
		assertEquals(MainActivity.class.getName(), shadowOf(rem).getNextStartedActivity().getComponent().getClassName());
		assertTrue(app.getSharedPreferences("loginInfo", 0).getBoolean("isLogin", false));
		assertTrue(rem.isFinishing());

		MomentsRemActivity skipped = Robolectric.buildActivity(MomentsRemActivity.class).setup().get();
		// Skip goes home without setting the login flag.
		skipped.findViewById(R.id.tv_skip).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(skipped).getNextStartedActivity().getComponent().getClassName());
		assertFalse(app.getSharedPreferences("loginInfo", 0).getBoolean("isLogin", true));
	}

	@Test
	public void pendingDatabaseUpgradeWithoutACardClosesTheWelcomePager() {
		// A pending database upgrade with external storage removed shows the storage toast and
		// leaves the visit count at 0.
		DBManager.saveDBUpgradeInfo(app, true, 2, 4);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		MomentsRemActivity rem = Robolectric.buildActivity(MomentsRemActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(app.getString(R.string.sdcardRem), ShadowToast.getTextOfLatestToast());
		assertEquals(0, app.getSharedPreferences("accountAdPageInfo", 0).getInt("accountComeInNum", -1));
		AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
		// The neutral button of the failure dialog closes the pager, and the upgrade stays
		// pending.
		failed.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		// Idling runs the work the click posted before finishing is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(rem.isFinishing());
		assertTrue(DBManager.isUpgradeDB(app));
	}
}
