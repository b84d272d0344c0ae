package com.galvivia.journie.android.crop;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * The crop step for a CropImageView: puts a crop box on the photo and cuts the photo to it.
 * While mSaving is true the box cannot be moved.
 */
public class EditImage {
	public boolean mSaving;
	private CropImageView mView;

	public EditImage(Activity activity, CropImageView view, Bitmap bitmap) {
		mView = view;
	}

	/** Shows a crop box over the middle four fifths of bitmap. */
	public void crop(Bitmap bitmap) {
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		mView.mHighlightViews.add(new RectF(w / 10f, h / 10f, w * 9 / 10f, h * 9 / 10f));
		mView.invalidate();
	}

	/** Returns a new bitmap of the part of bitmap inside the crop box, or null with no box. */
	public Bitmap cropAndSave(Bitmap bitmap) {
		if (mView.mHighlightViews.isEmpty()) {
			return null;
		}
		Rect r = new Rect();
		mView.mHighlightViews.get(0).round(r);
		if (!r.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight())) {
			return null;
		}
		Bitmap out = Bitmap.createBitmap(r.width(), r.height(), Bitmap.Config.ARGB_8888);
		new Canvas(out).drawBitmap(bitmap, -r.left, -r.top, null);
		return out;
	}
}
