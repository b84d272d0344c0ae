/*
 * Shows the account and settings screen, with one panel for a logged-in user and another for a
 * logged-out one: account type, days of VIP left, a storage usage bar, the last sync time, sync
 * controls and links to other setting screens. onCreate sets a themed layout and falls back to the
 * bundled layout if that fails, then wires the listeners and calls init(), which picks the panel
 * and checks the app version. Network requests run on worker threads and pass their results back
 * through mHandler, which runs on the main thread and redraws views. While logged in, the screen
 * binds to SynService from onResume until onStop and registers itself as the sync listener, so
 * sync start, progress, completion and failure update the sync button and the time label. isLogin
 * records which panel is shown and decides whether to bind or unbind.
 */
package com.galvivia.journie.android.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.galvivia.journie.android.BaseActivity;
import com.galvivia.journie.android.MomentsApplication;
import com.galvivia.journie.android.R;
import com.galvivia.journie.android.account.GetLoginInfoHelper;
import com.galvivia.journie.android.account.JournieSupport;
import com.galvivia.journie.android.account.OauthUtil;
import com.galvivia.journie.android.account.ServerUserInfo;
import com.galvivia.journie.android.ad.ShareActivity;
import com.galvivia.journie.android.adapter.MyDataBaseAdapter;
import com.galvivia.journie.android.backup.BackupActivity;
import com.galvivia.journie.android.loginRegist.AccountService;
import com.galvivia.journie.android.loginRegist.AccountServiceImpl;
import com.galvivia.journie.android.loginRegist.LoginActivity;
import com.galvivia.journie.android.loginRegist.RegistActivity;
import com.galvivia.journie.android.loginRegist.ResponseAppVersion;
import com.galvivia.journie.android.loginRegist.ResponseUpgradeInfo;
import com.galvivia.journie.android.loginRegist.ResponseUserInfo;
import com.galvivia.journie.android.syn.RefreshSynProgressListener;
import com.galvivia.journie.android.syn.SynCheckTimeManager;
import com.galvivia.journie.android.syn.SynService;
import com.galvivia.journie.android.theme.ThemeUtil;
import com.galvivia.journie.android.util.CalendarUtil;
import com.galvivia.journie.android.util.DecimalUtil;
import com.galvivia.journie.android.util.IOUtil;
import com.galvivia.journie.android.util.LanguageUtil;
import com.galvivia.journie.android.util.NetworkUtil;
import com.galvivia.journie.android.util.Util;

import java.util.Calendar;
import java.util.Locale;

/**
 * The handler below is an anonymous inner class that holds the activity; this silences the lint
 * warning about that.
 */
@SuppressLint("HandlerLeak")
public class SettingAccountActivity extends BaseActivity implements RefreshSynProgressListener {

    private static final String TAG = "SettingActivity.this";
    /**
     * Request codes for the register and login screens; onActivityResult handles both codes the
     * same way.
     */
    private static final int REQUEST_CODE_REGIST = 200;
    private static final int REQUEST_CODE_LOGIN = 100;

    /**
     * Bytes left for the user: total minus usage from the last user info drawn. It stays 0 until
     * info is drawn, and it goes below zero if usage is larger than total.
     */
    private long remainCapacity = 0;

    LinearLayout loginSucLayout;
    LinearLayout unLoginLayout;
    ImageView ivSetPassProtectState;

    TextView tvAccountEmail;
    TextView tvAccountType;
    TextView tvMonthHasDays;
    TextView tvMonthUsedNum;
    TextView tvMonthUseMaxNum;
    TextView tvPassProtectState;

    //for syn
    TextView not_syn_yet;
    Button btnLoginSyn;
    Button btnUnLoginSyn;
    TextView tvSynTimePrefix;
    TextView tvSynTime;

    ProgressBar pbMonthUsedNum;

    ImageView ivAddDiaryNum;
    ImageView ivVipIcon;

    TextView vipState;
    TextView tvVipRenew;

    CheckBox btnSynOnlyWifi;
    CheckBox btnAutoSyn;
    Button btnLogout;

    LinearLayout btnLogin;
    LinearLayout btnRegist;
    LinearLayout btnUpgradeVip;
    LinearLayout btnWeiboShare;
    LinearLayout btnPassCode;
    LinearLayout btnFeedBack;
    Button btnRate;
    Button btnAboutUs;
    Button btnTermService, btnPolicy, btnGetDiaryNum;
    LinearLayout btnMomentWeibo;
    Button btnHelp;
    Button btnCheckUpdate;
    Button btnClearCache;
    
    
    Button btnSetIAP;
    Button btnSetFont;
    Button btnSettingBack;
    Button btnBackup;
    Button btnExpPDF;
    ImageView ivNewVersionFlag;


    /**
     * Set from the server's VIP flag each time the account panel is drawn.
     */
    boolean isVip;


