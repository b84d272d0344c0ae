/*
 * Maps a wheel index to a number by offset: min 5 and max 9 give 5 items, and index 2 shows 7. A
 * maxValue below minValue gives a count of zero or less.
 */
package com.galvivia.journie.android.wheeladapter;

import android.content.Context;

/**
 * Wheel of the numbers from minValue to maxValue: index 0 shows minValue.
 */
public class NumericWheelAdapter extends AbstractWheelTextAlignAdapter {
	private int minValue;
	private int maxValue;

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		super(context, TEXT_VIEW_ITEM_RESOURCE, NO_RESOURCE);
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	@Override
	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	@Override
	protected CharSequence getItemText(int index) {
		return Integer.toString(minValue + index);
	}
}
