package com.galvivia.journie.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.galvivia.journie.android.setting.NewFeatureShowActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import server.local.LocalServer;

/**
 * The app's start under Robolectric, as Android does it: MomentsApplication, then the manifest's
 * launcher; each activity it starts is started in turn until a screen waits for the user. Each
 * activity's name is printed and its screen saved as target/start-N-Name.png. The stand-in server
 * (stubs/server/local) runs on loopback and the app is pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

	/** Starts the launcher and follows each started activity; returns the screens in order. */
	static ArrayList<Activity> start() throws Exception {
		if (System.getProperty("journie.server") == null) {
			LocalServer.start(0);
		}
		TestHost.host();
		ArrayList<Activity> screens = new ArrayList<>();
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
		while (intent != null && screens.size() < 10) {
			Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			Activity a = Robolectric.buildActivity(c, intent).setup().get();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
			screens.add(a);
			System.out.println("started " + c.getName());
			shot(a, "target/start-" + screens.size() + "-" + c.getSimpleName() + ".png");
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		return screens;
	}

	static void shot(Activity a, String path) throws Exception {
		View v = a.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(Math.max(v.getWidth(), 320), Math.max(v.getHeight(), 480), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		new File(path).getParentFile().mkdirs();
		try (FileOutputStream o = new FileOutputStream(path)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
	}

	@Test
	public void launcherRoutesAFreshInstallToTheNextScreen() throws Exception {
		ArrayList<Activity> screens = start();
		assertTrue(screens.get(0) instanceof SplashActivity);
		assertTrue(screens.get(0).isFinishing());
		Activity last = screens.get(screens.size() - 1);
		assertTrue(last instanceof NewFeatureShowActivity);
		assertFalse(last.isFinishing());
	}
}
