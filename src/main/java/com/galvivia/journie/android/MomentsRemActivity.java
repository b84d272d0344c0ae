/*
 * Shows an introduction screen: a four-page image pager whose radio-button indicators and pages
 * select each other, plus register, login and skip actions that each end in MainActivity. onCreate
 * loads a theme skin layout when there is one, and falls back to the bundled layout when the skin
 * cannot be set or searched. It then wires the listeners. Each onStart schedules a check for a
 * pending database upgrade 1.5 s later; the upgrade runs on a worker thread under a progress
 * dialog, and on failure a page-count decrement is recorded and the screen finishes.
 */
package com.galvivia.journie.android;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.galvivia.journie.android.account.GetLoginInfoHelper;
import com.galvivia.journie.android.account.JournieSupport;
import com.galvivia.journie.android.adapter.MyDataBaseAdapter;
import com.galvivia.journie.android.diary.DBManager;
import com.galvivia.journie.android.home.MainActivity;
import com.galvivia.journie.android.loginRegist.LoginActivity;
import com.galvivia.journie.android.loginRegist.RegistActivity;
import com.galvivia.journie.android.theme.ThemeUtil;
import com.galvivia.journie.android.upgrade.UpgradeServerImpl;
import com.galvivia.journie.android.upgrade.UpgradeService;
import com.galvivia.journie.android.util.IOUtil;
import com.galvivia.journie.android.util.NetworkUtil;
import com.galvivia.journie.android.util.Util;

public class MomentsRemActivity extends BaseActivity {
	private static final String TAG = "MomentsRemActivity";
	LinearLayout rootLayout;
    Button btnRegist;
    
    Button btnLogin;
    
    TextView tvSkip;
    
    RadioButton btnPageOne;
    RadioButton btnPageTwo;
    RadioButton btnPageThree;
    RadioButton btnPageFour;
    
    ViewPager visitViewPager;
    VisitPageAdapter pageAdapter;
    
    /**
     * Root of whichever layout was set, skin or bundled; findViews and onDestroy search from it,
     * so it must match the content view.
     */
    View themeView;
    
    /**
     * Created only when null and set back to null once cancelled, so one dialog is shown per
     * upgrade.
     */
    ProgressDialog upgradeRemDialog;
    
    // Set and cleared on the UI thread while an upgrade runs on its worker thread.
    private static boolean upgrading = false;
    
    /**
     * These two codes tell the register and login results apart in onActivityResult.
     */
    private static final int REQUEST_CODE_REGIST = 163;
    
    private static final int REQUEST_CODE_LOGIN = 274;
    
    /**
     * Built when the activity is constructed on the UI thread, so every runnable posted to it runs
     * on that thread.
     */
    Handler mHandler = new Handler();
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate records the current theme in BaseActivity; requestWindowFeature must
        // still come before the first setContentView.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        // theme support
        View view = ThemeUtil.getSkinLayoutByActivity(this, 1009);
        LayoutInflater inflater = LayoutInflater.from(this);
        View oriView = null;
        if (view != null) {
            // If the skin view cannot be set, the bundled layout replaces it.
            try {
                setContentView(view);
                themeView = view;
            } catch (Exception e) {
                oriView = inflater.inflate(R.layout.moments_new_user_visit_rem, null);
                setContentView(oriView);
                themeView = oriView;
            }
        } else {         // no skin
            oriView = inflater.inflate(R.layout.moments_new_user_visit_rem, null);
            setContentView(oriView);
            themeView = oriView;
        }
        
        // A skinned layout missing a view, or holding one of the wrong type, makes findViews
        // throw, and the bundled layout is loaded instead and its views found.
        try {
            // A second failure here, after the bundled layout is loaded, is not caught.
            findViews();
        } catch (Exception e) {
            oriView = inflater.inflate(R.layout.moments_new_user_visit_rem, null);
            setContentView(oriView);
            themeView = oriView;
            findViews();
        }
        
