/*
 * Returns the screen density in dots per inch from the activity's display metrics.
 */
package com.galvivia.journie.android.util;

import android.app.Activity;

public class DensityDpiUtil {
	public static int getDensityDpiForClient(Activity activity) {
		return activity.getResources().getDisplayMetrics().densityDpi;
	}
}
