package com.galvivia.journie.android.diary;

import android.widget.EditText;

/**
 * Callback that loads a diary's resources into the given EditText.
 */
public interface AsynLoadDiaryResource {
	/**
	 * Receives the resource type, the diary's note id, the resource's file name and directory, and
	 * the EditText that shows it.
	 */
	public void loadResource(int resourceType, long noteId, String name, String path,EditText desET);
}
