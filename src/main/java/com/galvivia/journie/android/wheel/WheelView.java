/*
 * Draws a vertical picker from a fixed window of adapter views around the current index, and turns
 * touch into pixel offsets. Drags call doScroll directly. Flings and the settle animation run
 * through the Scroller, which computeScroll reads each frame while no finger is down. doScroll
 * folds whole item heights of offset into a change of currentItem, which rebuilds the window and
 * notifies change listeners. When the scroller stops off a boundary, justify settles the wheel,
 * and a zero offset ends the scroll for scroll listeners.
 */
package com.galvivia.journie.android.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.galvivia.journie.android.wheeladapter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Vertical wheel picker: the current item sits between two lines in the middle, its neighbours
 * above and below. It is dragged or flung by touch and then settles on the nearest item. A
 * cyclic wheel wraps past its ends.
 */
public class WheelView extends View {
	private static final int VISIBLE_ITEMS = 5;
	// Items built on each side of the current one, one more than shown for the scroll offset.
	private static final int HALF = VISIBLE_ITEMS / 2 + 1;

	private WheelViewAdapter viewAdapter;
	private int currentItem;
	private boolean isCyclic;
	/**
	 * Seven slots for five visible items: slot HALF (3) holds the current item, and slots 0 and 6
	 * hold the items that slide into view while the offset is non-zero.
	 */
	private final View[] items = new View[2 * HALF + 1];
	/**
	 * Tallest measured item, used as the pitch of every row. It is reset to 0 only in onMeasure
	 * and otherwise only grows in layoutItems.
	 */
	private int itemHeight;
	// Pixels the items are moved down from their place, less than one item height once settled.
	private int scrollingOffset;
	private boolean isScrollingPerformed;
	private boolean isTouching;
	private int lastScrollY;
	private final Scroller scroller;
	private final GestureDetector gestureDetector;
	private final Paint linePaint = new Paint();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		linePaint.setColor(Color.GRAY);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				startScrolling();
				// distanceY is the previous y minus the current y, so negating it makes a downward
				// drag a positive offset that moves the items down.
				doScroll((int) -distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				startScrolling();
				lastScrollY = 0;
				// The fling runs from y 0 with practically unbounded limits; doScroll stops it at
				// the ends of a non-cyclic wheel.
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0, Integer.MIN_VALUE / 2, Integer.MAX_VALUE / 2);
				return true;
			}
		});
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		Arrays.fill(items, null);
		scrollingOffset = 0;
		rebuildItems();
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		rebuildItems();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** A cyclic wheel wraps the index (-1 gives the last item); another clamps it to its ends. */
	public void setCurrentItem(int index) {
		scroller.forceFinished(true);
		scrollingOffset = 0;
		changeCurrentItem(index);
		invalidate();
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	private void changeCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		// With 10 items, a cyclic wheel maps -1 to 9 and 12 to 2, while a non-cyclic one clamps -1
		// to 0 and 12 to 9. Listeners are called only when the index really changes.
		index = isCyclic ? (index % count + count) % count : Math.max(0, Math.min(index, count - 1));
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			rebuildItems();
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, index);
			}
		}
	}

	private void rebuildItems() {
		int count = getItemsCount();
		for (int i = 0; i < items.length; i++) {
			// Slot i shows index currentItem-3+i. Outside 0..count-1 a non-cyclic wheel leaves the
			// slot null, and onDraw skips it.
			int index = currentItem - HALF + i;
			if (isCyclic && count > 0) {
				index = (index % count + count) % count;
			}
			items[i] = index >= 0 && index < count ? viewAdapter.getItem(index, items[i], null) : null;
		}
		if (getWidth() > 0) {
			layoutItems(getWidth());
		}
	}

	private void layoutItems(int width) {
		for (View item : items) {
			if (item != null) {
				item.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				item.layout(0, 0, width, item.getMeasuredHeight());
				itemHeight = Math.max(itemHeight, item.getMeasuredHeight());
			}
		}
	}

	/** Moves the items by delta pixels, passing to the next items as whole item heights go by. */
	private void doScroll(int delta) {
		if (itemHeight == 0) {
			return;
		}
		scrollingOffset += delta;
		// Integer division truncates toward zero, so the remainder keeps its sign. With height 40,
		// offset 95 moves back 2 items and leaves 15, while offset -95 moves forward 2 and leaves
		// -15.
		int passed = scrollingOffset / itemHeight;
		scrollingOffset -= passed * itemHeight;
		changeCurrentItem(currentItem - passed);
		// At a non-cyclic end, a leftover offset would show space past the first or last item, so
		// the offset is dropped and any running fling is stopped.
		if (!isCyclic && (currentItem == 0 && scrollingOffset > 0
				|| currentItem == getItemsCount() - 1 && scrollingOffset < 0)) {
			scrollingOffset = 0;
			scroller.forceFinished(true);
		}
		invalidate();
	}

	private void startScrolling() {
		if (!isScrollingPerformed) {
			isScrollingPerformed = true;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	/** Scrolls to the nearest item. */
	private void justify() {
		int target = -scrollingOffset;
		// With height 40, offset 15 targets -15, back onto the current item. Offset 25 exceeds 20,
		// so it targets -25+40 = 15, which makes doScroll pass one whole item and land on the
		// previous one.
		if (Math.abs(scrollingOffset) > itemHeight / 2) {
			target += scrollingOffset > 0 ? itemHeight : -itemHeight;
		}
		lastScrollY = 0;
		scroller.startScroll(0, 0, 0, target, 300);
		invalidate();
	}

	@Override
	public void computeScroll() {
		// While a finger is down the gesture detector drives the offset, so the animation is not
		// advanced.
		if (!isScrollingPerformed || isTouching) {
			return;
		}
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			doScroll(y - lastScrollY);
			lastScrollY = y;
		} else if (scrollingOffset != 0) {
			justify();
		} else {
			isScrollingPerformed = false;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		// Up and cancel end the touch. The invalidate below then leads to computeScroll, so a drag
		// released without a fling still settles.
		isTouching = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
		if (action == MotionEvent.ACTION_DOWN && getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		gestureDetector.onTouchEvent(event);
		if (!isTouching) {
			invalidate();
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		itemHeight = 0;
		layoutItems(width);
		setMeasuredDimension(width, resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Slot HALF is drawn between the two lines; slot i is shifted i-3 rows from it, plus the
		// current offset.
		int centerTop = (getHeight() - itemHeight) / 2;
		for (int i = 0; i < items.length; i++) {
			if (items[i] != null) {
				canvas.save();
				canvas.translate(0, centerTop + (i - HALF) * itemHeight + scrollingOffset);
				items[i].draw(canvas);
				canvas.restore();
			}
		}
		canvas.drawLine(0, centerTop, getWidth(), centerTop, linePaint);
		canvas.drawLine(0, centerTop + itemHeight, getWidth(), centerTop + itemHeight, linePaint);
	}
}
