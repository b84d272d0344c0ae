/*
 * Configures a GridView for a calendar: each constructor applies the same setup, giving full
 * parent width, content-fit height, seven columns, one-pixel gaps between cells and a background
 * from the calendar_background colour resource.
 */
package com.galvivia.journie.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.galvivia.journie.android.R;

public class CalendarView extends GridView {
  public CalendarView(Context context, AttributeSet attrs, int defStyle) {
   super(context, attrs, defStyle);
   setGirdView(context);
  }

  public CalendarView(Context context, AttributeSet attrs) {
   super(context, attrs);
   setGirdView(context);
  }

  public CalendarView(Context context) {
   super(context);
   setGirdView(context);
  }

  private void setGirdView(Context mContext) {
   LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
     LinearLayout.LayoutParams.WRAP_CONTENT);
   setLayoutParams(params);
   setNumColumns(7);
   setGravity(Gravity.CENTER_VERTICAL);
   setVerticalSpacing(1);
   setHorizontalSpacing(1);
   setBackgroundColor(getResources().getColor(R.color.calendar_background));
   // Negative padding pushes the grid's content a few pixels past the view's edges on every side,
   // one side further than the others.
   setPadding(-6,-6,-9,-6);
  }
 }
