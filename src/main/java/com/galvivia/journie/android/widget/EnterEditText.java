/*
 * An EditText that stays multi-line whatever input type is set and handles context-menu paste
 * itself. A paste reads the clipboard text and offers it to the ClipListener. The listener's
 * styled result, or the plain text when there is no listener or it returns null, then replaces the
 * current range. Other menu actions go to EditText.
 */
package com.galvivia.journie.android.widget;

import android.content.Context;
import android.text.ClipboardManager;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.widget.EditText;

public class EnterEditText extends EditText {

	public EnterEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public EnterEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EnterEditText(Context context) {
		super(context);
	}
	
	//keep the EditText multi-line whatever input type is set
	@Override
    public void setInputType(int type)
    {
       super.setInputType(type);
       this.setSingleLine(false);
    }

	private static final int ID_SWITCH_INPUT_METHOD = android.R.id.switchInputMethod;
	private static final int ID_ADD_TO_DICTIONARY = android.R.id.addToDictionary;
	private static final int ID_SELECT_ALL = android.R.id.selectAll;
	private static final int ID_START_SELECTING_TEXT = android.R.id.startSelectingText;
	private static final int ID_STOP_SELECTING_TEXT = android.R.id.stopSelectingText;
	private static final int ID_CUT = android.R.id.cut;
	private static final int ID_COPY = android.R.id.copy;
	private static final int ID_COPY_URL = android.R.id.copyUrl;
	private static final int ID_PASTE = android.R.id.paste;

	private ClipListener clipListener;
	public ClipListener getClipListener() {
		return clipListener;
	}

	public void setClipListener(ClipListener clipListener) {
		this.clipListener = clipListener;
	}

	/**
	 * The target range is the selection when the field is focused and the whole text otherwise.
	 * For "hello" with a selection from 3 to 1, the range is 1..3 and "el" is replaced. Both ends
	 * are clamped to at least 0 to cover a selection of -1.
	 */
	@Override
	public boolean onTextContextMenuItem(int id) {
		int min = 0;
		int max = length();

		if (isFocused()) {
			final int selStart = getSelectionStart();
			final int selEnd = getSelectionEnd();

			min = Math.min(selStart, selEnd);
			max = Math.max(selStart, selEnd);
		}
		min = Math.max(0, min);
		max = Math.max(0, max);
        final ClipboardManager clip = (ClipboardManager) getContext()
		.getSystemService(Context.CLIPBOARD_SERVICE);

		switch (id) {
		case ID_PASTE:
			CharSequence paste = clip.getText();
			if (paste != null) {
				// The cursor first moves to the end of the range, and the replace below then puts
				// the paste over the range.
				Selection.setSelection(getText(), max);
				SpannableStringBuilder tempText = null;
				if(clipListener != null){
					tempText = clipListener.pasteMediaText(paste);
				}
				if(tempText==null)
					getText().replace(min, max, paste);
				else
					getText().replace(min, max, tempText);
			}
			// Paste is reported as handled even when the clipboard holds no text.
			return true;
			
		}
		return super.onTextContextMenuItem(id);
	}

}
