/*
 * Tests the theme, card, emoticon and paper shops in Robolectric against a local server's
 * catalogue. setUp starts the server, prepares the host and registers the binder of a live
 * IAPDownloadService for bindService. Screens are opened the way a user reaches them, by clicking
 * a Settings button and building the activity from the intent it started. until() keeps running
 * the main looper while background work finishes. runDownload passes started-service intents on to
 * that service. Downloads and unpacked files are checked under external storage in
 * momentsiap/<kind>/<id>, and pack state is read back through the helper and cache classes.
 */
package com.galvivia.journie.android.iap;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.galvivia.journie.android.R;
import com.galvivia.journie.android.TestHost;
import com.galvivia.journie.android.account.GetLoginInfoHelper;
import com.galvivia.journie.android.account.OauthUtil;
import com.galvivia.journie.android.home.MainActivity;
import com.galvivia.journie.android.iap.bean.DownloadIAP;
import com.galvivia.journie.android.iap.bean.IAPBean;
import com.galvivia.journie.android.iap.bean.MyEmoj;
import com.galvivia.journie.android.iap.service.IAPDownloadService;
import com.galvivia.journie.android.loginRegist.AccountServiceImpl;
import com.galvivia.journie.android.loginRegist.LoginActivity;
import com.galvivia.journie.android.setting.SettingIAPActivity;
import com.galvivia.journie.android.theme.ThemeUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import server.local.LocalServer;

