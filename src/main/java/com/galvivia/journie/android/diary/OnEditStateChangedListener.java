package com.galvivia.journie.android.diary;

/**
 *  some actions will cause edit text lose focus, this listener will get it
 * 
 */
public interface OnEditStateChangedListener {

	/**
	 * @param state
	 *            the edit state flag
	 * @param reLayout
	 *            relayout the edit root layout or not
	 */
	public boolean onEditStateChange(boolean state, boolean reLayout);
	
	/**
	 * 
	 * @return whether in edit state.
	 */
	public boolean isEditState();
}
