/*
 * Lets the user set or edit a password-protection question and answer, and returns RESULT_OK only
 * when the save succeeds. onCreate loads a skinned layout or falls back to the bundled one.
 * findViews then binds the widgets, wires the listeners and runs init, which fills in the stored
 * values outside set mode. The question can be typed or picked from a string array through a child
 * activity, whose chosen index comes back in onActivityResult. Finish checks the question and then
 * the answer and shows a confirmation dialog; only that dialog's positive button normalizes and
 * saves the pair. Back, by button or by key, always returns RESULT_CANCELED.
 */
package com.galvivia.journie.android.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.galvivia.journie.android.BaseActivity;
import com.galvivia.journie.android.R;
import com.galvivia.journie.android.theme.ThemeUtil;
import com.galvivia.journie.android.util.StringUtils;

public class SettingProtectQuestionActivity extends BaseActivity {

    /**
     * Links the question picker started by btnSelectQuestion to the check in onActivityResult;
     * only results carrying this code are read.
     */
    private static final int REQUEST_CODE_SELECT_QUESTION = 190;

    Button btnBack;

    Button btnFinish;

    Button btnSelectQuestion;

    EditText etQuestion;

    EditText etAnswer;

    /**
     * Confirmation dialog, built on first use and reused; later calls only replace its message.
     */
    AlertDialog questionAndAnswerDialog;

    /**
     * Reminder dialogs for an empty question or answer; each is built once and shown again on
     * later failed submits.
     */
    AlertDialog questionRemDialog;

