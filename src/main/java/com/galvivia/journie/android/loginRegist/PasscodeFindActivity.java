/*
 * Collects an email address, checks its format as it is typed, and sends a reset-password request
 * for it on a background thread. The OK button and the keyboard's Done action both lead into
 * gotoResetPassword, which validates the address, checks for a network, shows a wait dialog and
 * starts the request. The worker thread reports back through mHandler: message 1 opens a dialog
 * that can launch a browser for the address's mail site, and message 2 turns a result code into
 * field errors or toasts. The isCanceledRequest flag is cleared when the wait dialog is shown and
 * set when it is hidden, and it decides whether a late response still reaches the screen and what
 * Back does.
 */
package com.galvivia.journie.android.loginRegist;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvivia.journie.android.BaseActivity;
import com.galvivia.journie.android.R;
import com.galvivia.journie.android.account.ResponseInfo;
import com.galvivia.journie.android.backup.BackupingRemDialog;
import com.galvivia.journie.android.theme.ThemeUtil;
import com.galvivia.journie.android.util.LanguageUtil;
import com.galvivia.journie.android.util.NetworkUtil;
import com.galvivia.journie.android.util.StringUtils;
import com.galvivia.journie.android.util.TextInputCheckUtil;
import com.galvivia.journie.android.util.Util;

@SuppressLint("HandlerLeak")
public class PasscodeFindActivity extends BaseActivity {

    private static final String TAG = "PasscodeFindActivity";

    /**
     * Start of every URL built by getEmailUrlByEmailName; when no suffix matches, the URL is just
     * this prefix.
     */
    private static final String EMAIL_URL_PREFIX = "http://";

    RelativeLayout rootLayout;
    Button btnOk;
    EditText etFindEmail;
    ImageView ivEmailError;
    TextView tvEmailError;
    Button btnBack;
    
    private BackupingRemDialog findPwdWaitDialog;
    
	/**
	 * Set once any text change begins. Until then the focus listener does nothing, so no error
	 * text appears before the user has typed.
	 */
	boolean isOutForEmail = false;

	/**
	 * Created in a field initializer while the activity is built on the main thread, so its
	 * messages are handled there and the worker reaches the views only through it. Message 1 means
	 * a successful request; message 2 carries the Integer result code in obj.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
			    showResetPwdSucDialog();
				break;
			case 2:
				int result = (Integer) msg.obj;
				showFailForResetPassError(result);
				break;
			default:
				break;
			}
		}
	};
    
    /**
     * True whenever no request is pending. It starts true, showForgetPwdWaitDialog sets it false,
     * and hideForgetPwdWaitDialog or onDestroy set it back to true. It is volatile because the
     * worker thread reads it.
     */
    private volatile boolean isCanceledRequest = true;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Uses the skin's layout for this screen if it has one. If there is none, or setting it
		// throws, the built-in layout is used instead.
		View view = ThemeUtil.getSkinLayoutByActivity(this, 1005);
    	if (view != null) {
    		try {
                setContentView(view);
            } catch (Exception e) {
                setContentView(R.layout.moments_find_passcode);
            }
    	} else {
    		setContentView(R.layout.moments_find_passcode);
    	}
    	
