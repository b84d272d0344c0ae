/*
 * Reports the device width as the fixed string "640"; the display width it reads from
 * WindowManager does not change the result.
 */
package com.galvivia.journie.android.util;

import android.content.Context;
import android.view.WindowManager;

public class DeviceWidthUtil {
	public static String getCurrentDeviceWidth(Context context) {
		/*
		 * 获取当前窗口管理实例，然后获取当前屏幕
		 */
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// 获取屏幕宽
		wm.getDefaultDisplay().getWidth();
		return "640";
	}
}