    AlertDialog answerRemDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Asks the theme for a skinned layout; the bundled page is used when none comes back or
        // when setting it throws.
        View layout =
                ThemeUtil.getSkinLayoutByActivity(this,
                        1026);
        if (layout != null) {
            try {
                setContentView(layout);
            } catch (Exception e) {
                setContentView(R.layout.moments_setting_protect_question_set_page);
            }
        } else {
            setContentView(R.layout.moments_setting_protect_question_set_page);
        }
        // findViews casts the found views to Button and EditText, so a skin layout without these
        // ids or with other view types throws here; the bundled layout is then set and the views
        // are bound again.
        try {
            findViews();
        } catch (Exception ex) {
            setContentView(R.layout.moments_setting_protect_question_set_page);
            findViews();
        }
    }

    /**
     * Must run after a layout is set, since every later method reads these five fields; listeners
     * are wired before init fills in the fields.
     */
    private void findViews() {
        btnBack = (Button) findViewById(R.id.btnBack);
        btnFinish = (Button) findViewById(R.id.btnFinish);
        btnSelectQuestion = (Button) findViewById(R.id.btnSelectQuestion);
        etQuestion = (EditText) findViewById(R.id.etQuestion);
        etAnswer = (EditText) findViewById(R.id.etAnswer);
        addClickListeners();
        init();
    }

    private void init() {
        Intent mIntent = getIntent();
        if (mIntent != null) {
            // A missing start_type extra counts as set mode and leaves both fields empty; any
            // other type shows the stored question and answer for editing.
            int type = mIntent.getIntExtra("start_type", SettingPasscodeActivity.START_FOR_SET_PROTECT_QUESTION);
            if (type != SettingPasscodeActivity.START_FOR_SET_PROTECT_QUESTION) {
                String question = PassConstant.getProtectQuestion(SettingProtectQuestionActivity.this);
                etQuestion.setText(question);
                // The stored answer is shown trimmed and lowercased; saving also strips spaces, so
                // this text can differ from what the user first typed.
                String answer = PassConstant.getProtectAnswer(SettingProtectQuestionActivity.this).trim().toLowerCase();
                etAnswer.setText(answer);
            }
        }
    }

    private void addClickListeners() {
        // 返回按钮
        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        // 提交按钮
        btnFinish.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String question = etQuestion.getText().toString();
                // The question is checked before the answer, so when both are empty only the
                // question reminder appears; this click never saves, only the confirmation dialog
                // does.
                if (StringUtils.isEmpty(question)) {
                    remQuestionEmptyDialog();
                } else {
                    String answer = etAnswer.getText().toString();
                    if (StringUtils.isEmpty(answer)) {
                        remAnswerEmptyDialog();
                    } else {
                        showQuestionAndAnswerDialog();
                    }
                }
            }
        });

        // 选择问题按钮
        btnSelectQuestion.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent mIntent = new Intent(SettingProtectQuestionActivity.this, SelectQuestionActivity.class);
                startActivityForResult(mIntent, REQUEST_CODE_SELECT_QUESTION);
            }
        });
    }

    protected void showQuestionAndAnswerDialog() {
        String question = etQuestion.getText().toString();
        String answer = etAnswer.getText().toString();
        // Fills the QUESTION_T and ANSWER_T placeholders with the raw field text, so the user sees
        // the answer as typed, not as it will be saved.
        String message =
                getString(R.string.setting_pass_protect_check_feq_dialog_message)
                        .replace("QUESTION_T", question).replace("ANSWER_T", answer);
        // The dialog is created only once; when it exists, only its message is refreshed, because
        // its listeners read the fields themselves.
        if (questionAndAnswerDialog == null) {
            questionAndAnswerDialog = new AlertDialog.Builder(SettingProtectQuestionActivity.this)
                    .setTitle(R.string.setting_pass_protect_check_feq_dialog_title)
                    .setMessage(message)
                    .setPositiveButton(R.string.setting_pass_protect_check_feq_dialog_pos_btn_text, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The fields are read again at click time rather than captured, so the
                            // saved pair matches the current text.
                            String question =
                                    etQuestion.getText().toString();
                            // The answer is normalized for case and spacing before saving, e.g. "
                            // My Dog " becomes "mydog".
                            String answer =
                                    etAnswer.getText().toString().trim().toLowerCase().replace(" ", "");
                            boolean isSuc = PassConstant.saveSettingSecurityPassAnswerInfo(
                                    SettingProtectQuestionActivity.this, true,
                                    question, answer);
                            // The activity finishes either way; a failed save reports
                            // RESULT_CANCELED, just like a back press.
                            setResult(isSuc ? RESULT_OK
                                    : RESULT_CANCELED);
                            finish();
                        }
                    }).setNegativeButton(R.string.setting_pass_protect_check_feq_dialog_neg_btn_text, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // do nothing.
                        }
                    }).create();
        } else {
            questionAndAnswerDialog.setMessage(message);
        }

        // Skipped while the activity is finishing or the dialog is already up, so repeated taps do
        // not show it twice.
        if (questionAndAnswerDialog != null && !isFinishing()
                && !questionAndAnswerDialog.isShowing()) {
            questionAndAnswerDialog.show();
        }
    }

    protected void remAnswerEmptyDialog() {
        // Built once with a neutral button that only dismisses; the same instance is shown again
        // on each empty-answer submit.
        if (answerRemDialog == null) {
            answerRemDialog =
                    new AlertDialog.Builder(SettingProtectQuestionActivity.this)
                            .setTitle(R.string.setting_pass_protect_check_feq_dialog_title)
                            .setMessage(R.string.setting_pass_protect_rem_answer_not_empty)
                            .setNeutralButton(R.string.setting_pass_protect_check_feq_dialog_pos_btn_text, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // do nothing.
                                }
                            }).create();
        }
        if (answerRemDialog != null && !isFinishing()
                && !answerRemDialog.isShowing()) {
            answerRemDialog.show();
        }
    }

    protected void remQuestionEmptyDialog() {
        // Same build-once, reuse pattern as the answer reminder, with the empty-question message.
        if (questionRemDialog == null) {
            questionRemDialog =
                    new AlertDialog.Builder(SettingProtectQuestionActivity.this)
                            .setTitle(R.string.setting_pass_protect_check_feq_dialog_title)
                            .setMessage(R.string.setting_pass_protect_rem_question_not_empty)
                            .setNeutralButton(R.string.setting_pass_protect_check_feq_dialog_pos_btn_text, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // do nothing.
                                }
                            }).create();
        }
        if (questionRemDialog != null && !isFinishing() && !questionRemDialog.isShowing()
        ) {
            questionRemDialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_SELECT_QUESTION
                && resultCode == RESULT_OK) {
            // The picker returns an index into setting_protect_pass_question_arr, which defaults
            // to 0 when the extra is absent.
            int pos = data.getIntExtra("question_select_pos", 0);
            String[] questionArr =
                    getResources()
                            .getStringArray(
                                    R.array.setting_protect_pass_question_arr);
            // An index past the end leaves the question unchanged; a valid pick replaces any typed
            // question but keeps the answer.
            if (questionArr.length > pos) {
                String question = questionArr[pos];
                etQuestion.setText(question);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isProcessed = false;
        int keyDown = event.getKeyCode();
        switch (keyDown) {
            // Back acts like btnBack: it reports RESULT_CANCELED and consumes the key, while other
            // keys go to the base handling.
            case KeyEvent.KEYCODE_BACK:
                setResult(RESULT_CANCELED);
                finish();
                isProcessed = true;
                break;
            default:
                isProcessed = super.onKeyDown(keyCode, event);
                break;
        }
        return isProcessed;
    }

}
