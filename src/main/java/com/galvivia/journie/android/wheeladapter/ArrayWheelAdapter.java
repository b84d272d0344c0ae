package com.galvivia.journie.android.wheeladapter;

import android.content.Context;

/**
 * Wheel of the given items, each shown by its toString().
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAlignAdapter {
	private T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		super(context, TEXT_VIEW_ITEM_RESOURCE, NO_RESOURCE);
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	protected CharSequence getItemText(int index) {
		return items[index].toString();
	}
}
