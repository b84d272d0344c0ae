package com.galvivia.journie.android.iap;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Spinner dialog shown while a pack is replaced or fetched; the screens set its text with
 * setMessage before each show.
 */
public class ReplaceThemeDialog extends ProgressDialog {

	public ReplaceThemeDialog(Context context) {
		super(context);
	}
}
