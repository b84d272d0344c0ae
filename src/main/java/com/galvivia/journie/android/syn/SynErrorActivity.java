/*
 * Turns a numeric synchronization error code from the launching intent into user feedback, then
 * closes itself. onCreate stores the intent and calls init, which reads the code and passes it to
 * showSynErrorRem. That method chooses a message per code, looking most of them up by reflection
 * through getErrorInfoByCode, and hands the texts to showErrorDialog. Login-related codes instead
 * open their own two-button dialog that leads to LoginActivity or finishes. Codes 0, 520 and any
 * unlisted code finish at once with no dialog, while the generic dialog finishes the activity from
 * its neutral button or the back key.
 */
package com.galvivia.journie.android.syn;

import java.lang.reflect.Field;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.flurry.android.FlurryAgent;
import com.galvivia.journie.android.R;
import com.galvivia.journie.android.account.GetLoginInfoHelper;
import com.galvivia.journie.android.loginRegist.LoginActivity;
import com.galvivia.journie.android.util.StringUtils;

public class SynErrorActivity extends Activity {
    
    private static final String TAG = "SynErrorActivity";
    
    /**
     * Intent extra key read by init; when the entry is missing it reads as 0, which finishes the
     * activity without any feedback.
     */
    public static final String SYN_ERROR_CODE_KEY = "error_code";
    
    /**
     * Launching intent, captured in onCreate before init runs, because init reads the error code
     * from it.
     */
    Intent mIntent;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        mIntent = getIntent();
        
