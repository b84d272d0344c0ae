/*
 * Drives the home screen in Robolectric against a local HTTP server. Each test gets a fresh
 * server, host state and a bound AppUpgradeService, and tearDown undoes all three so no test sees
 * another's data or version setting. The tests check the date and slogan, where each home button
 * leads, the weather fetch and its cache, the one-time update notice, and that SwingAnim settles
 * at rest once terminated.
 */
package com.galvivia.journie.android.home;

import static com.galvivia.journie.android.TestHost.await;
import static com.galvivia.journie.android.TestHost.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.animation.Transformation;
import android.widget.TextView;

import com.galvivia.journie.android.R;
import com.galvivia.journie.android.TestHost;
import com.galvivia.journie.android.account.JournieSupport;
import com.galvivia.journie.android.diary.list.DiaryReviewActivity;
import com.galvivia.journie.android.iap.SkinManagerActivity;
import com.galvivia.journie.android.setting.SettingAccountActivity;
import com.galvivia.journie.android.util.CalendarUtil;
import com.galvivia.journie.android.util.LanguageUtil;
import com.galvivia.journie.android.util.WeatherUtil;
import com.galvivia.journie.android.wxapi.WXEntryActivity;
import com.sun.net.httpserver.HttpServer;

import java.util.Arrays;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import server.local.LocalServer;

/** The home screen, today's weather through the stand-in weather services, and the update notice. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private HttpServer server;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port, so runs do not clash.
		server = LocalServer.start(0);
		TestHost.host();
		// Robolectric does not start services on bindService by itself, so the component is mapped
		// to a real binder and the activity's bind reaches an actual AppUpgradeService.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AppUpgradeService.class),
				Robolectric.buildService(AppUpgradeService.class).create().get().onBind(null));
	}

	@After
	public void tearDown() {
		TestHost.stop(server);
		// Only the update test sets this property; clearing it keeps later tests on the server's
		// default version.
		System.clearProperty("journie.server.version");
		TestHost.closeDatabase();
	}

	private MainActivity home() {
		// setup() runs create, start and resume, so views are laid out and clickable.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static String text(MainActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void homeShowsTheDayAndOpensEachScreen() {
		MainActivity home = home();
		assertEquals(CalendarUtil.getCurrentDate(LanguageUtil.isEnglish()), text(home, R.id.tvHomeDate));
		assertTrue(Arrays.asList(app.getResources().getStringArray(R.array.slogan)).contains(text(home, R.id.tvAdConDown)));

		home.findViewById(R.id.btnHomeNewDiary).performClick();
		// getNextStartedActivity removes the intent it returns, so each click below is checked
		// against its own intent.
		Intent diary = shadowOf(home).getNextStartedActivity();
		Calendar now = Calendar.getInstance();
		assertEquals(WXEntryActivity.class.getName(), diary.getComponent().getClassName());
		assertEquals(284, diary.getIntExtra("diaryInitTypeKey", 0));
		// Calendar.MONTH counts from 0 while the extra counts from 1: in March the calendar gives
		// 2 and the extra must be 3.
		assertEquals(now.get(Calendar.MONTH) + 1, diary.getIntExtra("month", 0));
		assertEquals(now.get(Calendar.DAY_OF_MONTH), diary.getIntExtra("day", 0));
		home.findViewById(R.id.btnHomeOldDiary).performClick();
		assertEquals(DiaryReviewActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		home.findViewById(R.id.btnHomeSetting).performClick();
		assertEquals(SettingAccountActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		home.findViewById(R.id.btnHomeSkin).performClick();
		Intent skin = shadowOf(home).getNextStartedActivity();
		assertEquals(SkinManagerActivity.class.getName(), skin.getComponent().getClassName());
		assertEquals(101, skin.getIntExtra("startType", 0));

		// Back shows an exit dialog instead of closing; the isFinishing check confirms the key
		// press alone does not end the activity.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(app.getString(R.string.exitDialogMess), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(home.isFinishing());
	}

	@Test
	public void todaysWeatherIsFetchedForThePlaceThenCachedForTheDiary() throws Exception {
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// Permissions, provider and last fix are set before the activity is created, so its
		// location request finds a position at once.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(48.14);
		here.setLongitude(11.58);
		here.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(here);

		MainActivity home = home();
		// Polls until the first slot of the cached weather info is no longer -1, the value before
		// any weather is stored.
		await(() -> WeatherUtil.getWeatherInfo(app)[0] != -1);
		String weather = text(home, R.id.tvHomeWeath);
		assertTrue(weather, Arrays.asList("Sunny", "Cloudy", "Rain", "Snow").contains(weather));
		assertTrue(Arrays.asList("A bright day for a few lines.", "Grey skies, warm words.", "Rain outside, tea inside.",
				"Snow falls; write it down.").contains(text(home, R.id.tvAdContentUp)));

		// the new-diary screen asks for the weather of the day it is given (1-based month)
		Calendar now = Calendar.getInstance();
		// The label is turned back into its index so it can be compared with what the diary lookup
		// returns for today.
		int index = WeatherUtil.getWeatherIndex(weather);
		assertEquals(index, WeatherUtil.getWeatherForDate(app, now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH)));

		// within two hours the home screen shows the cached weather without asking again
		server.stop(0);
		// With the server stopped a new fetch would fail, so matching text proves the second
		// launch read the cache.
		MainActivity again = home();
		assertEquals(WeatherUtil.getWeatherIndexStr(index, LanguageUtil.isEnglish()), text(again, R.id.tvHomeWeath));
	}

	@Test
	public void updateNoticeShowsOncePerLaunchWhenTheServerHasANewerVersion() throws Exception {
		MainActivity same = home();
		// Sleep plus idle lets the background version check finish and post to the main thread;
		// with no property set no dialog may appear.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("1.0", JournieSupport.getAppUpgradeVersion(same));

		// Set before the next launch, so the version check sees 1.2.1 against the app's 1.0 read
		// above.
		System.setProperty("journie.server.version", "1.2.1");
		MainActivity home = home();
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("New version", shadowOf(notice).getTitle().toString());
		assertEquals("A newer version is out.", shadowOf(notice).getMessage().toString());
		notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent store = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(app.getString(R.string.moments_google_appstore_download_url), store.getDataString());

		// Clearing the last dialog means a null after the third launch proves no second notice,
		// even though the newer version is still reported.
		ShadowAlertDialog.reset();
		home();
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void aTerminatedSwingReturnsToRestAndStops() {
		SwingAnim anim = new SwingAnim();
		// Width, height, parent width and parent height are all 100, giving the animation a size
		// to work from.
		anim.initialize(100, 100, 100, 100);
		Transformation t = new Transformation();
		// The call at time 0 fixes the start time; by 500 ms the swing must be more than a degree
		// off centre.
		anim.getTransformation(0, t);
		anim.getTransformation(500, t);
		assertNotEquals(0f, anim.current_degrees, 1f);
		anim.terminateAnim();
		// Steps in 16 ms frames up to 5 s; the loop ends early once isStop is set, and the asserts
		// require a stop at exactly 0 degrees.
		for (long time = 516; time < 5000 && !anim.isStop; time += 16) anim.getTransformation(time, t);
		assertTrue(anim.isStop);
		assertEquals(0f, anim.current_degrees, 0f);
	}
}
