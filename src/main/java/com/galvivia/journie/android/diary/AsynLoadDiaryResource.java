package com.galvivia.journie.android.diary;

import android.widget.EditText;

/**
 * Callback that loads a diary's resources into the given EditText.
 */
public interface AsynLoadDiaryResource {
	/**
	 * Receives the diary ID, image directory and content for the EditText to show.
	 */
	public void loadResource(int operation, long diaryID, String imgDir, String content,EditText editText);
}
