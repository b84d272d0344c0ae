package com.galvivia.journie.android.photo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.galvivia.journie.android.R;

/**
 * Draws a frame over the edge of a photo and returns the framed copy. Mode 1 stretches one whole
 * frame drawable (arg is its id) over the photo; mode 2 builds frame_around1 (arg 0) or
 * frame_around2 (arg 1) from its corner and side pieces.
 */
public class ImageFrameAdder {
	/** Pieces in drawing order: the sides, then the corners over their ends. */
	private static final int[][] AROUND = {
		{R.drawable.frame_around1_left, R.drawable.frame_around1_top, R.drawable.frame_around1_right,
			R.drawable.frame_around1_bottom, R.drawable.frame_around1_left_top, R.drawable.frame_around1_right_top,
			R.drawable.frame_around1_left_bottom, R.drawable.frame_around1_right_bottom},
		{R.drawable.frame_around2_left, R.drawable.frame_around2_top, R.drawable.frame_around2_right,
			R.drawable.frame_around2_bottom, R.drawable.frame_around2_left_top, R.drawable.frame_around2_right_top,
			R.drawable.frame_around2_left_bottom, R.drawable.frame_around2_right_bottom}};
	private Activity mActivity;

	public ImageFrameAdder(Activity activity, Bitmap bitmap) {
		mActivity = activity;
	}

	public Bitmap addFrame(int mode, Bitmap src, int arg) {
		int w = src.getWidth(), h = src.getHeight();
		Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		canvas.drawBitmap(src, 0, 0, null);
		if (mode == 1) {
			Bitmap frame = decode(arg);
			canvas.drawBitmap(frame, null, new Rect(0, 0, w, h), null);
			frame.recycle();
			return out;
		}
		Bitmap[] p = new Bitmap[8];
		for (int k = 0; k < 8; k++) {
			p[k] = decode(AROUND[arg][k]);
		}
		Rect[] dst = {new Rect(0, p[4].getHeight(), p[0].getWidth(), h - p[6].getHeight()),
			new Rect(p[4].getWidth(), 0, w - p[5].getWidth(), p[1].getHeight()),
			new Rect(w - p[2].getWidth(), p[5].getHeight(), w, h - p[7].getHeight()),
			new Rect(p[6].getWidth(), h - p[3].getHeight(), w - p[7].getWidth(), h),
			new Rect(0, 0, p[4].getWidth(), p[4].getHeight()),
			new Rect(w - p[5].getWidth(), 0, w, p[5].getHeight()),
			new Rect(0, h - p[6].getHeight(), p[6].getWidth(), h),
			new Rect(w - p[7].getWidth(), h - p[7].getHeight(), w, h)};
		for (int k = 0; k < 8; k++) {
			canvas.drawBitmap(p[k], null, dst[k], null);
			p[k].recycle();
		}
		return out;
	}

	private Bitmap decode(int id) {
		return BitmapFactory.decodeResource(mActivity.getResources(), id);
	}
}