    /**
     * This handler is created on the main thread, so its messages and posted runnables run there.
     * what 0 logs msg.obj as text. what 1 carries a ResponseUserInfo and redraws the account
     * panel. what 2 is the reply of the retry's request and redraws the whole panel. Any other
     * what is ignored.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(android.os.Message msg) {
            switch(msg.what){
                case 0:
                    Log.d(TAG, msg.obj.toString());
                    break;
                case 1:
                    ResponseUserInfo responseUserInfo = (ResponseUserInfo) msg.obj;
                    Log.d(TAG, responseUserInfo.toString());
                    initSettingLoginInfo(responseUserInfo);
                    break;
                case 2:
                    init();
                    break;
            }
        };
    };

    /**
     * Draws the account panel from a user info response. initLoginInfo calls it first with the
     * cached info and again, through handler message 1, with fresh server info. It reads
     * getUserInfo() with no null check, so the response must carry user info.
     */
    private void initSettingLoginInfo(ResponseUserInfo responseUserInfo) {
        String emailName = OauthUtil.getOauthEmail(this);
        if(emailName != null){
            tvAccountEmail.setText(emailName);
        }

        // The server sends VIP as an int flag, and only the value 1 counts as VIP.
        isVip = responseUserInfo.getUserInfo().getIsVip() == 1;


        // Every language other than Chinese counts as English here; the flag only picks the suffix
        // for the day count.
        boolean isEnglish = Locale.getDefault().getLanguage().equalsIgnoreCase("zh")  ? false : true;

        if(isVip){
            tvAccountType.setText(R.string.account_vip);
            long vipExpire = responseUserInfo.getUserInfo().getVipExpire();
            // The expiry time is kept in seconds, so it is multiplied by 1000 to get the
            // milliseconds CalendarUtil takes.
            int days = CalendarUtil.getDaysForVIPExpire(vipExpire * 1000);
            String vipStateStr = getString(R.string.days_remaining_for_vip);
            // The string resource holds the literal placeholder REMAIN_DAYS, which is replaced
            // with the count, so 12 days gives the resource text with 12 in that spot. replaceAll
            // treats its first argument as a regex, and this placeholder has no special
            // characters.
            vipStateStr = vipStateStr.replaceAll("REMAIN_DAYS", String.valueOf(days));
            vipState.setText(vipStateStr);
            ivVipIcon.setVisibility(View.VISIBLE);
            ivVipIcon.setBackgroundResource(R.drawable.vip_icon);
        }else{
            tvAccountType.setText(R.string.account_free);
            tvVipRenew.setText("");
            ivVipIcon.setVisibility(View.GONE);
            ivVipIcon.setBackgroundDrawable(null);
        }

        long usage = responseUserInfo.getUserInfo().getUsage();//已使用容量，单位bytes
        long total = responseUserInfo.getUserInfo().getTotal();//total容量，单位bytes

        // With total 104,857,600 and usage 52,428,800 this gives 52,428,800 bytes, the same amount
        // the remaining-diary screen is sent.
        remainCapacity =  total - usage;

        // The bar takes ints, so the byte counts are scaled down when needed and cast from long.
        // For example, total 104,857,600 and usage 52,428,800 show the bar half full.
        long scale = Math.max(total, usage) / Integer.MAX_VALUE + 1;
        // For a total of 5,000,000,000 bytes, scale is 5,000,000,000 / 2,147,483,647 + 1 = 3, so
        // the max becomes 1,666,666,666, which fits in an int. Under 2 GB, scale is 1 and the
        // bytes are used as they are.
        pbMonthUsedNum.setMax((int)(total / scale));
        pbMonthUsedNum.setProgress((int)(usage / scale));
        pbMonthUsedNum.setSecondaryProgress(0);

        String maxNumStr = getUseNumStr(total);
        // Quotas of one gigabyte or more get the G suffix from getUseNumStr and are shown in the
        // highlight colour; smaller quotas are shown in black.
        if (maxNumStr.endsWith("G")) {
            tvMonthUseMaxNum.setTextColor(getResources().getColor(R.color.visit_page_tv_up));
        }else{
            tvMonthUseMaxNum.setTextColor(getResources().getColor(R.color.black));
        }

        tvMonthUseMaxNum.setText(maxNumStr);
        tvMonthUsedNum.setText(getUseNumStr(usage));
        tvMonthUsedNum.setTextColor(getResources().getColor(R.color.visit_page_tv_up));

        // Shows the number of days in the current month with a suffix in Chinese or English.
        tvMonthHasDays.setText(CalendarUtil.getDaysForCurrentMonth() + (!isEnglish ? "天" : " days"));
        tvMonthHasDays.setTextColor(getResources().getColor(R.color.visit_page_tv_up));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must be called before any setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Asks the theme for a skinned layout of this screen. A null layout, or an exception from
        // setContentView, falls back to the bundled layout.
        View layout = ThemeUtil.getSkinLayoutByActivity(this, 1016);
        if (layout != null) {
            try {
                setContentView(layout);
            } catch (Exception e) {
                setContentView(R.layout.moments_success_login);
            }
        } else {
            setContentView(R.layout.moments_success_login);
        }

        // findViews casts each view it finds by id. A skinned layout that lacks an id, or uses
        // another view type, throws here, so the bundled layout is set and the lookups are done
        // again.
        try{
            findViews();
        }catch (Exception e) {
            //出现异常，为了防止用户的升级APP出现异常这里也采用系统默认的皮肤
            setContentView(R.layout.moments_success_login);
            findViews();

        }
        // Listeners and init() both use the fields that findViews fills, so they must come after
        // it.
        addClickListeners();
        init();
    }

    /**
     * Formats a byte count with the largest unit of G, MB, KB or B that gives a value of at least
     * 1, stepping by 1024 and keeping one decimal through the ###0.0 pattern. For example,
     * 52,428,800 gives 50.0MB, 1,536 gives 1.5KB and 500 gives 500B. Zero or negative counts fall
     * through to the B branch.
     */
    protected String getUseNumStr(long num) {

        String numStr;

        // The tests use integer division, so 1,073,741,823 bytes fails the G test and is shown
        // through the MB branch as 1024.0MB.
        if(num/1024/1024/1024>=1){
            float GBStr = (float)num/1024/1024/1024;
            String s1 = String.valueOf(DecimalUtil.toShow("###0.0",GBStr));
            numStr = String.valueOf(new StringBuilder(s1).append("G"));
        }else if(num/1024/1024 >=1){
            float MBStr = (float)num/1024/1024;
            String s1 = String.valueOf(DecimalUtil.toShow("###0.0",MBStr));
            numStr = String.valueOf(new StringBuilder(s1).append("MB"));
        }else if(num/1024 >=1){
            float KBStr = (float)num/1024;
            String s1 = String.valueOf(DecimalUtil.toShow("###0.0",KBStr));
            numStr = String.valueOf(new StringBuilder(s1).append("KB"));
        }else{
            String s1 = String.valueOf(num);
            numStr = String.valueOf(new StringBuilder(s1).append("B"));
        }

        return numStr;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.v("nanoha", "onDestory SettingAccountActivity");
        Util.unbindDrawables(findViewById(R.id.rootLayout));
        System.gc();
    }


