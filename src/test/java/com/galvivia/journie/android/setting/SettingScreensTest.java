/*
 * Drives the settings screens under Robolectric against a local HTTP server. Robolectric records
 * started Intents instead of launching them, so each test starts the next screen itself from the
 * Intent the previous one fired. Results are handed back by hand through receiveResult. Passcode,
 * question and style settings are read and written through PassConstant and FontInfoSupport, so
 * later assertions in a test depend on what earlier steps saved. The private helpers press keypad
 * digits, read text, click dialog buttons and idle the main looper so posted work runs before the
 * next assertion.
 */
package com.galvivia.journie.android.setting;

import static com.galvivia.journie.android.TestHost.await;
import static com.galvivia.journie.android.TestHost.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galvivia.journie.android.MomentsRemActivity;
import com.galvivia.journie.android.R;
import com.galvivia.journie.android.TestHost;
import com.galvivia.journie.android.account.JournieSupport;
import com.galvivia.journie.android.loginRegist.ResponseAppVersion;
import com.galvivia.journie.android.util.IOUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import server.local.LocalServer;

/** Passcode settings and reset, the "what's new" gallery, diary text style, PDFs and help. */
@RunWith(RobolectricTestRunner.class)
public class SettingScreensTest {
	/**
	 * The Robolectric application, used for string lookups and as the context for the stored
	 * passcode and style settings.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private HttpServer server;

	@Before
	public void setUp() throws Exception {
		// Port 0 asks the system for any free port.
		server = LocalServer.start(0);
		TestHost.host();
	}

	@After
	public void tearDown() {
		// Stopping the server and closing the database after each test keeps one test's state out
		// of the next.
		TestHost.stop(server);
		TestHost.closeDatabase();
	}

	/**
	 * Presses one keypad button per character, using the digit as an index into the ten key ids:
	 * '3' gives c - '0' = 3 and so R.id.key3. Any character outside 0-9 falls outside the array.
	 */
	private static void keys(Activity a, String digits) {
		for (char c : digits.toCharArray()) a.findViewById(new int[] {R.id.key0, R.id.key1, R.id.key2, R.id.key3, R.id.key4,
				R.id.key5, R.id.key6, R.id.key7, R.id.key8, R.id.key9}[c - '0']).performClick();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Robolectric keeps only the most recently shown AlertDialog, so callers read it right after
	 * the click that shows it.
	 */
	private static AlertDialog latest() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Idling the main looper after the click lets the button's handler, and anything it posts,
	 * finish before the caller asserts.
	 */
	private static void click(AlertDialog d, int which) {
		d.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * setup() takes the activity through create, start and resume, so its views are laid out and
	 * clickable when it is returned.
	 */
	private static <T extends Activity> T start(Class<T> c, Intent intent) {
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	/**
	 * Returns whether the activity consumed the Back key-down, so true means the screen handled
	 * Back itself rather than leaving it to the default.
	 */
	private static boolean back(Activity a) {
		return a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void passcodeIsSetWithAQuestionThenChangedAndRemoved() throws Exception {
		// No passcode is stored yet, so the change button starts disabled.
		SettingPasscodeActivity settings = start(SettingPasscodeActivity.class, null);
		assertFalse(settings.findViewById(R.id.btnChangePass).isEnabled());
		settings.findViewById(R.id.btnOpenPass).performClick();
		Intent open = shadowOf(settings).getNextStartedActivity();
		// The settings screen tells the passcode screen which flow to run through the start_type
		// extra.
		assertEquals(1000, open.getIntExtra("start_type", 0));
		OpenAndSetPassActivity set = start(OpenAndSetPassActivity.class, open);
		// The first four digits enter a passcode and the next four confirm it; 1234 then 1235 do
		// not match, so the no-match hint shows and nothing is saved.
		keys(set, "1234");
		keys(set, "1235");
		assertEquals(app.getString(R.string.setting_pass_input_no_match_rem), text(set, R.id.txtAuthHint));
		assertFalse(PassConstant.isAppProtected(app));
		// After the mismatch entry starts over: 1234 is entered and confirmed, which saves it and
		// finishes with RESULT_OK.
		keys(set, "12341234");
		assertEquals(Activity.RESULT_OK, shadowOf(set).getResultCode());
		assertEquals("1234", PassConstant.getAppPwd(app));
		// The result is delivered by hand so the settings screen refreshes its button to the
		// close-protection text.
		shadowOf(settings).receiveResult(open, Activity.RESULT_OK, null);
		assertEquals(app.getString(R.string.setting_close_pass_protect_btn_text), text(settings, R.id.btnOpenPass));

		// protected without a question: Back only reminds, the reminder's OK opens the question screen
		assertTrue(back(settings));
		assertFalse(settings.isFinishing());
		click(latest(), AlertDialog.BUTTON_NEUTRAL);
		Intent ask = shadowOf(settings).getNextStartedActivity();
		assertEquals(130, ask.getIntExtra("start_type", 0));
		SettingProtectQuestionActivity question = start(SettingProtectQuestionActivity.class, ask);
		question.findViewById(R.id.btnSelectQuestion).performClick();
		Intent select = shadowOf(question).getNextStartedActivity();
		SelectQuestionActivity list = start(SelectQuestionActivity.class, select);
		ListView lv = list.findViewById(R.id.lvQuestion);
		// Item 2 is picked; the list screen's result Intent goes back to the question screen,
		// which fills etQuestion from the question array at that index.
		shadowOf(lv).performItemClick(2);
		shadowOf(question).receiveResult(select, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		String chosen = app.getResources().getStringArray(R.array.setting_protect_pass_question_arr)[2];
		assertEquals(chosen, text(question, R.id.etQuestion));
		// Finishing with an empty answer only shows a warning and saves nothing.
		question.findViewById(R.id.btnFinish).performClick();
		assertEquals(app.getString(R.string.setting_pass_protect_rem_answer_not_empty), shadowOf(latest()).getMessage().toString());
		((EditText) question.findViewById(R.id.etAnswer)).setText(" My Cat ");
		question.findViewById(R.id.btnFinish).performClick();
		click(latest(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(Activity.RESULT_OK, shadowOf(question).getResultCode());
		assertEquals(chosen, PassConstant.getProtectQuestion(app));
		// The answer " My Cat " is stored as "mycat": spaces are dropped and letters lower-cased
		// before saving.
		assertEquals("mycat", PassConstant.getProtectAnswer(app));

		// changing the question asks for the passcode first, then opens the question screen prefilled
		settings = start(SettingPasscodeActivity.class, null);
		// Changing the question first opens the passcode check, not the question screen.
		settings.findViewById(R.id.btnChangePassVerifyAnswer).performClick();
		Intent verify = shadowOf(settings).getNextStartedActivity();
		PasscodeSetPreInputActivity pre = start(PasscodeSetPreInputActivity.class, verify);
		keys(pre, "1234");
		assertEquals(Activity.RESULT_OK, shadowOf(pre).getResultCode());
		shadowOf(settings).receiveResult(verify, Activity.RESULT_OK, null);
		// A separate variable is needed because the lambda below cannot capture settings, which is
		// reassigned.
		SettingPasscodeActivity s = settings;
		// The question screen's Intent may be queued after receiveResult returns, so the test
		// waits for it before taking it.
		await(() -> shadowOf(s).peekNextStartedActivity() != null);
		Intent change = shadowOf(settings).getNextStartedActivity();
		assertEquals(120, change.getIntExtra("start_type", 0));
		// Opened with start_type 120, the question screen comes prefilled with the saved, already
		// normalised answer.
		assertEquals("mycat", text(start(SettingProtectQuestionActivity.class, change), R.id.etAnswer));

		settings.findViewById(R.id.btnChangePass).performClick();
		OpenAndSetPassActivity changePass = start(OpenAndSetPassActivity.class, shadowOf(settings).getNextStartedActivity());
		// A wrong current passcode shows the login-failure hint. The next twelve digits are the
		// current 1234, then the new 5678 twice.
		keys(changePass, "9999");
		assertEquals(app.getString(R.string.txt_login_fail), text(changePass, R.id.txtAuthHint));
		keys(changePass, "123456785678");
		assertEquals(Activity.RESULT_OK, shadowOf(changePass).getResultCode());
		assertEquals("5678", PassConstant.getAppPwd(app));

		// With protection on, the same button now removes it; entering the current passcode clears
		// both the passcode and the saved question.
		settings.findViewById(R.id.btnOpenPass).performClick();
		Intent remove = shadowOf(settings).getNextStartedActivity();
		assertEquals(1020, remove.getIntExtra("start_type", 0));
		keys(start(OpenAndSetPassActivity.class, remove), "5678");
		assertFalse(PassConstant.isAppProtected(app));
		assertFalse(PassConstant.hasSetPassProtectQuestion(app));
	}

	@Test
	public void forgottenPasscodeIsResetByTheQuestionOrByMail() {
		// Protection and a question are saved directly so the reset screen opens on the question
		// path.
		PassConstant.saveSettingSecurityInfo(app, true, "1234");
		PassConstant.saveSettingSecurityPassAnswerInfo(app, true, "Pet?", "mycat");
		ResetPassActivity reset = start(ResetPassActivity.class, null);
		assertEquals("Pet?", text(reset, R.id.tvQuestion));
		((EditText) reset.findViewById(R.id.etAnswer)).setText("dog");
		// Each of six wrong answers shows the retry error; the seventh shows the message pointing
		// to recovery by mail, and the passcode stays unchanged.
		for (int i = 0; i < 6; i++) {
			reset.findViewById(R.id.btnResetPwd).performClick();
			assertEquals(app.getString(R.string.setting_pass_reset_input_error_rem), shadowOf(latest()).getMessage().toString());
			latest().dismiss();
		}
		reset.findViewById(R.id.btnResetPwd).performClick();
		assertEquals(app.getString(R.string.passcode_forget_go_to_find_by_email_rem_message), shadowOf(latest()).getMessage().toString());
		latest().dismiss();
		assertEquals("1234", PassConstant.getAppPwd(app));

		((EditText) reset.findViewById(R.id.etAnswer)).setText(" My Cat");
		// " My Cat" still matches "mycat", so the typed answer is normalised the same way before
		// comparing. A new four-digit passcode replaces the old one and is shown in the dialog.
		reset.findViewById(R.id.btnResetPwd).performClick();
		String pwd = PassConstant.getAppPwd(app);
		assertTrue(pwd.matches("\\d{4}"));
		assertTrue(shadowOf(latest()).getMessage().toString().contains(pwd));
		click(latest(), AlertDialog.BUTTON_NEUTRAL);
		assertEquals(Activity.RESULT_OK, shadowOf(reset).getResultCode());

		// no question: a new passcode is mailed to support; without a mail app the old one stays
		PassConstant.clearSettingSecurityPassAnswerInfo(app);
		// The controller is kept so the activity can be taken through stop and restart later.
		ActivityController<ResetPassActivity> controller = Robolectric.buildActivity(ResetPassActivity.class).setup();
		ResetPassActivity mail = controller.get();
		PassConstant.saveSettingSecurityInfo(app, true, "old");
		// checkActivities(true) makes Robolectric reject an Intent no activity can handle, as on a
		// device with no mail app.
		shadowOf(app).checkActivities(true);
		mail.findViewById(R.id.btnSendEmail).performClick();
		// The send was rejected, so the stored passcode is left as it was.
		assertEquals("old", PassConstant.getAppPwd(app));
		shadowOf(app).checkActivities(false);
		mail.findViewById(R.id.btnSendEmail).performClick();
		Intent sent = shadowOf(mail).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("support@helpdesk.example", sent.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		// Once the mail Intent goes out, a new four-digit passcode has been saved.
		assertTrue(PassConstant.getAppPwd(app).matches("\\d{4}"));
		// Coming back to the screen through restart and start finishes it.
		controller.pause().stop().restart().start();
		assertTrue(mail.isFinishing());
	}

	@Test
	public void whatsNewShowsTheLocalPagesAndLeadsToTheWelcomePager() {
		ResponseAppVersion newer = new ResponseAppVersion();
		newer.setVersion("9.0");
		// The picture URL points at the host named by the journie.server system property.
		newer.setPicList(List.of("http://" + System.getProperty("journie.server") + "/img/feature.png"));
		JournieSupport.saveCurrentAppUpgradeVersionInfo(app, newer); // known, but the first run shows the bundled pages
		NewFeatureShowActivity gallery = start(NewFeatureShowActivity.class,
				new Intent(app, NewFeatureShowActivity.class).putExtra("start_type", 1000));
		AdapterView<?> pages = gallery.findViewById(R.id.galleryNewFeature);
		// Ten pages, and one indicator button per page, come from the bundled set, not from the
		// saved picture list.
		assertEquals(10, pages.getAdapter().getCount());
		assertEquals(10, ((RadioGroup) gallery.findViewById(R.id.rgSelectFlag)).getChildCount());
		// Position 9 is the last of the ten pages; its view holds the button that leaves the
		// gallery.
		View last = pages.getAdapter().getView(9, null, pages);
		assertNotNull(last.findViewById(R.id.featureImg).getBackground());
		last.findViewById(R.id.btnBack).performClick();
		assertEquals(MomentsRemActivity.class.getName(), shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());
		assertTrue(gallery.isFinishing());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void textStyleChoicesAreSavedAndShownAgain() {
		FontColorManageActivity font = start(FontColorManageActivity.class, null);
		RadioButton largest = font.findViewById(R.id.btnFontSizeMax);
		// Native graphics mode measures real text, so this checks that the largest size label fits
		// on one line.
		assertEquals(1, largest.getLineCount());
		font.findViewById(R.id.btnFontSizeMin).performClick();
		font.findViewById(R.id.btnFontStyleYaYa).performClick();
		font.findViewById(R.id.color05Layout).performClick();
		// The smallest size is stored as 10, the YaYa style as a string with its font path, and
		// the fifth colour by its resource name.
		assertEquals(10, FontInfoSupport.getFontSize(app));
		assertEquals("0|fonts/yyFont.TTF", FontInfoSupport.getFontTypeface(app));
		assertEquals("color_05", FontInfoSupport.getFontColor(app));
		TextView preview = font.findViewById(R.id.tvFontDown);
		assertEquals(app.getResources().getColor(R.color.color_05), preview.getCurrentTextColor());

		// A second instance reads the saved choices back, checks the matching buttons and sets the
		// preview colour again.
		FontColorManageActivity again = start(FontColorManageActivity.class, null);
		assertTrue(((RadioButton) again.findViewById(R.id.btnFontSizeMin)).isChecked());
		assertTrue(((RadioButton) again.findViewById(R.id.btnFontStyleYaYa)).isChecked());
		assertEquals(app.getResources().getColor(R.color.color_05), ((TextView) again.findViewById(R.id.tvFontDown)).getCurrentTextColor());
	}

	@Test
	public void exportedPdfsAreListedNewestFirstOpenedAndDeleted() throws Exception {
		PDFShowActivity none = start(PDFShowActivity.class, null);
		// The empty-state image may appear only after the activity is up, so the test waits for
		// it.
		await(() -> none.findViewById(R.id.ivEmptyPDFRem).getVisibility() == View.VISIBLE);
		none.findViewById(R.id.btnHowExportPDF).performClick();
		// The how-to button opens help at title position 20.
		assertEquals(20, shadowOf(none).getNextStartedActivity().getIntExtra("help_title_pos", 0));

		File dir = new File(IOUtil.getPDFSavePath());
		dir.mkdirs();
		File old = new File(dir, "old.pdf"), recent = new File(dir, "recent.pdf");
		// Each file holds a single byte; only the names and modification times matter to the list.
		for (File f : new File[] {old, recent}) try (FileOutputStream o = new FileOutputStream(f)) { o.write('%'); }
		// Setting old.pdf's time far in the past makes recent.pdf, written just now, the newer
		// file, so it is listed at index 0.
		old.setLastModified(1_000_000_000_000L);
		PDFShowActivity pdfs = start(PDFShowActivity.class, null);
		ListView lv = pdfs.findViewById(R.id.lvPDFShow);
		await(() -> lv.getAdapter().getCount() == 2);
		assertEquals("recent.pdf", ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.tvPDFTitle)).getText().toString());
		shadowOf(lv).performItemClick(0);
		Intent view = shadowOf(pdfs).getNextStartedActivity();
		assertEquals("application/pdf", view.getType());
		// Tapping an entry opens it by its absolute path with the PDF MIME type.
		assertEquals(recent.getAbsolutePath(), view.getData().getPath());

		// The long-click listener is called directly for position 1, the older file. Confirming
		// the dialog deletes it from disk and from the list.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 1);
		click(latest(), AlertDialog.BUTTON_POSITIVE);
		assertFalse(old.exists());
		assertEquals(1, lv.getAdapter().getCount());
	}

	@Test
	public void aDeleteConfirmedAfterTheCardWasRemovedDoesNotCrash() throws Exception {
		File dir = new File(IOUtil.getPDFSavePath());
		dir.mkdirs();
		try (FileOutputStream o = new FileOutputStream(new File(dir, "a.pdf"))) { o.write('%'); }
		PDFShowActivity pdfs = start(PDFShowActivity.class, null);
		ListView lv = pdfs.findViewById(R.id.lvPDFShow);
		await(() -> lv.getAdapter().getCount() == 1);
		// The long click opens the delete dialog first. The unmount broadcast then empties the
		// list while the dialog is still showing.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
		pdfs.sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.fromFile(dir)));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, lv.getAdapter().getCount());
		// Confirming afterwards must leave the list empty without throwing, though the position it
		// referred to is gone.
		click(latest(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, lv.getAdapter().getCount());
	}

	@Test
	public void helpPagesShowTheirTextAndDownloadTheirPicture() throws Exception {
		MomentsHelpActivity help = start(MomentsHelpActivity.class, null);
		// Picking help title 3 starts the content screen with help_title_pos 3.
		shadowOf((ListView) help.findViewById(R.id.lvHelpTitle)).performItemClick(3);
		Intent page = shadowOf(help).getNextStartedActivity();
		assertEquals(3, page.getIntExtra("help_title_pos", -1));
		MomentsHelpContentShowActivity content = start(MomentsHelpContentShowActivity.class, page);
		String title = app.getResources().getStringArray(R.array.setting_help_question_arr)[3];
		// The subtitle is the array's title with its last character dropped.
		assertEquals(title.substring(0, title.length() - 1), text(content, R.id.tvHelpSubTitle));
		assertEquals(app.getResources().getStringArray(R.array.setting_help_question_content_arr)[3], text(content, R.id.tvHelpContent));
		// The picture is saved in the thumbnail folder as the prefix plus the two-digit position,
		// so position 3 becomes 03.png.
		File pic = new File(IOUtil.getPicThumbPath(), app.getString(R.string.help_pic_name_prefix) + "03.png");
		await(pic::exists);
		// Idling 100 ms after the file appears lets the screen show the picture.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(View.VISIBLE, content.findViewById(R.id.ivHelpPic).getVisibility());
	}
}
