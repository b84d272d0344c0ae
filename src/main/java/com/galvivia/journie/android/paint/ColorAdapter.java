package com.galvivia.journie.android.paint;

import android.app.Activity;

import com.galvivia.journie.android.photo.FrameAdapter;

/**
 * The pen colour strip: the same swatch list with a highlighted selection as the frame strip.
 */
public class ColorAdapter extends FrameAdapter {
	public ColorAdapter(Activity activity, int[] imgIds) {
		super(activity, imgIds);
	}
}
