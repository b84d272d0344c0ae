/*
 * Adapter that turns an array of coded day numbers into centered white TextViews. It reuses a
 * passed-in view when one is given and labels each view from the code's last digit.
 */
package com.galvivia.journie.android.wheeladapter;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class TaskDayAdapter extends BaseAdapter {
	int[] day;

	Activity mActivity;

	public TaskDayAdapter(Activity act, int[] day) {
		mActivity = act;
		this.day = day;
	}

	@Override
	public int getCount() {

		return day.length;
	}

	@Override
	public Object getItem(int position) {

		return day[position];
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	 TextView tvDay = null;
		// New views get a fixed size of 190 by 75 pixels; recycled views keep their own size.
		if (convertView == null) {
			
			tvDay = new TextView(mActivity);
			tvDay.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 28);
			tvDay.setTextColor(Color.WHITE);
			tvDay.setWidth(190);
			tvDay.setHeight(75);
			tvDay.setGravity(Gravity.CENTER);
			
		}else{
			tvDay = (TextView)convertView;
		}
		tvDay.setText(getStrByNum(day[position]));
		// The view id is set to the day code, so a click handler can read the code back from the
		// view.
		tvDay.setId(day[position]);
		return tvDay;

	}

	/**
	 * A last digit of 1 to 3 gives a week and day label, so 23 becomes "Week2 day3". A last digit
	 * of 0 gives a test label, so 40 becomes "Test4". Any other digit returns null.
	 */
	private String getStrByNum(int dayNum) {
		String dayStr = null;
		int i = dayNum % 10;
		switch (i) {
		case 1:
		case 2:
		case 3:
			dayStr = "Week" + dayNum / 10 + " day" + i;
			break;
		case 0:
			dayStr = "Test" + dayNum / 10;
			break;
		default:
			break;
		}
		return dayStr;
	}

}
