/*
 * Stores and reads the sync last_check time in SharedPreferences, in a separate file for each
 * logged-in user, so switching accounts never reuses another user's value. saveLastCheck and
 * getLastCheck both resolve the file name at call time.
 */
package com.galvivia.journie.android.syn;

import android.content.Context;
import android.content.SharedPreferences;

import com.galvivia.journie.android.account.GetLoginInfoHelper;
import com.galvivia.journie.android.account.OauthUtil;

public class SynCheckTimeManager {
	private static final String SYN_LAST_CHECK_NAME="last_check";
	private Context context;
	public SynCheckTimeManager(Context c) {
		context = c;
	}
	
	public void saveLastCheck(long value){
		String saveName=this.getLastCheckSaveSPName();
		SharedPreferences sp=context.getSharedPreferences(saveName, Context.MODE_PRIVATE);
		sp.edit().putLong(SYN_LAST_CHECK_NAME, value).commit();
	}
	
	public long getLastCheck(){
		String saveName=this.getLastCheckSaveSPName();
		SharedPreferences sp=context.getSharedPreferences(saveName, Context.MODE_PRIVATE);
		// Returns 0 when no value has been saved yet for this user.
		return sp.getLong(SYN_LAST_CHECK_NAME, 0);
	}
	
	/**
	 * Builds the file name as "<userId>_syn_last_check", or "default_syn_last_check" when no one
	 * is logged in.
	 */
	private String getLastCheckSaveSPName(){
		long userID=-1;
		if (GetLoginInfoHelper.isLogin(context)) {
			userID=OauthUtil.getUserID(context);
		}
		//构造出存储key
		StringBuffer buff=new StringBuffer();
		if (userID==-1) {
			buff.append("default");
		}else{
			buff.append(userID);
		}
		buff.append("_syn_").append(SYN_LAST_CHECK_NAME);
		return buff.toString();
	}
	
	
}
