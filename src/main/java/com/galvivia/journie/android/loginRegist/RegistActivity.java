/*
 * Runs the sign-up screen. It checks an email and a password when the fields lose focus or when
 * the user submits, asks the user to confirm the email, then registers on a worker thread; on
 * success it logs in with the same credentials and closes with a result. Worker threads pass their
 * results to mHandler, whose message codes 0, 2 and MSG_REGIST_FAIL_DIALOG lead to the error or
 * success paths. The no-network and fail-dialog paths save the typed email and password locally,
 * and init later pre-fills the email from that store or from an "email" extra. startType, read in
 * onCreate, decides in exitActivity whether the caller gets the credentials back or a theme check
 * runs.
 */
package com.galvivia.journie.android.loginRegist;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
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
import com.galvivia.journie.android.account.GetRegistInfoHelper;
import com.galvivia.journie.android.account.JournieSupport;
import com.galvivia.journie.android.account.OauthUtil;
import com.galvivia.journie.android.account.RegistInfo;
import com.galvivia.journie.android.account.ResponseInfo;
import com.galvivia.journie.android.account.ResponseLoginInfo;
import com.galvivia.journie.android.syn.SynService;
import com.galvivia.journie.android.theme.ThemeUtil;
import com.galvivia.journie.android.util.LanguageUtil;
import com.galvivia.journie.android.util.Md5Util;
import com.galvivia.journie.android.util.NetworkUtil;
import com.galvivia.journie.android.util.StringUtils;
import com.galvivia.journie.android.util.TextInputCheckUtil;
import com.galvivia.journie.android.util.Util;

@SuppressLint("HandlerLeak")
public class RegistActivity extends BaseActivity {
	/**
	 * Intent extra key read in onCreate; its value should be START_FROM_LOGIN or
	 * START_FROM_MOMENTS_REM_OR_SETTING, and exitActivity only tests for START_FROM_LOGIN.
	 */
	public static final String REGIST_START_TYPE = "regist_start_type";
	public static final int START_FROM_LOGIN = 199;
	public static final int START_FROM_MOMENTS_REM_OR_SETTING = 299;
	public static final String TAG = "RegistActivity.this";
	
	private static final int TOAST_TIME_FOR_REGIST = 1000;
	/**
	 * Result-intent keys under which exitActivity returns the email and the plain typed password
	 * to a login caller.
	 */
	private static final String INTENT_EXTRA_KEY_USER_NAME = "userName";
	private static final String INTENT_EXTRA_KEY_PWD = "pwd";
	/**
	 * Literal placeholder in the term_service_rem string that findViews replaces with the
	 * term-of-service URL before parsing the text as HTML.
	 */
	private static final String TERM_SERVICE_URL = "TERM_SERVICE_URL";

	public static final int MSG_REGIST_FAIL_DIALOG = 1002;
	
	EditText etRegistEmail; //用户注册邮箱输入框
	EditText etRegistPass; //用户注册密码输入框
	Button btnRegist; //用户注册按钮
	ImageView ivEmailError; // Email输入错误图片(红色感叹号/绿色对勾)
	ImageView ivPassError; //密码输入错误图片(红色感叹号/绿色对勾)
	TextView tvEmailError; //Email输入错误信息显示
	TextView tvPassError; //密码输入错误信息显示
	TextView tvTermService; // 服务条款text view
	Button btnSkip; // 跳过注册按钮
	
	LinearLayout registFocusLayout;

	LinearLayout inputBoxLayout;
	
	RelativeLayout rootLayout;
	
	/**
	 * Stays START_FROM_LOGIN unless the launching intent carries REGIST_START_TYPE.
	 */
	private int startType = START_FROM_LOGIN;
	
	/**
	 * Created by registHelp just before the worker thread starts, and dismissed by the handler on
	 * message 2 or MSG_REGIST_FAIL_DIALOG.
	 */
	ProgressDialog pd = null;
	
