package com.galvivia.journie.android.diary;

import android.content.Context;

import com.galvivia.journie.android.R;
import com.galvivia.journie.android.backup.BackupingRemDialog;

/**
 * Wait dialog shown while a diary is loaded or shared.
 */
public class ShareWaitDialog extends BackupingRemDialog {

	public ShareWaitDialog(Context context) {
		super(context, R.style.Theme_CustomDialog);
	}
}
