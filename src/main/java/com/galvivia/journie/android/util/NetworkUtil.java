/*
 * Answers connectivity questions through the system ConnectivityManager: whether any network is
 * active and available, and whether the network of type 1 is connected.
 */
package com.galvivia.journie.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * @ClassName:NetworkUtil
 * @Description: Network connection utils
 */
public class NetworkUtil {

	public static boolean existNetwork(Context context) {
		// get ConnectivityManager
		boolean netStatus = false;
		ConnectivityManager mConnectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network yields false.
		if (mConnectivityManager.getActiveNetworkInfo() != null) {
			netStatus = mConnectivityManager.getActiveNetworkInfo()
					.isAvailable();
		}
		return netStatus;
	}

	public static boolean isWifiForNetwork(Context context) {
		ConnectivityManager mConnectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.State wifiInfo = mConnectivityManager.getNetworkInfo(1).getState();
		// Only the CONNECTED state counts; connecting or suspended states give false.
		return wifiInfo == NetworkInfo.State.CONNECTED;
	}

}
