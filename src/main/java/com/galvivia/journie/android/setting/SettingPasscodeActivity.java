/*
 * Passcode settings screen that turns protection on or off, changes the passcode, and sets or
 * changes the protection question, handing each task to another activity started for a result.
 * Button state follows PassConstant. When the app is protected, the change button is enabled and
 * the question button is shown, labelled by whether a question exists; otherwise the change button
 * is disabled and the question button hidden. onActivityResult reads that state again after a
 * child activity returns and refreshes the buttons. While protection is on but no question is set,
 * the back button is hidden and the back key shows a reminder dialog whose button opens the
 * question flow.
 */
package com.galvivia.journie.android.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.galvivia.journie.android.BaseActivity;
import com.galvivia.journie.android.R;
import com.galvivia.journie.android.theme.ThemeUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * <p>
 * 设置中的Passcode页面
 */
public class SettingPasscodeActivity extends BaseActivity {
    /** 开启或者关闭Passcode保护的请求码 */
    private static final int REQUEST_CODE_OPEN_PASS = 100;
    
    /** 修改Passcode的请求码 */
    private static final int REQUEST_CODE_CHANGE_PASS = 200;
    
    /** 开始修改密码的提示问题的请求码 */
    private static final int REQUEST_CODE_PROTECT_QUESTION = 110;
    
    
    /** 验证旧密码的请求码 */
    private static final int REQUEST_CODE_CHANGE_PROTECT_QUESTION_PREINPUT_PWD = 125;
    
    /**
     * 本Activity的Intent中的key，表示启动Activity时传递的参数
     */
    public static final String START_TYPE_KEY = "start_type";
    /** 开始初始化设置密码的请求码 */
    public static final int START_FOR_INIT_SET_PASS = 1000;
    /** 开始修改密码的请求码 */
    public static final int START_FOR_CHANGE_PASS = 1010;
    /** 开始关闭密码保护的请求码 */
    public static final int START_FOR_CLOSE_PASS = 1020;
    
    /** 修改密码提示问题启动时的标识符*/
    public static final int START_FOR_CHANGE_PROTECT_QUESTION = 120;
    
    /** 设置密码提示问题启动时的标识符*/
    public static final int START_FOR_SET_PROTECT_QUESTION = 130;
    
    /** 页面控件 */
    Button btnBack; // 返回按钮
    Button btnOpenPass; // 打开或者关闭passcode保护按钮
    Button btnChangePass; // 修改passcode保护密码的按钮
    Button btnSetOrChangeVerifyAnswer; //设置或者显示Passcode的验证问题
    /**
     * Created on first use in showSetPassAnswerRemDialog and reused for every later reminder.
     */
    AlertDialog passAnswerDialog;
    
    
    /**
     * 构造方法
     */
    public SettingPasscodeActivity() {
        super();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // ThemeUtil is asked for a themed view for the numeric id 1027; null or an exception from
        // setContentView falls back to the bundled passcode layout.
        View view = ThemeUtil.getSkinLayoutByActivity(this, 1027);
        if ( view != null ) {
            try {
                setContentView(view);
            } catch (Exception e) {
                setContentView(R.layout.moments_setting_passcode_homepage);
            }
        } else {
            setContentView(R.layout.moments_setting_passcode_homepage);
        }
        
        // A themed layout missing one of the four buttons, or using another view type, makes
        // findViews throw; the bundled layout is then loaded and the lookups repeated, and that
        // second call has no catch.
        try {
            findViews();
        } catch (Exception e) {
            setContentView(R.layout.moments_setting_passcode_homepage);
            findViews();
        }
    }

    /**
     * 
     * 初始化控件
     * 
     */
    private void findViews() {
        btnBack = (Button) findViewById(R.id.btnBack);
        btnOpenPass = (Button) findViewById(R.id.btnOpenPass);
        btnChangePass = (Button) findViewById(R.id.btnChangePass);
        btnSetOrChangeVerifyAnswer = (Button) findViewById(R.id.btnChangePassVerifyAnswer);
        
        addClickListeners();

        // init runs last because it sets labels from PassConstant and may open the reminder
        // dialog, which needs the buttons and their listeners in place.
        init();
    }

