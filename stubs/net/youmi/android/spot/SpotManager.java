// A plain stand-in for the Youmi ad SDK's SpotManager: loads and shows no ad, so every show fails.
package net.youmi.android.spot;

import android.content.Context;

public class SpotManager {
	private static final SpotManager INSTANCE = new SpotManager();

	public static SpotManager getInstance(Context context) {
		return INSTANCE;
	}

	public void loadSpotAds() {
	}

	public void setSpotTimeout(long timeout) {
	}

	public void showSpotAds(Context context, SpotDialogListener listener) {
		listener.onShowFailed();
	}
}