    	// A themed layout whose views have other types makes a cast here throw. In that case the
    	// built-in layout is loaded and the lookups are repeated against it.
    	try {
    	    findViews();
		} catch (Exception e) {
            setContentView(R.layout.moments_find_passcode);
            findViews();
        }
		addClickListeners();
	}
    
	/**
	 * Shown after a successful request. The positive button only closes the dialog; the negative
	 * button opens the URL from getEmailUrlByEmailName in whatever app handles it.
	 */
	private void showResetPwdSucDialog() {
	    new AlertDialog.Builder(PasscodeFindActivity.this)
	        .setMessage(R.string.forget_pass_send_email_dialog_message)
	        .setPositiveButton(R.string.forget_pass_email_commit,
	                new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog,
	                            int which) {
	                    }
	                })
	        .setNegativeButton(R.string.forget_pass_email_check,
	                new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog,
	                            int which) {
	                        String url = getEmailUrlByEmailName();
	                        Intent mIntent = new Intent(Intent.ACTION_VIEW,
	                                Uri.parse(url));
	                        startActivity(mIntent);
	                    }
	                }).show();
	}

    /**
     * Matches the end of the address against email_endfix_arr and takes the entry at the same
     * position in email_url_arr. For example, an address ending with the third suffix gives the
     * prefix plus the third URL entry. The first matching suffix wins, and an invalid address or
     * no match returns only the prefix. If the URL array is shorter than the suffix array, the
     * error is logged and the bare prefix is returned.
     */
    protected String getEmailUrlByEmailName() {
	    String url = EMAIL_URL_PREFIX;
	    
	    String email = etFindEmail.getText().toString();
	    if (!StringUtils.isEmpty(email) && TextInputCheckUtil.isEmail(email)) {
	        String[] endfixArr = getResources().getStringArray(R.array.email_endfix_arr);
	        String[] urlArr = getResources().getStringArray(R.array.email_url_arr);
	        
	        // Position of the current endfix within endfixArr, used to pick the parallel urlArr
	        // entry.
	        int endfixIndex = 0;
	        for (String endfix : endfixArr) {
	            if (email.endsWith(endfix)) {
	                try {
                        url += urlArr[endfixIndex];
                    } catch (Exception e) {
                        Log.e(TAG, "getEmailUrlByEmailName:email_url_arr indexOutOfArr");
                    }
	                
	                return url;
	            } else {
	                endfixIndex++;
	            }
	        }
	    }
	    
	    return url;
	}

    private void showNetworkError() {
        new AlertDialog.Builder(PasscodeFindActivity.this)
        .setTitle(R.string.network_disable_title)
        .setMessage(R.string.network_disable_message)
        .setNeutralButton(R.string.network_dialog_cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                            int which) {
                        
                    }
                }).show();
    }

	private void addClickListeners() {
	    // Hides the keyboard before validating and sending.
	    btnOk.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            InputMethodManager imm = (InputMethodManager) 
	                    getSystemService(INPUT_METHOD_SERVICE); 
	            imm.hideSoftInputFromWindow(etFindEmail.getWindowToken(), 0); 
	            gotoResetPassword();
	        }
	    });
	    
	    
		// Rebuilds the validity icon and message on every edit. Both are cleared while the change
		// happens and then redrawn from the new text.
		etFindEmail.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				ivEmailError.setVisibility(View.GONE);
				tvEmailError.setVisibility(View.GONE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				isOutForEmail = true;
			}

			@Override
			public void afterTextChanged(Editable s) {
				String email = s.toString();
				ivEmailError.setVisibility(View.VISIBLE);
				tvEmailError.setVisibility(View.VISIBLE);
				// A valid address leaves the icon showing a check mark and hides the text.
				// Otherwise the icon and the text both stay visible with the format error.
				if (TextInputCheckUtil.isEmail(email)) {
					ivEmailError.setBackgroundResource(R.drawable.register_valid_check);
					tvEmailError.setVisibility(View.GONE);
				} else {
					ivEmailError.setBackgroundResource(R.drawable.register_valid_error);
					tvEmailError.setText(R.string.regist_email_error);
				}

			}
		});

		
		tvEmailError.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tvEmailError.setVisibility(View.GONE);
			}
		});
		
		
		// Acts only after the user has edited the field. Regaining focus with an invalid address
		// shows the error text. Losing focus hides that text and always closes the keyboard.
		etFindEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (isOutForEmail) {
					if (hasFocus) {
						if (!isRightForEmail(etFindEmail.getText().toString())) {
							tvEmailError.setVisibility(View.VISIBLE);
						}
					} else {
						if (!isRightForEmail(etFindEmail.getText().toString())) {
							tvEmailError.setVisibility(View.GONE);
						}
						InputMethodManager imm = (InputMethodManager) PasscodeFindActivity.this
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(etFindEmail.getWindowToken(), 0);
					}
				}

			}
		});
		
		
		etFindEmail.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                    KeyEvent event) {
                boolean result = true;
                // Shift with Enter returns false, leaving the key to default handling. Every other
                // action is consumed, but only Done sends the request.
                if (event != null && event.isShiftPressed())
                    return !result;
                switch (actionId) {
                case android.view.inputmethod.EditorInfo.IME_ACTION_DONE:
                    InputMethodManager imm = (InputMethodManager) PasscodeFindActivity.this
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(etFindEmail.getWindowToken(), 0);
                    
                    gotoResetPassword();
                    
                    break;
                default:
                    break;
                }
                return result;
            }
        });
		
		btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Build.VERSION.SDK is the API level as a string. overridePendingTransition exists
                // from level 5, so older systems finish without the slide-out animation.
                if (Integer.valueOf(android.os.Build.VERSION.SDK) >= 5) {
                    overridePendingTransition(0, R.anim.down_out);
                }
            }
        });
	}
	
	/**
	 * Turns the worker's result code into feedback. 100 reruns the format check on the field, 101
	 * forces the error icon and a dedicated message, and 115 shows a long toast. Any other code,
	 * including the -100 used when no response came back, shows a generic failure toast. This runs
	 * on the main thread from handleMessage; the posted runnables only defer the view changes.
	 */
	private void showFailForResetPassError(int result) {
		switch (result) {
		case 100:
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					updateEmailError();
				}
			});
			
			break;
        case 101:
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    ivEmailError.setBackgroundResource(R.drawable.register_valid_error);
                    tvEmailError.setText(R.string.password_find_email_error_rem_no_exist_email);
                    
                    ivEmailError.setVisibility(View.VISIBLE);
                    tvEmailError.setVisibility(View.VISIBLE);
                }
            });

            break;
        case 115:
            Toast.makeText(PasscodeFindActivity.this, R.string.password_find_email_send_num_pass_five, Toast.LENGTH_LONG).show();
            
            break;
            
		default:
		    Toast.makeText(PasscodeFindActivity.this, R.string.passcode_find_send_email_fail_rem, Toast.LENGTH_LONG).show();
		    
			break;
		}
	}
	
	
	 /**
	  * Does the same redraw as afterTextChanged but reads the field directly. It is used after
	  * failed validation and for result code 100.
	  */
	 private void updateEmailError() {
        String email = etFindEmail.getText().toString();
        ivEmailError.setVisibility(View.VISIBLE);
        tvEmailError.setVisibility(View.VISIBLE);
        if (TextInputCheckUtil.isEmail(email)) {
            ivEmailError.setBackgroundResource(R.drawable.register_valid_check);
            tvEmailError.setVisibility(View.GONE);
        } else {
            ivEmailError.setBackgroundResource(R.drawable.register_valid_error);
            tvEmailError.setText(R.string.regist_email_error);
        }   
    }
	

    /**
     * Makes the error text visible for an invalid address; isRightForEmail has already put the
     * format message into it.
     */
    protected void showEmailErrorInfo() {

        if (!isRightForEmail(etFindEmail.getText().toString())) {
            tvEmailError.setVisibility(View.VISIBLE);
        }

    }
	
	private void findViews() {
		findThemeViews();
		btnOk = (Button) findViewById(R.id.forget_pass_reset_in_mail);
		etFindEmail = (EditText) findViewById(R.id.etEmail);
		ivEmailError = (ImageView) findViewById(R.id.login_email_error_iv);
		tvEmailError = (TextView) findViewById(R.id.login_email_error_tv);
		btnBack = (Button) findViewById(R.id.btnForgetBack);
	}
	
    private void findThemeViews() {
        rootLayout = (RelativeLayout) findViewById(R.id.rootLayout);
    }
	
	/**
	 * On failure it also writes the format message into the error text as a side effect, without
	 * changing that text's visibility.
	 */
	private boolean isRightForEmail(String email) {
		if (TextInputCheckUtil.isEmail(email)) {
			return true;
		} else {
			tvEmailError.setText(R.string.regist_email_error);
			return false;
		}
	}
	
    /**
     * Invalid input only updates the error views. With a valid address and a network, the wait
     * dialog is shown first, which clears isCanceledRequest, and then a new thread sends the
     * request. Without a network, a dialog says so and nothing is sent.
     */
    private void gotoResetPassword() {
        if (!isRightForEmail(etFindEmail.getText().toString())) {
            updateEmailError();
            showEmailErrorInfo();
        } else if(NetworkUtil.existNetwork(this)){
            
            showForgetPwdWaitDialog();
            new Thread() {
                public void run() {
                    AccountService accountService = new AccountServiceImpl();
                    // The field is read when the thread runs, not when the request was triggered.
                    String email = etFindEmail.getText().toString();
                    ResponseInfo info = accountService.sendResetPasswordRequest(PasscodeFindActivity.this, email, LanguageUtil.getCurrentLanguage());
                    // Success needs a response with code 0 and a request still pending. The check
                    // is repeated inside the posted runnable because Back or onDestroy can set
                    // isCanceledRequest before the main thread runs it. A success that arrives
                    // after cancellation is dropped without any message.
                    if(info!=null&&info.getCode()==0 && !isCanceledRequest){
                        final Message msg = mHandler.obtainMessage(1);
                        msg.obj = info.getCode();
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!isCanceledRequest) {
                                    hideForgetPwdWaitDialog();
                                    mHandler.sendMessage(msg);
                                }
                            }
                        });

                    } else {
                        // Failure path, also taken by a code-0 response when the request was
                        // already cancelled. A null response is reported as -100, which falls to
                        // the default branch of showFailForResetPassError.
                        final Message msg = mHandler.obtainMessage(2);
                        if(info!=null){
                            msg.obj = info.getCode();
                        }else{
                            msg.obj = -100;
                        }

                        // close dialog
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!isCanceledRequest) {
                                    mHandler.sendMessage(msg);
                                }
                                // Called whether or not the message was sent, so the wait dialog
                                // is closed on this path even after cancellation.
                                hideForgetPwdWaitDialog();
                            }
                        });

                    }

                }
            }.start();
        } else {
            showNetworkError();
        }
    }

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        // Switches on the event's own key code. Back while a request is pending only closes the
        // wait dialog and marks the request cancelled, so its result is ignored. A second Back
        // then leaves the screen with RESULT_CANCELED.
        switch(event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                if (!isCanceledRequest) {
                    hideForgetPwdWaitDialog();
                } else {
                    setResult(RESULT_CANCELED);
                    finish();
                    if (Integer.valueOf(android.os.Build.VERSION.SDK) >= 5) {
                        overridePendingTransition(0, R.anim.down_out);
                    }
                }
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    /**
     * Reuses one dialog instance across requests. Showing it marks a request as pending.
     */
    public void showForgetPwdWaitDialog(){
        if(findPwdWaitDialog==null){
            findPwdWaitDialog = new BackupingRemDialog(PasscodeFindActivity.this, R.style.Theme_CustomDialog); 
        }
        
        findPwdWaitDialog.setMessage(getString(R.string.password_find_send_reset_pwd_request_rem));
        
        if(!findPwdWaitDialog.isShowing()){
            findPwdWaitDialog.show();
        }
        
        isCanceledRequest = false;
    }
    
    /**
     * Sets the cancelled flag only if the dialog was ever created; while the dialog is still null,
     * the flag keeps its current value.
     */
    public void hideForgetPwdWaitDialog(){
        if(findPwdWaitDialog!=null ){
            if(findPwdWaitDialog.isShowing()){
                findPwdWaitDialog.cancel();
            }
            
            isCanceledRequest = true;
        }
    }
    
    @Override
    protected void onDestroy() {
        // Closes a wait dialog still on screen and marks the request cancelled, so a result posted
        // later is dropped by the checks in gotoResetPassword.
        if (findPwdWaitDialog != null && findPwdWaitDialog.isShowing()) {
            findPwdWaitDialog.cancel();
            findPwdWaitDialog = null;
            isCanceledRequest = true;
        }
        
        super.onDestroy();
        Log.v("nanoha","onDestory PasscodeFindActivity");
        // Releases the drawables under the root layout once the activity is destroyed.
        Util.unbindDrawables(findViewById(R.id.rootLayout));
        System.gc();
    }
	
}
