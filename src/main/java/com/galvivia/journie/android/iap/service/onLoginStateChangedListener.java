package com.galvivia.journie.android.iap.service;

/**
 * Notified with the new login state when it changes.
 */
public interface onLoginStateChangedListener {
	/**
	 * Call when the login state change.
	 * @param isLogin - The new login state.
	 */
	void onChanged(boolean isLogin);
}