    /**
     * 
     * 初始化控件的值
     */
    private void init() {
        // Example: protected with no question yet gives the "set question" label and shows the
        // reminder dialog as soon as the screen opens.
        if ( PassConstant.isAppProtected(this) ) {
            btnOpenPass.setText(R.string.setting_close_pass_protect_btn_text);
            btnChangePass.setEnabled(true);
            btnSetOrChangeVerifyAnswer.setVisibility(View.VISIBLE);
            
            if ( PassConstant.hasSetPassProtectQuestion(this) ) {
                btnSetOrChangeVerifyAnswer.setText(R.string.setting_change_pass_verify_question);
            } else {
                btnSetOrChangeVerifyAnswer.setText(R.string.setting_set_pass_verify_question);
                //显示提示对话框
                showSetPassAnswerRemDialog();
            }
            
        } else {
            btnOpenPass.setText(R.string.setting_open_pass_protect_btn_text);
            btnChangePass.setEnabled(false);
            btnSetOrChangeVerifyAnswer.setVisibility(View.GONE);
        }
    }

    /**
     * 
     * 初始化控件的点击事件
     */
    private void addClickListeners() {
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 开关Passcode是通过跳转到输入PassActivity页面实现
        btnOpenPass.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(SettingPasscodeActivity.this, OpenAndSetPassActivity.class);
                // One button serves both directions; the extra tells OpenAndSetPassActivity
                // whether to close protection or set it up, based on the state at the time of the
                // click.
                if ( PassConstant.isAppProtected(SettingPasscodeActivity.this) ) {
                    mIntent.putExtra(START_TYPE_KEY, START_FOR_CLOSE_PASS);
                } else {
                    mIntent.putExtra(START_TYPE_KEY, START_FOR_INIT_SET_PASS);
                }
                startActivityForResult(mIntent, REQUEST_CODE_OPEN_PASS);
            }
        });

        // 修改密码页面, 可以跳转到验证输入框中
        btnChangePass.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The isEnabled check keeps the change screen from opening while protection is
                // off.
                if ( btnChangePass.isEnabled() ) {
                    Intent mIntent = new Intent(SettingPasscodeActivity.this, OpenAndSetPassActivity.class);
                    mIntent.putExtra(START_TYPE_KEY, START_FOR_CHANGE_PASS);
                    startActivityForResult(mIntent, REQUEST_CODE_CHANGE_PASS);
                }
            }
        });
        
        btnSetOrChangeVerifyAnswer.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // When a question exists, the current passcode is checked first in
                // PasscodeSetPreInputActivity; the question editor opens only after that returns
                // RESULT_OK, in onActivityResult.
                if ( PassConstant.hasSetPassProtectQuestion(SettingPasscodeActivity.this) ) {
                    //跳转到验证当前Passcode页面
                    Intent mIntent = new Intent(SettingPasscodeActivity.this, PasscodeSetPreInputActivity.class);
                    startActivityForResult(mIntent, REQUEST_CODE_CHANGE_PROTECT_QUESTION_PREINPUT_PWD);
                    // Build.VERSION.SDK holds the API level as a string, so it is parsed before
                    // the comparison; the transition runs only from API 5 on, with down_in for the
                    // entering screen and 0 for no exit animation.
                    if(Integer.parseInt(Build.VERSION.SDK) >= 5) {
                        //添加切换动画
                        overridePendingTransition(R.anim.down_in,0);
                    }
                } else {
                    //跳转设置Passcode Protect Question页面
                    Intent mIntent = new Intent(SettingPasscodeActivity.this, SettingProtectQuestionActivity.class);
                    // Without a question, the editor opens straight away in set mode, with no
                    // passcode check.
                    mIntent.putExtra(START_TYPE_KEY, START_FOR_SET_PROTECT_QUESTION);
                    startActivityForResult(mIntent, REQUEST_CODE_PROTECT_QUESTION);
                }
            }
        });
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is acted on, and the new state comes from PassConstant rather than from
        // the returned Intent.
        if ( requestCode ==  REQUEST_CODE_OPEN_PASS ) {
            if ( resultCode == RESULT_OK ) {
                if ( PassConstant.isAppProtected(SettingPasscodeActivity.this) ) {
                    // DISPLAY_PASSWORD, inherited from BaseActivity, is cleared after each
                    // successful return from a child activity.
                    DISPLAY_PASSWORD = false;
                    btnOpenPass.setText(R.string.setting_close_pass_protect_btn_text);
                    btnChangePass.setEnabled(true);
                    btnSetOrChangeVerifyAnswer.setVisibility(View.VISIBLE);
                    
                    //拥有Pass Question，则进行显示
                    if ( PassConstant.hasSetPassProtectQuestion(SettingPasscodeActivity.this) ) {
                        btnSetOrChangeVerifyAnswer.setText(R.string.setting_change_pass_verify_question);
                    } else {
                        btnSetOrChangeVerifyAnswer.setText(R.string.setting_set_pass_verify_question);
                        //显示提示对话框
                        showSetPassAnswerRemDialog();
                    }
                    
                } else {
                    btnOpenPass.setText(R.string.setting_open_pass_protect_btn_text);
                    btnChangePass.setEnabled(false);
                    btnSetOrChangeVerifyAnswer.setVisibility(View.GONE);
                    
                }
            }
        } else if ( requestCode == REQUEST_CODE_PROTECT_QUESTION ) {
            // After the editor succeeds, the question button is shown and its label is taken again
            // from the stored state.
            if ( resultCode == RESULT_OK ) {
                DISPLAY_PASSWORD = false;
                
                btnSetOrChangeVerifyAnswer.setVisibility(View.VISIBLE);
                
                // 设置成功之后, 需要显示验证问题的值
                if ( PassConstant.hasSetPassProtectQuestion(SettingPasscodeActivity.this) ) {
                    btnSetOrChangeVerifyAnswer.setText(R.string.setting_change_pass_verify_question);
                } else {
                    btnSetOrChangeVerifyAnswer.setText(R.string.setting_set_pass_verify_question);
                }
                
            } else {
                // If the editor is left without success and there is still no question, the
                // reminder comes back, so the user keeps being prompted.
                if ( !PassConstant.hasSetPassProtectQuestion(SettingPasscodeActivity.this) ) {
                    //显示提示对话框
                    showSetPassAnswerRemDialog();
                }
            }
            
        } else if ( requestCode == REQUEST_CODE_CHANGE_PROTECT_QUESTION_PREINPUT_PWD) {
            
            if ( resultCode == RESULT_OK ) {
                //验证Passcode成功后，跳转到设置Password pro页面
                DISPLAY_PASSWORD = false;
                // The editor opens 1000 ms after the passcode check passes, from the Timer's own
                // thread. It uses REQUEST_CODE_PROTECT_QUESTION, so its result goes to the branch
                // above, and START_FOR_CHANGE_PROTECT_QUESTION puts it in change mode.
                // timer.cancel inside run ends the Timer's thread after this single launch.
                final Timer timer = new Timer();
                TimerTask task = new TimerTask() {
                    
                    @Override
                    public void run() {
                        Intent mIntent = new Intent(SettingPasscodeActivity.this, SettingProtectQuestionActivity.class);
                        mIntent.putExtra(START_TYPE_KEY, START_FOR_CHANGE_PROTECT_QUESTION);
                        startActivityForResult(mIntent, REQUEST_CODE_PROTECT_QUESTION);
                        timer.cancel();
                    }
                };
                timer.schedule(task, 1000);
            }
        }
        // The superclass is called after handling, for every request code, including ones not
        // matched here.
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * 
     * 显示设置开启passcode protection时进行提醒的对话框
     */
    private void showSetPassAnswerRemDialog() {
        if ( passAnswerDialog == null ) {
            passAnswerDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.setting_pass_question_and_answer_title)
                .setMessage(R.string.setting_pass_question_and_answer_message)
                .setNeutralButton(R.string.deleteOK, new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // performClick runs the question button's own listener, so the dialog
                        // leads to the verification screen or the question editor, whichever that
                        // listener picks for the current state.
                        btnSetOrChangeVerifyAnswer.performClick();
                    }
                })
                .create();
        }
        // The dialog is shown only while the activity is not finishing and the dialog is not
        // already visible; init, onActivityResult and the back key can all ask for it, and this
        // keeps one instance on screen.
        if ( passAnswerDialog != null && !isFinishing() && !passAnswerDialog.isShowing() ) {
            passAnswerDialog.show();
        }
    }
    
    @Override
    protected void onStart() {
        // onStart runs whenever the screen becomes visible, including on return from a child
        // activity, so the back button's visibility always follows the current state.
        if ( PassConstant.isAppProtected(this) && !PassConstant.hasSetPassProtectQuestion(this) ) {
            btnBack.setVisibility(View.INVISIBLE);
        } else {
            btnBack.setVisibility(View.VISIBLE);
        }
        super.onStart();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean b = false;
        switch (event.getKeyCode()) {
        case KeyEvent.KEYCODE_BACK:
            // When protected with no question, back shows the reminder and consumes the key;
            // otherwise control falls through to default and the superclass handles back in the
            // usual way.
            if ( PassConstant.isAppProtected(this) && !PassConstant.hasSetPassProtectQuestion(this) ) {
                //提醒
                showSetPassAnswerRemDialog();
                b = true;
                break;
            }
            // 其余情况按默认方式处理返回键
        default:
            b = super.onKeyDown(keyCode, event);
            break;
        }
        
        return b;
    }
}
