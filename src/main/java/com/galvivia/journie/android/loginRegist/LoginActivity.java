/*
 * Shows the sign-in screen, checks the email and password fields locally, and sends valid
 * credentials to an account service on a background thread. onCreate reads the start type from the
 * intent and installs a themed layout or the bundled one. It then runs findViews,
 * addClickListeners and init in that order, because the listeners and init use the views findViews
 * binds. The worker thread reports back only through mHandler messages, which close the progress
 * dialog and then either start the sync service and leave, or pick an error display from the
 * result code. Leaving through Skip, Back, a registration result or a successful login goes
 * through exitActivity, which uses startType to decide whether to open MainActivity or return a
 * result.
 */
package com.galvivia.journie.android.loginRegist;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.galvivia.journie.android.BaseActivity;
import com.galvivia.journie.android.R;
import com.galvivia.journie.android.account.GetLoginInfoHelper;
import com.galvivia.journie.android.account.JournieSupport;
import com.galvivia.journie.android.account.OauthUtil;
import com.galvivia.journie.android.account.ResponseLoginInfo;
import com.galvivia.journie.android.home.MainActivity;
import com.galvivia.journie.android.syn.SynService;
import com.galvivia.journie.android.theme.ThemeUtil;
import com.galvivia.journie.android.util.Md5Util;
import com.galvivia.journie.android.util.NetworkUtil;
import com.galvivia.journie.android.util.StringUtils;
import com.galvivia.journie.android.util.TextInputCheckUtil;
import com.galvivia.journie.android.util.Util;

/**
 * 用户个人信息登陆界面
 * 
 */
@SuppressLint("HandlerLeak")
public class LoginActivity extends BaseActivity {

    private static final String TAG = "LoginActivity";

    /**
     * Placeholder token inside the term_service_login_rem string; findViews replaces each
     * occurrence with the configured terms URL before parsing the string as HTML.
     */
    private static final String TERM_SERVICE_URL = "TERM_SERVICE_URL";

    /**
     * Extra keys read from the registration screen's result intent in onActivityResult to fill in
     * the two input fields.
     */
    private static final String USER_NAME = "userName";
    private static final String PASSWORD = "pwd";

    /**
     * Request code on every RegistActivity launch, so onActivityResult reacts only to results
     * coming back from registration.
     */
    private static final int REQUEST_CODE_REGIST = 175;

    /**
     * Passed as the Toast duration when login succeeds.
     */
    private static final int TOAST_SHOW_TIME_FOR_LOGIN = 1000;

    TextView tvRegist;

    TextView btnRegist;

    TextView tvForgotPass;

    Button btnLogin;

    Button btnSkip;

    EditText etLoginEmail;

    EditText etLoginPass;

    ImageView ivEmailError;
    ImageView ivPassError;

    TextView tvEmailError;
    TextView tvPassError;

    /**
     * Built in findViews, shown on a SHOW_TOKEN_DIALOG message and cancelled on REGIST_END or
     * HIDE_TOKEN_DIALOG; onDestroy may set it to null, which is why the handler checks for null
     * before using it.
     */
    ProgressDialog pd;

    View themeView;

    AlertDialog errorEmailDialog;

    AlertDialog errorPassDialog;

    AlertDialog loginFailDialog;

    /**
     * Focusable container that takes focus from both inputs before login, so that their focus-lost
     * listeners run validation.
     */
    LinearLayout loginFocusLayout;
    
    TextView tvTermService;
    
    /**
     * Intent extra that decides where exitActivity sends the user; when it is absent the main-page
     * behaviour is used.
     */
    public static final String LOGIN_START_TYPE_KEY = "start_type";

    public static final int LOGIN_START_FROM_MAIN_PAGE = 199;

    public static final int LOGIN_START_FROM_SETTING = 299;
    
    private int startType = LOGIN_START_FROM_MAIN_PAGE;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, so this comes before any layout
        // is installed.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        Intent mIntent = getIntent();
        if (mIntent != null) {
            startType = mIntent.getIntExtra(LOGIN_START_TYPE_KEY , LOGIN_START_FROM_MAIN_PAGE);
        }
        
