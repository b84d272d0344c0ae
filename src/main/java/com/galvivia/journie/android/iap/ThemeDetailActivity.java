/*
 * Shows one downloadable theme or paper passed in through the launching intent, with its preview
 * images in a ViewPager kept in step with a row of radio indicators, and one action button whose
 * label and behaviour follow the item's type code (111 in store, 444 downloading, 333 in use, 666
 * bought). Pressing the button for a free or bought item fetches a download URL on a worker thread
 * and posts the answer back to the main thread. If the file is already on storage, the item is
 * marked in use; otherwise IAPDownloadService is started and the progress bar replaces the button.
 * Progress comes back through a broadcast receiver that is registered in onStart and unregistered
 * in onStop, and onStart also reconciles an item left stuck while downloading. The shared
 * isRefresh flag records whether the cached "my" list changed, and it is turned into RESULT_OK
 * when the user leaves.
 */
package com.galvivia.journie.android.iap;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.galvivia.journie.android.R;
import com.galvivia.journie.android.account.GetLoginInfoHelper;
import com.galvivia.journie.android.account.OauthUtil;
import com.galvivia.journie.android.iap.adapter.ThemeDetailPageAdapter;
import com.galvivia.journie.android.iap.bean.DownloadIAP;
import com.galvivia.journie.android.iap.bean.IAPBean;
import com.galvivia.journie.android.iap.bean.MyEmoj;
import com.galvivia.journie.android.iap.bean.ResponseIAPBuy;
import com.galvivia.journie.android.iap.bean.ResponseIAPUrlInfo;
import com.galvivia.journie.android.iap.service.IAPDownloadService;
import com.galvivia.journie.android.iap.service.ThemeDownloadService;
import com.galvivia.journie.android.iap.service.ThemeDownloadSupport;
import com.galvivia.journie.android.loginRegist.LoginActivity;
import com.galvivia.journie.android.theme.ThemeUtil;
import com.galvivia.journie.android.util.DecimalUtil;
import com.galvivia.journie.android.util.DeviceWidthUtil;
import com.galvivia.journie.android.util.NetworkUtil;
import com.galvivia.journie.android.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 展示主题详细信息和下载主题的Activity
 */
public class ThemeDetailActivity extends Activity {
    private static final String TAG = "ThemeDetailActivity";
    /*组件*/
    Button btnThemeBack;
    Button btnThemeType;
    TextView tvIAPName;
    TextView tvThemeSize;
    TextView tvThemeSizeLeft;
    TextView tvThemeName;
    ViewPager themeShowPager;
    RadioGroup themeRadioGroup;
    ProgressBar pbDownload;
    /**标注主题预览图片的按钮*/
    RadioButton[] btnPageNums;
    /**主题详细信息中,使用ViewPager展示主题的预览图*/
    ThemeDetailPageAdapter pagerAdapter;
    /**广播接收器,用于更新主题包的下载进度*/
    DownProgressBroadCast downProgressBroadCast;
    /** 下载进度更新动作 */
    private static final String DOWNLOAD_ACTION = "com.journie.iap.download.progress";
    /** 替换主题时的提示Dialog */
    ReplaceThemeDialog rtd;
    /**
     * Set to true once the item has been written to the cached list or the in-use theme is
     * replaced, and set back to false when a download cannot start; both the back button and the
     * back key turn it into RESULT_OK or RESULT_CANCELED for the caller.
     */
    private boolean isRefresh=false;
    /** 启动登录页面的请求码 */
    private static final int REQUEST_CODE_RETRIEVE_CHARGE = 198;
    /**
     * 主题类
     */
    DownloadIAP downloadTheme;
    /**
     * 传递过来的参数
     */
    Intent mIntent;
    /**
     * 消息处理类
     */
    Handler mHandler=new Handler();

