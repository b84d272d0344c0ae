/*
 * Checks how SynErrorActivity answers sync error codes. Some codes show a message dialog, a
 * signed-out code clears the login and offers the login screen, and some finish at once without a
 * dialog. The show helper clears recorded dialogs, starts the activity with one code and idles the
 * looper, so any dialog or finish has happened before the assertions.
 */
package com.galvivia.journie.android.syn;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.galvivia.journie.android.account.GetLoginInfoHelper;
import com.galvivia.journie.android.loginRegist.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SynErrorActivityTest {
	private SynErrorActivity show(int code) {
		// Clearing makes getLatestAlertDialog return null when a code shows no dialog, which the
		// last loop relies on.
		ShadowAlertDialog.reset();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SynErrorActivity.class)
				.putExtra(SynErrorActivity.SYN_ERROR_CODE_KEY, code);
		SynErrorActivity activity = Robolectric.buildActivity(SynErrorActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private String message(AlertDialog dialog) {
		// The message is read from the platform's message view inside the dialog.
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	@Test
	public void aSyncErrorIsShownUntilTheUserClosesIt() {
		// SynService's broadcast reaches the screen through the manifest's receiver
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.journie.syn.error").putExtra(SynService.SYN_ERROR_CODE, 505));
		// Idling delivers the broadcast; the receiver starts the error screen through the
		// application context.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(SynErrorActivity.class.getName(), started.getComponent().getClassName());
		SynErrorActivity activity = show(started.getIntExtra(SynErrorActivity.SYN_ERROR_CODE_KEY, 0));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(com.galvivia.journie.android.R.string.error_code_db_operation), message(dialog));
		assertFalse(activity.isFinishing());
		// The screen stays open until the neutral button is clicked.
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void eachKindOfCodeGetsItsOwnAnswer() {
		// a server code: its text is found by name
		show(300);
		// For code 300 the English resources give this exact text.
		assertEquals("Your online space is full.", message(ShadowAlertDialog.getLatestAlertDialog()));

		// signed out: the app forgets the login and offers the login screen
		GetLoginInfoHelper.setLoginState(RuntimeEnvironment.getApplication(), false);
		SynErrorActivity activity = show(106);
		assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("loginInfo", 0).getBoolean("isLogin", true));
		// The positive button starts LoginActivity with start_type 299.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(299, next.getIntExtra("start_type", 0));

		// success, no Wi-Fi, no SD card and auto-sync off close without a word
		for (int code : new int[] {0, 520, 600, 700}) {
			// Each of these codes finishes during setup and leaves no dialog recorded.
			assertTrue(show(code).isFinishing());
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
		}
	}
}
