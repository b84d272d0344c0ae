/*
 * Shows a four-digit keypad lock screen that checks the typed digits against the stored app
 * passcode, then either closes itself or opens the next screen. onCreate reads the start mode from
 * the intent. findViews wires the four masked boxes and the forgot-passcode link. Each keypad
 * click in keyPadClick edits the shared mKey buffer, redraws the boxes through setPasscode and,
 * once four digits are typed, compares them with getAppPwd. The start mode also decides what the
 * hardware back key does in onKeyDown.
 */
package com.galvivia.journie.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.galvivia.journie.android.account.GetLoginInfoHelper;
import com.galvivia.journie.android.account.JournieSupport;
import com.galvivia.journie.android.home.MainActivity;
import com.galvivia.journie.android.loginRegist.LoginActivity;
import com.galvivia.journie.android.setting.NewFeatureShowActivity;
import com.galvivia.journie.android.setting.ResetPassActivity;
import com.galvivia.journie.android.util.Util;

public class PasscodeProtectedActivity extends Activity {
	private static final int PASSCODE_LENGTH = 4;
	private static final String TAG = PasscodeProtectedActivity.class.getSimpleName();
	private EditText mPwd1;
	private EditText mPwd2;
	private EditText mPwd3;
	private EditText mPwd4;
	/**
	 * Digits typed so far; a check runs once it holds PASSCODE_LENGTH characters, and a wrong
	 * entry resets it to empty.
	 */
	private String mKey = "";
	private TextView mHint;
	/**
	 * Holds SplashActivity.BACK_TO_CURRENT_PAGE or SplashActivity.SKIP_TO_OTHER_PAGE as sent by
	 * the caller; it decides whether a correct passcode just closes this screen or starts the next
	 * one, and whether back exits.
	 */
	int startType;
	TextView tvExit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);

		Intent startIntent = getIntent();
		if (startIntent != null) {
			// A missing extra falls back to BACK_TO_CURRENT_PAGE, so only a caller that passes
			// SKIP_TO_OTHER_PAGE, as SplashActivity does, gets the onward routing.
			startType = startIntent.getIntExtra(SplashActivity.SKIP_TO_PAGE, SplashActivity.BACK_TO_CURRENT_PAGE);
		} else {
			startType = SplashActivity.BACK_TO_CURRENT_PAGE;
		}
		findViews();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The analytics session opened here is closed in onStop, so each visible period of this
		// screen counts as one session.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	/**
	 * use to find the views
	 */
	private void findViews() {
		mHint = (TextView) findViewById(R.id.txtAuthHint);
		tvExit = (TextView) findViewById(R.id.keyExit);
		// The layout's exit key is relabelled as a forgot-passcode link; its click listener, set
		// in hideSoftKeyBoard, opens ResetPassActivity.
		tvExit.setText(R.string.setting_pass_login_btn_forget_pwd);
		tvExit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		mPwd1 = (EditText) findViewById(R.id.txtPwd1);
		mPwd1.setCursorVisible(false);
		mPwd2 = (EditText) findViewById(R.id.txtPwd2);
		mPwd2.setCursorVisible(false);
		mPwd3 = (EditText) findViewById(R.id.txtPwd3);
		mPwd3.setCursorVisible(false);
		mPwd4 = (EditText) findViewById(R.id.txtPwd4);
		mPwd4.setCursorVisible(false);
		// Must run after all four boxes are found, because it reads their window tokens and
		// installs touch listeners on them.
		hideSoftKeyBoard();

	}

	private void hideSoftKeyBoard() {
		// Hides any open soft keyboard for each box, since digits come only from the on-screen
		// keypad.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mPwd1.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(mPwd2.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(mPwd3.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(mPwd4.getWindowToken(), 0);
		mPwd1.setOnTouchListener(new android.view.View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Switching the box to TYPE_NULL on touch stops the system keyboard from
				// appearing; returning false leaves the touch to the EditText's normal handling.
				mPwd1.setInputType(InputType.TYPE_NULL); // disable软键盘
				return false;
			}
		});

		mPwd2.setOnTouchListener(new android.view.View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mPwd2.setInputType(InputType.TYPE_NULL); // disable软键盘
				return false;
			}
		});

		mPwd3.setOnTouchListener(new android.view.View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mPwd3.setInputType(InputType.TYPE_NULL); // disable软键盘
				return false;
			}
		});
		mPwd4.setOnTouchListener(new android.view.View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mPwd4.setInputType(InputType.TYPE_NULL); // disable软键盘
				return false;
			}
		});
		tvExit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(PasscodeProtectedActivity.this,ResetPassActivity.class);
				startActivity(mIntent);
			}
		});
		
	}

	/**
	 * Each digit key appends one character and keyBack drops the last one. keyExit returns at once
	 * without redrawing or checking. Any other view id reaches the redraw and length check with
	 * mKey unchanged.
	 */
	public void keyPadClick(View view) {
		switch (view.getId()) {

		case R.id.key0:
			mKey += "0";
			break;
		case R.id.key1:
			mKey += "1";
			break;
		case R.id.key2:
			mKey += "2";
			break;
		case R.id.key3:
			mKey += "3";
			break;
		case R.id.key4:
			mKey += "4";
			break;
		case R.id.key5:
			mKey += "5";
			break;
		case R.id.key6:
			mKey += "6";
			break;
		case R.id.key7:
			mKey += "7";
			break;
		case R.id.key8:
			mKey += "8";
			break;
		case R.id.key9:
			mKey += "9";
			break;
		case R.id.keyExit:
			return;
		case R.id.keyBack:
			// Drops the last digit when at least two remain, otherwise empties the buffer: "123"
			// becomes "12", while "1" or "" becomes "".
			mKey = mKey.length() - 2 >= 0 ? mKey.substring(0, mKey.length() - 1) : "";
			break;
		default:
			break;
		}

		setPasscode();
		// Only a length of exactly four triggers a check; for example, pressing 1, 2, 3, 4 builds
		// "1234", which is then compared with the stored passcode.
		if (mKey.length() == PASSCODE_LENGTH) {
			String pwd = getAppPwd();
			// The comparison ignores case, which makes no difference for the digit strings the
			// keypad builds.
			if (pwd.equalsIgnoreCase(mKey)) {
				Log.i(TAG, "login success!");
				// With BACK_TO_CURRENT_PAGE, finishing returns to whatever screen lies beneath.
				// With SKIP_TO_OTHER_PAGE the next screen is chosen in this order: logged-in users
				// go to MainActivity, otherwise the new-feature page, then MomentsRemActivity,
				// then LoginActivity.
				if (startType == SplashActivity.BACK_TO_CURRENT_PAGE) {
					finish();
				} else if (startType == SplashActivity.SKIP_TO_OTHER_PAGE) {
					// 去到登录页面或者是HomeActivity
					if (GetLoginInfoHelper.isLogin(this)) {
						Intent mIntent = new Intent(this, MainActivity.class);
						startActivity(mIntent);
						finish();
					}
					// 跳转至新功能介绍页面.
					else if (JournieSupport.isShowNewFeature(this)) {
						Intent mIntent = new Intent(this, NewFeatureShowActivity.class);
						mIntent.putExtra("start_type", NewFeatureShowActivity.START_FROM_MAIN_PAGE);
						startActivity(mIntent);
						finish();
						// 是否显示 “王冠”活动页面.
					} else if (JournieSupport.showAccountAdPage(this)) {
						Intent intent = new Intent(this, MomentsRemActivity.class);
						startActivity(intent);
						finish();
					} else {
						Intent intent = new Intent(this, LoginActivity.class);
						startActivity(intent);
						finish();
					}
					// 最后 finish 掉自己.
					finish();
				}
			} else {
				// 显示密码错误
				Log.i(TAG, "login fail!");
				// show hint message
				mHint.setText(R.string.txt_login_fail);
				// erase all the passcode input
				mKey = "";
				// Redraws all four boxes empty; the failure hint set above stays until the next
				// key press, when the length branch below clears it.
				setPasscode();
			}
		} else if (mKey.length() < PASSCODE_LENGTH) {
			// empty hint message
			mHint.setText("");
		}
	}

	private String getAppPwd() {
		Util mUtil = Util.getInstance(this);
		// Reads key "app_pwd" from the "moments_pwd_info" store, the same store name
		// SplashActivity checks for its "is_protect" flag.
		String pwd = mUtil.getString("moments_pwd_info", "app_pwd");
		return pwd;
	}

	private void setPasscode() {
		Log.i(TAG, "setPasscode():" + "key length:" + mKey.length());
		// Shows one "*" per typed digit from the left and blanks the rest; for example, length 2
		// fills boxes one and two. A length above four matches no case and leaves the boxes as
		// they are.
		int key_length = mKey.length();

		switch (key_length) {
		case 0:
			mPwd1.setText("");
			mPwd2.setText("");
			mPwd3.setText("");
			mPwd4.setText("");
			break;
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
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean is_event_handle = false;
		// Back is always consumed. It finishes the screen only when it was started with
		// SKIP_TO_OTHER_PAGE; in BACK_TO_CURRENT_PAGE mode it does nothing, so back cannot dismiss
		// the lock. Other keys get the default Activity handling.
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			// 密码框出现时再点返回按钮，则退出程序
			is_event_handle = true;
			if (startType == SplashActivity.SKIP_TO_OTHER_PAGE) {
				finish();
			}
			break;
		default:
			is_event_handle = super.onKeyDown(keyCode, event);
			break;
		}
		return is_event_handle;
	}

}