    /**
     * The layout must be set before findViews, because findViews looks up every view from it;
     * mIntent is stored first because init reads the "type" and "downloadTheme" extras from it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.moments_theme_detail_show_page);
        mIntent=getIntent();
        findViews();

    }
    /**
     * 获取组件
     */
    private void findViews(){
        tvIAPName=(TextView)findViewById(R.id.tvIAPName);
        tvThemeSizeLeft=(TextView)findViewById(R.id.tvThemeDetailSizeLeft);
        tvThemeName=(TextView)findViewById(R.id.tvThemeDetailName);
        tvThemeSize=(TextView)findViewById(R.id.tvThemeDetailSize);
        btnThemeType=(Button)findViewById(R.id.btnThemeDetailBuy);
        btnThemeBack=(Button)findViewById(R.id.btnThemeDetailBack);
        themeShowPager=(ViewPager)findViewById(R.id.theme_show_pager);
        themeRadioGroup=(RadioGroup)findViewById(R.id.btnThemeShowGroup);
        pbDownload=(ProgressBar)findViewById(R.id.pbDownloadTheme);
        // The listeners only read downloadTheme when clicked, so adding them before init is fine;
        // init must run before the adapter is built, because it fills downloadTheme from the
        // intent, and the intent must carry a DownloadIAP under "downloadTheme".
        addClickListeners();
        init();
        pagerAdapter=new ThemeDetailPageAdapter(this,R.layout.moments_theme_detail_show_pager_item, downloadTheme.getShowPageUrlList());
        themeShowPager.setAdapter(pagerAdapter);
        // btnPageNums is only created when there is at least one preview URL; each indicator
        // captures its own index, so with three previews, checking indicator 2 moves the pager to
        // page 2.
        if(btnPageNums!=null){
            int i=-1;
            for(RadioButton btnPage:btnPageNums){
                i++;
                final int pos=i;
                btnPage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if(isChecked){
                            themeShowPager.setCurrentItem(pos);
                        }
                    }
                });
            }
            // Checking the first indicator fires its listener, so the pager starts on page 0 with
            // the matching dot selected.
            if(i!=-1){
                btnPageNums[0].setChecked(true);
            }
        }
        // Swiping the pager checks the matching indicator, the RadioGroup unchecks the others, and
        // that indicator's listener calls setCurrentItem with the same position, so both stay in
        // step; the length check skips pages that have no indicator.
        themeShowPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            public void onPageSelected(int position) {
                if(btnPageNums!=null &&position<btnPageNums.length){
                    btnPageNums[position].setChecked(true);
                }
            }

            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            public void onPageScrollStateChanged(int arg0) {

            }
        });
        // The receiver is only created here; it is registered in onStart, which runs after
        // onCreate, so it always exists before registration.
        downProgressBroadCast=new DownProgressBroadCast();
    }

    /**
     * 获取用于标注主题预览图片的RadioButton
     *
     * @return RadioButton
     */
    private RadioButton getRadioButtonForPageShow(){
        // RadioGroup.LayoutParams takes pixels, so each dot is 8 by 8 pixels with 6 and 4 pixel
        // margins; the default radio circle is replaced by a drawable built from no bitmap, so the
        // checked and unchecked look comes only from the selector background.
        RadioButton btnPage=new RadioButton(this);
        RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(8, 8);
        lp.setMargins(6, 4, 6, 4);
        btnPage.setLayoutParams(lp);
        Bitmap bitmap=null;
        btnPage.setButtonDrawable(new BitmapDrawable(bitmap));
        btnPage.setGravity(Gravity.CENTER);
        btnPage.setBackgroundResource(R.drawable.theme_show_page_num_selector);
        return btnPage;
    }

    /**
     * 初始化组件显示内容
     */
    private void init(){
        // The "type" extra picks the title: 1 for themes and 4 for papers, defaulting to 1; any
        // other value leaves the layout's own title text.
        int iapType=mIntent.getIntExtra("type",1);
        if(iapType==1){
            tvIAPName.setText(R.string.iap_detail_title_text);
        }else if(iapType==4){
            tvIAPName.setText(R.string.iap_detail_paper_text);
        }
        downloadTheme=(DownloadIAP)mIntent.getSerializableExtra("downloadTheme");
        tvThemeName.setText(downloadTheme.getDescription());
        // A size of zero hides both size views; otherwise the size is divided by 1024 twice and
        // shown with one decimal and an M suffix, so 2621440 becomes "2.5M".
        if(downloadTheme.getSize()==0){
            tvThemeSize.setVisibility(View.INVISIBLE);
            tvThemeSizeLeft.setVisibility(View.INVISIBLE);
        }else{
            float size= downloadTheme.getSize()/1024f/1024f;
            String strThemeSize= DecimalUtil.toShow("###0.0;-###0.0",size);
            tvThemeSize.setText(strThemeSize + "M");
        }
        int type=downloadTheme.getType();
        switch(type){
            /**在商店中的主题*/
            case 111:
            case 444:
                // A price that parses as a float is shown as free, for example "0"; a price that
                // does not parse shows the charge label instead.
                String price=downloadTheme.getPrice();
                try{
                    Float.parseFloat(price);
                    btnThemeType.setBackgroundResource(R.drawable.skin_free_selector);
                    btnThemeType.setText(R.string.iap_download_list_btn_type_free);
                }catch(NumberFormatException ex){
                    btnThemeType.setBackgroundResource(R.drawable.skin_price_selector);
                    btnThemeType.setText(R.string.theme_detail_charge_btn_text_rem);
                }
                break;
            /**表示在已下载列表中,并且正在使用的主题*/
            case 333:
                btnThemeType.setBackgroundResource(R.drawable.skin_use_selector);
                btnThemeType.setText(R.string.iap_download_list_btn_type_used);
                break;
            /**表示在已下载列表中没有使用的主题*/
            case 666:
                btnThemeType.setBackgroundResource(R.drawable.skin_price_selector);
                btnThemeType.setText(R.string.iap_download_list_btn_type_charged);
                break;
            default:
                break;
        }
        /** 获取预览图片的数量 */
        int count=downloadTheme.getShowPageUrlList().size();
        if(count>0){
            btnPageNums=new RadioButton[count];
            for(int i=0;i<count;i++){
                btnPageNums[i]=getRadioButtonForPageShow();
                themeRadioGroup.addView(btnPageNums[i]);
            }
        }else{
            return;
        }
    }

    /**
     * 添加事件监听
     */
    private void addClickListeners(){
        /** 返回按钮事件 */
        btnThemeBack.setOnClickListener(new View.OnClickListener() {
            // Leaving through this button reports RESULT_OK only when isRefresh shows that the
            // cached list changed.
            public void onClick(View v) {
                setResult(isRefresh?RESULT_OK:RESULT_CANCELED);
                ThemeDetailActivity.this.finish();
            }
        });
        /** 购买主题信息 */
        btnThemeType.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                if(downloadTheme!=null){
                    // The type is read at click time, so changes made by earlier downloads or by
                    // clearDownState decide what the button does now.
                    int type=downloadTheme.getType();
                    switch(type){
                        /**主题在商店中,查看价格*/
                        case 111:
                            // A numeric price counts as free here, so the download starts at once
                            // without going through a purchase.
                            String price=downloadTheme.getPrice();
                            try{
                                Float.parseFloat(price);
                                gotoDownloadTheme(downloadTheme);
                            }catch (NumberFormatException ex) {
                                boolean isLogin = GetLoginInfoHelper.isLogin(ThemeDetailActivity.this);
                                if (isLogin) {
                                    final boolean isCharge =false;
                                    if (isCharge) {
                                        gotoDownloadTheme(downloadTheme);
                                    }
                                }
                            }
                            break;
                        /**主题已购买*/
                        case 666:
                            // An item already bought is downloaded directly, with no purchase
                            // step.
                            gotoDownloadTheme(downloadTheme);
                            break;
                        /**主题正在使用*/
                        case 333:
                            // For the theme in use, the replace dialog is shown and hidden within
                            // this one main-thread call, then the cached theme list for the
                            // current user is loaded and given this item's id before the page
                            // closes with RESULT_OK.
                            setRemindDialog(getString(R.string.theme_manage_replace_theme_progress_dialog_rem_message));
                            showDialog();
                            if(downloadTheme != null){
                                IAPBean iapBean=(IAPBean)IAPSupport.getIAPListFromCache(ThemeDetailActivity.this, 1, "iap_theme_my.xml", getCurrentUserID(), mHandler);
                                iapBean.setId(downloadTheme.getId());
                            }
                            isRefresh = true;
                            setResult(RESULT_OK);
                            hideDialog();
                            finish();
                            break;
                        default:
                            break;
                    }
                }
            }

        });
    }
    /**
     * 获取当前登录的服务器的用户ID
     * @return String
     */
    private String getCurrentUserID(){
        // Delegates to ThemeHelper so that the user ID used for the cache matches the one used
        // elsewhere.
        return ThemeHelper.getCurrentUserID(ThemeDetailActivity.this);
    }
    /**
     * 收费主题,购买后获取下载地址并下载
     */
    protected void gotoCharePage(final DownloadIAP downloadTheme) {
        // The buy request is made on the calling thread; only the missing-network case is checked
        // before it.
        if (NetworkUtil.existNetwork(this)) {
            ThemeDownloadService tds = new ThemeDownloadService();
            String accessToken = ThemeHelper.getAccessToken(ThemeDetailActivity.this);
            int id = downloadTheme.getId();
            ResponseIAPBuy response = tds.gotoBuyIAP(ThemeDetailActivity.this, accessToken, id);

            // A null response or any non-zero code counts as failure: message 3 is sent to
            // mHandler, carrying the server's text, or the fallback charge-failure text when there
            // is no response, and nothing is downloaded.
            if (response == null || response.getCode() != 0) {
                Message msg;
                if(response != null){
                    msg = mHandler.obtainMessage(3);
                    msg.obj = response.getMessage();
                    mHandler.sendMessage(msg);
                }else{
                    msg = mHandler.obtainMessage(3);
                    msg.obj = getString(R.string.iap_theme_charge_failure_dialog_rem_message);
                    mHandler.sendMessage(msg);
                }
                return;
            }else{
                // A successful purchase must also return a URL; it is stored on the item before
                // the download starts, and a null URL shows the failure dialog instead.
                String url = response.getUrl();
                if (url != null) {
                    downloadTheme.setUrl(url);
                    gotoDownloadTheme(downloadTheme);
                } else {
                    showDownloadFailDialog(getString(R.string.iap_theme_charge_failure_dialog_rem_message));
                }
            }
        } else {
            showNetworkDisableDialog();
        }
    }
    /**
     * 显示下载失败Dialog
     *
     * @param message
     */
    private void showDownloadFailDialog(String message) {
        // The dialog's only button restores the action button, so the user is not left looking at
        // a hidden button or a progress bar.
        new AlertDialog.Builder(this).setMessage(message).setNeutralButton(R.string.iap_download_failure_netrul_btn_text,new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                retrieveIAPUnChargeState();
            }
        }).show();
    }
    /**
     * 恢复主题按钮的未下载状态
     */
    private void retrieveIAPUnChargeState() {
        // A logged-in user is treated as owning the item, so it becomes type 666 with the bought
        // label; a logged-out user with a numeric price goes back to the free store state 111.
        boolean isLogin=GetLoginInfoHelper.isLogin(this);
        if (isLogin) {
            downloadTheme.setType(666);
            btnThemeType.setBackgroundResource(R.drawable.skin_load_btn_selector);
            btnThemeType.setText(R.string.iap_download_list_btn_type_charged);
        } else {
            // A non-numeric price while logged out leaves both the type and the label unchanged.
            try {
                Float.parseFloat(downloadTheme.getPrice());
                downloadTheme.setType(111);
                btnThemeType.setBackgroundResource(R.drawable.skin_free_selector);
                btnThemeType.setText(R.string.iap_download_list_btn_type_free);
            } catch (NumberFormatException ex) {

            }
        }
        // Every path ends with the progress bar hidden and the button visible again.
        pbDownload.setVisibility(View.GONE);
        btnThemeType.setVisibility(View.VISIBLE);
    }
    /**
     * 当主题下载成功或者存在时,将主题更新在已下载的主题列表
     */
    private void saveIAPList() {
        // The "type" extra picks the cache file: iap_theme_my.xml for 1 and iap_paper_my.xml for
        // 4; any other value leaves the flag null.
        int iapType=mIntent.getIntExtra("type",1);
        String iapFlag=null;
        /** 判断是在哪个页面启动的本Activity */
        if(iapType==1){
            iapFlag="iap_theme_my.xml";
        }else if(iapType==4){
            iapFlag="iap_paper_my.xml";
        }
        /** 获取当前登录的用户ID */
        String userID=null;
        // userID stays null when the user is not logged in or OauthUtil returns -1, so the item
        // goes into the list cached under no user.
        boolean isLogin= GetLoginInfoHelper.isLogin(this);
        if(isLogin){
            int id= OauthUtil.getUserID(this);
            if(id==-1){
                userID=null;
            }else{
                userID=String.valueOf(id);
            }
        }else{
            userID=null;
        }
        // The cached object's shape depends on the type: papers are a List of MyEmoj, created
        // empty when nothing is cached, while themes are an IAPBean holding a list.
        Object iapBean = IAPSupport.getIAPListFromCache(this, iapType, iapFlag, userID, mHandler);
        if(iapType==4){
            if(iapBean==null){
                iapBean=new ArrayList<MyEmoj>();
            }
            ((List<MyEmoj>) iapBean).add(new MyEmoj(234, downloadTheme, PaperHelper.getSingleIAPList(this, downloadTheme, 4)));
        }else{
            ((IAPBean) iapBean).getIapList().add(downloadTheme);
        }
        // The item is appended without checking whether it is already present, so each call adds
        // one more entry before the object is saved back under the same type, flag and user.
        IAPSupport.saveIAPInfo(this, iapBean, iapType, iapFlag, userID);
        // 设置刷新返回界面
        isRefresh = true;
    }
    /**
     * 收费主题点击购买按钮但没有登录提醒
     */
    protected void showUnLoginRemThemeBuyDialog() {
        // The positive button only closes the dialog; the negative one opens LoginActivity with
        // start_type 299 for a result under REQUEST_CODE_RETRIEVE_CHARGE.
        new AlertDialog.Builder(this).setTitle(R.string.iap_download_charge_account_dialog_rem_title).setMessage(
                R.string.iap_download_charge_account_dialog_rem_message).setPositiveButton(
                R.string.iap_download_charge_account_dialog_rem_pos_btn_text, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).setNegativeButton(R.string.iap_download_charge_account_dialog_rem_neg_btn_text,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent mIntent = new Intent(ThemeDetailActivity.this, LoginActivity.class);
                        mIntent.putExtra("start_type", 299);
                        startActivityForResult(mIntent, REQUEST_CODE_RETRIEVE_CHARGE);
                    }
                }).create().show();
    }
    /**
     * 根据ID从服务端获取下载地址,下载主题
     * @param theme
     */
    protected void gotoDownloadTheme(final DownloadIAP theme) {
        //统计下载主题
        FlurryAgent.logEvent("theme_downloadtheme");
        // The URL request blocks, so it runs on a new thread; mHandler was created on the main
        // thread when the field was set, so posting to it brings onDownUrlReceived back to the UI
        // thread, where it may touch views.
        new Thread() {
            public void run() {
                ThemeDownloadSupport tds = new ThemeDownloadService();
                String deviceWidth = DeviceWidthUtil.getCurrentDeviceWidth(ThemeDetailActivity.this);
                int iapId = theme.getId();
                final ResponseIAPUrlInfo responseUrlInfo = tds.getDownUrlForFreeIAP(ThemeDetailActivity.this, deviceWidth, String.valueOf(iapId));
                mHandler.post(new Runnable() {
                    public void run() {
                        onDownUrlReceived(theme, responseUrlInfo);
                    }
                });
            }
        }.start();
    }

    private void onDownUrlReceived(DownloadIAP theme, ResponseIAPUrlInfo responseUrlInfo) {
        // A null response is treated as code 404 with the network-error text; failures are only
        // logged through setErrorCode, and the button is left as it was.
        if (responseUrlInfo == null || responseUrlInfo.getCode() != 0) {
            if (responseUrlInfo != null) {
                setErrorCode(responseUrlInfo.getCode(),responseUrlInfo.getMessage());
            } else {
                setErrorCode(404,getString(R.string.iap_network_error_code_404));
            }
            return;
        }else{
            // For themes (type 1), the URL is passed through SkinManagerActivity.getVersionUrl
            // before it is stored; for other types, the URL from the server is used as it is.
            if (mIntent.getIntExtra("type",1) == 1) {
                String url = responseUrlInfo.getUrl();
                url=SkinManagerActivity.getVersionUrl(this, url);
                theme.setUrl(url);
            } else {
                theme.setUrl(responseUrlInfo.getUrl());
            }
            // The download needs mounted external storage; otherwise a toast is queued, the button
            // is restored, and isRefresh is cleared because nothing was saved.
            if (!Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
                mHandler.post(new Runnable() {
                    public void run() {
                        Toast.makeText(ThemeDetailActivity.this, R.string.sdcardRem,3000).show();
                    }
                });
                retrieveIAPUnChargeState();
                isRefresh = false;
                return;
            }
            /** 判断用户是否已经下载了该主题 */
            boolean flag = iapDownloaded(theme);
            if (flag) {
                saveIAPList();
                theme.setType(333);
                btnThemeType.setBackgroundResource(R.drawable.skin_use_selector);
                btnThemeType.setText(R.string.iap_download_list_btn_type_used);
                btnThemeType.setVisibility(View.VISIBLE);
                pbDownload.setVisibility(View.GONE);
            } else {
                // Type 444 marks the item as downloading, which clearDownState checks in onStart;
                // the button is hidden so it cannot be pressed again while the progress bar shows.
                theme.setType(444);
                // 显示下载进度条
                btnThemeType.setVisibility(View.INVISIBLE);
                pbDownload.setVisibility(View.VISIBLE);
                if(NetworkUtil.existNetwork(ThemeDetailActivity.this)){
                    /** 启动后台Service开始下载主题 */
                    Intent mIntent=new Intent(this, IAPDownloadService.class);
                    mIntent.putExtra("type",getIntent().getIntExtra("type",1));
                    mIntent.putExtra("iap_id",theme.getId());
                    mIntent.putExtra("url",theme.getUrl());
                    mIntent.putExtra("size",theme.getSize());
                    startService(mIntent);
                }else{
                    // Without a network the service is not started, and isRefresh is cleared
                    // because the list was not changed.
                    showNetworkDisableDialog();
                    isRefresh = false;
                }
            }
        }
    }
    /**
     * 是否下载完本成主题
     * @param downloadTheme 需要下载的主题
     * @return boolean
     */
    private boolean iapDownloaded(DownloadIAP downloadTheme) {
        // An empty URL means nothing can be on storage, so the item counts as not downloaded.
        String url = downloadTheme.getUrl();
        if (StringUtils.isEmpty(url)) {
            return false;
        } else {
            // For an http or https URL, only the part after the last separator is kept, so a URL
            // ending in /packs/theme.zip gives theme.zip; any other URL is used as a relative name
            // unchanged.
            if (url.startsWith("http:") || url.startsWith("https:")) {
                url = url.substring(url.lastIndexOf(File.separator) + 1, url.length());
            }
            // The file is looked for in the save directory for this type and item id; the item
            // counts as downloaded only when that file exists.
            String path = IAPSupport.getIAPSaveDir(this, mIntent.getIntExtra("type",1), null, downloadTheme.getId())
                    + File.separator + url;
            File file = new File(path);
            return file.exists();
        }
    }
    /**
     * 网络连接错误Dialog
     */
    private void showNetworkDisableDialog() {
        new AlertDialog.Builder(this).setTitle(R.string.iap_connect_server_failure_rem_title).setMessage(
                R.string.iap_connect_server_failure_rem_message).setNeutralButton(
                R.string.iap_connect_server_failure_rem_netrul_btn_text, new DialogInterface.OnClickListener() {
                    // The neutral button only closes the dialog; it does not change the button or
                    // the progress bar.
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
    }
    /**
     * 替换主题Dialog中信息的更新
     * @param msg String
     **/
    private void setRemindDialog(String msg){
        // rtd is created on first use and shared by setRemindDialog, showDialog and hideDialog, so
        // setting the message before showDialog reuses the same dialog.
        if(rtd==null){
            rtd=new ReplaceThemeDialog(this);
        }
        rtd.setMessage(msg);
    }
    /**
     * 显示Dialog
     */
    private void showDialog(){
        if(rtd==null){
            rtd=new ReplaceThemeDialog(this);
        }
        // Calling showDialog while the dialog is open does not show it a second time.
        if(!rtd.isShowing()){
            rtd.show();
        }
    }
    /**
     * 隐藏Dialog
     */
    private void hideDialog(){
        // Does nothing when the dialog was never created or is already hidden.
        if(rtd!=null&&rtd.isShowing()){
            rtd.dismiss();
        }
    }
    /**
     * Activity 启动时注册广播更新主题下载的进度
     */
    @Override
    protected void onStart() {
        // Registering here and unregistering in onStop means progress is only received while the
        // page is visible; updates missed while it was stopped are reconciled by clearDownState.
        IntentFilter filter=new IntentFilter(DOWNLOAD_ACTION);
        registerReceiver(downProgressBroadCast, filter);
        // 清除安装过程中异常退出后的错误状态
        clearDownState();
        super.onStart();
        // 统计
        FlurryAgent.onStartSession(this, "FLURRY_API_KEY");
    }
    /**
     * 清除下载状态
     */
    private void clearDownState() {
        // Only an item still marked 444 with progress 99 is checked; that is the state a download
        // leaves when the page stopped before it reached 100.
        List<PackageInfo> infoList = ThemeUtil.getAllSkin(this);
        DownloadIAP downloadIAP = downloadTheme;
        /** 判断主题下载完且已安装但是下载状态没有恢复 */
        if (downloadIAP != null && downloadIAP.getType() == 444) {
            if (downloadIAP.getProgress() == 99) {
                boolean hasSkin = false;
                String name = downloadIAP.getIapID();
                String skinVersion = downloadIAP.getVersion();
                // A skin counts as installed when its package name matches the item's IAP id and
                // its versionCode, as a string, matches the version, both compared ignoring case;
                // for example, id "x" with version "3" matches package x with versionCode 3.
                for (PackageInfo packageInfo : infoList) {
                    String packageName = packageInfo.packageName;
                    int version = packageInfo.versionCode;
                    /** 与安装包ID进行遍历对比 */
                    if (!StringUtils.isEmpty(name) && !StringUtils.isEmpty(packageName)
                            && packageName.equalsIgnoreCase(name) && !StringUtils.isEmpty(skinVersion)
                            && skinVersion.equalsIgnoreCase(String.valueOf(version))) {
                        hasSkin = true;
                        break;
                    }
                }
                /** 未安装时恢复为未下载状态,已安装时更新为使用状态 */
                if (!hasSkin) {
                    downloadIAP.setProgress(0);
                    downloadIAP.setType(111);
                    try {
                        Float.parseFloat(downloadIAP.getPrice());
                        btnThemeType.setText(R.string.iap_download_list_btn_type_free);
                        btnThemeType.setBackgroundResource(R.drawable.skin_free_selector);
                    } catch (Exception ex) {
                        btnThemeType.setText(downloadIAP.getPrice());
                        btnThemeType.setBackgroundResource(R.drawable.skin_price_selector);
                    }
                    btnThemeType.setVisibility(View.VISIBLE);
                    pbDownload.setVisibility(View.GONE);
                } else {
                    // Installed: the item is saved to the cached list and marked in use, just as a
                    // finished download would be.
                    saveIAPList();
                    downloadTheme.setType(333);
                    btnThemeType.setBackgroundResource(R.drawable.skin_use_selector);
                    btnThemeType.setText(R.string.iap_download_list_btn_type_used);
                    btnThemeType.setVisibility(View.VISIBLE);
                    pbDownload.setVisibility(View.GONE);
                }
            }
        }
    }
    /**
     * Activity 停止注册广播更新主题下载的进度
     */
    @Override
    protected void onStop() {
        // Matches the registration in onStart; without it the receiver would stay registered while
        // the page is stopped.
        unregisterReceiver(downProgressBroadCast);
        super.onStop();
        FlurryAgent.onEndSession(this);
    }
    /**
     * IAP服务出现错误时记录错误信息
     *
     * @param code
     *            int: 错误码
     * @param message
     *            String: 错误信息
     */
    public void setErrorCode(int code,String message) {
        // Errors are only logged, so the user sees no change on the page.
        Log.e(TAG,"setErrorCode:" + message);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key reports the same result as the back button before the event is passed on to
        // super.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                setResult(isRefresh?RESULT_OK:RESULT_CANCELED);
                finish();
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
    /**销毁时清除缓存*/
    @Override
    protected void onDestroy() {
        // pagerAdapter is only null if onCreate did not get as far as creating it.
        if(pagerAdapter!=null){
            pagerAdapter.clearCache();
        }
        super.onDestroy();
    }
    /**
     * 主题包下载进度更新广播类
     */
    class DownProgressBroadCast extends BroadcastReceiver{
        private static final String INTENT_EXTRA_KEY_PROGRESS ="progress";
        private static final String INTENT_EXTRA_KEY_IAP_ID = "iap_id";
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both extras default to -1, and only broadcasts for this page's item id are applied,
            // so downloads of other items do not move this progress bar.
            if(intent.getAction().equalsIgnoreCase(DOWNLOAD_ACTION)){
                final int percentage = intent.getIntExtra(INTENT_EXTRA_KEY_PROGRESS, -1);
                final int themeId=intent.getIntExtra(INTENT_EXTRA_KEY_IAP_ID, -1);
                /**如果是当前从详情界面进入的主题Id则更新其下载状态*/
                if(themeId==downloadTheme.getId()){
                    // Progress is a percentage out of 100 and is written to both the primary and
                    // secondary bars and onto the item, so clearDownState can read the last value
                    // later.
                    pbDownload.setMax(100);
                    if(downloadTheme!=null){
                        downloadTheme.setProgress(percentage);
                    }
                    pbDownload.setProgress(percentage);
                    pbDownload.setSecondaryProgress(percentage);
                    // At 100 the item is saved to the cached list, which also sets isRefresh, and
                    // is marked in use, with the button shown again in place of the progress bar.
                    if(percentage==100){
                        /** 保存已下载完毕的主题 */
                        saveIAPList();
                        pbDownload.setVisibility(View.GONE);
                        downloadTheme.setType(333);
                        btnThemeType.setBackgroundResource(R.drawable.skin_use_selector);
                        btnThemeType.setText(R.string.iap_download_list_btn_type_used);
                        btnThemeType.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }
}
