// A small working replacement for the SwipeView library's PageControl: a centred row of round dots,
// one per page, the current one white and the others grey.
package uk.co.jasonfry.android.tools.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

public class PageControl extends LinearLayout {
	private int currentPage;

	public PageControl(Context context) {
		this(context, null);
	}

	public PageControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
	}

	public void setPageCount(int count) {
		removeAllViews();
		int size = (int) (8 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < count; i++) {
			LayoutParams lp = new LayoutParams(size, size);
			lp.setMargins(size / 2, 0, size / 2, 0);
			addView(new View(getContext()), lp);
		}
		setCurrentPage(currentPage);
	}

	public void setCurrentPage(int page) {
		currentPage = page;
		for (int i = 0; i < getChildCount(); i++) {
			GradientDrawable dot = new GradientDrawable();
			dot.setShape(GradientDrawable.OVAL);
			dot.setColor(i == page ? Color.WHITE : Color.GRAY);
			getChildAt(i).setBackground(dot);
		}
	}
}
