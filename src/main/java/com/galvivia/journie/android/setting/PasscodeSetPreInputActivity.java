/*
 * Runs a four-box passcode entry screen driven by an on-screen keypad instead of the system
 * keyboard. Each key press goes through keyPadClick, which edits the typed digits in mKey and then
 * calls setPasscode to show one asterisk per digit. Once four digits are typed, they are compared
 * with the passcode stored in shared preferences. A match finishes with RESULT_OK. A mismatch
 * clears the entry and shows a failure hint. The exit key and the hardware back key both finish
 * with RESULT_CANCELED.
 */
package com.galvivia.journie.android.setting;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.galvivia.journie.android.R;

public class PasscodeSetPreInputActivity extends Activity {
	private static final String TAG = PasscodeSetPreInputActivity.class
			.getSimpleName();

	/**
	 * Entry is checked as soon as mKey reaches this length, so the passcode is always exactly four
	 * characters.
	 */
	private static final int PASSCODE_LENGTH = 4;

	private TextView mHint;
	private EditText mPwd1;
	private EditText mPwd2;
	private EditText mPwd3;
	private EditText mPwd4;
	
	/**
	 * Digits typed so far, as text; emptied after a failed match so the next attempt starts fresh.
	 */
	private String mKey = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);
		findViews();
	}

	/**
	 * Cursors are hidden so the boxes act as masked slots, and the keyboard is suppressed only
	 * after all four fields are bound, because hideSoftKeyBoard needs their window tokens.
	 */
	private void findViews() {
		mHint = (TextView) findViewById(R.id.txtAuthHint);
		mPwd1 = (EditText) findViewById(R.id.txtPwd1);
		mPwd1.setCursorVisible(false);
		mPwd2 = (EditText) findViewById(R.id.txtPwd2);
		mPwd2.setCursorVisible(false);
		mPwd3 = (EditText) findViewById(R.id.txtPwd3);
		mPwd3.setCursorVisible(false);
		mPwd4 = (EditText) findViewById(R.id.txtPwd4);
		mPwd4.setCursorVisible(false);
		
		hideSoftKeyBoard();
		
	}

	/**
	 * Setting the input type to 0 on every touch keeps focus from raising the soft keyboard;
	 * returning false still lets the EditText handle the touch itself.
	 */
	private void hideSoftKeyBoard(){
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(mPwd1.getWindowToken(), 0);
	    imm.hideSoftInputFromWindow(mPwd2.getWindowToken(), 0);
	    imm.hideSoftInputFromWindow(mPwd3.getWindowToken(), 0);
	    imm.hideSoftInputFromWindow(mPwd4.getWindowToken(), 0);
	    
	    mPwd1.setOnTouchListener(
	    		  new View.OnTouchListener() {
                      @Override
                      public boolean onTouch(View v, MotionEvent event) {
                    	  mPwd1.setInputType(0);
                          return false;
                      }
                  }
               );
	    mPwd2.setOnTouchListener(
	    		  new View.OnTouchListener() {
                      @Override
                      public boolean onTouch(View v, MotionEvent event) {
                
                    	  mPwd2.setInputType(0);
                          return false;
                      }
                  }
               );
	    mPwd3.setOnTouchListener(
	    		  new View.OnTouchListener() {
                      @Override
                      public boolean onTouch(View v, MotionEvent event) {
                    	  mPwd3.setInputType(0);
                          return false;
                      }
                  }
               );
	    mPwd4.setOnTouchListener(
	    		  new View.OnTouchListener() {
                      @Override
                      public boolean onTouch(View v, MotionEvent event) {
                    	  mPwd4.setInputType(0);
                          return false;
                      }
                  }
               );
	}
	/**
	 * Flurry analytics session start / stop.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	/**
	 * Digits are appended by string-plus-int concatenation, so "12" followed by key3 becomes
	 * "123".
	 */
	public void keyPadClick(View view) {
		switch (view.getId()) {
		case R.id.key0:
			mKey += 0;
			break;
		case R.id.key1:
			mKey += 1;
			break;
		case R.id.key2:
			mKey += 2;
			break;
		case R.id.key3:
			mKey += 3;
			break;
		case R.id.key4:
			mKey += 4;
			break;
		case R.id.key5:
			mKey += 5;
			break;
		case R.id.key6:
			mKey += 6;
			break;
		case R.id.key7:
			mKey += 7;
			break;
		case R.id.key8:
			mKey += 8;
			break;
		case R.id.key9:
			mKey += 9;
			break;
		case R.id.keyBack:
			// Drops the last character when there are at least two; one or zero characters become
			// "", for example "123" to "12" and "7" to "".
			mKey = (mKey.length() - 2 >= 0) ? mKey.substring(0,
					mKey.length() - 1) : "";
			break;
		case R.id.keyExit:
			setResult(RESULT_CANCELED);
			finish();
			
			// The SDK string is parsed, and the exit animation is applied only from API level 5
			// on; it is set right after finish so it governs this activity's close.
			final int version = Integer.valueOf(android.os.Build.VERSION.SDK);
			if (version >= 5) {
				overridePendingTransition(0, R.anim.down_out);
			}
			
			break;
		}

		// Runs after every key, including back and exit, so the asterisks always match mKey's
		// current length.
		setPasscode();

		// Only a full four-digit entry is compared; an empty stored value, the default when none
		// is saved, can never match.
		if (mKey.length() == PASSCODE_LENGTH) {
			String pwd = getAppPwd();
			if (pwd.equalsIgnoreCase(mKey)) {
				setResult(RESULT_OK);
				finish();
				
				
				final int version = Integer.valueOf(android.os.Build.VERSION.SDK);
				if (version >= 5) {
					overridePendingTransition(0, R.anim.down_out);
				}
			} else {
				Log.i(TAG, "login fail!");
				mHint.setText(R.string.txt_login_fail);
				// Clearing and redrawing empties all four boxes for a retry, while the failure
				// hint stays until the next key.
				mKey = "";
				setPasscode();
			}
		} else if (mKey.length() < 4){
			mHint.setText("");
		}
	}

	/**
	 * Reads the passcode from private preferences (mode 0), returning "" if nothing has been
	 * stored.
	 */
	private String getAppPwd() {
		
		SharedPreferences sf = getSharedPreferences("moments_pwd_info", 0);

		String pwd_val = sf.getString("app_pwd", "");
		
		return pwd_val;
	}

	/**
	 * Maps lengths 0 to 4 onto filled and empty boxes; any other length leaves the boxes
	 * unchanged.
	 */
	private void setPasscode() {
		String v = mKey;
		Log.i(TAG, "setPasscode()" + ":" + "key length:" + v.length());
		int count = mKey.length();

		switch (count) {
		case 1:
			mPwd1.setText("*");
			mPwd2.setText("");
			mPwd3.setText("");
			mPwd4.setText("");
			break;
		case 2:
			mPwd1.setText("*");
			mPwd2.setText("*");
			mPwd3.setText("");
			mPwd4.setText("");
			break;
		case 3:
			mPwd1.setText("*");
			mPwd2.setText("*");
			mPwd3.setText("*");
			mPwd4.setText("");
			break;
		case 4:
			mPwd1.setText("*");
			mPwd2.setText("*");
			mPwd3.setText("*");
			mPwd4.setText("*");
			break;
		case 0:
			mPwd1.setText("");
			mPwd2.setText("");
			mPwd3.setText("");
			mPwd4.setText("");
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key code 4 is KEYCODE_BACK; it is consumed so the screen closes with RESULT_CANCELED
		// rather than through the default back handling.
		switch (event.getKeyCode()) {
		case 4:
			setResult(RESULT_CANCELED);
			finish();
			return true;
		default:
		}
		return super.onKeyDown(keyCode, event);
	}

}