/** The shop's screens against the stand-in server's catalogue (stubs/server/local/Shop.java). */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {
	/**
	 * Package name of the skin; installSkin registers it with the package manager and the theme
	 * checks compare against it.
	 */
	private static final String BLUE = "com.galvivia.journie.android.theme.blue";
	private final Context app = RuntimeEnvironment.getApplication();
	private HttpServer server;
	/**
	 * Kept so runDownload can deliver start commands and tests can take the service's binder
	 * directly.
	 */
	private ServiceController<IAPDownloadService> service;

	/** The host's part: storage mounted, a running task, and the download service bound as Android binds it. */
	@Before
	public void setUp() throws Exception {
		server = LocalServer.start(0);
		TestHost.host();
		service = Robolectric.buildService(IAPDownloadService.class).create();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(app, IAPDownloadService.class), service.get().onBind(null));
	}

	/** Lets the service's progress broadcasts end (at 100) before the next test registers its receivers. */
	@After
	public void tearDown() throws InterruptedException {
		// An intent without a progress extra counts as done through the default of 100, so only
		// broadcasts carrying a lower progress hold up the wait.
		until(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().allMatch(i -> i.getIntExtra("progress", 100) == 100));
		TestHost.stop(server);
	}

	/** Signs in as LoginActivity does: the server's token kept, the login state set. */
	private void signIn() {
		// The account is registered first so the server knows the user the sign-in then uses.
		new AccountServiceImpl().registNewUser(app, "shop@example.org", TestHost.PASSWORD, "en");
		TestHost.signIn(app, "shop@example.org");
		assertTrue(GetLoginInfoHelper.isLogin(app));
	}

	private void until(BooleanSupplier done) throws InterruptedException {
		// Up to 200 rounds of 50 ms, about 10 s; each round idles the main looper so callbacks
		// posted from background threads run.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// Checked once more after the loop, so a condition met during the last sleep still passes
		// and a timeout fails the test here.
		assertTrue(done.getAsBoolean());
	}

	/** Opens a shop screen from Settings > Store. */
	private <T extends Activity> T open(int button, Class<T> c) {
		SettingIAPActivity s = Robolectric.setupActivity(SettingIAPActivity.class);
		s.findViewById(button).performClick();
		// The click only queues the intent; building the activity from it passes on any extras
		// Settings added.
		Intent i = shadowOf(s).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/** The list's row or cell at pos, once it shows. */
	private View cell(Activity a, int list, int pos) throws InterruptedException {
		ViewGroup g = a.findViewById(list);
		// Lists fill after asynchronous loading, so this waits for at least pos + 1 children
		// before reading one.
		until(() -> g.getChildCount() > pos);
		return g.getChildAt(pos);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private void click(Activity a, int list, int pos, int id) throws InterruptedException {
		cell(a, list, pos).findViewById(id).performClick();
	}

	private void waitText(Activity a, int list, int pos, int id, int string) throws InterruptedException {
		until(() -> {
			// The list is looked up again each round and the text is compared with the resource
			// string, not a literal.
			ViewGroup g = a.findViewById(list);
			return g.getChildCount() > pos && text(g.getChildAt(pos), id).equals(a.getString(string));
		});
	}

	private File iap(String path) {
		return new File(Environment.getExternalStorageDirectory(), "momentsiap/" + path);
	}

	/** Hands the download the screen started to the service, as Android does; returns its pack type. */
	private int runDownload(Activity a) throws InterruptedException {
		Intent start;
		// Each poll removes one started-service intent, so intents without a url extra are dropped
		// until the download intent appears.
		while ((start = shadowOf(a).getNextStartedService()) == null || !start.hasExtra("url")) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// Flags 0 and start id 1 run onStartCommand with the intent, as the system would after
		// startService.
		service.withIntent(start).startCommand(0, 1);
		// The pack type comes from the intent's extra; 0 if it has none.
		return start.getIntExtra("type", 0);
	}

	private void installSkin(int versionCode) {
		PackageInfo p = new PackageInfo();
		p.packageName = BLUE;
		// Tests below set this to the app's own version code or one more, which decides whether
		// the skin counts as installed.
		p.versionCode = versionCode;
		shadowOf(app.getPackageManager()).installPackage(p);
	}

	private int appVersion() throws Exception {
		return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
	}

	/** Each tab's text stands out from its background as drawn, and the two backgrounds differ. */
	private static void tabsRead(Activity a, TextView... tabs) {
		shadowOf(Looper.getMainLooper()).idle();
		View screen = a.getWindow().getDecorView();
		// The decor view is drawn into a bitmap so the tests read the colours actually rendered;
		// this needs the native graphics mode.
		Bitmap b = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(b));
		int[] bg = new int[tabs.length], at = new int[2];
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].getLocationInWindow(at);
			// Samples 2 px inside each tab's bottom-right corner, away from its text, as that
			// tab's background.
			bg[i] = b.getPixel(at[0] + tabs[i].getWidth() - 2, at[1] + tabs[i].getHeight() - 2);
			float l1 = Color.luminance(bg[i]), l2 = Color.luminance(tabs[i].getCurrentTextColor());
			// The 4.5:1 contrast rule, multiplied out to avoid a division: luminances 1.0 and 0.18
			// give 1.05 against 4.5 × 0.23 = 1.035, which passes.
			assertTrue(Math.max(l1, l2) + 0.05 >= 4.5 * (Math.min(l1, l2) + 0.05));
		}
		// The checked and unchecked tabs must differ in background, not only in text.
		assertNotEquals(bg[0], bg[1]);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void shopsOpenOnMineAndBothTabsReadOnTheirBackgrounds() throws Exception {
		int[] buttons = {R.id.btnThemeManage, R.id.btnEmojManage, R.id.btnPaperManage};
		List<Class<? extends Activity>> screens = List.of(SkinManagerActivity.class, EmojManageActivity.class, PaperManageActivity.class);
		// The shops are checked one by one, each with Mine selected first, and their tabs are
		// measured before and after switching to the shop tab.
		for (int k = 0; k < 3; k++) {
			Activity a = open(buttons[k], screens.get(k));
			RadioButton mine = a.findViewById(R.id.btnMyTheme), shop = a.findViewById(R.id.btnDownloadTheme);
			assertTrue(mine.isChecked());
			tabsRead(a, mine, shop);
			shop.performClick();
			tabsRead(a, mine, shop);
		}
	}

	@Test
	public void themeShopDownloadsAFreeTheme() throws Exception {
		signIn();
		SkinManagerActivity a = open(R.id.btnThemeManage, SkinManagerActivity.class);
		// The default theme is always first in the Mine grid.
		assertEquals(a.getString(R.string.iap_theme_default_name_text), text(cell(a, R.id.gvTheme, 0), R.id.tvThemeName));
		a.findViewById(R.id.btnDownloadTheme).performClick();
		assertEquals("Blue", text(cell(a, R.id.gvDownloadTheme, 0), R.id.tvThemeName));
		assertEquals(a.getString(R.string.iap_download_list_btn_type_free), text(cell(a, R.id.gvDownloadTheme, 0), R.id.btnThemeType));
		click(a, R.id.gvDownloadTheme, 0, R.id.btnThemeType);
		waitText(a, R.id.gvDownloadTheme, 0, R.id.btnThemeType, R.string.iap_download_list_btn_type_installed);
		// The archive is stored under a name that starts with the app's version code.
		assertTrue(iap("theme/1/" + appVersion() + "_blue.apk").isFile());
		// Installing needs a real skin package: the archive is no APK, so nothing is handed to the installer.
		click(a, R.id.gvDownloadTheme, 0, R.id.btnThemeType);
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void installedSkinIsAppliedAndSavedForTheUser() throws Exception {
		signIn();
		// The installed skin's version code matches the app's, so once downloaded it counts as
		// installed and the button moves on to "used".
		installSkin(appVersion());
		SkinManagerActivity a = open(R.id.btnThemeManage, SkinManagerActivity.class);
		a.findViewById(R.id.btnDownloadTheme).performClick();
		click(a, R.id.gvDownloadTheme, 0, R.id.btnThemeType);
		waitText(a, R.id.gvDownloadTheme, 0, R.id.btnThemeType, R.string.iap_download_list_btn_type_used);
		click(a, R.id.gvDownloadTheme, 0, R.id.btnThemeType);
		// The current theme and the user's own setting must both take the skin.
		assertEquals(BLUE, ThemeUtil.getCurrentTheme(app));
		assertEquals(BLUE, ThemeUtil.getCurrentUserThemeSettingInfo(app));
		a.findViewById(R.id.btnThemeBack).performClick();
		Intent main = shadowOf(a).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// Back returns to home with CLEAR_TOP and reports RESULT_OK to the caller.
		assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());

		SkinManagerActivity again = open(R.id.btnThemeManage, SkinManagerActivity.class);
		// On reopening, Blue is second in the Mine grid and carries the selected flag.
		assertEquals("Blue", text(cell(again, R.id.gvTheme, 1), R.id.tvThemeName));
		assertEquals(View.VISIBLE, cell(again, R.id.gvTheme, 1).findViewById(R.id.ivThemeSelectFlag).getVisibility());
		((GridView) again.findViewById(R.id.gvTheme)).performItemClick(cell(again, R.id.gvTheme, 0), 0, 0);
		// Picking the default clears the current theme to null, while the user setting stores the
		// default package name.
		assertNull(ThemeUtil.getCurrentTheme(app));
		assertEquals(ThemeUtil.DEFAULT_THEME_PACKAGE_NAME, ThemeUtil.getCurrentUserThemeSettingInfo(app));
	}

	@Test
	public void skinOfAnotherVersionCountsAsNotInstalled() throws Exception {
		signIn();
		// One version ahead of the app, so the download ends as "installed" but never "used".
		installSkin(appVersion() + 1);
		SkinManagerActivity a = open(R.id.btnThemeManage, SkinManagerActivity.class);
		a.findViewById(R.id.btnDownloadTheme).performClick();
		click(a, R.id.gvDownloadTheme, 0, R.id.btnThemeType);
		waitText(a, R.id.gvDownloadTheme, 0, R.id.btnThemeType, R.string.iap_download_list_btn_type_installed);
		ThemeUtil.saveCurrentTheme(app, BLUE);
		// Saving the mismatched skin as the current theme does not take effect.
		assertNull(ThemeUtil.getCurrentTheme(app));
	}

	@Test
	public void myThemeOfAnotherVersionIsRefusedAndTheShopStaysOpen() throws Exception {
		installSkin(appVersion());
		List<DownloadIAP> mine = new ArrayList<DownloadIAP>();
		mine.add(new DownloadIAP(0, ThemeUtil.DEFAULT_THEME_PACKAGE_NAME, "shin_skin_01_btn", "Default", 555, "0.0", 0, 0, 100, 1, "0", new ArrayList<String>(), ""));
		mine.add(new DownloadIAP(1, BLUE, "", "Blue", 333, "0", 0, 0, 100, 0, String.valueOf(appVersion()), new ArrayList<String>(), ""));
		// Seeds the type 1 cache file with the default theme and Blue directly, without signing in
		// or downloading.
		IAPSupport.saveIAPInfo(app, new IAPBean(0, ThemeUtil.DEFAULT_THEME_PACKAGE_NAME, mine, null), 1, "iap_theme_my.xml", null);
		SkinManagerActivity a = open(R.id.btnThemeManage, SkinManagerActivity.class);
		// The Blue cell is read while the versions still match; bumping the installed version
		// afterwards means the click itself meets the mismatch.
		View blue = cell(a, R.id.gvTheme, 1);
		installSkin(appVersion() + 1);
		((GridView) a.findViewById(R.id.gvTheme)).performItemClick(blue, 1, 0);
		assertEquals(a.getString(R.string.theme_upgrade_rem), message());
		// The refusal is shown in a dialog and the shop stays open.
		assertFalse(a.isFinishing());
	}

	@Test
	public void themeFinishedWhileTheShopIsHiddenShowsAsInstalledOnReturn() throws Exception {
		signIn();
		// Stops the shadow from calling onServiceDisconnected on unbind, so stopping the activity
		// does not look like the service dying.
		shadowOf(RuntimeEnvironment.getApplication()).setUnbindServiceCallsOnServiceDisconnected(false);
		ActivityController<SkinManagerActivity> c = Robolectric.buildActivity(SkinManagerActivity.class).setup();
		SkinManagerActivity a = c.get();
		a.findViewById(R.id.btnDownloadTheme).performClick();
		click(a, R.id.gvDownloadTheme, 0, R.id.btnThemeType);
		// The screen is paused and stopped while the download still runs.
		c.pause().stop();
		// Waits on the adapter's own item, which only updates if progress kept arriving while
		// hidden.
		until(() -> a.downThemeAdapter.getThemeList().get(0).getProgress() == 100);
		// After start and resume the row must show "installed" without a new click.
		c.start().resume();
		waitText(a, R.id.gvDownloadTheme, 0, R.id.btnThemeType, R.string.iap_download_list_btn_type_installed);
	}

	@Test
	public void themeDetailDownloadsTheThemeIntoMyList() throws Exception {
		signIn();
		SkinManagerActivity a = open(R.id.btnThemeManage, SkinManagerActivity.class);
		a.findViewById(R.id.btnDownloadTheme).performClick();
		click(a, R.id.gvDownloadTheme, 0, R.id.ivTheme);
		// The detail page is started for a result, so the intent is read from the for-result
		// queue.
		Intent i = shadowOf(a).getNextStartedActivityForResult().intent;
		ThemeDetailActivity d = Robolectric.buildActivity(ThemeDetailActivity.class, i).setup().get();
		assertEquals("Blue", ((TextView) d.findViewById(R.id.tvThemeDetailName)).getText().toString());
		// The detail page shows two preview children for Blue.
		assertEquals(2, ((ViewGroup) d.findViewById(R.id.btnThemeShowGroup)).getChildCount());
		TextView buy = d.findViewById(R.id.btnThemeDetailBuy);
		assertEquals(d.getString(R.string.iap_download_list_btn_type_free), buy.getText().toString());
		buy.performClick();
		// Type 1 is the pack type the theme download carries.
		assertEquals(1, runDownload(d));
		until(() -> buy.getText().toString().equals(d.getString(R.string.iap_download_list_btn_type_used)));
		assertTrue(iap("theme/1/" + appVersion() + "_blue.apk").isFile());
		// The theme is appended to the user's own cached list, so Blue is expected as its last
		// entry.
		IAPBean mine = (IAPBean) IAPSupport.getIAPListFromCache(app, 1, "iap_theme_my.xml", String.valueOf(OauthUtil.getUserID(app)), null);
		assertEquals("Blue", mine.getIapList().get(mine.getIapList().size() - 1).getDescription());
		d.findViewById(R.id.btnThemeDetailBack).performClick();
		// Back reports RESULT_OK to the shop screen that opened the detail page.
		assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
	}

	@Test
	public void bannerShowsAndOpensItsItem() throws Exception {
		SkinManagerActivity a = open(R.id.btnThemeManage, SkinManagerActivity.class);
		ImageView banner = a.findViewById(R.id.ivAdBanner);
		// The banner image loads asynchronously, and clicking before it shows would do nothing
		// testable.
		until(() -> banner.getDrawable() != null);
		banner.performClick();
		// The start may be posted later, so this waits with peek, which leaves the intent queued
		// for the next line.
		until(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(ThemeDetailActivity.class.getName(), i.getComponent().getClassName());
		DownloadIAP item = (DownloadIAP) i.getSerializableExtra("downloadTheme");
		assertEquals("Blue", item.getDescription());
		assertEquals(111, item.getType());
	}

	/** A pack from the card (2) or emoticon (3) shop: downloaded, unpacked, and all its pictures made favourites. */
	private EmojManageActivity downloadPack(int button, Class<? extends EmojManageActivity> c, String dir) throws Exception {
		signIn();
		EmojManageActivity a = open(button, c);
		a.findViewById(R.id.btnDownloadTheme).performClick();
		click(a, R.id.downEmojLayout, 0, R.id.btnEmojPrice);
		// Both the unpacked file and the one new group in the Mine list are waited for, since they
		// appear at different times.
		until(() -> new File(iap(dir), "s2.png").isFile() && a.emojAdapter.getGroupCount() == 1);
		// Only the plain picture is kept, not the @2x variant.
		assertFalse(new File(iap(dir), "s2@2x.png").exists());
		return a;
	}

	@Test
	public void cardPackIsDownloadedUnpackedAndChosen() throws Exception {
		EmojManageActivity a = downloadPack(R.id.btnEmojManage, EmojManageActivity.class, "emoj/2");
		List<String> fav = HeartHelper.getFavHeartList(app, null);
		// Both pictures of the pack become favourites, stored by absolute path.
		assertEquals(2, fav.size());
		assertTrue(fav.contains(iap("emoj/2/s1.png").getAbsolutePath()));
		a.findViewById(R.id.btnMyTheme).performClick();
		// In edit mode the third child of the first Mine row is clicked; after leaving edit mode
		// no favourites remain.
		a.findViewById(R.id.btnThemeEdit).performClick();
		((ViewGroup) cell(a, R.id.emojListView, 0)).getChildAt(2).performClick();
		a.findViewById(R.id.btnThemeEdit).performClick();
		assertEquals(0, HeartHelper.getFavHeartList(app, null).size());
		a.findViewById(R.id.btnThemeBack).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
	}

	@Test
	public void emoticonPackIsDownloadedUnpackedAndChosen() throws Exception {
		EmojManageActivity a = downloadPack(R.id.btnHeartManage, HeartManageActivity.class, "heart/4");
		// This pack's pictures go to the EmojHelper favourites, and the HeartHelper list stays
		// empty.
		assertEquals(2, EmojHelper.getFavEmojList(app, null).size());
		assertEquals(0, HeartHelper.getFavHeartList(app, null).size());
		a.findViewById(R.id.btnThemeBack).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
	}

	@Test
	public void paperPackIsDownloadedAndAddedToMyPapers() throws Exception {
		signIn();
		PaperManageActivity a = open(R.id.btnPaperManage, PaperManageActivity.class);
		a.findViewById(R.id.btnDownloadTheme).performClick();
		assertEquals("Plain papers", text(cell(a, R.id.gvDownloadPaper, 0), R.id.tvThemeName));
		click(a, R.id.gvDownloadPaper, 0, R.id.btnThemeType);
		// A paper pack goes straight from download to "used"; the second click then adds it to the
		// user's papers.
		waitText(a, R.id.gvDownloadPaper, 0, R.id.btnThemeType, R.string.iap_download_list_btn_type_used);
		click(a, R.id.gvDownloadPaper, 0, R.id.btnThemeType);
		List<MyEmoj> mine = PaperHelper.getEmojList(app, null);
		assertEquals(1, mine.size());
		assertEquals(2, mine.get(0).getEmojList().size());
		// Each saved paper's name is a path to a file that exists.
		assertTrue(new File(mine.get(0).getEmojList().get(0).getName()).isFile());
		// The @2x icons are not kept after unpacking.
		assertFalse(iap("paper/5/p1/icon@2x.png").exists());
		a.findViewById(R.id.btnThemeBack).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
	}

	@Test
	public void packsNeedASignInAndOnlyFreePacksAreListed() throws Exception {
		EmojManageActivity a = open(R.id.btnEmojManage, EmojManageActivity.class);
		a.findViewById(R.id.btnDownloadTheme).performClick();
		click(a, R.id.downEmojLayout, 0, R.id.btnEmojPrice);
		// The shop lists a single pack.
		assertEquals(1, a.downEmojGalleryAdapter.getCount());
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button of the sign-in prompt opens the login screen with start_type 299.
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent login = shadowOf(a).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(299, login.getIntExtra("start_type", 0));
	}

	private static String message() {
		// String.valueOf turns a null message into "null", so callers can compare even before a
		// dialog shows.
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void restoreGivesBackOnlyWhatTheServerSaysIsOwned() throws Exception {
		EmojManageActivity a = open(R.id.btnEmojManage, EmojManageActivity.class);
		a.findViewById(R.id.btnRetriveBuy).performClick();
		// Before sign-in, restore only asks for an account.
		assertEquals(a.getString(R.string.iap_retrieve_account_dialog_rem_message), message());

		signIn();
		a.findViewById(R.id.btnRetriveBuy).performClick();
		// Signed in but owning nothing: restore reports there is nothing to restore and downloads
		// nothing.
		until(() -> message().equals(a.getString(R.string.iap_retrieve_no_iap_needed_rem)));
		assertFalse(iap("emoj/3").exists());

		// From here the server lists pack 3 as owned by the user, so the next restore must fetch
		// it.
		LocalServer.grant("shop@example.org", "3");
		a.findViewById(R.id.btnRetriveBuy).performClick();
		until(() -> new File(iap("emoj/3"), "s2.png").isFile() && a.emojAdapter.getGroupCount() == 1);
		// The restored pack shows in Mine under its catalogue name, with both pictures as
		// favourites.
		assertEquals("Gold cards", a.emojAdapter.getEmojList().get(0).getIap().getDescription());
		assertEquals(2, HeartHelper.getFavHeartList(app, null).size());
	}

	@Test
	public void failedDownloadsLeaveThePackOnSale() throws Exception {
		signIn();
		EmojManageActivity a = open(R.id.btnEmojManage, EmojManageActivity.class);
		a.findViewById(R.id.btnDownloadTheme).performClick();
		cell(a, R.id.downEmojLayout, 0);
		IAPDownloadService.IAPBinder binder = (IAPDownloadService.IAPBinder) service.get().onBind(null);
		// The download is started through the binder with the gold pack's archive URL built from
		// the server address, so the screen's own pack ends in failure.
		binder.startDownloadIAP(2, "http://" + System.getProperty("journie.server") + "/dl/3/gold.zip", 0, 2);
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(a.getString(R.string.iap_download_failure), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// After the failure the pack is still offered as free and its folder was never made.
		assertEquals(a.getString(R.string.iap_download_list_btn_type_free), text(cell(a, R.id.downEmojLayout, 0), R.id.btnEmojPrice));
		assertFalse(iap("emoj/2").exists());

		// With the server down, a click in the shop ends in the 404 error message and adds nothing
		// to Mine.
		server.stop(0);
		click(a, R.id.downEmojLayout, 0, R.id.btnEmojPrice);
		until(() -> message().equals(a.getString(R.string.iap_network_error_code_404)));
		assertEquals(0, a.emojAdapter.getGroupCount());
	}

	@Test
	public void paperFromItsDetailPageIsUnpackedIntoMyPapers() throws Exception {
		signIn();
		PaperManageActivity a = open(R.id.btnPaperManage, PaperManageActivity.class);
		a.findViewById(R.id.btnDownloadTheme).performClick();
		click(a, R.id.gvDownloadPaper, 0, R.id.ivTheme);
		Intent i = shadowOf(a).getNextStartedActivity();
		ThemeDetailActivity d = Robolectric.buildActivity(ThemeDetailActivity.class, i).setup().get();
		assertEquals(a.getString(R.string.iap_detail_paper_text), ((TextView) d.findViewById(R.id.tvIAPName)).getText().toString());
		d.findViewById(R.id.btnThemeDetailBuy).performClick();
		// Type 4 is the pack type the paper download carries.
		assertEquals(4, runDownload(d));
		// The paper list can be null until the first pack is saved, so null is checked before the
		// size.
		until(() -> PaperHelper.getEmojList(app, null) != null && PaperHelper.getEmojList(app, null).size() == 1);
		assertEquals(2, PaperHelper.getEmojList(app, null).get(0).getEmojList().size());
		// Unpacked icons keep only the plain file, not the @2x variant.
		assertTrue(iap("paper/5/p2/icon.png").isFile());
		assertFalse(iap("paper/5/p2/icon@2x.png").exists());
	}
}