	/**
	 * Created as a field, so it is bound to the main looper; the worker threads in registHelp and
	 * updateLoginInfo post here so that dialogs, toasts and view changes run on the UI thread.
	 */
	Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			
			switch (msg.what) {
				//登录信息验证返回值
				case 0:
					// obj is the boxed code that updateLoginInfo gets from a failed login;
					// toString then parseInt turns it back into an int.
					int errorCode = Integer.parseInt(msg.obj.toString());
					setErrorCodeForRegist(errorCode);
					break;
					
				case 1:
					// Posted only by showTagForRegist; the string is just logged.
					String result = (String) msg.obj;
					Log.d("json", result);
					break;
					
					//需要显示验证错误提示的功能走此接口
				case 2:
					// Posted by registHelp when the server answered within 20 seconds; code 0
					// means the account was created.
					ResponseInfo info = (ResponseInfo)msg.obj;
					int code = info.getCode();
					if (pd != null && pd.isShowing()) {
						pd.dismiss();						
					}
					
					if (code == 0) {
						//注册成功提示
						Toast.makeText(RegistActivity.this, R.string.regist_success, TOAST_TIME_FOR_REGIST).show();
						//注册成功后，设置无可用注册信息
						GetRegistInfoHelper.setNoRegistInfo(RegistActivity.this);
						//保存"查看更多设置"-进的注册页面的注册信息
						GetRegistInfoHelper.saveSettingRegistInfo(RegistActivity.this, etRegistEmail.getText().toString(), etRegistPass.getText().toString());
						//让用户重新进行登录操作
						GetLoginInfoHelper.setLoginState(RegistActivity.this, false);
						updateLoginInfo();
					} else {
						setErrorCodeForRegist(code);
					}
					break;
				case MSG_REGIST_FAIL_DIALOG:
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
					}
					