    protected void showUpgradeFailDialog() {
    }


    /**
     * Returns true only when 1, 5 or 15 days remain. If a reminder date is stored, it returns true
     * only when that date is not today. For example, 5 days with a stored date of today gives
     * false, and 7 days always gives false.
     */
    private boolean isShowRemVIPExpireDialog(int remDays) {

        boolean isRem = (remDays == 1) || (remDays == 5) || (remDays == 15);
        boolean isShow = isRem;

        if(isRem){

            Calendar cal = OauthUtil.getUserVIPRemTime(this);
            if(cal != null){

                // Calendar months count from zero, so 1 is added to pass a month from 1 to 12.
                isShow = !CalendarUtil.isCurrentDay(cal.get(Calendar.YEAR),cal.get(Calendar.MONTH) + 1,cal.get(Calendar.DATE));

            }
        }

        return isShow;

    }

    /**
     * Shows the logged-in or logged-out panel and sets isLogin to match. onResume, onStop and the
     * logout dialog later read isLogin to decide whether to bind or unbind the sync service. It
     * runs from onCreate, from onResume when a login has appeared, after a successful login or
     * registration, and on handler message 2.
     */
    private void init() {
        if (GetLoginInfoHelper.isLogin(this)) {
            initLoginInfo();
            unLoginLayout.setVisibility(View.GONE);
            loginSucLayout.setVisibility(View.VISIBLE);
            btnLogout.setVisibility(View.VISIBLE);
            isLogin = true;
            // The sync time is only shown for a logged-in user, so it is drawn only on this
            // branch.
            initSynTime();

        }else {
            loginSucLayout.setVisibility(View.GONE);
            unLoginLayout.setVisibility(View.VISIBLE);
            btnLogout.setVisibility(View.GONE);
            isLogin = false;
        }

        // Draws the new-version flag from stored info right away; checkAppVersion may then redraw
        // it once the server answers.
        initAppVersion();
        checkAppVersion();
    }
    
    
	/**
	 * With no network, nothing is sent and the flag keeps its stored state. The request blocks, so
	 * it runs on a new thread.
	 */
	private void checkAppVersion() {
		if (NetworkUtil.existNetwork(this)) {
			new Thread() {
				public void run() {
					AccountService as = new AccountServiceImpl();
					ResponseAppVersion response = as.getAPPVersionInfo(SettingAccountActivity.this, LanguageUtil.getCurrentLanguage(),"2");
					// A response code of 0 counts as success, here and in the user info request. A
					// null response is logged as a network error.
					if(response != null && response.getCode() == 0){
						
						boolean isSaved = JournieSupport.saveCurrentAppUpgradeVersionInfo(SettingAccountActivity.this, response);
						if(isSaved){
							// Views may only be changed on the main thread, so the redraw is
							// posted to mHandler. It is posted only when the new info was saved,
							// because initAppVersion reads the saved copy.
							mHandler.post(new Runnable() {
								
								@Override
								public void run() {
									initAppVersion();
								}
							});
						}
						
					}else{
						if(response != null){
							Log.w(TAG, "checkAppVersion:fail->code:" + response.getCode()
								+ ",message:" + response.getMessage());
						}else{
							Log.w(TAG, "checkAppVersion:fail->network error.");
						}
					}
				}
			}.start();
		}
	}

	/**
	 * Shows or hides the new-version flag from the stored upgrade info alone; it does no network
	 * call.
	 */
	private void initAppVersion() {
		boolean hasNewAppUpgradeInfo = JournieSupport.hasNewAppVersion(this);
		if(hasNewAppUpgradeInfo){
			ivNewVersionFlag.setVisibility(View.VISIBLE);
		}else{
			ivNewVersionFlag.setVisibility(View.GONE);
		}
	}
	
    //登陆后的初始化显示账户信息
    private void initLoginInfo() {
    	// Draws the cached VIP info at once so the panel is filled before the server answers. When
    	// a network exists, it then fetches fresh info on a worker thread. On success it saves
    	// that info and sends handler message 1 to redraw; on failure it only logs through message
    	// 0.
    	ServerUserInfo userVipInfo = OauthUtil.getUserVipInfo(this);
    	// Wraps the cached info in a response with code 0 and no message, because
    	// initSettingLoginInfo takes a full response.
    	ResponseUserInfo responseUserInfo = new ResponseUserInfo(0, null, userVipInfo);
    	initSettingLoginInfo(responseUserInfo);
       
    	if(NetworkUtil.existNetwork(this)){
        	new Thread(){
        		@Override
        		public void run() {
        			AccountService as = new AccountServiceImpl();
        			String accessToken = OauthUtil.getOauthAccessToken(SettingAccountActivity.this);
        			ResponseUserInfo userInfo = as.getUserInfo(SettingAccountActivity.this, accessToken);
        			// The fresh info is saved before the redraw message is sent, so a later call
        			// to this method draws it from the cache.
        			if(userInfo != null && userInfo.getCode() == 0){
        				OauthUtil.saveUserVipInfo(SettingAccountActivity.this,userInfo.getUserInfo());
        				Message msg = mHandler.obtainMessage(1);
                        msg.obj = userInfo;
                        mHandler.sendMessage(msg);
        			}else{
        				if(userInfo != null){
        					showLogMessage("not get user's detail info.code:" + userInfo.getCode() + ",message:" + userInfo.getMessage());
        				}else{
        					showLogMessage("not get user's detail info");
        				}
        			}
        		}
        	}.start();
        }
    }

    /**
     * Sends text to handler message 0, which logs it on the main thread. Worker threads use it to
     * report failures.
     */
    protected void showLogMessage(String message) {
        Message msg = mHandler.obtainMessage(0);
        msg.obj = message;
        mHandler.sendMessage(msg);
    }

