/*
 * Builds ShareActivity under Robolectric twice, first with an English default locale and then with
 * Chinese, and checks which share buttons show and what each click starts. In English the Tencent
 * button is hidden, the Sina button starts an ACTION_SEND intent carrying the share text, and the
 * friend button starts a mail intent with the subject string. In Chinese the Tencent button is
 * shown, and tapping it only raises a success toast and starts nothing.
 */
package com.galvivia.journie.android.ad;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.galvivia.journie.android.R;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Recommending the app: the system share sheet, or Sina/Tencent Weibo in Chinese, and a mail to a friend. */
@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The JVM default locale is captured when the test instance is made, so the After method can
	 * put it back; the test changes it, and the change would otherwise carry into later tests in
	 * the same JVM.
	 */
	private final Locale locale = Locale.getDefault();

	@After
	public void restoreLocale() {
		Locale.setDefault(locale);
	}

	@Test
	public void shareGoesToTheShareSheetOrWeiboAndMail() {
		// Set before buildActivity so the new screen is created under this locale; the Chinese
		// case below builds a second activity for the same reason.
		Locale.setDefault(Locale.ENGLISH);
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class).setup().get();
		assertEquals("Version 1.0", ((TextView) share.findViewById(R.id.tvVersion)).getText().toString());
		assertEquals(View.GONE, share.findViewById(R.id.btnShareTenc).getVisibility());
		share.findViewById(R.id.btnShareSina).performClick();
		Intent sheet = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sheet.getAction());
		assertEquals(app.getString(R.string.sinaOrFacebookWeiboShareContent), sheet.getStringExtra(Intent.EXTRA_TEXT));
		share.findViewById(R.id.btnShareFrie).performClick();
		Intent mail = shadowOf(share).getNextStartedActivity();
		assertEquals("vnd.android-dir/mail", mail.getType());
		assertEquals(app.getString(R.string.Share_Mail_Subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));

		Locale.setDefault(Locale.CHINESE);
		ShareActivity weibo = Robolectric.buildActivity(ShareActivity.class).setup().get();
		assertEquals(View.VISIBLE, weibo.findViewById(R.id.btnShareTenc).getVisibility());
		weibo.findViewById(R.id.btnShareTenc).performClick();
		assertEquals(app.getString(R.string.moments_share_to_sina_or_tenc_result_succ), ShadowToast.getTextOfLatestToast());
		// Null means the Tencent click started no activity, so the toast checked above is its
		// whole result.
		assertNull(shadowOf(weibo).getNextStartedActivity());
	}
}
