/*
 * Shows a themed dialog built from the backup progress layout, whose message text can be changed
 * after creation through setMessage.
 */
package com.galvivia.journie.android.backup;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.galvivia.journie.android.R;

public class BackupingRemDialog extends Dialog{
	LayoutInflater inflater;
	View contentView;
	Context context;
	
	public BackupingRemDialog(Context context,int theme) {
		super(context, theme);
		this.context  = context;
		inflater = LayoutInflater.from(context);
		contentView = inflater.inflate(R.layout.moments_backup_rem_progress_dialog, null);
		setContentView(contentView);
	}
	/**
	 * Looks up the TextView in the inflated layout on each call.
	 */
	public void setMessage(String message) {
		TextView tvMessage = (TextView) contentView.findViewById(R.id.tvMessage);
		tvMessage.setText(message);
	}
	
}
