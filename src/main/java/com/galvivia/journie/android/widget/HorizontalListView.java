/*
 * Keeps one child per adapter item, laid side by side, and moves the row with the view's own
 * scrollX instead of recycling children. setAdapter and the data observer both rebind through
 * resetItems. Drags call scrollTo, and flings feed the Scroller that computeScroll reads each
 * frame. These moves all pass through the clamped scrollTo override. Child i holds item i, so
 * child indexes double as adapter positions.
 */
package com.galvivia.journie.android.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * One row of all the adapter's items, scrolled and flung sideways by touch. A tap on an item
 * selects it: both the item click and the item selected listeners are called.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter mAdapter;
	/**
	 * Index of a child, which equals its adapter position; INVALID_POSITION until a tap or
	 * setSelection sets it.
	 */
	private int mSelectedPosition = INVALID_POSITION;
	private final Scroller mScroller;
	private final GestureDetector mGesture;

	private final DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			resetItems();
		}

		@Override
		public void onInvalidated() {
			resetItems();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				mScroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX is the previous x minus the current x, so a leftward drag adds to
				// scrollX and reveals later items.
				scrollTo(getScrollX() + (int) distanceX, 0);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Velocity is negated because the content moves against scrollX, and the fling is
				// bounded to 0..getMaxScrollX.
				mScroller.fling(getScrollX(), 0, (int) -velocityX, 0, 0, getMaxScrollX(), 0, 0);
				invalidate();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// Converts the tap into content coordinates, because children keep their
				// unscrolled layout positions.
				int x = (int) e.getX() + getScrollX();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (x >= child.getLeft() && x < child.getRight()) {
						mSelectedPosition = i;
						long id = mAdapter.getItemId(i);
						performItemClick(child, i, id);
						if (getOnItemSelectedListener() != null) {
							getOnItemSelectedListener().onItemSelected(HorizontalListView.this, child, i, id);
						}
						break;
					}
				}
				return true;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		resetItems();
	}

	@Override
	public View getSelectedView() {
		// Gives null for a position with no child, as getChildAt does for an out-of-range index.
		return mSelectedPosition == INVALID_POSITION ? null : getChildAt(mSelectedPosition);
	}

	@Override
	public void setSelection(int position) {
		mSelectedPosition = position;
	}

	@Override
	public int getFirstVisiblePosition() {
		int i = 0;
		// Finds the first child whose right edge passes scrollX. With children 100 wide and
		// scrollX 250, children 0 and 1 end at 100 and 200, so 2 is returned. The count-1 bound
		// makes an empty row give 0.
		while (i < getChildCount() - 1 && getChildAt(i).getRight() <= getScrollX()) {
			i++;
		}
		return i;
	}

	@Override
	public int getLastVisiblePosition() {
		int i = getChildCount() - 1;
		// With no children this returns -1.
		while (i > 0 && getChildAt(i).getLeft() >= getScrollX() + getWidth()) {
			i--;
		}
		return i;
	}

	/** Rebinds the items, reusing each child as convertView, so a reused child keeps its place. */
	private void resetItems() {
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			View old = getChildAt(i);
			View child = mAdapter.getView(i, old, this);
			// A new view replaces the old one at index i, so child order keeps matching adapter
			// order.
			if (child != old) {
				if (old != null) {
					removeViewInLayout(old);
				}
				addViewInLayout(child, i, generateDefaultLayoutParams(), true);
			}
		}
		// Children beyond a shrunken count are removed.
		if (getChildCount() > count) {
			removeViewsInLayout(count, getChildCount() - count);
		}
		requestLayout();
		invalidate();
	}

	private int getMaxScrollX() {
		int count = getChildCount();
		// If the last child ends at 900 in a 320-wide view, scrolling may go up to 580; content
		// narrower than the view allows 0.
		return count == 0 ? 0 : Math.max(0, getChildAt(count - 1).getRight() - getWidth());
	}

	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(Math.max(0, Math.min(x, getMaxScrollX())), 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		// Children may be as tall as the given height but are not forced to it; an unspecified
		// parent spec is passed through unchanged.
		int childHeightSpec = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
				? heightMeasureSpec : MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.AT_MOST);
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Width is unconstrained, so each child takes its natural width in the row.
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), childHeightSpec);
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(maxHeight, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int x = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
		// Re-clamps scrollX after a layout that may have shortened the row.
		scrollTo(getScrollX(), 0);
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), 0);
			// Requests another frame until the fling ends.
			postInvalidate();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mGesture.onTouchEvent(event);
	}
}