        // Must follow findViews, because each listener is attached to a view it found.
        addClickListeners();
        
        // init some data
        init();
    }
    
    private void init() {
        // record the ad page number
        JournieSupport.saveComeInAccountAdPageNum(this, JournieSupport.REM_PAGE_SHOW_NUM_OPERATION_TYPE_ADD);
    }

    @Override
    protected void onStart() {
        // Posted on every start, so returning to this screen checks again; the upgrading guard
        // stops a second run.
        mHandler.postDelayed(new Runnable() {
            public void run() {
                checkWhetherToUpgradeDB();
            }}, 1500);
        super.onStart();
    }
    
    private void checkWhetherToUpgradeDB () {
        // An upgrade still running from an earlier start, of this screen or of one recreated
        // since, is neither checked nor started again.
        if (upgrading) {
            return;
        }
        // check whether to upgrade database
        if(MomentsApplication.adapter == null){
        	MomentsApplication.adapter = new MyDataBaseAdapter(this);
        	MomentsApplication.adapter.open();
        }
        // The cursor only acts as a gate: its rows are not read, and a null cursor skips the whole
        // check.
        Cursor cursor = MomentsApplication.adapter.fetchAllData();
        if (cursor != null) {
            cursor.close();
            MomentsApplication.adapter.close();
            // DBManager decides from its stored upgrade info whether an upgrade is pending.
            boolean isUpgrade = DBManager.isUpgradeDB(this);
            if (isUpgrade) {
                // Without an SD card nothing is upgraded: a toast is shown, the page count is
                // decremented, and a dialog whose only button finishes the screen is shown.
                if (!IOUtil.existSDCard()) {
                    Toast.makeText(this, R.string.sdcardRem, MomentsApplication.TOAST_SHOW_NORMAL_TIME).show();
                    JournieSupport.saveComeInAccountAdPageNum(this, JournieSupport.REM_PAGE_SHOW_NUM_OPERATION_TYPE_MINUS);
                    showUpgradeFailDialog();
                } else {
                    // A dialog that is still open is reused instead of being stacked.
                    if (upgradeRemDialog == null) {
                        upgradeRemDialog = ProgressDialog.show(this, 
                                getString(R.string.upgrade_db_rem_dialog_title), 
                                        getString(R.string.upgrade_db_rem_dialog_message));
                    }
                    final UpgradeService service = new UpgradeServerImpl(this);
                    // Both versions are read on the UI thread before the worker starts, and they
                    // are final so the worker and the result runnable can capture them.
                    final int oldVersion = DBManager.getCurrentUpgradeOldVersion(this);
                    final int newVersion = DBManager.getCurrentUpgradeNewVersion(this);
                    // Set before the thread starts, so any check that runs during the upgrade
                    // returns at once.
                    upgrading = true;
                    // The upgrade runs on a worker thread, so the dialog draws meanwhile; its
                    // result is handled back on the UI thread through mHandler.
                    new Thread() {
                        public void run() {
                            // The only work done on the worker thread; everything after it is
                            // posted back to mHandler.
                            final boolean flag = service.upgradeAPP(oldVersion, newVersion);
                            mHandler.post(new Runnable() {
                                public void run() {
                                    // Cleared on both success and failure, so a later start may
                                    // try the upgrade again.
                                    upgrading = false;
                                    if (flag) {
                                        Log.d(TAG, "onUpgrade:success->oldVersion:" + oldVersion + "|newVersion:" + newVersion);
                                        // After success the stored upgrade info is cleared through
                                        // DBManager.
                                        DBManager.clearDBUpgradeInfo(MomentsRemActivity.this);
                                    } else {
                                        Log.d(TAG, "onUpgrade:failure->oldVersion:" + oldVersion + "|newVersion:" + newVersion);
                                    }
                                    // onDestroy may have dismissed and dropped the dialog meanwhile.
                                    if (upgradeRemDialog != null && upgradeRemDialog.isShowing()) {
                                        upgradeRemDialog.cancel();
                                        upgradeRemDialog = null;
                                    }
                                    if (!flag) {
                                        Toast.makeText(MomentsRemActivity.this, R.string.upgrade_db_failure_rem, MomentsApplication.TOAST_SHOW_NORMAL_TIME).show();
                                        JournieSupport.saveComeInAccountAdPageNum(MomentsRemActivity.this, JournieSupport.REM_PAGE_SHOW_NUM_OPERATION_TYPE_MINUS);
                                        // Finishing waits TOAST_SHOW_NORMAL_TIME (3000 ms) after
                                        // the failure toast is shown.
                                        mHandler.postDelayed(new Runnable() {
                                            public void run() {
                                                finish();
                                            }
                                        }, MomentsApplication.TOAST_SHOW_NORMAL_TIME);
                                    }
                                }
                            });
                        }
                    }.start();
                }
            }
        }
    }
    
    /**
     * Not cancelable, so the neutral button, which finishes the screen, is the only way out.
     */
    private void showUpgradeFailDialog() {
        new AlertDialog.Builder(this)
            .setTitle(R.string.upgrade_db_failure_rem_dialog_title)
            .setMessage(R.string.upgrade_db_failure_rem_dialog_message)
            .setNeutralButton(R.string.upgrade_db_failure_rem_dialog_btn_netrul_text, 
                    new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            })
            .setCancelable(false)
            .create()
            .show();
    }
    
    protected void onDestroy() {
        // Cancelled before super.onDestroy so the dialog's window does not outlive the activity;
        // setting it to null lets the upgrade callback skip the cancel.
        if (upgradeRemDialog != null && upgradeRemDialog.isShowing()) {
            upgradeRemDialog.cancel();
            upgradeRemDialog = null;
        }
        super.onDestroy();
        Log.v("nanoha", "onDestory MomentsRemActivity");
        // Releases the drawables under rootLayout; this needs themeView to contain that id.
        Util.unbindDrawables(themeView.findViewById(R.id.rootLayout));
        System.gc();
    }
    
    private void addClickListeners() {
        btnRegist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registHelp();
            }
        });
        
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(MomentsRemActivity.this, LoginActivity.class);
                // Passes start_type 299 for LoginActivity to read; the result returns through
                // REQUEST_CODE_LOGIN.
                mIntent.putExtra("start_type", 299);
                startActivityForResult(mIntent, REQUEST_CODE_LOGIN);
                // Build.VERSION.SDK is a string and is parsed here; overridePendingTransition
                // exists only from API level 5.
                if (Integer.valueOf(android.os.Build.VERSION.SDK) >= 5) {
                    overridePendingTransition(R.anim.down_in, 0);
                }
            }
        });
        
        tvSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skipToMainActivity(false);
            }
        });
        
        // Page changes check the matching radio button and radio checks set the page, with indexes
        // 0 to 3 matching the four images from getPageImgIds.
        visitViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int state) {}
            public void onPageScrolled(int arg0, float arg1, int arg2) {}
            public void onPageSelected(int index) {
                switch (index) {
                case 0:
                    btnPageOne.setChecked(true);
                    break;
                case 1:
                    btnPageTwo.setChecked(true);
                    break;
                case 2:
                    btnPageThree.setChecked(true);
                    break;
                case 3:
                    btnPageFour.setChecked(true);
                    break;
                // Any index beyond 3 leaves every indicator unchanged.
                default:
                    break;
                }
            }
        });
        
        btnPageOne.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                // Only the check event moves the pager; unchecking is ignored.
                if (isChecked) {
                    visitViewPager.setCurrentItem(0);
                }
            }
        });
        
        btnPageTwo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                if (isChecked) {
                    visitViewPager.setCurrentItem(1);
                }
            }
        });
        
        btnPageThree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                if (isChecked) {
                    visitViewPager.setCurrentItem(2);
                }
            }
        });
        
        btnPageFour.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                if (isChecked) {
                    visitViewPager.setCurrentItem(3);
                }
            }
        });
    }
    
    /**
     * A view of the wrong type throws ClassCastException at its cast, and a missing
     * view_pager_layout throws at addView; either one triggers the bundled-layout retry in
     * onCreate.
     */
    private void findViews() {
        rootLayout = (LinearLayout) themeView.findViewById(R.id.rootLayout);
        btnRegist = (Button) themeView.findViewById(R.id.regist_create_an_account);
        btnLogin = (Button) themeView.findViewById(R.id.regist_sign_in);
        tvSkip = (TextView) themeView.findViewById(R.id.tv_skip);
        btnPageOne = (RadioButton) themeView.findViewById(R.id.visit_page_one_btn);
        btnPageTwo = (RadioButton) themeView.findViewById(R.id.visit_page_two_btn);
        btnPageThree = (RadioButton) themeView.findViewById(R.id.visit_page_three_btn);
        btnPageFour = (RadioButton) themeView.findViewById(R.id.visit_page_four_btn);
        
        LinearLayout view_pager_layout = (LinearLayout) themeView.findViewById(R.id.view_pager_layout);
        // The pager is built in code and added to the placeholder layout, so a retry builds a new
        // pager for the new layout.
        visitViewPager = new ViewPager(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, 
                LinearLayout.LayoutParams.FILL_PARENT);
        view_pager_layout.addView(visitViewPager, params);
        
        // Each page inflates moments_visit_page_item with one image id, in array order.
        pageAdapter = new VisitPageAdapter(this, R.layout.moments_visit_page_item, getPageImgIds());
        visitViewPager.setAdapter(pageAdapter);
        visitViewPager.setCurrentItem(0);
    }
    
    /**
     * Array order is page order; its four entries match the four radio buttons and page indexes 0
     * to 3.
     */
    private int[] getPageImgIds() {
        return new int[] {
            R.drawable.log_logo_cn,
            R.drawable.log_show_1,
            R.drawable.log_show_2,
            R.drawable.log_show_3
        };
    }
    
    private void registHelp() {
        // Registration needs a network; without one a dialog is shown whose only button just
        // closes it.
        if (NetworkUtil.existNetwork(MomentsRemActivity.this)) {
            Intent mIntent = new Intent(MomentsRemActivity.this, RegistActivity.class);
            mIntent.putExtra("regist_start_type", RegistActivity.START_FROM_MOMENTS_REM_OR_SETTING);
            startActivityForResult(mIntent, REQUEST_CODE_REGIST);
            if (Integer.valueOf(android.os.Build.VERSION.SDK) >= 5) {
                overridePendingTransition(R.anim.down_in, 0);
            }
        } else {
            new AlertDialog.Builder(MomentsRemActivity.this)
                    .setTitle(R.string.regist_fail)
                    .setMessage(R.string.regist_fail_rem)
                    .setPositiveButton(R.string.network_dialog_cancel, 
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {}
                    }).show();
        }
    }
    
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK from register or login moves on to MainActivity; any other result leaves
        // this screen open.
        if (requestCode == REQUEST_CODE_REGIST) {
            if (resultCode == RESULT_OK) {
                skipToMainActivity(true);
            }
        } else if (requestCode == REQUEST_CODE_LOGIN) {
            if (resultCode == RESULT_OK) {
                skipToMainActivity(true);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    private void skipToMainActivity(boolean isLogin) {
        // Skip passes false, so setLoginState receives true; a successful register or login passes
        // true, so it receives false.
        GetLoginInfoHelper.setLoginState(MomentsRemActivity.this, !isLogin);
        startActivity(new Intent(MomentsRemActivity.this, MainActivity.class));
        // Finishing means Back from MainActivity does not return here; the transition is set after
        // finish so that it applies to this switch.
        finish();
        if (Integer.valueOf(android.os.Build.VERSION.SDK) >= 5) {
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }
    }
}
