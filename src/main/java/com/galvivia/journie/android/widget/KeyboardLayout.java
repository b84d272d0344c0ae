package com.galvivia.journie.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Root layout that reports the soft keyboard from its own height changes: shrinking means
 * shown (-3), growing means hidden (-2).
 */
public class KeyboardLayout extends RelativeLayout {
	private boolean mHasKeybord;
	private onKybdsChangeListener mListener;

	public interface onKybdsChangeListener {
		void onKeyBoardStateChange(int state);
	}

	public KeyboardLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnkbdStateListener(onKybdsChangeListener listener) {
		mListener = listener;
	}

	public boolean ismHasKeybord() {
		return mHasKeybord;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The first layout (oldh 0) and width changes such as rotation are not keyboard moves.
		if (oldh == 0 || w != oldw || h == oldh) {
			return;
		}
		mHasKeybord = h < oldh;
		if (mListener != null) {
			mListener.onKeyBoardStateChange(mHasKeybord ? -3 : -2);
		}
	}
}
