package com.galvivia.journie.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.galvivia.journie.android.account.GetLoginInfoHelper;
import com.galvivia.journie.android.account.OauthUtil;
import com.galvivia.journie.android.account.ResponseLoginInfo;
import com.galvivia.journie.android.loginRegist.AccountServiceImpl;
import com.galvivia.journie.android.util.Md5Util;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.function.BooleanSupplier;

/** Setup pieces the tests share: the host, waiting on background work, the stand-in server's accounts, fixtures. */
public final class TestHost {
	public static final String PASSWORD = Md5Util.getMd5ForString("secret1", "MD5");

	private TestHost() {
	}

	/** The host's part: external storage mounted and a running task whose top is the launcher. */
	public static void host() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Context app = RuntimeEnvironment.getApplication();
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = task.baseActivity = new ComponentName(app, SplashActivity.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(new ArrayList<>(Collections.singletonList(task)));
	}

	/** Idles the main looper while background work runs, until done holds (10 s at most). */
	public static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	/** Starts the screen with these extras and idles the main looper. */
	public static <T extends Activity> T open(Class<T> c, Intent extras) {
		T a = Robolectric.buildActivity(c, new Intent(RuntimeEnvironment.getApplication(), c).putExtras(extras)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	/** A finger's tap at (x, y) in v, then the main looper idled. */
	public static void tap(View v, int x, int y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A 40x30 PNG written in dir; returns its path. */
	public static String png(String dir, String name) throws Exception {
		new File(dir).mkdirs();
		File f = new File(dir, name);
		try (FileOutputStream o = new FileOutputStream(f)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		return f.getPath();
	}

	/** Makes the account at the stand-in server, password "secret1". */
	public static void register(Context c, String mail) {
		assertEquals(0, new AccountServiceImpl().registNewUser(c, mail, PASSWORD, "en").getCode());
	}

	/** Signs in as LoginActivity does: the server's token kept, the login state set. */
	public static ResponseLoginInfo signIn(Context c, String mail) {
		ResponseLoginInfo login = new AccountServiceImpl().verifyUser(c, "password", mail, PASSWORD, null);
		OauthUtil.saveOauthLoginInfo(c, login.getInfo(), mail);
		GetLoginInfoHelper.setLoginState(c, false);
		return login;
	}

	public static void stop(HttpServer server) {
		server.stop(0);
		System.clearProperty("journie.server");
	}

	public static void closeDatabase() {
		if (MomentsApplication.adapter != null) MomentsApplication.adapter.close();
		MomentsApplication.adapter = null;
	}
}