    /**
     * Wires every control to its action: opening a screen, saving a setting or showing a dialog.
     * It dereferences the fields set by findViews, so it must run after them.
     */
    private void addClickListeners() {
        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryAgent.logEvent("settings_logout");
                showLogOutRemDialog();
            }
        });

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryAgent.logEvent("settings_login");
                Intent mIntent = new Intent(SettingAccountActivity.this, LoginActivity.class);
                // start_type tells the login screen it was opened from settings. The result comes
                // back to onActivityResult under REQUEST_CODE_LOGIN.
                mIntent.putExtra("start_type", LoginActivity.LOGIN_START_FROM_SETTING);
                startActivityForResult(mIntent, REQUEST_CODE_LOGIN);
                // Build.VERSION.SDK is the API level as a string; overridePendingTransition needs
                // API level 5 or higher.
                if (Integer.valueOf(android.os.Build.VERSION.SDK) >= 5) {
                    overridePendingTransition(R.anim.down_in, 0);
                }
            }
        });
        btnGetDiaryNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(SettingAccountActivity.this, RemainDiaryActivity.class);
                // Sends the byte count from the last panel drawn, which is 0 if no user info has
                // been drawn yet.
                mIntent.putExtra("remainCapacity", remainCapacity);
                startActivity(mIntent);
            }
        });
        btnRegist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Registration needs the network, so with no network only the error dialog is
                // shown.
                if (NetworkUtil.existNetwork(SettingAccountActivity.this)) {
                    FlurryAgent.logEvent("settings_newaccount");
                    Intent mIntent = new Intent(SettingAccountActivity.this, RegistActivity.class);
                    mIntent.putExtra("regist_start_type", RegistActivity.START_FROM_MOMENTS_REM_OR_SETTING);
                    startActivityForResult(mIntent, REQUEST_CODE_REGIST);
                    if (Integer.valueOf(android.os.Build.VERSION.SDK) >= 5) {
                        overridePendingTransition(R.anim.down_in, 0);
                    }
                } else {
                    showNetWorkErrorDialog();
                }

            }
        });

        btnUpgradeVip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Each change of the checkbox is saved at once. The starting states were set in findViews
        // before these listeners were attached, so that setChecked call does not save anything.
        btnSynOnlyWifi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                FlurryAgent.logEvent("settings_sync_onlyWifi:" + isChecked);
                JournieSupport.saveWifiSetUpInfo(SettingAccountActivity.this, isChecked);
            }
        });
        btnAutoSyn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                FlurryAgent.logEvent("settings_sync_autosync:" + isChecked);
                JournieSupport.saveSynSettingInfo(SettingAccountActivity.this, isChecked);
            }
        });
        btnPassCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoPasscodeSetUp();
            }
        });

        btnWeiboShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryAgent.logEvent("settings_sharesetting");
                Intent shareIntent = new Intent(SettingAccountActivity.this, ShareActivity.class);
                startActivity(shareIntent);
            }
        });

        btnFeedBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryAgent.logEvent("settings_feedback");
                // Builds a mail intent addressed to support. The body starts with blank lines for
                // the user to write in, followed by the app name, version name, device and Android
                // release.
                Intent email = new Intent(android.content.Intent.ACTION_SEND);
                email.setType("vnd.android-dir/mail");
                String[] emailReciver = new String[]{"support@mail.example"};
                String emailSubject = getResources().getString(R.string.mailSubject);
                StringBuffer buff = new StringBuffer();
                try {
                    buff.append("\n\n\n\n")
                            .append(getString(R.string.mailAppNameRem))
                            .append(getApplicationInfo().loadLabel(getPackageManager()))
                            .append("\n")
                            .append(getString(R.string.mailVersionNameRem))
                            .append(getPackageManager().getPackageInfo(getPackageName(), 0).versionName)
                            .append("\n")
                            .append(getString(R.string.mailDeviceRem))
                            .append(android.os.Build.DEVICE)
                            .append("\n")
                            .append(getString(R.string.mailSystemVersionRem))
                            .append("android OS ")
                            .append(android.os.Build.VERSION.RELEASE);
                } catch (PackageManager.NameNotFoundException e) {
                    // If the package lookup fails, the body keeps whatever was appended before the
                    // failing call.
                    e.printStackTrace();
                }
                String emailBody = buff.toString();

                email.putExtra(android.content.Intent.EXTRA_EMAIL, emailReciver);
                email.putExtra(android.content.Intent.EXTRA_SUBJECT, emailSubject);
                email.putExtra(android.content.Intent.EXTRA_TEXT, emailBody);
                // startActivity throws when no app can handle the intent, so a toast is shown
                // instead of crashing; the two link buttons below do the same.
                try {
                    startActivity(email);
                } catch (Exception e) {
                    Toast.makeText(SettingAccountActivity.this, R.string.no_email_client_rem_text, 3000).show();
                }
            }
        });

        btnRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryAgent.logEvent("settings_rate");
                // Opens the app store page from a URL kept in string resources.
                Intent mIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.moments_google_appstore_download_url)));
                try {
                    startActivity(mIntent);
                } catch (Exception e) {
                    Toast.makeText(SettingAccountActivity.this, R.string.no_iexplorer_client_rem_text, 3000).show();
                }
            }
        });

        btnTermService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.setting_term_service_url)));
                try {
                    startActivity(mIntent);
                } catch (Exception e) {
                    Toast.makeText(SettingAccountActivity.this, R.string.no_iexplorer_client_rem_text, 3000).show();
                }
            }
        });
        btnPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.setting_policy_url)));
                try {
                    startActivity(mIntent);
                } catch (Exception e) {
                    Toast.makeText(SettingAccountActivity.this, R.string.no_iexplorer_client_rem_text, 3000).show();
                }
            }
        });
        
        btnSetIAP.setOnClickListener(new View.OnClickListener() {
        	 @Override
             public void onClick(View v) {
        		 FlurryAgent.logEvent("homepage_settings");
        		 Intent mIntent = new Intent(SettingAccountActivity.this, SettingIAPActivity.class);
                 startActivity(mIntent);
                 if (Integer.parseInt(android.os.Build.VERSION.SDK) >= 5) {
                     overridePendingTransition(R.anim.right_in, R.anim.left_out);
                 }
        	 }
        });
        
        btnSetFont.setOnClickListener(new View.OnClickListener() {
       	 @Override
            public void onClick(View v) {
       		 FlurryAgent.logEvent("settings_font");
       		 Intent mIntent = new Intent(SettingAccountActivity.this, FontColorManageActivity.class);
                startActivity(mIntent);
                if (Integer.parseInt(android.os.Build.VERSION.SDK) >= 5) {
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }
       	 }
       });
       
        btnBackup.setOnClickListener(new View.OnClickListener() {
        	 @Override
             public void onClick(View v) {
        		 FlurryAgent.logEvent("settings_local_backuprestore");
        		 Intent mIntent = new Intent(SettingAccountActivity.this, BackupActivity.class);
                 startActivity(mIntent);
                 if (Integer.parseInt(android.os.Build.VERSION.SDK) >= 5) {
                     overridePendingTransition(R.anim.right_in, R.anim.left_out);
                 }
        	 }
        });
        
        btnExpPDF.setOnClickListener(new View.OnClickListener() {
        	 @Override
             public void onClick(View v) {
        		 FlurryAgent.logEvent("settings_pdflist");
        		 Intent mIntent = new Intent(SettingAccountActivity.this, PDFShowActivity.class);
                 startActivity(mIntent);
                 if (Integer.parseInt(android.os.Build.VERSION.SDK) >= 5) {
                     overridePendingTransition(R.anim.right_in, R.anim.left_out);
                 }
        	 }
        });
        
        btnSettingBack.setOnClickListener(new View.OnClickListener() {
       	 @Override
            public void onClick(View v) {
       		SettingAccountActivity.this.finish();
       	 }
       });
        

        btnMomentWeibo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        btnHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryAgent.logEvent("settings_gohelp");
                Intent mIntent = new Intent(SettingAccountActivity.this, MomentsHelpActivity.class);
                startActivity(mIntent);
                if (Integer.parseInt(android.os.Build.VERSION.SDK) >= 5) {
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }
            }
        });

    }

    protected void showLogOutRemDialog() {
        AlertDialog logoutDialog  = new AlertDialog.Builder(this)
                .setTitle(R.string.logout).setMessage(R.string.setting_log_out_rem_text)
                .setPositiveButton(R.string.logout,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //退出登录.
                                if(isLogin){
                                    // The sync service is bound only while logged in, so it is
                                    // unbound only in that case. unbindSynService also clears
                                    // synBinder.
                                    unbindSynService();
                                }
                                isLogin = false;
                                GetLoginInfoHelper.setLoginState(SettingAccountActivity.this, true);
                                loginSucLayout.setVisibility(View.GONE);
                                btnLogout.setVisibility(View.GONE);
                                unLoginLayout.setVisibility(View.VISIBLE);

                                //退出登录主题皮肤也要随着改变
                                String prevThemeName = ThemeUtil.getCurrentTheme(SettingAccountActivity.this);
                                // With no current theme recorded, the default theme package stands
                                // in for it. The theme is replaced only when the user's theme
                                // setting differs from it, which avoids a needless reload.
                                if (prevThemeName == null) {
                                    prevThemeName = ThemeUtil.DEFAULT_THEME_PACKAGE_NAME;
                                }
                                String currThemeName = ThemeUtil.getCurrentUserThemeSettingInfo(SettingAccountActivity.this);
                                if (!ThemeUtil.isEqualsForThemeInfo(prevThemeName, currThemeName)) {
                                    ThemeUtil.replaceTheme(SettingAccountActivity.this, currThemeName);
                                }
                            }
                        }).setNegativeButton(R.string.deleteCancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).create();
        
        // Shows the dialog only while the activity is not finishing and the dialog is not already
        // showing, since showing a dialog for a finishing activity can throw.
        if(logoutDialog != null && !this.isFinishing() && !logoutDialog.isShowing()){
        	logoutDialog.show();
        }
    }

    /**
     * An error dialog whose only button just closes it.
     */
    protected void showNetWorkErrorDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.network_disable_title)
                .setMessage(R.string.network_disable_message)
                .setNeutralButton(R.string.network_dialog_cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
    }

    /**
     * Sends a blocking upgrade request, so it must run off the main thread; the retry button in
     * showNetworkError runs it on a new thread. A non-null reply sends handler message 2, which
     * reruns init().
     */
    private void gotoUpgradeVIP() {
        AccountService as = new AccountServiceImpl();
        String accessToken = OauthUtil.getOauthAccessToken(this);
        ResponseUpgradeInfo upgradeInfo = as.upgradeVIP(this, accessToken, String.valueOf(1));
        if (upgradeInfo != null) {
            Message msg = mHandler.obtainMessage(2);
            msg.obj = upgradeInfo;
            mHandler.sendMessage(msg);
        }
    }

    //找到控件
    private void findViews() {
        // The sync views are found first; findSynViews also draws the sync time and attaches the
        // sync-now listener.
        findSynViews();

        // Moments登入/未登入信息
        loginSucLayout = (LinearLayout) findViewById(R.id.synLoginLayout);
        unLoginLayout = (LinearLayout) findViewById(R.id.synUnLoginLayout);

        btnLogout = (Button) findViewById(R.id.setting_log_out);
        btnRegist = (LinearLayout) findViewById(R.id.setting_regist);
        btnLogin = (LinearLayout) findViewById(R.id.setting_login);

        //账户类型信息
        tvAccountEmail = (TextView) findViewById(R.id.setting_account_email);
        tvAccountType = (TextView) findViewById(R.id.setting_account_type);
        btnUpgradeVip = (LinearLayout) findViewById(R.id.setting_account_update_vip);

        pbMonthUsedNum = (ProgressBar) findViewById(R.id.setting_month_use_num);
        tvMonthUseMaxNum = (TextView) findViewById(R.id.setting_month_use_max_num);
        tvMonthUsedNum = (TextView) findViewById(R.id.setting_month_used_num);
        tvMonthHasDays = (TextView) findViewById(R.id.setting_month_has_days);

        vipState = (TextView) findViewById(R.id.setting_vip_state_tv);
        tvVipRenew = (TextView) findViewById(R.id.setting_vip_renew_tv);
        ivVipIcon = (ImageView) findViewById(R.id.setting_vip_state_iv);

        // Both checkboxes start from the stored settings, before addClickListeners attaches the
        // listeners that save changes.
        btnSynOnlyWifi = (CheckBox) findViewById(R.id.sidebutton);
        btnSynOnlyWifi.setChecked(JournieSupport.isSynOnlyWifi(this));

        btnAutoSyn = (CheckBox) findViewById(R.id.btnAutoSyn);
        btnAutoSyn.setChecked(JournieSupport.isAutoSyn(this));

        btnPassCode = (LinearLayout) findViewById(R.id.setting_passlock);
        btnWeiboShare = (LinearLayout) findViewById(R.id.setting_share);

        btnFeedBack = (LinearLayout) findViewById(R.id.setting_feedback);

        btnRate = (Button) findViewById(R.id.setting_rate);
        btnAboutUs = (Button) findViewById(R.id.setting_about_us);
        btnTermService = (Button) findViewById(R.id.setting_term_service);
        btnHelp = (Button) findViewById(R.id.setting_help);
        btnMomentWeibo = (LinearLayout) findViewById(R.id.setting_weibo);

        btnGetDiaryNum = (Button) findViewById(R.id.setting_month_diary_num_enable);
        btnSettingBack = (Button) findViewById(R.id.btnSettingBack);
        btnPolicy = (Button) findViewById(R.id.setting_policy);
        
        tvPassProtectState = (TextView) findViewById(R.id.setting_diary_protect_state);
        
        btnSetIAP = (Button) findViewById(R.id.setting_iap);
        btnSetFont = (Button) findViewById(R.id.setting_font);
        btnBackup = (Button) findViewById(R.id.setting_backup);
        btnExpPDF = (Button) findViewById(R.id.setting_pdf);
        
        ivNewVersionFlag = (ImageView) findViewById(R.id.ivNewVersionFlag);
    }

    /**
     * Finds the sync views, draws the last sync time and attaches the sync-now click handler.
     */
    private void findSynViews() {
        not_syn_yet = (TextView) findViewById(R.id.not_syn_yet);
        btnLoginSyn = (Button) findViewById(R.id.setting_syn);
        tvSynTimePrefix = (TextView) findViewById(R.id.setting_sync_time_prefix);
        tvSynTime = (TextView) findViewById(R.id.setting_syn_time_last);
        // initSynTime writes to the three views found just above, so it must come after them.
        initSynTime();

        // A click clears the time labels, then asks onSynStart whether a sync may begin. If it
        // refuses, the button still shows the syncing text and is restored later. If it agrees and
        // the service is bound, the sync is started and progress reporting is tied to the click
        // time.
        btnLoginSyn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                not_syn_yet.setVisibility(View.GONE);
                tvSynTimePrefix.setText("");
                tvSynTime.setText("");
                // A disabled button means a sync is already under way, so the click only repeats
                // the syncing text.
                if (btnLoginSyn.isEnabled()) {
                    FlurryAgent.logEvent("settings_sync_now");
                    long startTime = Calendar.getInstance().getTimeInMillis();
                    boolean isSyn = onSynStart();
                    // Disabled even when onSynStart refused, so a second tap falls into the else
                    // branch until the delayed restore runs.
                    btnLoginSyn.setEnabled(false);
                    btnLoginSyn.setText(getString(R.string.account_syning));
                    if(!isSyn){
                        long endTime = Calendar.getInstance().getTimeInMillis();
                        if(endTime - startTime < SYN_DELAY_SECONDS){
                            // delayMills is what remains of SYN_DELAY_SECONDS since the click. If
                            // onSynStart took 1,200 ms, for example while showing a dialog, the
                            // button is restored 3,800 ms later.
                            long delayMills = SYN_DELAY_SECONDS - endTime + startTime;

                            mHandler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    initSynTime();
                                    btnLoginSyn.setEnabled(true);
                                    btnLoginSyn.setText(R.string.login_succ_syn);
                                }
                            }, delayMills);
                        }				
                    }else{
                        // synBinder is null until onServiceConnected runs; in that case the button
                        // state is changed but no sync is started from here.
                        if(synBinder != null){
                            if (!synBinder.isSyning()) {
                                new Thread() {
                                    @Override
                                    public void run() {
                                        // startSyn is called on a new thread so that the click
                                        // handler returns at once; the binder's isSyning check
                                        // just above keeps a second sync from starting.
                                        synBinder.startSyn();
                                    }
                                }.start();
                            }
                            synBinder.refreshSynProgress(startTime);
                        }

                    }
                } else {
                    btnLoginSyn.setText(getString(R.string.account_syning));
                }

            }
        });

    }

    /**
     * Set when the service connects and cleared on unbind, so it is null while the service is not
     * bound.
     */
    SynService.SynBinder synBinder;

    /**
     * Set as soon as the bind is requested, before the connection arrives. It keeps bindSynService
     * and unbindSynService from binding or unbinding twice.
     */
    private boolean isSynServiceBound = false;

    /**
     * BIND_AUTO_CREATE creates SynService if it is not running. The connection arrives later in
     * serviceConnection.
     */
    private void bindSynService() {
        if(!isSynServiceBound){
            Intent mIntent = new Intent(this, SynService.class);
            bindService(mIntent, serviceConnection, BIND_AUTO_CREATE);
            isSynServiceBound = true;
        }
    }

    /**
     * On connection, the activity registers itself as the binder's progress listener so that sync
     * callbacks reach it. If a sync is already running, the button is put into the syncing state.
     * Otherwise only the last sync time is drawn.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The service is expected to return a SynService.SynBinder from onBind; any other
            // binder type makes this cast throw.
            synBinder = (SynService.SynBinder)service;
            // A connection that arrives after logout is ignored, so no listener is registered.
            if(GetLoginInfoHelper.isLogin(SettingAccountActivity.this)){
                if(synBinder != null && synBinder.isBinderAlive()){
                    synBinder.setRspl(SettingAccountActivity.this);
                    boolean isSynning = synBinder.isSyning();
                    if(isSynning){
                        //当正在同步时，防止用户再启动本地同步程序
                        boolean isCanSyn = onSynStart();
                        // onSynStart disables the button and shows the syncing text when it
                        // agrees. If it refuses, for example with no network, the screen is reset
                        // as if the sync had finished.
                        if(isCanSyn){
                            synBinder.refreshSynProgress(Calendar.getInstance().getTimeInMillis());
                        }else{
                            onSynComplete();
                        }
                    }else{
                        initSynTime();
                    }
                }
            }

        }
    };

    /**
     * The bound flag and synBinder are cleared after unbinding, so a second call does nothing.
     */
    private void unbindSynService() {
        if(isSynServiceBound){
            unbindService(serviceConnection);
            isSynServiceBound = false;
            synBinder = null;
        }
    }

    /**
     * Does nothing when logged out. Otherwise it shows either the not-synced label or the last
     * check time.
     */
    private void initSynTime() {

        if (GetLoginInfoHelper.isLogin(this)) {
            // 显示 上次同步检查时间
            SynCheckTimeManager sctm = new SynCheckTimeManager(this);

            long lastCheckTime = sctm.getLastCheck();
            // 如果是0的话显示为过去没有同步过
            if (lastCheckTime == 0) {
                tvSynTimePrefix.setText("");
                not_syn_yet.setVisibility(View.VISIBLE);
                tvSynTime.setText(null);
            } else {
                tvSynTimePrefix.setText(getString(R.string.last_syn_time));
                not_syn_yet.setVisibility(View.GONE);
                // The last check time is stored in seconds and multiplied by 1000 for milliseconds
                // before it is formatted.
                String time = CalendarUtil.getSynTime(lastCheckTime * 1000);
                tvSynTime.setText("  " + time);
            }

        }
    }

    protected void onStart() {
        // Refreshed each time the screen becomes visible, because the passcode screen opened from
        // here can change the state.
        tvPassProtectState.setText(getProtectState());
        Log.d(TAG,"onStart");
        super.onStart();
    }

    protected void onResume() {
        Log.d(TAG,"onResume");
        // Rebuilds the panel when a login happened while this screen was in the background.
        if(!isLogin && GetLoginInfoHelper.isLogin(this)){
            init();
        }

        // Binding happens on every resume and unbinding in onStop. bindSynService skips the bind
        // while already bound, so a pause and resume does not bind twice.
        if(isLogin){
            bindSynService();
        }
        super.onResume();
    }

    protected void onPause() {
        Log.d(TAG,"onPause");
        super.onPause();
    }

    @Override
    protected void onStop() {
        Log.d(TAG,"onStop");
        // Unbinding while stopped means sync callbacks no longer update hidden views; onResume
        // binds again.
        if(isLogin){
            unbindSynService();
        }

        super.onStop();
    }

    /**
     * Mirrors the panel that is shown. It can lag behind GetLoginInfoHelper until init() runs
     * again.
     */
    boolean isLogin = false;

    private int getProtectState() {
        //获取加密状态，判断是否加密；
        SharedPreferences userPasswordInfo = getSharedPreferences("moments_pwd_info", MODE_PRIVATE);
        // Reads the passcode flag from the private preferences file, defaulting to false. A
        // protected state gives the passcodeDisable string, and any other state gives
        // passcodeEnable.
        boolean isProtected = userPasswordInfo.getBoolean("is_protect", false);

        return isProtected?R.string.passcodeDisable:R.string.passcodeEnable;
    }

    /**
     * Shown when login or registration succeeded but no network exists. Cancel only closes the
     * dialog.
     */
    private void showNetworkError() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.network_disable_title)
                .setMessage(R.string.network_disable_message)
                .setPositiveButton(R.string.network_dialog_cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                .setNegativeButton(R.string.network_disable_retry,
                        new DialogInterface.OnClickListener() {
                            // Retry sends the upgrade request on a worker thread; its reply
                            // reaches init() through handler message 2.
                            public void onClick(DialogInterface dialog, int which) {
                                new Thread() {
                                    public void run() {
                                        gotoUpgradeVIP();
                                    }
                                }.start();
                            }
                        }).create().show();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK from the login or register screen is handled; any other request code or
        // result is ignored.
        if(requestCode == REQUEST_CODE_REGIST || requestCode == REQUEST_CODE_LOGIN){
            if(resultCode == Activity.RESULT_OK){
                if(NetworkUtil.existNetwork(this)){
                    // Cleared so that init() sets isLogin again from the stored login state.
                    isLogin = false;
                    init();
                    initSynTime();
                    // After a login, the theme follows the user's theme setting. It is replaced
                    // only when that setting differs from the current theme, or from the default
                    // package when no theme is recorded.
                    String prevThemeName = ThemeUtil.getCurrentTheme(this);
                    if (prevThemeName == null) {
                        prevThemeName = "com.galvivia.journie.android.theme.default";
                    }
                    String currThemeName = ThemeUtil.getCurrentUserThemeSettingInfo(this);
                    if (!ThemeUtil.isEqualsForThemeInfo(prevThemeName, currThemeName)) {
                        ThemeUtil.replaceTheme(this, currThemeName);
                    }
                }else{
                    // Without network, the panel is not refreshed and the retry dialog is shown
                    // instead.
                    showNetworkError();
                }
            }
        }
    }

    /**
     * Opens the passcode screen with a slide transition on API level 5 or higher.
     */
    private void gotoPasscodeSetUp(){
        int version = Integer.valueOf(android.os.Build.VERSION.SDK);
        Intent passIntent = new Intent(this, SettingPasscodeActivity.class);
        startActivity(passIntent);
        if(version >= 5){
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }
    }

    /**
     * Runs on the main thread when a sync ends, through onSynComplete. When logged in, it
     * re-enables the sync button, redraws the sync time and reloads the account info, which the
     * sync may have changed. The base class then handles isShow.
     */
    @Override
    public void refreshSynState(boolean isShow) {
        if (GetLoginInfoHelper.isLogin(this)) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    btnLoginSyn.setEnabled(true);
                    btnLoginSyn.setText(R.string.login_succ_syn);
                    initSynTime();
                }
            });
            // Called straight from here rather than posted, because it only starts a worker thread
            // for the network part.
            initLoginInfo();
        }
        super.refreshSynState(isShow);
    }

    /**
     * Progress can be reported off the main thread, so the button text is posted to mHandler.
     * Values outside 1 to 100 are ignored.
     */
    @Override
    public void onProgressChanged(int progress) {
    	if(progress > 0 && progress <=100){
    		 final int tempPro = progress;
    	        mHandler.post(new Runnable() {
    	            public void run() {
    	                String text  = getString(R.string.account_syning) + "(" + String.valueOf(tempPro + "%") + ")";
    	                // If the syncing string contains "...", it is removed so that the
    	                // percentage reads cleanly: "X...(40%)" becomes "X(40%)".
    	                if(text.contains("...")){
    	                	text = text.replace("...", "");
    	                }
    	                btnLoginSyn.setText(text);
    	            }
    	        });
    	}
    }

    /**
     * Checks, in order, that the button is enabled, that a network exists, that Wi-Fi is present
     * when sync is set to Wi-Fi only, that no diaries are waiting for upload, and that an SD card
     * exists. It returns true only when all pass, and then it disables the button and shows the
     * syncing text. Each refusal shows its own dialog or toast.
     */
    @Override
    public boolean onSynStart() {
        boolean isCanSyn = true;
        if (btnLoginSyn.isEnabled()) {// 如果同步被允许进行
            // 判断网络是否可用,如果不可用,显示给用户相关提示
            if (!NetworkUtil.existNetwork(this)) {
                // No network: the error dialog is shown and the sync is refused.
                showNetWorkErrorDialog();
                isCanSyn = false;
            } else {// 判断同步是否是WiFi同步,如果是,那么需要判断网络是否是WiFi

                // When sync is limited to Wi-Fi and the current network is not Wi-Fi, the user is
                // told why and the sync is refused.
                if (JournieSupport.isSynOnlyWifi(this)) {
                    if (!NetworkUtil.isWifiForNetwork(this)) {
                        isCanSyn = false;
                        Dialog dialog = new AlertDialog.Builder(this)
                                .setMessage(R.string.syn_no_wifi_rem)
                                .setNeutralButton(
                                        R.string.network_disable_btn_text,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        }).create();
                        dialog.show();
                    }
                }
                if (isCanSyn) {
                    // When this flag is set, the sync is refused while the current user still has
                    // records that need updating or creating.
                    if(OauthUtil.isNoUploadDiary(this)){
                        // The database adapter is shared through the application class; it is
                        // created and opened here only if no other screen has done so yet.
                        if (MomentsApplication.adapter == null) {
                        MomentsApplication.adapter = new MyDataBaseAdapter(this);
                        MomentsApplication.adapter.open();
                    }
                       long userID = OauthUtil.getUserID(this);
                        boolean hasNotUploadDiary = MomentsApplication.adapter.hasNeedUpdateOrCreate(userID);
                        if(hasNotUploadDiary){
                            isCanSyn = false;
                            showNoUploadRemDialog();
                        }
                    }
                    //否则正常流程
                    if(isCanSyn){
                        // Sync needs an SD card; without one a toast is shown and the sync is
                        // refused.
                        if (!IOUtil.existSDCard()) {
                            Toast.makeText(this, R.string.sdcardRem, 3000).show();
                            isCanSyn = false;
                        } else {
                            btnLoginSyn.setEnabled(false);
                            btnLoginSyn.setText(getString(R.string.account_syning));
                            isCanSyn = true;
                        }
                    }
                }
            }
        } else { // 如果同步已经在进行了,那么提示用户同步正在进行
            // A disabled button is taken to mean a sync is already running, so the syncing text is
            // shown again and false is returned.
            btnLoginSyn.setEnabled(false);
            btnLoginSyn.setText(getString(R.string.account_syning));
            isCanSyn = false;
        }
        return isCanSyn;
    }

    /**
     * Tells the user that a sync cannot run yet; the button only closes the dialog. It is shown
     * only while the activity is not finishing and the dialog is not already showing.
     */
    private void showNoUploadRemDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.need_login_title)
                .setMessage(R.string.no_space_for_syn_message_vip)
                .setNeutralButton(R.string.network_disable_btn_text,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).create();
        if(dialog != null && !isFinishing() && !dialog.isShowing()){
        	dialog.show();
        }
    }

    /**
     * The service calls this when a sync ends; the reset is posted so that it runs on the main
     * thread.
     */
    @Override
    public void onSynComplete() {
        mHandler.post(new Runnable() {
            public void run() {
                refreshSynState(true);
            }
        });
    }

    /**
     * When logged in, the button, the sync time and the account info are restored on the main
     * thread. Error code 112 also shows the same dialog used for diaries waiting to upload; any
     * other code only gets the reset.
     */
    @Override
    public void onSynFailure(int errorCode) {
    	if(GetLoginInfoHelper.isLogin(this)){
    		 mHandler.post(new Runnable() {
	             public void run() {
	                 btnLoginSyn.setEnabled(true);
	                 btnLoginSyn.setText(R.string.login_succ_syn);
	                 initSynTime();
	                 initLoginInfo();
	             }
	         });
    	}
       
        switch (errorCode) {
            case 112:
                mHandler.post(new Runnable() {
                    public void run() {
                        showNoUploadRemDialog();
                    }
                });
                break;
        }
    }

    /**
     * Holds milliseconds despite its name, 5,000 ms. It is the shortest time the sync button stays
     * disabled after a refused sync.
     */
    public static final long SYN_DELAY_SECONDS = 5*1000;
    
}
