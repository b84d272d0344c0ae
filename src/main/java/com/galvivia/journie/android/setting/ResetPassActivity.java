/*
 * Recovers access when the app passcode is forgotten, using one of two paths. If a protection
 * question was set, a correct answer saves a new random four-digit passcode, shows it, and
 * finishes with RESULT_OK. Otherwise, or after repeated wrong answers, the user sends an email to
 * support. That path saves a new random passcode first and puts an authentication code built from
 * MD5 hashes into the mail body. If no mail app can be launched, the previous passcode is
 * restored. Two flags make the screen finish when it returns to the foreground after the mail app.
 */
package com.galvivia.journie.android.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvivia.journie.android.MomentsApplication;
import com.galvivia.journie.android.R;
import com.galvivia.journie.android.adapter.MyDataBaseAdapter;
import com.galvivia.journie.android.theme.ThemeUtil;
import com.galvivia.journie.android.util.Md5Util;
import com.galvivia.journie.android.util.NetworkUtil;
import com.galvivia.journie.android.util.StringUtils;

import java.security.SecureRandom;
import java.util.Random;

public class ResetPassActivity extends Activity {
	/**
	 * Counts wrong answers. It is static, so it is shared by all instances, and it is reset to 0
	 * in every onCreate.
	 */
	private static int PROTECT_QUESTION_INPUT_COUNT = 0;
	private static final int REQUEST_CODE_SEND_EMAIL = 233;

	Button btnBack;
	Button btnResetPwd;
	Button btnSendEmail;
	TextView tvQuestion;
	EditText etAnswer;
	LinearLayout questionFindPwdLayout;
	LinearLayout sendEmailFindPwdLayout;
	AlertDialog wrongProtectAnswerDialog;
	AlertDialog resetPwdRemDialog;
	AlertDialog sendEmailRemDialog;

	/**
	 * isAllReadySendEmail is set once the mail app is launched; onStop turns it into hasSentEmail,
	 * and onStart then finishes this screen when the user comes back.
	 */
	private boolean hasSentEmail = false;
	private boolean isAllReadySendEmail =false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Same fallback as the other setting screens: the skinned layout is used if present, and
		// the bundled layout otherwise.
		View rootLayout = ThemeUtil.getSkinLayoutByActivity(this, 1028);

		if (rootLayout != null) {
			try {
				this.setContentView(rootLayout);
			} catch (Exception e) {
				this.setContentView(R.layout.moments_reset_passcode_page);
			}
		} else {
			this.setContentView(R.layout.moments_reset_passcode_page);
		}
		
		// Binding runs addClickListeners and init; if it fails on the skinned layout, the bundled
		// layout is bound once more.
		try {
			findViews();
		} catch (Exception e) {
			this.setContentView(R.layout.moments_reset_passcode_page);
			findViews();
		}


