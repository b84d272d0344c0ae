/*
 * Builds or reuses one item view per index and writes the subclass's text into it, so a subclass
 * supplies only the item count and getItemText. Observers are kept in a DataSetObservable.
 */
package com.galvivia.journie.android.wheeladapter;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel adapter whose items show getItemText in their text views: the item itself when it is
 * built as a plain TextView (TEXT_VIEW_ITEM_RESOURCE), else each view set by
 * setItemTextResource.
 */
public abstract class AbstractWheelTextAlignAdapter implements WheelViewAdapter {
	/**
	 * Negative, so it cannot equal a layout resource id; it selects the built-in centred TextView
	 * instead of inflating a layout.
	 */
	public static final int TEXT_VIEW_ITEM_RESOURCE = -1;
	/**
	 * Passed as itemTextResource, this leaves itemTextResourceIds null, so no view in an inflated
	 * layout is given text.
	 */
	public static final int NO_RESOURCE = 0;

	protected Context context;
	private int itemResourceId;
	private int[] itemTextResourceIds;
	private final DataSetObservable observable = new DataSetObservable();

	protected AbstractWheelTextAlignAdapter(Context context, int itemResource, int itemTextResource) {
		this.context = context;
		itemResourceId = itemResource;
		if (itemTextResource != NO_RESOURCE) {
			itemTextResourceIds = new int[] { itemTextResource };
		}
	}

	public void setItemTextResource(int[] itemTextResourceIds) {
		this.itemTextResourceIds = itemTextResourceIds;
	}

	protected abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// A reused view keeps its look; only its text is set again below.
		if (convertView == null) {
			if (itemResourceId == TEXT_VIEW_ITEM_RESOURCE) {
				TextView tv = new TextView(context);
				tv.setGravity(Gravity.CENTER);
				// The text size is in scaled sp units, while the padding is in raw pixels.
				tv.setTextSize(24);
				tv.setTextColor(Color.BLACK);
				tv.setPadding(0, 6, 0, 6);
				tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				convertView = tv;
			} else {
				// The view is not attached to parent; the wheel calls with a null parent and
				// measures and draws the view itself.
				convertView = LayoutInflater.from(context).inflate(itemResourceId, parent, false);
			}
		}
		CharSequence text = getItemText(index);
		if (itemResourceId == TEXT_VIEW_ITEM_RESOURCE) {
			((TextView) convertView).setText(text);
		} else if (itemTextResourceIds != null) {
			// Each listed id must name a TextView in the inflated layout, and each one receives
			// the same text.
			for (int id : itemTextResourceIds) {
				((TextView) convertView.findViewById(id)).setText(text);
			}
		}
		return convertView;
	}

	/** No view: the wheel leaves the places beyond the ends of a non-cyclic list blank. */
	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		return null;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		observable.registerObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		observable.unregisterObserver(observer);
	}
}
