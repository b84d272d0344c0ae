/*
 * Callbacks for an IAP list refresh, reporting its start, failure, success, and whether the list
 * became empty.
 */
package com.galvivia.journie.android.iap;

public interface OnIAPSizeChanagedListener {

	boolean onIAPUpdateListStart(boolean isShowRemLayout);

	void onIAPUpdateFailed();

	void onIAPSizeChange(boolean isEmpty);

	void onIAPUPdateSucceed();
}