		PROTECT_QUESTION_INPUT_COUNT = 0;

	}

	private void findViews() {
		btnBack = (Button) findViewById(R.id.btnBack);
		btnResetPwd = (Button) findViewById(R.id.btnResetPwd);
		tvQuestion = (TextView) findViewById(R.id.tvQuestion);
		etAnswer = (EditText) findViewById(R.id.etAnswer);
		questionFindPwdLayout = (LinearLayout) findViewById(R.id.questionFindPassLayout);
		sendEmailFindPwdLayout = (LinearLayout) findViewById(R.id.emailFindPassLayout);
		btnSendEmail = (Button) findViewById(R.id.btnSendEmail);
		addClickListeners();
		init();
	}

	@Override
	protected void onStart() {
		// Checked before super.onStart so that returning from the mail app closes this screen
		// immediately.
		if(hasSentEmail){
			finish();
		}
		super.onStart();
	}

	@Override
	protected void onStop() {
		
		// Launching the mail app stops this activity, so the flag is converted here; the next
		// onStart then sees hasSentEmail.
		if(isAllReadySendEmail){
			isAllReadySendEmail = false;
			hasSentEmail =true;
		}
		super.onStop();
	}

	private void init() {
		// Shows exactly one recovery path: the question panel when a question is stored, otherwise
		// the email panel.
		boolean hasSetProtectQuestion = PassConstant.hasSetPassProtectQuestion(this);
		if (hasSetProtectQuestion) {
			String question = PassConstant.getProtectQuestion(this);
			tvQuestion.setText(question);
			sendEmailFindPwdLayout.setVisibility(View.GONE);
			questionFindPwdLayout.setVisibility(View.VISIBLE);
		} else {
			questionFindPwdLayout.setVisibility(View.GONE);
			sendEmailFindPwdLayout.setVisibility(View.VISIBLE);
		}
	}

	private void addClickListeners() {

		btnBack.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});

		btnResetPwd.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Both answers are trimmed, lowercased and stripped of spaces, so "New York "
				// matches "newyork". An empty input is rejected even if the stored answer is also
				// empty.
				String nowAnswer = etAnswer.getText().toString().trim()
						.toLowerCase().replace(" ", "");
				String saveAnswer = PassConstant.getProtectAnswer(
						ResetPassActivity.this).trim().toLowerCase()
						.replace(" ", "");
				if (!StringUtils.isEmpty(nowAnswer)
						&& nowAnswer.equalsIgnoreCase(saveAnswer)) {
					showResetedPwdRemDialog();
				} else {
					// Increment comes before the check, so wrong answers one to six show the retry
					// dialog, and the seventh and later ones offer the email path.
					PROTECT_QUESTION_INPUT_COUNT++;
					if (PROTECT_QUESTION_INPUT_COUNT > 6) {
						showRemUserGotoSendRequestFindPassEmail();
					} else {
						showWrongProtectAnswerRemDialog();
					}
				}
			}
		});

		btnSendEmail.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// check network
				if (!NetworkUtil.existNetwork(ResetPassActivity.this)) {
					Toast.makeText(ResetPassActivity.this,
							R.string.network_disable_message, 3000).show();
				} else {
					// Kept so it can be restored if no mail app can be started.
					String prevPassword = PassConstant.getAppPwd(ResetPassActivity.this);
					// The new passcode is saved before the stored passcode is read again below, so
					// the authentication code is derived from the value read after this save.
					GetRandomPassword(""); // save new pass 
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("vnd.android-dir/mail");
					String[] emailReciver = { "support@helpdesk.example" };
					String emailSubject = getResources().getString(
							R.string.reset_pass_send_email_subject);
					String emailContent = getResources().getString(
							R.string.reset_pass_send_email_content);
					PackageManager pm = getPackageManager();

					// The placeholders are replaced literally with String.replace, not formatted.
					// If the package lookup fails, the version placeholder is left as is.
					emailContent = emailContent.replace(
							"%1$d",
							getApplicationInfo().loadLabel(
									getPackageManager()));
					try {
						emailContent = emailContent.replace(
								"%2$d",
								pm.getPackageInfo(getPackageName(), 0).versionName);
					} catch (PackageManager.NameNotFoundException e) {

					}
					emailContent = emailContent.replace("%3$d", Build.DEVICE);
					emailContent = emailContent.replace("%4$d", "android OS "
							+ android.os.Build.VERSION.RELEASE);

					String md5Pwd = Md5Util.getMd5ForString(
							PassConstant.getAppPwd(ResetPassActivity.this), "MD5");

					// Builds the code as MD5 characters at indices 1,3,…,11, then the full MD5,
					// then characters at 2,4,…,12, then "vs", then the MD5 of the diary count,
					// then its characters at 3,5,…,13. With 32-character digests the code is 84
					// characters long.
					StringBuffer authen_code_sb = new StringBuffer();
					int j = 0;
					for (int i = 1; i < md5Pwd.length() && j < 6; i += 2, j++) {
						char c = md5Pwd.charAt(i);
						authen_code_sb.append(c);
					}
					authen_code_sb.append(md5Pwd);
					j = 0;
					for (int i = 2; i < md5Pwd.length() && j < 6; i += 2, j++) {
						char c = md5Pwd.charAt(i);
						authen_code_sb.append(c);
					}

					authen_code_sb.append("vs");

					// Opens the shared database adapter if it does not exist yet, because the
					// diary count below needs it.
					if (MomentsApplication.adapter == null) {
						MomentsApplication.adapter = new MyDataBaseAdapter(
								ResetPassActivity.this);
						MomentsApplication.adapter.open();
					}

					int diaryNums = MomentsApplication.adapter
							.fetchDiaryNumsForUser(ResetPassActivity.this);

					// The count is hashed as decimal text; for example, 12 diaries hash the string
					// "12".
					String diaryNumsStr = Md5Util.getMd5ForString(
							diaryNums + "", "MD5");
					authen_code_sb.append(diaryNumsStr);
					j = 0;
					for (int i = 3; i < diaryNumsStr.length() && j < 6; i += 2, j++) {
						char c = diaryNumsStr.charAt(i);
						authen_code_sb.append(c);
					}

					emailContent = emailContent.replace("%5$d",
							authen_code_sb.toString());

					intent.putExtra(Intent.EXTRA_EMAIL, emailReciver);
					intent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
					intent.putExtra(Intent.EXTRA_TEXT, emailContent);

					// If launching fails, the screen does not close on return, the previous
					// passcode is saved back, and the user is told that no mail app is available.
					try {
						ResetPassActivity.this.startActivityForResult(intent,
								REQUEST_CODE_SEND_EMAIL);
						isAllReadySendEmail =true;
					} catch (Exception e) {
						isAllReadySendEmail = false;
						PassConstant.saveSettingSecurityInfo(ResetPassActivity.this, true, prevPassword);
						Toast.makeText(ResetPassActivity.this,
								R.string.no_email_client_rem_text, 3000).show();
					}
				}

			}
		});

	}

	// If user input protext question answer wrong times > 6, show this
	// message and provide a button to request a reset by email.
	protected void showRemUserGotoSendRequestFindPassEmail() {
		// Built once and reused. The positive button runs the whole email path through
		// performClick; the negative button only dismisses.
		if (sendEmailRemDialog == null) {
			sendEmailRemDialog = new AlertDialog.Builder(this).setMessage(
					R.string.passcode_forget_go_to_find_by_email_rem_message)
					.setPositiveButton(
							R.string.passcode_forget_go_to_find_by_email_rem_btn_pos_text,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialogInterface, int i) {
									btnSendEmail.performClick();
								}
							})
					.setNegativeButton(
							R.string.passcode_forget_go_to_find_by_email_rem_btn_neg_text,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialogInterface, int i) {

								}
							})

					.create();
		}

		if (!sendEmailRemDialog.isShowing() && !isFinishing()) {
			sendEmailRemDialog.show();
		}
	}

	/**
	 * Each call creates and saves a fresh passcode, substitutes it for the "PWD_T" marker, and
	 * updates the reused dialog's message. Its button finishes with RESULT_OK.
	 */
	protected void showResetedPwdRemDialog() {
		String message = getString(R.string.setting_pass_reset_succ_rem_message);
		String pwd = "";
		pwd = GetRandomPassword(pwd);
		message = message.replace("PWD_T", pwd);
		if (resetPwdRemDialog == null) {
			resetPwdRemDialog = new AlertDialog.Builder(this)
					.setTitle(
							R.string.setting_pass_protect_check_feq_dialog_title)
					.setMessage(message)
					.setNeutralButton(
							R.string.setting_pass_reset_input_error_dialog_btn_text,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									ResetPassActivity.this.setResult(RESULT_OK);
									ResetPassActivity.this.finish();

								}
							}).create();
		} else {
			resetPwdRemDialog.setMessage(message);
		}

		if (resetPwdRemDialog != null && !isFinishing()
				&& !resetPwdRemDialog.isShowing()) {
			resetPwdRemDialog.show();
		}
	}

	/**
	 * Appends 4 random digits to the given prefix, saves the result as the
	 * new passcode and returns it.
	 * 
	 * @param pass prefix the random digits are appended to
	 * @return the new passcode
	 */
	private String GetRandomPassword(String pass) {
		// Each of the four draws is a digit from 0 to 9, and leading zeros survive because the
		// result is a string; for example, "" may become "0372".
		Random random = new SecureRandom();

		for (int i = 0; i < 4; i++) {
			int randomNumber = random.nextInt(10);
			pass += randomNumber;
		}

		PassConstant.saveSettingSecurityInfo(this, true, pass);

		return pass;
	}

	protected void showWrongProtectAnswerRemDialog() {
		// Built once and reused; its button only dismisses, leaving the user on the question panel
		// to try again.
		if (wrongProtectAnswerDialog == null) {
			wrongProtectAnswerDialog = new AlertDialog.Builder(this)
					.setTitle(
							R.string.setting_pass_protect_check_feq_dialog_title)
					.setMessage(R.string.setting_pass_reset_input_error_rem)
					.setNeutralButton(
							R.string.setting_pass_reset_input_error_dialog_btn_text,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {

								}

							}).create();
		}

		if (wrongProtectAnswerDialog != null && !isFinishing()
				&& !wrongProtectAnswerDialog.isShowing()) {
			wrongProtectAnswerDialog.show();
		}
	}

	/**
	 * Only delegates; closing after the email is handled by the onStop and onStart flags rather
	 * than by the result code.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

}
