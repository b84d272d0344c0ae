package com.galvivia.journie.android.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

@SuppressLint("ViewConstructor")
public class SmoothGallery extends Gallery {
	/**
	 * 滚动时的速度
	 */
	private static final int SPEED = 700;
	/**
	 * The threshold to detect the fling
	 */
	private int FLINGTHRESHOLD = 0;

	/**
	 * @param cx
	 *            The context
	 * @param as
	 *            The attributes
	 */
	public SmoothGallery(Context cx, AttributeSet as) {
		super(cx, as);
		float dpi = getResources().getDisplayMetrics().density;
		// Define the threshold with the density for firing the fling event
		FLINGTHRESHOLD = (int) (10 * 2 * dpi + 0.5f);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Any fling faster than the threshold is replaced with a fixed speed of 700 in the same
		// direction. Slower flings pass through unchanged.
		if (velocityX > FLINGTHRESHOLD) {
			return super.onFling(e1, e2, SPEED, velocityY);
		} else if (velocityX < -FLINGTHRESHOLD) {
			return super.onFling(e1, e2, -SPEED, velocityY);
		}

		return super.onFling(e1, e2, velocityX, velocityY);
	}

}
