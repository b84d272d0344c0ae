/*
 * Reports whether the GPS location provider is enabled in device settings, using the system
 * LocationManager.
 */
package com.galvivia.journie.android.util;

import android.content.Context;
import android.location.LocationManager;

public class LocationUtils {
	public static boolean isOpenGps(Context context) {
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE); 
		boolean ok = locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
		return ok;
	}
}
