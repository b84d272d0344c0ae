/*
 * Turns pasted clipboard text into styled text for EnterEditText's paste.
 */
package com.galvivia.journie.android.widget;

import android.text.SpannableStringBuilder;

public interface ClipListener {
	public SpannableStringBuilder pasteMediaText(CharSequence result);
}
