package com.galvivia.journie.android.iap.adapter;

/**
 * Called when a list's size changes. The flag reports whether the list is now empty.
 */
public interface OnListSizeChanageListener {

	/**
	 * Deal with items after list size changes
	 * @param isEmpty
	 */
	public void hasElement(boolean isEmpty);
}
