// A plain stand-in for the Flurry analytics agent: records and sends nothing.
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {
	public static void onStartSession(Context context, String apiKey) {
	}

	public static void onEndSession(Context context) {
	}

	public static void logEvent(String eventId) {
	}
}