        // Asks the theme helper for a skinned layout for this screen. When it returns null, or
        // setContentView throws on it, the bundled moments_new_user_login layout is inflated,
        // installed and kept in themeView.
        View view = ThemeUtil.getSkinLayoutByActivity(this,
        		1008);
        LayoutInflater inflater = LayoutInflater.from(this);
        View oriView = null;
        if (view != null) {
            try {
            	setContentView(view);
            	themeView = view;
            } catch (Exception e) {
            	oriView = inflater.inflate(
                        R.layout.moments_new_user_login, null);
                setContentView(oriView);
                themeView = oriView;
            }
        } else {
        	oriView = inflater.inflate(
                    R.layout.moments_new_user_login, null);
            setContentView(oriView);
            themeView = oriView;
        }
        
        // If binding against the themed layout throws, the bundled layout is installed and
        // findViews runs again; a second failure is not caught here.
        try {
            findViews();
        } catch (Exception e) {
        	oriView = inflater.inflate(
                    R.layout.moments_new_user_login, null);
            setContentView(oriView);
            themeView = oriView;
        	findViews();
        }
        // Listeners are attached only after findViews, since every listener body dereferences the
        // bound views.
        addClickListeners();

        // set data of view
        init();
    }
    

    /**
     * Fills in the email field from stored login info when any exists; the password field is left
     * empty.
     */
    private void init() {
        if (GetLoginInfoHelper.hasLoginInfo(this)) {
            etLoginEmail.setText(GetLoginInfoHelper.getLoginInfo(this).getEmail());
        }
    }

    /**
     * Wires the buttons, error labels and inputs. Login is started by a click or by the keyboard's
     * Done/Enter, registration and password recovery open new screens, and a field is validated
     * when it loses focus.
     */
    private void addClickListeners() {
        btnLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gotoLoginMoments();

            }
        });

        btnRegist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(LoginActivity.this, RegistActivity.class);
                // This entry marks the registration as started from login; the tvRegist entry
                // below opens the same screen without this extra.
                mIntent.putExtra("regist_start_type", RegistActivity.START_FROM_LOGIN);
                LoginActivity.this.startActivityForResult(mIntent, REQUEST_CODE_REGIST);
                // Build.VERSION.SDK is a string, so it is parsed before the comparison;
                // overridePendingTransition exists only from API level 5.
                if (Integer.valueOf(android.os.Build.VERSION.SDK) >= 5) {
                    overridePendingTransition(R.anim.down_in, 0);
                }
            }
        });

        tvForgotPass.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, PasscodeFindActivity.class));

                if (Integer.valueOf(android.os.Build.VERSION.SDK) >= 5) {
                    overridePendingTransition(R.anim.down_in, 0);
                }
            }
        });

        // Tapping an error message hides it; the icon beside it keeps its state.
        tvEmailError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvEmailError.setVisibility(View.GONE);
            }
        });

        tvPassError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvPassError.setVisibility(View.GONE);
            }
        });

        // Done from the soft keyboard, or a hardware Enter key, starts login. Returning true
        // consumes the event; returning false leaves the default editor handling in place.
        etLoginPass.setOnEditorActionListener(new OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean flag = false;
                Log.d(TAG, "etLoginPass:IME_ACTION_DONE=" + EditorInfo.IME_ACTION_DONE + ",actionId=" + actionId
                        + ",event null:" + (event == null) + ",keycode=" + (event == null ? "null" : event.getKeyCode())
                        + ",eventAction=" + (event == null ? "null" : event.getAction()));
                if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    Log.d(TAG, "etLoginPass: execute Enter action.");
                    gotoLoginMoments();
                    flag = true;
                } else {
                    flag = false;
                }
                return flag;
            }
        });

        // Only logs the action; returning false keeps the email field's default Next behaviour.
        etLoginEmail.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Log.d(TAG, "etLoginEmail:IME_ACTION_NEXT=" + EditorInfo.IME_ACTION_NEXT + ",actionId=" + actionId
                        + ",event null:" + (event == null) + ",keycode=" + (event == null ? "null" : event.getKeyCode())
                        + ",eventAction=" + (event == null ? "null" : event.getAction()));

                return false;
            }
        });

        tvEmailError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvEmailError.setVisibility(View.GONE);
            }
        });

        tvPassError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvPassError.setVisibility(View.GONE);
            }
        });

        // Gaining focus hides the error text and makes the icon INVISIBLE, so it still takes up
        // space; losing focus validates the field again.
        etLoginEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    tvEmailError.setVisibility(View.GONE);
                    ivEmailError.setVisibility(View.INVISIBLE);
                } else {
                    updateEmailError();
                }
            }
        });

        etLoginPass.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    tvPassError.setVisibility(View.GONE);
                    ivPassError.setVisibility(View.INVISIBLE);
                } else {
                    updatePassError();
                }
            }
        });
        
        tvRegist.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(LoginActivity.this, RegistActivity.class);
                LoginActivity.this.startActivityForResult(mIntent, REQUEST_CODE_REGIST);
                if (Integer.valueOf(android.os.Build.VERSION.SDK) >= 5) {
                    overridePendingTransition(R.anim.down_in, 0);
                }
            }
        });
        
        // Skip leaves without signing in and reports RESULT_CANCELED through exitActivity.
        btnSkip.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                exitActivity(Activity.RESULT_CANCELED);
            }
        });

    }

    /**
     * Moving focus off both fields onto loginFocusLayout fires their focus-lost listeners, so the
     * inline icons are refreshed just before goLogin checks the fields itself.
     */
    private void gotoLoginMoments() {
        // 登陆按钮需要屏蔽焦点，先将用户名和密码的焦点去掉
        etLoginEmail.clearFocus();
        etLoginPass.clearFocus();
        loginFocusLayout.setFocusable(true);
        loginFocusLayout.requestFocus();
        // 登陆用户到极聚
        goLogin();
    }

    /**
     * Binds views against themeView and builds the terms text, the progress dialog and the two
     * error dialogs. The later lookups use the activity's findViewById, which finds the same views
     * because themeView is already the content view.
     */
    private void findViews() {
        rootLayout = (RelativeLayout)themeView.findViewById(R.id.rootLayout);
        ivEffect = (ImageView)themeView.findViewById(R.id.logEffectIv);
        inputLoginLayout = (LinearLayout) themeView.findViewById(R.id.inputLoginLayout);
        etLoginEmail = (EditText) themeView.findViewById(R.id.login_email_et);
        etLoginPass = (EditText) themeView.findViewById(R.id.login_pass_et);
        btnRegist = (TextView) themeView.findViewById(R.id.login_regist_user);
        btnLogin = (Button) themeView.findViewById(R.id.login_sign_in);
        tvForgotPass = (TextView) themeView.findViewById(R.id.login_forgot_pass);

        ivEmailError = (ImageView) themeView.findViewById(R.id.login_email_error_iv);
        ivPassError = (ImageView) themeView.findViewById(R.id.login_pass_error_iv);

        tvEmailError = (TextView) themeView.findViewById(R.id.login_email_error_tv);
        tvPassError = (TextView) themeView.findViewById(R.id.login_pass_error_tv);
        
        //term service
        tvTermService = (TextView) themeView.findViewById(R.id.term_service_tv);
        final String termServiceUrl = themeView.getResources().getString(R.string.setting_term_service_url);
        String termService = themeView.getResources().getString(R.string.term_service_login_rem);
        termService = termService.replaceAll(TERM_SERVICE_URL, termServiceUrl);
        tvTermService.setMovementMethod(LinkMovementMethod.getInstance());
        // The HTML is parsed through a throwaway TextView to get a Spannable. Each URLSpan is then
        // copied as a MyURLSpan over the same range onto a copy with all spans cleared. If the
        // parsed text is not Spannable, the label keeps its layout text.
        TextView tv = new TextView(this);
        tv.setText(Html.fromHtml(termService));
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        CharSequence text = tv.getText();
        if (text instanceof Spannable) {
            int end = text.length();
            Spannable sp = (Spannable)tv.getText();
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            style.clearSpans();// should clear old spans
            // For example, a string with one anchor yields one URLSpan here and so one MyURLSpan
            // on the label.
            for(URLSpan url : urls) {
                MyURLSpan myURLSpan = new MyURLSpan(url.getURL());
                style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url),
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            tvTermService.setText(style);

        }
        
        pd = new ProgressDialog(this);
        pd.setMessage(getResources().getString(R.string.logining));
        tvRegist = (TextView) findViewById(R.id.login_regist_user);
        
        btnSkip = (Button) findViewById(R.id.btnLoginSkip);

        // Shown for result code 101. The positive button only dismisses it; the negative button
        // opens registration and passes the typed address as the "email" extra.
        errorEmailDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.login_name_no_exists_title)
                .setMessage(R.string.login_name_no_exists_message)
                .setPositiveButton(R.string.login_name_no_exists_btn_know, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setNegativeButton(R.string.login_name_no_exists_btn_regist, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent mIntent = new Intent(LoginActivity.this, RegistActivity.class);
                        mIntent.putExtra("email", etLoginEmail.getText().toString());
                        LoginActivity.this.startActivityForResult(mIntent, REQUEST_CODE_REGIST);
                        if (Integer.parseInt(android.os.Build.VERSION.SDK) >= 5) {
                            overridePendingTransition(R.anim.down_in, 0);
                        }
                    }
                }).create();

        // Shown for result code 102; its single button only dismisses it.
        errorPassDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.login_error_password_wrong_title)
                .setMessage(R.string.login_error_password_wrong_message)
                .setNeutralButton(R.string.network_dialog_cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).create();
        loginFocusLayout = (LinearLayout) findViewById(R.id.loginFocusLayout);
    }

    private boolean isRightForEmail(String email) {
        return TextInputCheckUtil.isEmail(email);
    }

    /**
     * A password passes when isEmptyForPass rejects it as empty is false, it has at least 6
     * characters and hasFullChar holds; "abc12" fails on length alone.
     */
    private boolean isRightForPass(String pass) {
        return !(TextInputCheckUtil.isEmptyForPass(pass)) && pass.length() >= 6
                && TextInputCheckUtil.hasFullChar(pass);
    }

    /**
     * Checks both fields again. If either fails, each field gets a check or error icon and the
     * method returns without a network call; LoginHelp runs only when both pass.
     */
    private void goLogin() {
        if ((!isRightForEmail(etLoginEmail.getText().toString()))
                || (!isRightForPass(etLoginPass.getText().toString()))) {

            if (!isRightForEmail(etLoginEmail.getText().toString())) {
                ivEmailError.setImageResource(R.drawable.register_valid_error);
                ivEmailError.setVisibility(View.VISIBLE);
                tvEmailError.setVisibility(View.VISIBLE);
                tvEmailError.setText(R.string.regist_email_error);
            } else {
                ivEmailError.setVisibility(View.VISIBLE);
                tvEmailError.setVisibility(View.GONE);
                ivEmailError.setImageResource(R.drawable.register_valid_check);
            }

            String pass = etLoginPass.getText().toString();
            if (!isRightForPass(pass)) {
                ivPassError.setImageResource(R.drawable.register_valid_error);
                ivPassError.setVisibility(View.VISIBLE);
                tvPassError.setVisibility(View.VISIBLE);
                // A format failure shows its own message; any other failure shows the length
                // message, including a password rejected by isEmptyForPass.
                if (!TextInputCheckUtil.hasFullChar(pass)) {
                    tvPassError.setText(R.string.regist_pass_input_format_error);
                } else {
                    tvPassError.setText(R.string.regist_pass_error_length);
                }
            } else {
                ivPassError.setVisibility(View.VISIBLE);
                ivPassError.setImageResource(R.drawable.register_valid_check);
                tvPassError.setVisibility(View.GONE);
            }

            return;
        } else {
            LoginHelp();
        }
    }

    /**
     * 用户登陆
     * 
     */
    protected void LoginHelp() {
        // Without a network, a dialog offers a retry that calls LoginHelp again and so checks the
        // network again. With a network, the progress dialog is requested through the handler and
        // the worker thread starts.
        if (NetworkUtil.existNetwork(this)) {

            mHandler.sendEmptyMessage(SHOW_TOKEN_DIALOG);
            new Thread() {

                @Override
                public void run() {
                    // startTime measures how long the two network calls take, for the branch
                    // choice below.
                    long startTime = System.currentTimeMillis();

                    // The fields are read on the worker thread; the password is sent as the digest
                    // that Md5Util returns, not as typed text.
                    final String userName = etLoginEmail.getText().toString();
                    final String md5Pass = Md5Util.getMd5ForString(etLoginPass.getText().toString(), "MD5");

                    // Verifies with the "password" grant. A null reply is reported as code -1
                    // through HIDE_TOKEN_DIALOG, which ends in the generic failure dialog.
                    AccountService as = new AccountServiceImpl();
                    ResponseLoginInfo info = as.verifyUser(LoginActivity.this,
                            "password", userName, md5Pass, null);
                    if (info == null) {
                        Message msg = mHandler.obtainMessage(HIDE_TOKEN_DIALOG);
                        msg.obj = -1;
                        mHandler.sendMessage(msg);
                    } else {
                        showTagForLogin(info.toString());

                        // Zero means the credentials were accepted. Only then is the OAuth info
                        // saved and the profile fetched, and the profile call's code replaces
                        // result, so login can still fail at that stage.
                        int result = JournieSupport.checkResponseLoginInfoForRegist(info);

                        if (result == 0) {
                            OauthUtil.saveOauthLoginInfo(LoginActivity.this, info.getInfo(), userName);
                            result = gotoGetUserVipInfo();
                        }

                        // Success (0) always goes through REGIST_END. A nonzero code goes through
                        // HIDE_TOKEN_DIALOG only when both calls took over 20000 ms, otherwise
                        // through REGIST_END. Both handler branches close the progress dialog and
                        // hand nonzero codes to showLoginFailDialog; for example, code 102 after
                        // 25 s goes through HIDE_TOKEN_DIALOG and shows errorPassDialog.
                        if (result != 0 && (System.currentTimeMillis() - startTime) > 20 * 1000) {
                            Message msg = mHandler.obtainMessage(HIDE_TOKEN_DIALOG);
                            msg.obj = result;
                            mHandler.sendMessage(msg);
                        } else {

                            Message msg = mHandler.obtainMessage(REGIST_END);
                            msg.obj = result;
                            mHandler.sendMessage(msg);
                        }
                    }
                }
            }.start();
        } else {
            new AlertDialog.Builder(this).setTitle(R.string.network_disable_title)
                    .setMessage(R.string.network_disable_message)
                    .setPositiveButton(R.string.network_dialog_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setNegativeButton(R.string.network_disable_retry, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            LoginHelp();
                        }
                    }).show();
        }
    }

    /**
     * Runs on the worker thread and reads the access token that saveOauthLoginInfo has just
     * stored. It returns 0 after saving the user info, the server's code when that code is
     * nonzero, or -1 when there is no reply.
     */
    protected int gotoGetUserVipInfo() {
        int result = -1;
        AccountService as = new AccountServiceImpl();
        String accessToken = OauthUtil.getOauthAccessToken(this);
        ResponseUserInfo userInfo = as.getUserInfo(this, accessToken);

        if (userInfo != null && userInfo.getCode() == 0) {
            OauthUtil.saveUserVipInfo(LoginActivity.this, userInfo.getUserInfo());
            result = 0;
        } else if (userInfo != null) {
            result = userInfo.getCode();
            Log.w(TAG, "not get user's detail info.code:" + userInfo.getCode() + ",message:"
                    + userInfo.getMessage());

        } else {
            Log.w(TAG, "not get user's detail info");
        }
        return result;
    }

    /**
     * Sends the response text to the UI thread, where the SHOW_TOKEN branch logs it under the tag
     * "json".
     */
    protected void showTagForLogin(String result) {
        Message msg = mHandler.obtainMessage(SHOW_TOKEN);
        msg.obj = result;
        mHandler.sendMessage(msg);
    }

    /**
     * Code 100 reruns both field validations to show inline errors, 101 shows the unknown-email
     * dialog, 102 the wrong-password dialog, and any other code, including -1, the generic dialog.
     * Dialogs are skipped once the activity is finishing.
     */
    private void showLoginFailDialog(int result) {
        switch (result) {
        case 100:
            updateEmailError();
            updatePassError();
            break;
        case 102:
            if (!isFinishing()) {
                errorPassDialog.show();
            }
            break;
        case 101:
            if (!isFinishing()) {
                errorEmailDialog.show();
            }
            break;
        default:
            showLoginFailRemDialog();
            break;
        }
    }

    /**
     * The dialog is built once and reused; it is not shown again while it is still visible, so
     * repeated failures do not stack copies.
     */
    private void showLoginFailRemDialog() {
        if (loginFailDialog == null) {
            loginFailDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.login_fail)
                    .setMessage(R.string.error_code_200)
                    .setNeutralButton(R.string.deleteOK, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .create();

        }
        if (loginFailDialog != null && !isFinishing() && !loginFailDialog.isShowing()) {
            loginFailDialog.show();
        }

    }

    /**
     * Stores the typed email together with the password as transformed by StringUtils.encryPass.
     */
    protected void saveUserAllInfos() {
        GetLoginInfoHelper.setLoginInfo(this, etLoginEmail.getText().toString(),
                StringUtils.encryPass(etLoginPass.getText().toString()));
    }

    /**
     * Both icon and text are made visible first; a valid address then hides the text again and
     * leaves only the check icon.
     */
    private void updateEmailError() {
        String email = etLoginEmail.getText().toString();
        ivEmailError.setVisibility(View.VISIBLE);
        tvEmailError.setVisibility(View.VISIBLE);
        if (TextInputCheckUtil.isEmail(email)) {
            ivEmailError.setImageResource(R.drawable.register_valid_check);
            tvEmailError.setVisibility(View.GONE);
        } else {
            ivEmailError.setImageResource(R.drawable.register_valid_error);

            tvEmailError.setText(R.string.regist_email_error);
        }

    }

    /**
     * Checks in this order: empty, format, spaces, then length 6 to 16 inclusive, and the first
     * failure picks the message. For example, a 17-character password that passes the earlier
     * checks gets regist_pass_error_length; only a password passing all four gets the check icon.
     */
    private void updatePassError() {
        String pass = etLoginPass.getText().toString();
        if (TextInputCheckUtil.isEmptyForPass(pass)) {
            ivPassError.setImageResource(R.drawable.register_valid_error);
            tvPassError.setText(R.string.regist_pass_error_empty);
            ivPassError.setVisibility(View.VISIBLE);
            tvPassError.setVisibility(View.VISIBLE);
        } else if (!TextInputCheckUtil.hasFullChar(pass)) {
            ivPassError.setImageResource(R.drawable.register_valid_error);
            tvPassError.setText(R.string.regist_pass_input_format_error);
            ivPassError.setVisibility(View.VISIBLE);
            tvPassError.setVisibility(View.VISIBLE);
        } else if (TextInputCheckUtil.hasSpaceForPass(pass)) {
            ivPassError.setImageResource(R.drawable.register_valid_error);
            tvPassError.setText(R.string.regist_pass_error_space);
            ivPassError.setVisibility(View.VISIBLE);
            tvPassError.setVisibility(View.VISIBLE);
        } else if (pass.length() < 6 || pass.length() > 16) {
            ivPassError.setImageResource(R.drawable.register_valid_error);

            tvPassError.setText(R.string.regist_pass_error_length);
            ivPassError.setVisibility(View.VISIBLE);
            tvPassError.setVisibility(View.VISIBLE);
        } else {
            ivPassError.setImageResource(R.drawable.register_valid_check);
            ivPassError.setVisibility(View.VISIBLE);
            tvPassError.setVisibility(View.GONE);
        }
    }

    /**
     * Cancels a visible progress dialog before the window goes away, then releases drawables under
     * rootLayout and requests garbage collection.
     */
    @Override
    protected void onDestroy() {
        if (pd != null && pd.isShowing()) {
            pd.cancel();
            pd = null;
        }
        super.onDestroy();
        Log.v("nanoha", "onDestory LoginActivity");        
        Util.unbindDrawables(findViewById(R.id.rootLayout));
        System.gc();
    }

    /**
     * Back reports RESULT_CANCELED through exitActivity, so it follows the same destination rules
     * as Skip instead of only closing the screen.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (event.getKeyCode()) {
        case KeyEvent.KEYCODE_BACK:
            exitActivity(Activity.RESULT_CANCELED);
            return true;
        default:
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful registration fills the fields from the returned extras and leaves at once
        // with RESULT_OK; no login request is sent from here. Other results only reach super.
        if (requestCode == REQUEST_CODE_REGIST && resultCode == RESULT_OK) {
            String userName = data.getStringExtra(USER_NAME);
            String pwd = data.getStringExtra(PASSWORD);
            etLoginEmail.setText(userName);
            etLoginPass.setText(pwd);
            exitActivity(resultCode);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * Started from the main page with showAccountAdPage false: the user's theme setting is saved
     * as current if it differs, MainActivity opens and this screen slides out. In every other case
     * the result code is set and the screen closes with the down_out animation.
     */
    private void exitActivity(int resultCode) {
        int version = Integer.valueOf(android.os.Build.VERSION.SDK);
        if (startType == LOGIN_START_FROM_MAIN_PAGE) {
            if (!JournieSupport.showAccountAdPage(LoginActivity.this)) {
                String prevThemeName = ThemeUtil.getCurrentTheme(this);
                String currThemeName = ThemeUtil.getCurrentUserThemeSettingInfo(this);
                if (!ThemeUtil.isEqualsForThemeInfo(prevThemeName, currThemeName)) {
                    ThemeUtil.saveCurrentTheme(this, currThemeName);
                }
                Intent mIntent = new Intent(LoginActivity.this, MainActivity.class);
                LoginActivity.this.startActivity(mIntent);
                
                finish();
                
                if (version >= 5) {
                    LoginActivity.this.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }
            } else {
                setResult(resultCode);
                finish();
                if (version >= 5) {
                    LoginActivity.this.overridePendingTransition(0, R.anim.down_out);
                }
            }
        } else {
            setResult(resultCode);
            finish();
            if (version >= 5) {
                LoginActivity.this.overridePendingTransition(0, R.anim.down_out);
            }
        }
    }
    
    /**
     * Built on the UI thread as a field initializer, so handleMessage runs there; the worker
     * thread posts here because dialogs and views are touched only from the main thread.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

            case REGIST_END:
                if (pd != null && pd.isShowing()) {
                    pd.cancel();
                }

                // On code 0 it shows a toast, calls setNoLoginInfo and setLoginState(false) on the
                // helper, starts SynService in looping mode and exits with RESULT_OK.
                int code = (Integer) msg.obj;
                if (code == 0) {
                    Toast.makeText(LoginActivity.this, R.string.login_success, TOAST_SHOW_TIME_FOR_LOGIN).show();
                    GetLoginInfoHelper.setNoLoginInfo(LoginActivity.this);
                    GetLoginInfoHelper.setLoginState(LoginActivity.this, false);

                    Intent synIntent = new Intent(LoginActivity.this,
                            SynService.class);
                    synIntent.putExtra("type", SynService.SYN_TYPE_LOOPING);
                    startService(synIntent);

                    exitActivity(Activity.RESULT_OK);
                } else {
                    showLoginFailDialog(code);
                }
                break;
            case SHOW_TOKEN:

                String json = (String) msg.obj;
                Log.d("json", json);
                break;
            case SHOW_TOKEN_DIALOG:
                if (pd != null && !pd.isShowing()) {
                    pd.show();
                }
                break;

            case HIDE_TOKEN_DIALOG:
                if (pd != null && pd.isShowing()) {
                    pd.cancel();
                }

                // obj is the boxed -1 or a boxed code, so parsing its string form gives back the
                // same int.
                int result1 = Integer.parseInt(msg.obj.toString());
                showLoginFailDialog(result1);
                break;
            }
        }
    };

    /**
     * Message "what" values read by the switch in mHandler; each must be distinct for its branch
     * to be reached.
     */
    private final static int REGIST_END = 0;

    private final static int SHOW_TOKEN = 1;

    private final static int SHOW_TOKEN_DIALOG = 2;

    private final static int HIDE_TOKEN_DIALOG = 3;

    ImageView ivEffect;

    LinearLayout inputLoginLayout;

    RelativeLayout rootLayout;
    
    /**
     * Replaces the parsed HTML links. A click opens the stored URL with ACTION_VIEW, and
     * FLAG_ACTIVITY_NEW_TASK starts the viewer in its own task.
     */
    private class MyURLSpan extends ClickableSpan {
        private String mUrl;

        MyURLSpan(String url) {
            mUrl = url;
        }

        @Override
        public void onClick(View widget) {
            Intent urlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mUrl));
            urlIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            LoginActivity.this.startActivity(urlIntent);
        }
    }

}
