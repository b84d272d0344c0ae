/*
 * Turns each error broadcast into a new SynErrorActivity screen that carries the error code.
 */
package com.galvivia.journie.android.syn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives SynService's "com.journie.syn.error" broadcast and shows its code in SynErrorActivity.
 */
public class SynErrorReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent mIntent = new Intent(context, SynErrorActivity.class);
		// A broadcast without the code extra passes 0.
		mIntent.putExtra(SynErrorActivity.SYN_ERROR_CODE_KEY, intent.getIntExtra(SynService.SYN_ERROR_CODE, 0));
		// NEW_TASK is needed because a receiver's context is not an activity.
		mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(mIntent);
	}
}
