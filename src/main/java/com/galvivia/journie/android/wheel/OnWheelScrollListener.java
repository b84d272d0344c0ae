package com.galvivia.journie.android.wheel;

/**
 * Wheel scrolled listener interface.
 * <p>
 * For example. onScrollingStarted() method is called whenever the user just has started to rotate the wheel
 * onScrollingFinished() method is called whenever the user just has finished rotating the wheel
 */
public interface OnWheelScrollListener {
	/**
	 * Callback method to be invoked when scrolling started.
	 * @param wheel the wheel view whose state has changed.
	 */
    void onScrollingStarted(WheelView wheel);
    
    /**
	 * Callback method to be invoked when scrolling ended.
	 * @param wheel the wheel view whose state has changed.
	 */
    void onScrollingFinished(WheelView wheel);
}
