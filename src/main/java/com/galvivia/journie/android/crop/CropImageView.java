/*
 * EditImage puts the crop box into mHighlightViews, this view draws the box and edits it in place
 * on touch, and EditImage later reads the same RectF back to cut the bitmap. Only the first
 * rectangle of the list is drawn, touched or cut.
 */
package com.galvivia.journie.android.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the photo fitted to the view with a crop box over it. In state 0 the box is dragged by
 * its inside and resized by its edges. The boxes are in bitmap pixels.
 */
public class CropImageView extends ImageView {
	/**
	 * Shared with EditImage, which adds the box; hideHighlightView empties the list, which turns
	 * off both drawing and touch editing.
	 */
	public List<RectF> mHighlightViews = new ArrayList<RectF>();
	private EditImage mEditImage;
	/**
	 * Touches edit the box only while this is 0; any other value passes them to ImageView.
	 */
	private int mState;
	/** Edges being dragged: 1 left, 2 top, 4 right, 8 bottom; 15 moves the whole box. */
	private int mEdges;
	/**
	 * Last touch point in bitmap pixels, set on every handled event, so the first move is measured
	 * from the down point.
	 */
	private float mLastX, mLastY;
	private Paint mPaint = new Paint();

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_CENTER);
	}

	public void setImageBitmapResetBase(Bitmap bitmap, boolean resetSupp) {
		setScaleType(ScaleType.FIT_CENTER);
		setImageBitmap(bitmap);
	}

	public void setEditImage(EditImage editImage) {
		mEditImage = editImage;
	}

	public void setState(int state) {
		mState = state;
	}

	public void hideHighlightView() {
		mHighlightViews.clear();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mHighlightViews.isEmpty()) {
			return;
		}
		RectF r = new RectF();
		// The box is held in bitmap pixels, so the image matrix maps it to view coordinates and
		// the padding offset places it on the canvas.
		getImageMatrix().mapRect(r, mHighlightViews.get(0));
		r.offset(getPaddingLeft(), getPaddingTop());
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(0x88000000);
		// Four dim rectangles cover the view above, below, left and right of the box, leaving the
		// box itself undimmed.
		canvas.drawRect(0, 0, getWidth(), r.top, mPaint);
		canvas.drawRect(0, r.bottom, getWidth(), getHeight(), mPaint);
		canvas.drawRect(0, r.top, r.left, r.bottom, mPaint);
		canvas.drawRect(r.right, r.top, getWidth(), r.bottom, mPaint);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(3);
		mPaint.setColor(0xffffffff);
		canvas.drawRect(r, mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mState != 0 || mHighlightViews.isEmpty() || getDrawable() == null
				|| (mEditImage != null && mEditImage.mSaving)) {
			return super.onTouchEvent(event);
		}
		Matrix inverse = new Matrix();
		getImageMatrix().invert(inverse);
		// Padding is removed before the inverse matrix is applied, undoing the offset that onDraw
		// adds.
		float[] p = {event.getX() - getPaddingLeft(), event.getY() - getPaddingTop()};
		inverse.mapPoints(p);
		RectF r = mHighlightViews.get(0);
		// 24dp of the screen, in bitmap pixels
		float slop = 24 * getResources().getDisplayMetrics().density / getImageMatrix().mapRadius(1);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!new RectF(r.left - slop, r.top - slop, r.right + slop, r.bottom + slop).contains(p[0], p[1])) {
				// Returning false on a down outside the box grown by slop leaves the gesture to
				// other views, so its later events do not arrive here.
				return false;
			}
			// Left wins over right, and top over bottom, when a narrow box puts the touch near
			// both; a touch near no edge moves the whole box.
			mEdges = (Math.abs(p[0] - r.left) < slop ? 1 : Math.abs(p[0] - r.right) < slop ? 4 : 0)
					| (Math.abs(p[1] - r.top) < slop ? 2 : Math.abs(p[1] - r.bottom) < slop ? 8 : 0);
			if (mEdges == 0) {
				mEdges = 15;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = p[0] - mLastX, dy = p[1] - mLastY;
			int w = getDrawable().getIntrinsicWidth(), h = getDrawable().getIntrinsicHeight();
			float min = 2 * slop;
			if (mEdges == 15) {
				// Each shift is clamped so the box stays inside the bitmap: with left at 10 and dx
				// at -30, the box moves only 10 to the left.
				r.offset(Math.max(-r.left, Math.min(dx, w - r.right)), Math.max(-r.top, Math.min(dy, h - r.bottom)));
			} else {
				// Each dragged edge stays within the bitmap and at least 2 * slop from its
				// opposite edge, so the box cannot turn inside out or shrink to nothing.
				if ((mEdges & 1) != 0) r.left = Math.max(0, Math.min(r.left + dx, r.right - min));
				if ((mEdges & 4) != 0) r.right = Math.min(w, Math.max(r.right + dx, r.left + min));
				if ((mEdges & 2) != 0) r.top = Math.max(0, Math.min(r.top + dy, r.bottom - min));
				if ((mEdges & 8) != 0) r.bottom = Math.min(h, Math.max(r.bottom + dy, r.top + min));
			}
			invalidate();
			break;
		}
		mLastX = p[0];
		mLastY = p[1];
		return true;
	}
}
