package com.galvivia.journie.android.widget;

import android.content.Context;
import android.util.AttributeSet;

import uk.co.jasonfry.android.tools.ui.PageControl;

/**
 * Page dots that can be emptied before their SwipeView's pages are rebuilt.
 */
public class MyPageControl extends PageControl {

	public MyPageControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** No dots and page 0 current, until setPageControl gives the new page count. */
	public void reset() {
		setCurrentPage(0);
		setPageCount(0);
	}
}
