package com.galvivia.journie.android.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * List dialog: a tap on item i calls OnAlertSelectId.onClick(i). A non-null exit adds a
 * button that only closes the dialog.
 */
public class MMAlert {

	public interface OnAlertSelectId {
		void onClick(int whichButton);
	}

	public static Dialog showAlert(Context context, String title, String[] items, String exit,
			final OnAlertSelectId alertDo) {
		return new AlertDialog.Builder(context).setTitle(title)
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						alertDo.onClick(which);
					}
				}).setNegativeButton(exit, null).show();
	}
}