					// obj is either the code from checkResponseCodeForRegist (slow reply) or -1
					// (no response at all).
					showRegistFailDialog((Integer)msg.obj);
					break;
			}
		}
	};
	
	/**
	 * Turns a server code into feedback. Each listed code sets the dialog title, the text looked
	 * up by getStringByErrorCode and the button label, then falls through to default to show it.
	 * Code 105 marks the email field instead, and 113 does nothing.
	 */
	protected void setErrorCodeForRegist(int errorCode) {
		String title = null;
		String message = null;
		String netrulBtnText = null;
		switch (errorCode) {
			case 100:
			case 101:
			case 102:
			case 103:
			case 104:
			case 106:
			case 107:
			case 108:
			case 109:
			case 110:
			case 111:
			case 112:
			case 200:
			case 201:
			case 202:
			case 203:
			case 204:
			case 205:
			case 206:
			case 300:
				title = RegistActivity.this.getString(R.string.regist_fail);
				message = this.getStringByErrorCode(errorCode);
				netrulBtnText = this.getString(R.string.dialog_neturl_btn_text_ignore);
			// Any code not named in this switch also lands here and reaches showRemForRegist with
			// title, message and button text all still null.
			default:
				showRemForRegist(title, message, netrulBtnText);
				break;

			case 105:
				//注册用户的邮箱已经被占用
				ivEmailError.setImageResource(R.drawable.register_valid_error);
				tvEmailError.setText(R.string.regist_email_disable);
				tvEmailError.setVisibility(View.VISIBLE);
				break;

			case 113:
				//用户名密码错误处理
				break;
				
		}
	};

	private void showRemForRegist(String title, String message,
			String netrulBtnText) {
		// The neutral button's listener is empty, so pressing it only closes the dialog.
		AlertDialog dialog = new AlertDialog.Builder(this).setTitle(title).
				setMessage(message).setNeutralButton(netrulBtnText, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				}).create();
		// Skips showing when the activity is already finishing, since its window may be gone.
		if (!isFinishing() && !dialog.isShowing()) {
			dialog.show();
		}
	};
	
	/**
	 * Looks up a string resource by name through reflection on R.string: the field name is the
	 * error_code_prefix string followed by the decimal code. If no such field exists, or the
	 * lookup throws for any other reason, it logs and returns null.
	 */
	private String getStringByErrorCode(int errorCode) {
		String message = null;
		String prefix = getString(R.string.error_code_prefix);
		String key = prefix + errorCode;
		int id;
		try {
			// The static field holds the int resource id; get(null) boxes it, and toString plus
			// parseInt unboxes it.
			id = Integer.parseInt(R.string.class.getField(key).get(null).toString());
			message = getString(id);
		} catch (Exception e) {
			Log.e(TAG, "Exception:regist error remind dialog->errorCode:" + errorCode, e);
		}
		
		return message;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Requested before any setContentView call below, as the window feature must be set before
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		//判断本Activity是从哪个页面转过来的
		Intent mIntent = getIntent();
        if (mIntent != null) {
        	this.startType = mIntent.getIntExtra(REGIST_START_TYPE, START_FROM_LOGIN);
        }
	
		// A themed layout is used when ThemeUtil provides one; if it is null or setContentView
		// throws, the default moments_create_new_user layout is used.
		View view = ThemeUtil.getSkinLayoutByActivity(this, MSG_REGIST_FAIL_DIALOG);
		if (view != null) {
			try {
				setContentView(view);
			} catch (Exception e) {
				 setContentView(R.layout.moments_create_new_user);
			}
		} else {
			 setContentView(R.layout.moments_create_new_user);
		}
		
		// A themed layout may lack a view or hold one of another type, which makes findViews
		// throw; the default layout is then loaded and findViews retried. A second failure is not
		// caught.
		try {
			findViews();
		} catch (Exception e) {
			setContentView(R.layout.moments_create_new_user);
			findViews();
		}
		
		// Listeners and init both use the fields that findViews has just filled, so they must come
		// after it.
		addClickListeners();
		
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.v("nanoha", "onDestory RegistActivity");
		// Unbinds the drawables of the whole view tree under rootLayout when the screen is
		// destroyed.
		Util.unbindDrawables(findViewById(R.id.rootLayout));
		System.gc();
	}
	
	/**
	 * An "email" extra wins: it fills the field, puts the cursor at the end and focuses it.
	 * Without the extra, the email saved by saveUserAllInfos after an earlier failed attempt is
	 * restored, if there is one.
	 */
	private void init() {
		Intent mIntent = getIntent();
        if (mIntent == null || mIntent.getStringExtra("email") == null) {
        	//如果是从MortmentsRem或设置过来，则检测是否有注册Email信息并显示
			if (GetRegistInfoHelper.hasRegistInfo(RegistActivity.this)) {
				RegistInfo info = GetRegistInfoHelper.getRegistInfo(RegistActivity.this);
				etRegistEmail.setText(info.getEmail());
			}
		} else {
			String email = mIntent.getStringExtra("email");
			etRegistEmail.setText(email);
			// Stays 0 for an empty email, so setSelection gets a valid position.
			int index = 0;
			if (!StringUtils.isEmpty(email)) {
				index = email.length();
			}
			etRegistEmail.setSelection(index);
			//设置edit text获取焦点
			etRegistEmail.setFocusable(true);
			etRegistEmail.requestFocus();
		}
	}

	private void addClickListeners() {
		btnRegist.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				gotoRegistMoments();
				return;
			}
		});
		
		tvEmailError.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				tvEmailError.setVisibility(View.GONE);
				
			}
			
			
		});
		
		tvPassError.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				tvPassError.setVisibility(View.GONE);
				
			}
			
		});
		
		// Gaining focus hides the email icon and message; losing focus, including the forced
		// clearFocus in gotoRegistMoments, re-runs updateEmailError.
		etRegistEmail.setOnFocusChangeListener(new OnFocusChangeListener(){

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					tvEmailError.setVisibility(View.GONE);
					ivEmailError.setVisibility(View.INVISIBLE);
				}else{
					updateEmailError();
				}
				
			}
			
		});

		etRegistPass.setOnFocusChangeListener(new OnFocusChangeListener(){

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					tvPassError.setVisibility(View.GONE);
					ivPassError.setVisibility(View.INVISIBLE);
				}else{
					updatePassError();
				}
			}
			
		});

		btnSkip.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Skipping sets the login state to true before leaving with RESULT_CANCELED.
				GetLoginInfoHelper.setLoginState(RegistActivity.this, true);
				//跳过注册，以取消结果退出
				exitActivity(Activity.RESULT_CANCELED);
				return;
			}
		});
		
		etRegistPass.setOnEditorActionListener(new OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean result = false;
				// Submits on the IME Done action or on a hardware Enter key; event is null for
				// pure IME actions, hence the null check.
				if ((actionId == EditorInfo.IME_ACTION_DONE)
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					Log.d(TAG, "etRegistPass: execute Enter action.");
					gotoRegistMoments();
					result = true;
				}
				return result;
			}
		});
		
		etRegistEmail.setOnEditorActionListener(new OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Always returns false, so editor actions on the email field get the platform's
				// default handling.
				boolean result = false;
				
				return result;
			}
		});
	}
	
	/**
	 * Asks the user to confirm the email before registering: the message string's literal "%1$1d"
	 * text is swapped for the email with replace, not format. Confirming calls registHelp; going
	 * back returns focus to the email field with the cursor at its end.
	 */
	protected void showRegistRemUserDialog() {
		String email = etRegistEmail.getText().toString();
		
		String message = this.getString(R.string.regist_new_user_rem_confirm_email_invalid_message);
		message = message.replace("%1$1d", email);

		AlertDialog registDialog = new AlertDialog.Builder(this).
		setTitle(R.string.regist_new_user_rem_confirm_email_invalid_title).
		setMessage(message).
		setPositiveButton(R.string.regist_new_user_rem_confirm_email_invalid_btn_pos_text, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				registHelp();
			}
		}).
		setNegativeButton(R.string.regist_new_user_rem_confirm_email_invalid_btn_neg_text, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				//点击返回按钮，恢复edit text的光标
				etRegistEmail.setFocusable(true);
				etRegistEmail.requestFocus();
				try {
					// If setSelection at the end throws, the cursor falls back to position 0.
					etRegistEmail.setSelection(etRegistEmail.length());
				} catch (Exception e) {
					etRegistEmail.setSelection(0);
				}
				
			}
		}).create();
		
		if (registDialog != null && !this.isFinishing() && !registDialog.isShowing()) {
			registDialog.show();
		}
	}
	/**
	 * 
	 * 初始化所有界面上的UI.
	 * @return void
	 */
	private void findViews() {
		findThemeViews();
		
		btnRegist = (Button)this.findViewById(R.id.regist_button);
		tvTermService = (TextView)this.findViewById(R.id.term_service_tv);
		
		// Builds the clickable terms text. The HTML is parsed in a throwaway TextView, its
		// URLSpans are collected, all spans are cleared from a copy, and each link is re-added as
		// a MyURLSpan over the same start and end. If the parsed text is not Spannable,
		// tvTermService keeps the text from its layout.
		String termServiceUrl = getString(R.string.setting_term_service_url);
		String termService = getResources().getString(R.string.term_service_rem).replaceAll(TERM_SERVICE_URL, termServiceUrl);
		tvTermService.setMovementMethod(LinkMovementMethod.getInstance());
		
		TextView tv = new TextView(this);
		tv.setText(Html.fromHtml(termService));
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		CharSequence text = tv.getText();
		if(text instanceof Spannable){
			int end = text.length();
			Spannable sp = (Spannable) tv.getText();
			URLSpan[] urls = sp.getSpans(0,end,URLSpan.class);
			SpannableStringBuilder style = new SpannableStringBuilder(text);
			style.clearSpans();//should clear old spans
			for(URLSpan url : urls){
			    MyURLSpan myURLSpan = new MyURLSpan(url.getURL()); 
			    style.setSpan(myURLSpan,sp.getSpanStart(url),sp.getSpanEnd(url),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);	    			
			}
			tvTermService.setText(style);
		}
		
		etRegistEmail = (EditText)this.findViewById(R.id.regist_email_et);
		etRegistPass = (EditText)this.findViewById(R.id.regist_pass_et);
		
		ivEmailError = (ImageView)this.findViewById(R.id.regist_email_error_iv);
		ivPassError = (ImageView)this.findViewById(R.id.regist_pass_error_iv);
		tvEmailError = (TextView)this.findViewById(R.id.regist_email_error_tv);
		tvPassError = (TextView)this.findViewById(R.id.regist_pass_error_tv);
		
		btnSkip = (Button)this.findViewById(R.id.btnRegistSkip);
		
		registFocusLayout = (LinearLayout)this.findViewById(R.id.registFocusLayout);
	}
	
	/**
	 * Looks up the two layouts that themes style; findViews calls it first.
	 */
	private void findThemeViews() {
		rootLayout = (RelativeLayout)this.findViewById(R.id.rootLayout);
		
		inputBoxLayout = (LinearLayout)this.findViewById(R.id.inputLayout);
	}
	
	/**
	 * Opens its URL with an ACTION_VIEW intent; FLAG_ACTIVITY_NEW_TASK starts the viewer as a
	 * separate task.
	 */
	private class MyURLSpan extends ClickableSpan{
		
		    private String mUrl;
		    MyURLSpan(String url){
		        mUrl = url;
		    }
		
		    @Override
		    public void onClick(View widget) {
				Intent urlIntent = new Intent(Intent.ACTION_VIEW, Uri
						.parse(mUrl));
				urlIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(urlIntent);
		    }
	}
	/**
	 * Registers a new user on a background thread. If there is no network,
	 * the network error dialog is shown instead.
	 */
	private void registHelp() {
		if (NetworkUtil.existNetwork(RegistActivity.this)) {
			
			pd = ProgressDialog.show(RegistActivity.this, "", 
                    getResources().getString(R.string.registing));
			
			new Thread(){
				public void run() {
					
					// A reply taking more than 20000 ms is sent on as MSG_REGIST_FAIL_DIALOG with
					// its checked code instead of as message 2, even when the server reports
					// success.
					long startTime = System.currentTimeMillis();
					
					String userName = etRegistEmail.getText().toString();
					//进行MD5加密
					String md5Pass = Md5Util.getMd5ForString(etRegistPass.getText().toString(), "MD5");
					
					AccountService as = new AccountServiceImpl();
					// Blocking network call made on this worker thread; the current app language
					// is passed with the email and the hashed password.
					ResponseInfo info = as.registNewUser(RegistActivity.this, userName, md5Pass, LanguageUtil.getCurrentLanguage());
					if (info != null) {
						int result = JournieSupport.checkResponseCodeForRegist(info);
						// 超过20秒才返回时按注册失败处理
						if (System.currentTimeMillis() - startTime > 20000L) {
							mHandler.obtainMessage(MSG_REGIST_FAIL_DIALOG, result).sendToTarget();
						} else {
							Message msg = mHandler.obtainMessage(2);
							msg.obj = info;
							mHandler.sendMessage(msg);
						}
					} else {
						// A null response reaches showRegistFailDialog as -1, which matches none
						// of its cases, so only the generic failure dialog appears.
						mHandler.obtainMessage(MSG_REGIST_FAIL_DIALOG, -1).sendToTarget();
					}
				}
			}.start();
		} else {
			showNetworkErrorDialog();
		}
	}
	
	/**
	 * Called from the login worker thread in updateLoginInfo, so the getUserInfo network call
	 * blocks that thread, not the UI. A code of 0 stores the VIP info; any other result is only
	 * logged.
	 */
	protected void gotoGetUserVipInfo() {
		AccountService as = new AccountServiceImpl();
		String accessToken = OauthUtil.getOauthAccessToken(this);
		ResponseUserInfo userInfo = as.getUserInfo(this, accessToken);
		
		if(userInfo != null && userInfo.getCode() == 0){
			OauthUtil.saveUserVipInfo(this, userInfo.getUserInfo());
		} else {
			String tag = "RegistActivity.this";
			if(userInfo != null){
				Log.w(tag, "not get user's detail info.code:" + userInfo.getCode() + ",message:" + userInfo.getMessage());
			} else {
				Log.w(tag, "not get user's detail info");
			}
		}
	}

	/**
	 * Shows only the message views of failing fields; updateEmailError and updatePassError, called
	 * just before it, have already set their texts and icons.
	 */
	private void showEmailAndPassErrorInfo() {
		if (!isRightForEmail(etRegistEmail.getText().toString())) {
			tvEmailError.setVisibility(View.VISIBLE);
		}
		
		if (!isRightForPass(etRegistPass.getText().toString())) {
			tvPassError.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Routes a string to the handler's message 1, which only logs it.
	 */
	protected void showTagForRegist(String result) {
		Message msg = mHandler.obtainMessage(1);
		msg.obj = result;
		mHandler.sendMessage(msg);
	}
	
	/**
	 * If there is no network, this dialog is used to tell the user that registering failed.
	 */
	private void showNetworkErrorDialog() {
	
		//当注册遇到网络问题时，保存注册信息到本地
		saveUserAllInfos();
		
		new AlertDialog.Builder(RegistActivity.this).
		setTitle(R.string.regist_fail).setMessage(R.string.regist_fail_rem).
		setNeutralButton(R.string.network_dialog_cancel
				, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	/**
	 * Saves the entered email and the encrypted password locally.
	 */
	protected void saveUserAllInfos() {
		// The password is stored as transformed by StringUtils.encryPass, not as typed.
		GetRegistInfoHelper.setRegistInfo(RegistActivity.this
				, etRegistEmail.getText().toString()
				, StringUtils.encryPass(etRegistPass.getText().toString()));
	}
	
	public boolean isRightForEmail(String email) {
		if (!TextInputCheckUtil.isEmail(email)) {
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Checks in this order: empty, contains a space, length outside 6 to 16 inclusive, then
	 * hasFullChar. For example, "abc12" fails on length 5 while "abc123" passes that step. Only
	 * the hasFullChar failure also sets the error text.
	 */
	public boolean isRightForPass(String pass) {
		//@1.非空且非空格
		if(TextInputCheckUtil.isEmptyForPass(pass)){
			return false;
		}
		if(TextInputCheckUtil.hasSpaceForPass(pass)){
			return false;
		}
        //@2.长度判断
		if(pass.length() < 6 || pass.length() > 16){
	    	return false;
	    }
        
		//@3.全半角判断
      if(TextInputCheckUtil.hasFullChar(pass) == false){
      	tvPassError.setText(R.string.regist_pass_input_format_error);
      	return false;
      }
      
		return true;
	}
	
	/**
	 * 如果Email 或 Pass 中有格式问题，则显示文字提示
	 * @param result
	 * @see ResponseInfo
	 */
    private void showRegistFailDialog(int result){
    	// Only codes 100 and 105 change the page; every code, including -1, then saves the input
    	// and shows the generic failure dialog.
    	switch (result) {
			//Email或Password格式都有问题是，在页面上做显示
			case 100:
				updateEmailError();
				updatePassError();
				break;
			case 105:
				//注册用户的邮箱已经被占用
				ivEmailError.setImageResource(R.drawable.register_valid_error);
				tvEmailError.setText(R.string.regist_email_disable);
				ivEmailError.setVisibility(View.VISIBLE);
				tvEmailError.setVisibility(View.VISIBLE);
				break;
				
		}
    	
		//将注册信息保存到本地
		saveUserAllInfos();
		
		//提示注册失败
		new AlertDialog.Builder(RegistActivity.this).
		setTitle(R.string.regist_fail).setMessage(R.string.regist_fail_rem).
		setNeutralButton(R.string.network_dialog_cancel
				, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}
    
	/**
	 * Makes both email views visible first, then either shows the error icon and text, or shows
	 * the check icon and hides the text when the address is valid.
	 */
	private void updateEmailError(){
		String email = etRegistEmail.getText().toString();
		//email input 
		ivEmailError.setVisibility(View.VISIBLE);
		tvEmailError.setVisibility(View.VISIBLE);
		if (!TextInputCheckUtil.isEmail(email)) {
			ivEmailError.setImageResource(R.drawable.register_valid_error);
			tvEmailError.setText(R.string.regist_email_error);
        } else {
        	ivEmailError.setImageResource(R.drawable.register_valid_check);
        	tvEmailError.setVisibility(View.GONE);
        }
	}
	
	/**
	 * The order differs from isRightForPass: empty, hasFullChar, space, then length 6 to 16. Only
	 * the first failing check's message shows; if all pass, the check icon shows and the message
	 * hides.
	 */
	private void updatePassError(){
		String pass = etRegistPass.getText().toString();
		 //空判断
		if(TextInputCheckUtil.isEmptyForPass(pass)){
			ivPassError.setImageResource(R.drawable.register_valid_error);
			tvPassError.setText(R.string.regist_pass_error_empty);
			ivPassError.setVisibility(View.VISIBLE);
			tvPassError.setVisibility(View.VISIBLE);
			
		}else
			
			//全半角判断
			if(TextInputCheckUtil.hasFullChar(pass) == false){
				ivPassError.setImageResource(R.drawable.register_valid_error);
				tvPassError.setText(R.string.regist_pass_input_format_error);
				ivPassError.setVisibility(View.VISIBLE);
				tvPassError.setVisibility(View.VISIBLE);
				
				
			}else
				
				//空格判断		   
				if(TextInputCheckUtil.hasSpaceForPass(pass)){
					ivPassError.setImageResource(R.drawable.register_valid_error);
					tvPassError.setText(R.string.regist_pass_error_space);
					ivPassError.setVisibility(View.VISIBLE);
					tvPassError.setVisibility(View.VISIBLE);
					
				}else 
				
					//长度判断
					if(pass.length() < 6 || pass.length() > 16){
						ivPassError.setImageResource(R.drawable.register_valid_error);
						tvPassError.setText(R.string.regist_pass_error_length);
						ivPassError.setVisibility(View.VISIBLE);
						tvPassError.setVisibility(View.VISIBLE);
						
					}else{
						ivPassError.setImageResource(R.drawable.register_valid_check);
						ivPassError.setVisibility(View.VISIBLE);
						tvPassError.setVisibility(View.GONE);
					}
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handleResult = false;
        // Back leaves the same way as the skip button does, but without changing the login state.
        switch (event.getKeyCode()) {
        case KeyEvent.KEYCODE_BACK:
            exitActivity(Activity.RESULT_CANCELED);
            handleResult = true;
            break;
		default:
			handleResult = super.onKeyDown(keyCode, event);
			break;
        }
        
        return handleResult;
    }
	
	/**
	 * 注册成功后，进行用户登录操作
	 */
	private void updateLoginInfo() {
		// Logs in with the credentials that handler message 2 saved just before this call. If
		// either saved value is empty, the thread ends without any feedback.
		if (NetworkUtil.existNetwork(RegistActivity.this)) {
			new Thread() {
				public void run() {
					//调用登录接口
					RegistInfo info = GetRegistInfoHelper.getSettingRegistInfo(RegistActivity.this);
					if (!"".equalsIgnoreCase(info.getEmail()) && !"".equalsIgnoreCase(info.getPwd())) {
						
						AccountService as = new AccountServiceImpl();
						//进行MD5加密
						String md5Pass = Md5Util.getMd5ForString(info.getPwd(), "MD5");
						
						ResponseLoginInfo loginInfo = as.verifyUser(RegistActivity.this, "password", info.getEmail(), md5Pass, null);
						
						// On success it saves the OAuth data under the email, fetches VIP info,
						// starts SynService in looping mode and closes with RESULT_OK, all from
						// this worker thread. Any other code goes to message 0 and
						// setErrorCodeForRegist.
						if (loginInfo.getCode() == 0) {
							//验证成功
							OauthUtil.saveOauthLoginInfo(RegistActivity.this, loginInfo.getInfo(), info.getEmail());
							//保存用户VIP信息。
							gotoGetUserVipInfo();
							//启动同步服务，进行同步操作
							Intent synIntent = new Intent(RegistActivity.this, SynService.class);
							synIntent.putExtra("type", SynService.SYN_TYPE_LOOPING);
							startService(synIntent);
							//如果是登录页面过来的,登录标志置成功
							exitActivity(Activity.RESULT_OK);
						} else {
							//验证Email,Pass失败时，显示提示内容
							//需要显示验证错误提示的功能走此接口
							Message msg = mHandler.obtainMessage(0);
							msg.obj = loginInfo.getCode();
							mHandler.sendMessage(msg);
						}
					} 
				}
			}.start();
		} else {
			//设定网络错误提示
			showNetworkError();
		}
	}
	
	private void showNetworkError() {
			new AlertDialog.Builder(this).
			//设定网络设置提示文字
			setTitle(R.string.network_disable_title).setMessage(R.string.network_disable_message).
			setNeutralButton(R.string.network_dialog_cancel, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			}).show();
		}
	
	/**
	 * 退出页面时，根据需要返回选择结果
	 * @param resultCode
	 */
	private void exitActivity(int resultCode) {
		// RESULT_OK from the login screen hands back the email and the typed password. From any
		// other start type it saves the user's theme setting as the current theme when the two
		// differ. Any other result code is passed on as it is.
		if (resultCode == Activity.RESULT_OK) {
			Intent mIntent = new Intent();
			if (startType == START_FROM_LOGIN) {
				mIntent.putExtra(INTENT_EXTRA_KEY_USER_NAME, etRegistEmail.getText().toString());
				mIntent.putExtra(INTENT_EXTRA_KEY_PWD, etRegistPass.getText().toString());
				setResult(RESULT_OK, mIntent);
			} else {
				String prevThemeName = ThemeUtil.getCurrentTheme(this);
				String currThemeName = ThemeUtil.getCurrentUserThemeSettingInfo(this);
				if (!ThemeUtil.isEqualsForThemeInfo(prevThemeName, currThemeName)) {
					ThemeUtil.saveCurrentTheme(this, currThemeName);
				}
				setResult(resultCode);
			}
		} else {
			setResult(resultCode);
		}
		// The exit animation is set right after finish so it applies to this activity closing; SDK
		// is a string, so it is parsed before comparing with level 5.
		finish();
		//设置退出动画
		if(Integer.valueOf(Build.VERSION.SDK).intValue() >= 5){
			overridePendingTransition(0, R.anim.down_out);
		}
	}
	
	/**
	 * Moving focus to registFocusLayout makes both fields lose focus, which fires their focus
	 * listeners and refreshes the error views. Valid input then leads to the confirm dialog;
	 * otherwise the error views are redrawn in full.
	 */
	private void gotoRegistMoments() {
		etRegistEmail.clearFocus();
		etRegistPass.clearFocus();
		registFocusLayout.setFocusable(true);
		registFocusLayout.requestFocus();
		
		if (isRightForEmail(etRegistEmail.getText().toString()) && isRightForPass(etRegistPass.getText().toString())) {
			showRegistRemUserDialog();
		} else {
			updateEmailError();
			updatePassError();
			showEmailAndPassErrorInfo();
		}
	}
}
