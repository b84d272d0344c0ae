package com.galvivia.journie.android.iap.adapter;

/**
 * Called when a list's size changes. The flag reports whether the list now has any element.
 */
public interface OnListSizeChanageListener {

	/**
	 * Deal with items after list size changes
	 * @param hasElement
	 */
	public void hasElement(boolean hasElement);
}
