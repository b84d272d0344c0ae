package com.galvivia.journie.android.diary;

/**
 * For papers the adapter reports iapType 4.
 */
public interface OnIAPLoadListener {
	/**
	 * Notified when the number of adapter data change
	 * 
	 * @param iapType
	 * @param isEmpty
	 *            Number of adapter data is zero
	 */
	public void onIAPLoad(int iapType, boolean isEmpty);
}
