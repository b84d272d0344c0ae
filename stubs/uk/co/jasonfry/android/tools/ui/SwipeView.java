// A small working replacement for the SwipeView library: a HorizontalScrollView whose one child, a
// horizontal LinearLayout, holds pages as wide as the view. On touch up it snaps to the nearest page,
// or to the next one in a fling's direction, never more than one page away, and reports the change
// to its OnPageChangedListener and PageControl.
package uk.co.jasonfry.android.tools.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

public class SwipeView extends HorizontalScrollView {
	public interface OnPageChangedListener {
		void onPageChanged(int oldPage, int newPage);
	}

	private final LinearLayout container;
	private OnPageChangedListener listener;
	private PageControl pageControl;
	private int currentPage;
	private int flingPage = -1;

	public SwipeView(Context context) {
		this(context, null);
	}

	public SwipeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		container = new LinearLayout(context);
		super.addView(container, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public LinearLayout getChildContainer() {
		return container;
	}

	public int getPageCount() {
		return container.getChildCount();
	}

	@Override
	public void addView(View page) {
		// HorizontalScrollView throws when given a second direct child; here each page goes into
		// the container instead.
		container.addView(page, new LinearLayout.LayoutParams(getWidth(), LayoutParams.MATCH_PARENT));
		if (pageControl != null) {
			pageControl.setPageCount(getPageCount());
		}
	}

	public void setOnPageChangedListener(OnPageChangedListener listener) {
		this.listener = listener;
	}

	public void setPageControl(PageControl pageControl) {
		this.pageControl = pageControl;
		pageControl.setPageCount(getPageCount());
		pageControl.setCurrentPage(currentPage);
	}

	public void scrollToPage(int page) {
		setPage(page, false);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		for (int i = 0; i < getPageCount(); i++) {
			container.getChildAt(i).getLayoutParams().width = width;
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public void fling(int velocityX) {
		// Unlike HorizontalScrollView's fling, which scrolls with the given velocity, this only
		// records the page one step in the fling's direction; onTouchEvent snaps there on touch
		// up.
		flingPage = currentPage + (velocityX > 0 ? 1 : -1);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean handled = super.onTouchEvent(ev);
		int action = ev.getActionMasked();
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && getWidth() > 0) {
			int page = flingPage >= 0 ? flingPage : (getScrollX() + getWidth() / 2) / getWidth();
			flingPage = -1;
			setPage(Math.max(currentPage - 1, Math.min(currentPage + 1, page)), true);
		}
		return handled;
	}

	private void setPage(int page, boolean smooth) {
		page = Math.max(0, Math.min(page, getPageCount() - 1));
		if (smooth) {
			smoothScrollTo(page * getWidth(), 0);
		} else {
			scrollTo(page * getWidth(), 0);
		}
		if (page != currentPage) {
			int oldPage = currentPage;
			currentPage = page;
			if (pageControl != null) {
				pageControl.setCurrentPage(page);
			}
			if (listener != null) {
				listener.onPageChanged(oldPage, page);
			}
		}
	}
}
