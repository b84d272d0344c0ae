package com.galvivia.journie.android.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.io.BufferedReader;
import java.io.FileReader;

public class Util {
	private final Context context;

	private Util(Context context) {
		this.context = context;
	}

	/** Only keeps the reference: BaseActivity calls this before the activity has its base context. */
	public static Util getInstance(Context context) {
		return new Util(context);
	}

	public boolean getBoolean(String prefsName, String key) {
		return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getBoolean(key, false);
	}

	public String getString(String prefsName, String key) {
		return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString(key, "");
	}

	/** Frees a finished screen's views and drawables. */
	public static void unbindDrawables(View view) {
		if (view == null)
			return;
		if (view.getBackground() != null)
			view.getBackground().setCallback(null);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				unbindDrawables(group.getChildAt(i));
			if (!(view instanceof AdapterView))
				group.removeAllViews();
		}
	}

	/** Kills the background processes of other apps to free memory (needs KILL_BACKGROUND_PROCESSES). */
	public static void closeOtherApp(Activity activity) {
		ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
			if (info.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE)
				for (String pkg : info.pkgList)
					if (!pkg.equals(activity.getPackageName()))
						am.killBackgroundProcesses(pkg);
		}
	}

	/** Total RAM in MB from /proc/meminfo, 0 when it cannot be read. */
	public static int getTotalMemory(Context context) {
		try {
			BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"));
			try {
				return (int) (Long.parseLong(reader.readLine().replaceAll("\\D", "")) / 1024);
			} finally {
				reader.close();
			}
		} catch (Exception e) {
			return 0;
		}
	}

	/** Available RAM in MB. */
	public static int getAvailMemory(Context context) {
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
		return (int) (info.availMem >> 20);
	}
}