        init();
    }

    @Override
    protected void onStart() {
    	super.onStart();
    	// The analytics session opened here is closed in onStop, so each visible period of the
    	// activity forms one session.
    	FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    protected void onStop() {
    	super.onStop();
    	FlurryAgent.onEndSession(this);
    }
       
    private void init(){
        // Without extras nothing is read, so no dialog appears and this method does not finish the
        // activity.
        if(mIntent != null && mIntent.getExtras() != null){
            int errorCode = mIntent.getIntExtra(SYN_ERROR_CODE_KEY, 0);
            showSynErrorRem(errorCode);
        }
    }
    
    /**
     * Show different information by the error code received.
     * 
     * @param errorCode
     */
    private void showSynErrorRem(int errorCode) {
        // In the switch below only the neutral text is ever assigned; the positive and negative
        // texts stay null, so the generic dialog shows at most one button.
        String title = null;
        String message = null;
        String posBtnText = null;
        String NegBtnText = null;
        String NetualBtnText = null;
        
        // The title is set for every non-zero code, including codes that later finish without
        // showing anything.
        if (errorCode != 0) {
            title = this.getString(R.string.need_login_title);
        }
        
        // Each case either returns after finish(), returns after showing the separate login
        // dialog, or breaks to reach showErrorDialog at the end.
        switch (errorCode) {
            case 0:
                finish();
                return;
                
            // The error codes which need UI feedback; the message is looked up by code.
            case 100:
            case 101:
            case 102:
            case 103:
            case 104:
            case 105:
            case 107:
            case 108:
            case 109:
            case 110:
            case 200:
            case 201:
            case 202:
            case 203:
            case 204:
            case 205:
            case 206:
            case 300:
            case 404:{
            	// For code 101 the text comes from the R.string field named by the prefix resource
            	// followed by "101"; a code with no such field gets the unknown-error text.
            	message = getErrorInfoByCode(errorCode);
            	NetualBtnText = getString(R.string.error_dialog_btn_netual_text);
            	break;
            }
    		// user not login
            case 106:
            case 111:{
                // Update the login state.
                GetLoginInfoHelper.setLoginState(this, true);
                
                // Pop the error dialog.
                new AlertDialog.Builder(this)
                .setTitle(R.string.need_login_title)
                .setMessage(R.string.need_login_message)
                .setPositiveButton(R.string.need_login_btn_text_go, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Go to user login activity.
                        Intent mIntent = new Intent(SynErrorActivity.this, LoginActivity.class);
                        mIntent.putExtra("start_type", 299);
                        SynErrorActivity.this.startActivity(mIntent);
                        
                        // Stop current activity.
                        SynErrorActivity.this.finish();
                        // Add the animation effect
                        // Avoid the running of this code on below 2.0
                        if(Integer.valueOf(Build.VERSION.SDK).intValue() >= 5)
                            SynErrorActivity.this.overridePendingTransition(R.anim.down_in, 0);
                    }
                })
                .setNegativeButton(R.string.need_login_btn_text_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Disable to pop this dialog again.
                        SynErrorActivity.this.finish();
                    }
                })
                .create()
                .show();
                
                // Returning here keeps the generic dialog from being built as well as the login
                // dialog.
                return;
            }
            
            // The error type indicate that the user closed the autosyn.
            case 112:
            case 600:
                Log.w(TAG,"User close the auto syn.");
                // Disable to pop this dialog again.
                finish();               
                // finish() only schedules closing, so the break still reaches showErrorDialog;
                // with no message and no button text set, that call shows nothing.
                break;
                
            case 505:
            	message = getString(R.string.error_code_db_operation);
            	NetualBtnText = getString(R.string.error_dialog_btn_netual_text);
            	break;
            case 510:
            	message = getString(R.string.error_code_file_not_exist);
            	NetualBtnText = getString(R.string.error_dialog_btn_netual_text);
            	break;
            case 515:
            	message = getString(R.string.error_code_media_path_error);
            	NetualBtnText = getString(R.string.error_dialog_btn_netual_text);
            	break;
            case 520:
            	finish();
            	return;
                
            // The error type indicate that user had not specify the sdcard. 
            case 700:
                Log.w(TAG,"synchronize failed:sdcard not exists.");
                // Disable to pop this dialog again.
                finish();               
                // As with 600, the break leads to a showErrorDialog call that displays nothing,
                // because no button text was set.
                break;
                
            // Codes not listed above close the activity silently.
            default:{
                finish();
                return;
            }
                
        }
        
        showErrorDialog(title, message, posBtnText, NegBtnText, NetualBtnText);
    }
    
    private String getErrorInfoByCode(int errorCode) {
		Log.d(TAG, "getErrorInfoByCode:ErrorCode->"+errorCode);
    	//get the string id
    	String ids = getString(R.string.error_code_prefix);
    	int id = -1;
    	try{
    		// The field name is built at run time, so a new code needs a string resource named by
    		// the prefix plus the code to get its own text.
    		Field tempField = R.string.class.getField(ids + String.valueOf(errorCode));
        	// Field.get(null) reads the static int field; the boxed value is turned back into an
        	// int through its string form.
        	id = Integer.parseInt(tempField.get(null).toString());
    	}catch(Exception e){
    		//ignore
    	}

    	// id stays -1 when any step above throws, for example when no field exists for the code,
    	// and the unknown-error text is used.
    	String errorString = id == -1 ? getString(R.string.error_code_unknown) : getString(id);
    	return errorString;
	}

	/**
     * Show the customized dialog.
     */
    private void showErrorDialog(String title, String message
				    		, String posBtnText, String NegBtnText
				    		, String NetualBtnText) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		// Title and message are optional; a null or empty value is left off the dialog.
		if (!StringUtils.isEmpty(title)) {
			builder.setTitle(title);
		}
		
		if (!StringUtils.isEmpty(message)) {
			builder.setMessage(message);
		}
		
		// Set only when at least one button was added; without a button the dialog is never
		// created or shown.
		boolean isShow = false;
		if (!StringUtils.isEmpty(posBtnText)) {
			builder.setPositiveButton(posBtnText, new DialogInterface.OnClickListener() {
		                // The positive and negative buttons only dismiss the dialog and leave the
		                // activity open.
		                public void onClick(DialogInterface dialog, int which) {
		                }
		            });
			isShow = true;
		}
		
		if (!StringUtils.isEmpty(NegBtnText)) {
			builder.setNegativeButton(NegBtnText, new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int which) {
		                }
		            });
			isShow = true;
		}
		
		if (!StringUtils.isEmpty(NetualBtnText)) {
			builder.setNeutralButton(NetualBtnText, new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int which) {
		                    // Disable to pop this dialog again.
		                    SynErrorActivity.this.finish();
		                }
		            });
			isShow = true;
		}
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

            public boolean onKey(DialogInterface dialog, int keyCode,
                    KeyEvent event) {
                // Back finishes the activity and consumes the key; other keys return false so the
                // dialog handles them as usual.
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    // Disable to pop this dialog again.
                    SynErrorActivity.this.finish();
                    
                    return true;
                }
                
                return false;
            }
        });
		
		if (isShow) {
			builder.create().show();
		}
	}
}
