package com.galvivia.journie.android.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/** The newest last known fix of the enabled providers; asks for no updates (runs off the UI thread). */
public class LocationHelper {
	private final Context context;

	public LocationHelper(Context context) {
		this.context = context;
	}

	public Location getLocation() {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		for (String provider : lm.getProviders(true)) {
			try {
				Location location = lm.getLastKnownLocation(provider);
				if (location != null && (best == null || location.getTime() > best.getTime()))
					best = location;
			} catch (SecurityException e) {
				// location not permitted: no fix from this provider
			}
		}
		return best;
	}
}
