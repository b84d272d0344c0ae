/*
 * Runs a four-digit passcode screen in one of three modes chosen by the launching intent: set a
 * new code, change the existing one, or remove it. Each digit-pad press goes to keyPadClick, which
 * edits the shared mKey buffer and redraws the masked boxes of the current ViewFlipper page. When
 * four digits are in, it acts on them. In set mode the code must be typed twice and match before
 * PassConstant stores it. Change and remove first check the code against PassConstant.getAppPwd;
 * change then switches itself into set mode.
 */
package com.galvivia.journie.android.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.galvivia.journie.android.BaseActivity;
import com.galvivia.journie.android.PasscodeProtectedActivity;
import com.galvivia.journie.android.R;

/**
 * 设置、修改、移除密码
 * 
 */
public class OpenAndSetPassActivity extends BaseActivity {
	/**
	 * Number of digits that completes an entry; each of the three box rows holds exactly this many
	 * fields.
	 */
	private static final int PASSCODE_LENGTH = 4;
	private static final String TAG = PasscodeProtectedActivity.class
			.getSimpleName();
	/**
	 * Pages of the passcode flow: child 0 holds the existing-code boxes, and init shows child 1
	 * for the first entry of a new code; showNext moves forward from there.
	 */
	ViewFlipper pwdViewFlipper;
	LinearLayout firstInputLayout, secondInputLayout;
	private TextView mHint, tvOldTitle, tvFirstNewTitle, tvSecondNewTitle;
	private EditText mPwd01, mPwd02, mPwd03, mPwd04;
	private EditText mPwd1, mPwd2, mPwd3, mPwd4;
	private EditText mPwd11, mPwd21, mPwd31, mPwd41;
	/**
	 * Digits typed so far for the current page; it is cleared whenever a page is accepted or
	 * rejected.
	 */
	private String mKey = "";
	/**
	 * One of the SettingPasscodeActivity START_FOR_* constants. A successful change-mode check
	 * rewrites it to START_FOR_INIT_SET_PASS.
	 */
	private int operType;
	/**
	 * Switches a touched field to TYPE_NULL so the system keyboard does not open. Returning false
	 * lets normal touch handling continue, so input comes only from the on-screen pad.
	 */
	View.OnTouchListener pwdOnTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			EditText etPwd = (EditText) v;
			etPwd.setInputType(InputType.TYPE_NULL);
			return false;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// findViews must run before init, because init writes to the title views and flipper that
		// it looks up.
		setContentView(R.layout.moments_setting_open_and_setpass_page);
		findViews();
		init();
	}

	private void init() {
		// A missing intent is replaced by an empty one, so the mode falls back to the set-passcode
		// default.
		Intent mIntent = getIntent();
		if (mIntent == null) {
			mIntent = new Intent();
		}
		operType = mIntent.getIntExtra("start_type", SettingPasscodeActivity.START_FOR_INIT_SET_PASS);
		if (operType == SettingPasscodeActivity.START_FOR_INIT_SET_PASS) { // 设置密码
			// Set mode skips the existing-code page and opens directly on the first new-code
			// entry.
			pwdViewFlipper.setDisplayedChild(1);
			tvFirstNewTitle.setText(R.string.setting_pass_input_rem_text);
			tvSecondNewTitle.setText(R.string.setting_pass_input_again_text);
		} else if (operType == SettingPasscodeActivity.START_FOR_CHANGE_PASS) { // 修改密码
			pwdViewFlipper.setDisplayedChild(0);
			tvOldTitle.setText(R.string.setting_pass_change_input_old_title);
			tvFirstNewTitle
					.setText(R.string.setting_pass_change_first_input_new_title);
			tvSecondNewTitle
					.setText(R.string.setting_pass_change_second_input_new_title);
		} else if (operType == SettingPasscodeActivity.START_FOR_CLOSE_PASS) { // 移除密码
			pwdViewFlipper.setDisplayedChild(0);
			tvOldTitle.setText(R.string.txt_login_prompt);
		}
	}

	private void findViews() {
		pwdViewFlipper = (ViewFlipper) findViewById(R.id.passViewFlipper);
		mHint = (TextView) findViewById(R.id.txtAuthHint);
		tvOldTitle = (TextView) findViewById(R.id.tvOldTitle);
		tvFirstNewTitle = (TextView) findViewById(R.id.tvFirstNewTitle);
		tvSecondNewTitle = (TextView) findViewById(R.id.tvSecondNewTitle);

		mPwd01 = (EditText) findViewById(R.id.txtPwd01);
		// Cursors are hidden on every box because the fields only show masking stars and never
		// take real typing.
		mPwd01.setCursorVisible(false);
		mPwd02 = (EditText) findViewById(R.id.txtPwd02);
		mPwd02.setCursorVisible(false);
		mPwd03 = (EditText) findViewById(R.id.txtPwd03);
		mPwd03.setCursorVisible(false);
		mPwd04 = (EditText) findViewById(R.id.txtPwd04);
		mPwd04.setCursorVisible(false);

		mPwd1 = (EditText) findViewById(R.id.txtPwd1);
		mPwd1.setCursorVisible(false);
		mPwd2 = (EditText) findViewById(R.id.txtPwd2);
		mPwd2.setCursorVisible(false);
		mPwd3 = (EditText) findViewById(R.id.txtPwd3);
		mPwd3.setCursorVisible(false);
		mPwd4 = (EditText) findViewById(R.id.txtPwd4);
		mPwd4.setCursorVisible(false);

		mPwd11 = (EditText) findViewById(R.id.txtPwd11);
		mPwd11.setCursorVisible(false);
		mPwd21 = (EditText) findViewById(R.id.txtPwd21);
		mPwd21.setCursorVisible(false);
		mPwd31 = (EditText) findViewById(R.id.txtPwd31);
		mPwd31.setCursorVisible(false);
		mPwd41 = (EditText) findViewById(R.id.txtPwd41);
		mPwd41.setCursorVisible(false);
		// 禁止弹出软键盘
		hideSoftKeyBoard();
	}

	/**
	 * Hides any open soft keyboard for all twelve boxes and attaches the TYPE_NULL touch listener
	 * so a later touch cannot reopen it.
	 */
	private void hideSoftKeyBoard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mPwd01.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(mPwd02.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(mPwd03.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(mPwd04.getWindowToken(), 0);
		mPwd01.setOnTouchListener(pwdOnTouchListener);
		mPwd02.setOnTouchListener(pwdOnTouchListener);
		mPwd03.setOnTouchListener(pwdOnTouchListener);
		mPwd04.setOnTouchListener(pwdOnTouchListener);

		imm.hideSoftInputFromWindow(mPwd1.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(mPwd2.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(mPwd3.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(mPwd4.getWindowToken(), 0);
		mPwd1.setOnTouchListener(pwdOnTouchListener);
		mPwd2.setOnTouchListener(pwdOnTouchListener);
		mPwd3.setOnTouchListener(pwdOnTouchListener);
		mPwd4.setOnTouchListener(pwdOnTouchListener);

		imm.hideSoftInputFromWindow(mPwd11.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(mPwd21.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(mPwd31.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(mPwd41.getWindowToken(), 0);
		mPwd11.setOnTouchListener(pwdOnTouchListener);
		mPwd21.setOnTouchListener(pwdOnTouchListener);
		mPwd31.setOnTouchListener(pwdOnTouchListener);
		mPwd41.setOnTouchListener(pwdOnTouchListener);
	}

	/**
	 * First entry of the new code, held until the confirmation entry is compared against it.
	 */
	private String firstPass = "";
	/**
	 * True while the first entry page is shown in set mode; false while the confirmation page is
	 * shown.
	 */
	private boolean isFirstInputPass = true; // 判断是第一次输入还是再次输入的

	/**
	 * Click handler for every pad key, presumably wired from the layout. It first edits mKey, then
	 * runs the branch for the current operType, which redraws its boxes and acts once the length
	 * reaches PASSCODE_LENGTH.
	 */
	public void keyPadClick(View view) {
		switch (view.getId()) {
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
		case R.id.key0:
			mKey += 0;
			break;
		case R.id.keyBack:
			// Drops the last digit. For "123" this gives "12". A one-digit or empty buffer falls
			// to the ternary's else branch and becomes "".
			mKey = mKey.length() - 2 >= 0 ? mKey.substring(0,
					mKey.length() - 1) : "";
			break;
		// Exit cancels the screen and returns at once, so no box redraw or length check follows.
		case R.id.keyExit:
			setResult(RESULT_CANCELED);
			finish();
			return;
		}

		// Redraws the current page before the length check, so the fourth star is drawn even if
		// the page is then cleared or the activity finishes.
		if (operType == SettingPasscodeActivity.START_FOR_INIT_SET_PASS) { // 设置密码
			if (isFirstInputPass) {
				setPasscode();
			} else {
				setSecondPasscode();
			}

			if (mKey.length() == PASSCODE_LENGTH) {
				if (isFirstInputPass) {
					// Moves the finished first entry into firstPass and clears mKey. The
					// first-page boxes are emptied before the flipper slides forward to the
					// confirmation page.
					firstPass = mKey;
					mKey = "";
					setPasscode();
					pwdViewFlipper.setInAnimation(this, R.anim.right_in);
					pwdViewFlipper.setOutAnimation(this, R.anim.left_out);
					pwdViewFlipper.showNext();
					isFirstInputPass = false;
				} else {
					String pwd = firstPass;
					if (pwd.equalsIgnoreCase(mKey)) {
						// Only a matching second entry is saved, with the enabled flag set to
						// true, and RESULT_OK is returned.
						PassConstant.saveSettingSecurityInfo(this, true, pwd);
						setResult(RESULT_OK);
						finish();
					} else {
						Log.d(TAG, "set pass fail!");
						mHint.setText(R.string.setting_pass_input_no_match_rem);
						// On a mismatch, the confirmation boxes are cleared and the flow goes back
						// one page to restart the first entry. firstPass is overwritten when that
						// entry completes.
						mKey = "";
						setSecondPasscode();
						isFirstInputPass = true;
						pwdViewFlipper.setInAnimation(this, R.anim.left_in);
						pwdViewFlipper.setOutAnimation(this, R.anim.right_out);
						pwdViewFlipper.showPrevious();
					}
				}
			} else if (mKey.length() < PASSCODE_LENGTH) {
				// Any shorter buffer clears the previous error hint, so it vanishes on the next
				// key press.
				mHint.setText("");
			}
		} else if (operType == SettingPasscodeActivity.START_FOR_CLOSE_PASS) { // 移除密码
			// Remove mode uses the existing-code boxes on page 0 throughout.
			setLoginPasscode();
			if (mKey.length() == PASSCODE_LENGTH) {
				// Compares the four typed digits with the stored code from PassConstant.
				String pwd = PassConstant.getAppPwd(this);
				if (pwd.equalsIgnoreCase(mKey)) {
					// A correct code clears the stored passcode together with the related answer
					// and question records before finishing with RESULT_OK.
					PassConstant.clearSettingSecurityInfo(this);
					PassConstant.clearSettingSecurityPassAnswerInfo(this);
					PassConstant
							.clearSettingSecurityProtectQuestionRemInfo(this);
					setResult(RESULT_OK);
					finish();
				} else {
					// A wrong code shows the failure hint and empties the buffer and boxes for
					// another try; the screen stays open.
					mHint.setText(R.string.txt_login_fail);
					mKey = "";
					setLoginPasscode();
				}
			} else if (mKey.length() < PASSCODE_LENGTH) {
				mHint.setText("");
			}
		} else if (operType == SettingPasscodeActivity.START_FOR_CHANGE_PASS) { // 修改密码
			// Change mode starts the same way as remove: the existing code is typed into the
			// page-0 boxes.
			setLoginPasscode();
			if (mKey.length() == PASSCODE_LENGTH) {
				String pwd = PassConstant.getAppPwd(this);
				if (pwd.equalsIgnoreCase(mKey)) {
					// 切换到设置密码界面
					pwdViewFlipper.setInAnimation(this, R.anim.right_in);
					pwdViewFlipper.setOutAnimation(this, R.anim.left_out);
					// After the old code is verified, the flipper advances to the first new-code
					// page.
					pwdViewFlipper.showNext();
					mKey = "";
					setLoginPasscode();
					// From here on the activity runs in set mode, so the following presses go
					// through the two-entry set flow above.
					operType = SettingPasscodeActivity.START_FOR_INIT_SET_PASS;
					isFirstInputPass = true;
				} else {
					mHint.setText(R.string.txt_login_fail);
					mKey = "";
					setLoginPasscode();
				}
			} else if (mKey.length() < PASSCODE_LENGTH) {
				mHint.setText("");
			}
		}
	}

	/**
	 * Masks the page-0 boxes. For mKey "12", paddingLength 2 puts stars in the first two boxes and
	 * clears the other two. Lengths outside 0–4 leave the boxes unchanged.
	 */
	private void setLoginPasscode() {
		String key = mKey;
		Log.d(TAG, "setPasscode():" + "key length:" + key.length());

		// Reads mKey directly again; this is the same value as key.
		final int paddingLength = mKey.length();
		switch (paddingLength) {
		case 0:
			mPwd01.setText("");
			mPwd02.setText("");
			mPwd03.setText("");
			mPwd04.setText("");
			break;
		case 1:
			mPwd01.setText("*");
			mPwd02.setText("");
			mPwd03.setText("");
			mPwd04.setText("");
			break;
		case 2:
			mPwd01.setText("*");
			mPwd02.setText("*");
			mPwd03.setText("");
			mPwd04.setText("");
			break;
		case 3:
			mPwd01.setText("*");
			mPwd02.setText("*");
			mPwd03.setText("*");
			mPwd04.setText("");
			break;
		case 4:
			mPwd01.setText("*");
			mPwd02.setText("*");
			mPwd03.setText("*");
			mPwd04.setText("*");
			break;
		}
	}

	/**
	 * Same masking as setLoginPasscode, applied to the first new-code row (mPwd1–mPwd4).
	 */
	private void setPasscode() {
		String key = mKey;
		Log.d(TAG, "setPasscode():" + "key length:" + key.length());

		final int paddingLength = mKey.length();
		switch (paddingLength) {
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
		}
	}

	/**
	 * Same masking applied to the confirmation row (mPwd11–mPwd41), used on the second set-mode
	 * page.
	 */
	private void setSecondPasscode() {
		String key = mKey;
		Log.i(TAG, "setSecondPasscode():" + "key length:" + key.length());

		final int paddingLength = mKey.length();
		switch (paddingLength) {
		case 0:
			mPwd11.setText("");
			mPwd21.setText("");
			mPwd31.setText("");
			mPwd41.setText("");
			break;
		case 1:
			mPwd11.setText("*");
			mPwd21.setText("");
			mPwd31.setText("");
			mPwd41.setText("");
			break;
		case 2:
			mPwd11.setText("*");
			mPwd21.setText("*");
			mPwd31.setText("");
			mPwd41.setText("");
			break;
		case 3:
			mPwd11.setText("*");
			mPwd21.setText("*");
			mPwd31.setText("*");
			mPwd41.setText("");
			break;
		case 4:
			mPwd11.setText("*");
			mPwd21.setText("*");
			mPwd31.setText("*");
			mPwd41.setText("*");
			break;
		}
	}

	/*
	 * 返回键：取消并关闭页面
	 * 
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key acts like the pad's exit key and finishes with RESULT_CANCELED.
		boolean handled = true;
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			setResult(RESULT_CANCELED);
			finish();
			break;
		default:
			// Every other key goes to the default handling, and its result is returned unchanged.
			handled = super.onKeyDown(keyCode, event);
			break;
		}
		return handled;
	}
}
