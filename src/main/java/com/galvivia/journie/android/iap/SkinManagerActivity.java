/*
 * Lets the user pick, download and install theme skins on two tabs: "my themes", backed by a
 * cached list file, and a download tab filled from a server list. An installed skin package counts
 * as usable only when its versionCode equals the host app's versionCode; this is checked when the
 * cached list loads, when downloaded items are reconciled, before an APK is handed to the
 * installer and before a switch. Download items move through integer codes set by the activity and
 * by the grid adapters. Worker threads make the network calls and post view changes through
 * mHandler, while IAPDownloadService (started in onCreate, bound in onStart, unbound in onStop)
 * reports progress through the IAPDownloadListener callbacks. Switching saves the theme through
 * ThemeUtil and persists the changed lists, and exitActivity restarts MainActivity when the
 * current theme differs from the one recorded at creation.
 */
package com.galvivia.journie.android.iap;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.galvivia.journie.android.BaseActivity;
import com.galvivia.journie.android.MomentsApplication;
import com.galvivia.journie.android.R;
import com.galvivia.journie.android.account.GetLoginInfoHelper;
import com.galvivia.journie.android.account.OauthUtil;
import com.galvivia.journie.android.home.MainActivity;
import com.galvivia.journie.android.iap.bean.Banner;
import com.galvivia.journie.android.iap.bean.DownThemeIconAsynTask;
import com.galvivia.journie.android.iap.bean.DownloadIAP;
import com.galvivia.journie.android.iap.bean.IAP;
import com.galvivia.journie.android.iap.bean.IAPBean;
import com.galvivia.journie.android.iap.bean.ResponseIAPBanner;
import com.galvivia.journie.android.iap.bean.ResponseIAPBuy;
import com.galvivia.journie.android.iap.bean.ResponseIAPListDownload;
import com.galvivia.journie.android.iap.bean.ResponseIAPUrlInfo;
import com.galvivia.journie.android.iap.bean.ResponseSingleIAP;
import com.galvivia.journie.android.iap.service.IAPDownloadService;
import com.galvivia.journie.android.iap.service.ThemeDownloadService;
import com.galvivia.journie.android.iap.service.ThemeDownloadSupport;
import com.galvivia.journie.android.iap.service.onLoginStateChangedListener;
import com.galvivia.journie.android.loginRegist.LoginActivity;
import com.galvivia.journie.android.theme.AppInfoData;
import com.galvivia.journie.android.theme.ThemeUtil;
import com.galvivia.journie.android.util.DeviceWidthUtil;
import com.galvivia.journie.android.util.IOUtil;
import com.galvivia.journie.android.util.LanguageUtil;
import com.galvivia.journie.android.util.NetworkUtil;
import com.galvivia.journie.android.util.StringUtils;
import com.galvivia.journie.android.util.Util;
import com.galvivia.journie.android.widget.IAPGridView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SkinManagerActivity extends BaseActivity implements
		IAPDownloadListener, OnIAPSizeChanagedListener {
	/**
	 * IDs starting with PREV_IAP_ID are rewritten to start with CURR_IAP_ID before they are
	 * matched against installed package names, keeping the rest of the ID; for example PREV_IAP_ID
	 * + ".red" becomes CURR_IAP_ID + ".red".
	 */
	private static final String PREV_IAP_ID = "com.vitastone.moments.theme";// Prev Skin ID
	private static final String CURR_IAP_ID = "com.galvivia.journie.android.theme";
	/**
	 * Current theme package read in onCreate; exitActivity compares the theme current at exit with
	 * it to decide whether MainActivity has to be restarted.
	 */
	private String preThemePackage = null;
	/**
	 * Intent extra key whose value selects the exit animation in exitActivity; when the extra is
	 * absent startType stays 0 and the default branch applies no animation override.
	 */
	public static final String START_TYPE = "startType";
	public static final int START_FROM_MAIN_PAGE = 101;
	public static final int START_FROM_SETTING = 909;

	/**
	 * Visibility states accepted by setVisibileForGalleryAndDownRemLayout; each one sets the
	 * download grid, the reminder text and sometimes the error layout together.
	 */
	private static final int TAB_TYPE_DOWN_THEME = 100;
	private static final int TAB_TYPE_DOWNING_REM = 200;
	private static final int TAB_TYPE_DOWN_FAIL_REM = 300;
	private static final int TAB_TYPE_DOWN_NO_CONTENT_REM = 400;
	private static final int TAB_TYPE_DOWN_SUCC_REM = 500;
	private static final int TAB_TYPE_ALL_VISIBILE_GONE = 600;
	private static final String TAG = "ThemeManagerActivity";

	Button btnBack;
	RadioButton btnMyTheme;
	RadioButton btnDownTheme;
	ScrollView myThemeLayout;
	FrameLayout myDownThemeLayout;
	TextView tvDownThemeRem;
	ScrollView downThemeLayout;
	LinearLayout loadErrorLayout;
	Button btnEdit;
	IAPGridView gvMyTheme;
	IAPGridView gvDownTheme;
	ImageView ivLoadError;
	/**
	 * Set while a banner click is being handled so further taps are ignored; every branch of the
	 * banner switch clears it again, and for action 2 the worker thread clears it after the
	 * lookup.
	 */
	private boolean isLocked = false;
	/**
	 * Binder of IAPDownloadService, non-null only between onServiceConnected and a disconnect or
	 * onDestroy; gotoDownloadTheme starts downloads through it only while it is non-null and
	 * alive.
	 */
	private IAPDownloadService.IAPBinder iapBinder;
	ImageView ivBanner;
	/**
	 * Created and started by initBannerThread in onStart and told to stop by exitBannerThread in
	 * onStop; the banner click reads its bannerList and pos to know which banner is on screen.
	 */
	BannerThread bannerThread;
	/**
	 * Created lazily by BannerThread and shared with onDestroy, which recycles the bitmaps; both
	 * sides lock on the map object itself.
	 */
	Map<String, Bitmap> bannerCache;
	onLoginStateChangedListener loginListener;
	ThemeAdapter myThemeAdapter;
	DownThemeAdapter downThemeAdapter;
	ReplaceThemeDialog rtd;
	AlertDialog downThemeErrorRemDialog;
	TextView tvLoadError;
	/**
	 * On connect the service is given a Handler created on this UI thread plus this activity as
	 * its download listener; on disconnect both are detached and the binder reference is dropped.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			if (iapBinder != null) {
				iapBinder.setmHandler(null);
				iapBinder.setIapDownloadListener(null);
				iapBinder = null;
			}
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			iapBinder = (IAPDownloadService.IAPBinder) service;
			if (iapBinder != null) {
				Handler mHandler = new Handler();
				iapBinder.setmHandler(mHandler);
				iapBinder.setIapDownloadListener(SkinManagerActivity.this);
			}
		}
	};
	/**
	 * Becomes true once any theme switch has been saved; exitActivity turns it into RESULT_OK,
	 * otherwise RESULT_CANCELED.
	 */
	private boolean hasReplacedTheme = false;
	/**
	 * Created on the UI thread, so Runnables posted from worker threads and from BannerThread run
	 * there and may safely touch views.
	 */
	private Handler mHandler = new Handler();
	private int startType;
	/**
	 * Request codes for the login screen, whose result is ignored, and for ThemeDetailActivity,
	 * whose RESULT_OK reloads both lists in onActivityResult.
	 */
	private final int REQUEST_CODE_RETRIEVE_CHARGE = 257;
	private final int REQUEST_CODE_THEME_DETAIL = 193;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.moments_theme_home_page);
		Intent mIntent = getIntent();
		if (mIntent != null) {
			if (mIntent.hasExtra(START_TYPE)) {
				// The fallback value is used only when the extra exists; without it startType
				// keeps its initial 0.
				startType = mIntent.getIntExtra(START_TYPE, START_FROM_MAIN_PAGE);
			}
		}
		findViews();
		addClickListeners();
		// Start Download Service
		Intent iapIntent = new Intent(this, IAPDownloadService.class);
		// Started as well as bound, so the service's lifetime does not depend only on the bind in
		// onStart and the unbind in onStop.
		startService(iapIntent);
		preThemePackage = ThemeUtil.getCurrentTheme(this);
	}

	private void findViews() {
		ivBanner = (ImageView) findViewById(R.id.ivAdBanner);
		btnBack = (Button) findViewById(R.id.btnThemeBack);
		// The back button first leaves edit mode when it is active; only a press outside edit mode
		// exits the screen.
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isEditStateForTheme()) {
					cancelThemeEditState();
				} else {
					exitActivity();
				}
			}
		});
		btnMyTheme = (RadioButton) findViewById(R.id.btnMyTheme);
		btnDownTheme = (RadioButton) findViewById(R.id.btnDownloadTheme);
		myThemeLayout = (ScrollView) findViewById(R.id.myThemeLayout);
		myDownThemeLayout = (FrameLayout) findViewById(R.id.themeLoadLayout);
		tvDownThemeRem = (TextView) findViewById(R.id.tvDownThemeRem);
		downThemeLayout = (ScrollView) findViewById(R.id.downThemeLayout);
		loadErrorLayout = (LinearLayout) findViewById(R.id.load_error_layout);
		btnEdit = (Button) findViewById(R.id.btnThemeEdit);
		gvMyTheme = (IAPGridView) findViewById(R.id.gvTheme);
		gvDownTheme = (IAPGridView) findViewById(R.id.gvDownloadTheme);
		IAPBean iapBean = getMyThemeList();
		List<DownloadIAP> themeList = null;
		// Falls back to a list holding only the built-in default theme entry when no bean is
		// returned.
		if (iapBean == null) {
			themeList = new ArrayList<DownloadIAP>();
			themeList.add(new DownloadIAP(0,
					"com.galvivia.journie.android.theme.default", "shin_skin_01_btn",
					getString(R.string.iap_theme_default_name_text), 555, "0.0",
					0, 0, 100, 1, "0", new ArrayList(),
					"http://default"));
		} else {
			themeList = iapBean.getIapList();
		}
		// The my-themes adapter marks the row whose IAP ID equals the current theme package;
		// setPackageName maps a null package to the default theme ID.
		myThemeAdapter = new ThemeAdapter(this, themeList,
				R.layout.moments_theme_grid_view_item);
		String themeSelectPackageName = ThemeUtil.getCurrentTheme(this);
		myThemeAdapter.setPackageName(themeSelectPackageName);

		gvMyTheme.setAdapter(myThemeAdapter);
		// The download adapter starts empty and is filled by gotoDownloadIAP; registering this
		// activity as size listener lets every refresh switch between the no-content text and the
		// grid.
		downThemeAdapter = new DownThemeAdapter(this,
				getDownloadThemeList(),
				R.layout.moments_theme_download_grid_view_item);
		downThemeAdapter.setOnIAPSizeChanagedListener(this);
		gvDownTheme.setAdapter(downThemeAdapter);
		tvLoadError = (TextView) findViewById(R.id.tvLoadError);
		ivLoadError = (ImageView) findViewById(R.id.ivLoadError);
	}

	/**
	 * Returns a fresh empty list; DownThemeAdapter keeps this very instance, and later
	 * setThemeList calls copy into it.
	 */
	private List<DownloadIAP> getDownloadThemeList() {
		List<DownloadIAP> themeList = new ArrayList<DownloadIAP>();
		return themeList;
	}

	/**
	 * Loads the my-themes bean from "iap_theme_my.xml" for the logged-in user ID (null when not
	 * logged in or when the ID is -1), creates and saves a default-only bean when nothing is
	 * cached, then drops entries whose skin is not installed with the app's versionCode. The
	 * pruned bean is returned without being saved again, so the file can still hold the dropped
	 * entries until the next save.
	 */
	private IAPBean getMyThemeList() {
		String userID = null;
		IAPBean iapBean = null;
		if (GetLoginInfoHelper.isLogin(this)) {
			int id = OauthUtil.getUserID(this);
			if (id != -1) {
				userID = String.valueOf(id);
			}
		}
		iapBean = (IAPBean) IAPSupport.getIAPListFromCache(this,
				1, "iap_theme_my.xml", userID, mHandler);
		if (iapBean == null) {
			List<DownloadIAP> themeList = new ArrayList<DownloadIAP>();
			List<String> pageShowList = new ArrayList<String>();
			pageShowList.add("");
			DownloadIAP myTheme = new DownloadIAP(0,
					"com.galvivia.journie.android.theme.default", "shin_skin_01_btn",
					getString(R.string.iap_theme_default_name_text), 555, "0.0",
					0, 0, 100, 1, "0", pageShowList,
					"http://default");
			themeList.add(myTheme);
			iapBean = new IAPBean(0, "com.galvivia.journie.android.theme.default",
					themeList, null);
			IAPSupport.saveIAPInfo(this, iapBean, 1,
					"iap_theme_my.xml", userID);
		}
		// 判断主题是否存在
		List<PackageInfo> skinList = ThemeUtil.getAllSkin(this);
		List<DownloadIAP> themeList = iapBean.getIapList();
		// Walks backwards so that remove(i) does not shift the entries still to be visited.
		for (int i = themeList.size() - 1; i >= 0; i--) {
			String iapID = themeList.get(i).getIapID();
			if (!StringUtils.isEmpty(iapID)) {
				// The rewritten ID is only used for matching here; the entry itself keeps the ID
				// it was stored with.
				if(iapID.startsWith(PREV_IAP_ID)){
					iapID = CURR_IAP_ID + iapID.substring(PREV_IAP_ID.length(), iapID.length());
				}
				String skinVersion = getAppVersionCode();
				// The built-in default theme is never pruned; a non-default entry whose package is
				// installed with versionCode 12 stays only when getAppVersionCode also returns
				// "12", otherwise it is removed.
				if (StringUtils.isEmpty(iapID)
						|| !iapID.equalsIgnoreCase("com.galvivia.journie.android.theme.default")) {
					boolean flag = false;
					for (PackageInfo tempInfo : skinList) {
						String name = tempInfo.packageName;
						int version = tempInfo.versionCode;
						if (!StringUtils.isEmpty(name)
								&& !StringUtils.isEmpty(iapID)) {
							if (name.equalsIgnoreCase(iapID)) {
								if (!StringUtils.isEmpty(skinVersion)
										&& skinVersion.equalsIgnoreCase(String
												.valueOf(version))) {
									flag = true;
								}
							}
						}
					}
					if (!flag) {
						themeList.remove(i);
					}
				}
			}
		}
		return iapBean;
	}

	private void addClickListeners() {
		btnEdit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles edit mode, which shows delete buttons on removable rows, and swaps the
				// button label between edit and finish before redrawing.
				if (myThemeAdapter.isEdit) {
					btnEdit.setText(R.string.iap_manage_edit_btn_text);
					myThemeAdapter.setEdit(false);
				} else {
					FlurryAgent.logEvent("theme_edit");
					btnEdit.setText(R.string.iap_manage_finish_btn_text);
					myThemeAdapter.setEdit(true);
				}
				myThemeAdapter.notifyDataSetChanged();
			}
		});
		btnMyTheme.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Checking the my-themes tab shows the edit button and its layout; unchecking
				// hides the button and shows the download layout.
				if (isChecked) {
					FlurryAgent.logEvent("theme_mytheme");
					buttonView.setTextColor(0xffffffff);
					btnEdit.setVisibility(View.VISIBLE);
				} else {
					buttonView.setTextColor(0xff888888);
					btnEdit.setVisibility(View.INVISIBLE);
				}
				setVisibleForThemeTab(isChecked);
			}
		});

		btnDownTheme.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					// Entering the download tab leaves edit mode first, hides the edit button and
					// starts loading the server list; the load ends at once when the list is
					// already filled.
					if (isEditStateForTheme()) {
						cancelThemeEditState();
					}
					buttonView.setTextColor(0xffffffff);
					btnEdit.setVisibility(View.INVISIBLE);
					setDownloadThemeList();
				} else {
					buttonView.setTextColor(0xff888888);
					btnEdit.setVisibility(View.VISIBLE);
					// Leaving the download tab moves items marked 333 into my themes and saves
					// both lists.
					removeDownloadThemeForMyTheme();
				}
				setVisibleForThemeTab(!isChecked);
			}
		});

		// Tapping a theme other than the selected one switches to it and closes the screen when
		// the switch succeeds; tapping the selected theme does nothing.
		gvMyTheme.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String tempPackageName = myThemeAdapter.getThemeList()
						.get(position).getIapID();
				if (!myThemeAdapter.getPackageName().equalsIgnoreCase(
						tempPackageName)) {
					boolean flag;
					if (!StringUtils.isEmpty(tempPackageName)
							&& !tempPackageName
									.equalsIgnoreCase("com.galvivia.journie.android.theme.default")) {
						// Non-default themes go through replaceTheme, which can refuse on a
						// version mismatch; the built-in default needs no package check and is
						// saved directly along with the current list.
						flag = replaceTheme(myThemeAdapter.getThemeList().get(position));
					} else {
						String userID = null;
						if (GetLoginInfoHelper.isLogin(SkinManagerActivity.this)) {
							int tempID = OauthUtil.getUserID(SkinManagerActivity.this);
							if (tempID != -1) {
								userID = String.valueOf(tempID);
							}
						}
						// 保存主题信息
						ThemeUtil.saveCurrentTheme(SkinManagerActivity.this,
								"com.galvivia.journie.android.theme.default");
						FlurryAgent.logEvent("theme_switch_"+"com.galvivia.journie.android.theme.default");
						// 保存主题列表信息
						IAPSupport.saveIAPInfo(
								SkinManagerActivity.this,
								new IAPBean(
										0,
										"com.galvivia.journie.android.theme.default",
										myThemeAdapter.getThemeList(), null),
								1, "iap_theme_my.xml", userID);
						sendMessageForHideDialog();
						hasReplacedTheme = true;
						flag = true;
					}
					if (flag) {
						myThemeAdapter.setPackageName(tempPackageName);
						myThemeAdapter.notifyDataSetChanged();
						exitActivity();
					}
				}

			}
		});

		// A long press on any row except the first (the built-in default) enters edit mode by
		// simulating an edit-button click; the event is consumed in every case.
		gvMyTheme.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position != 0) {
					if (!myThemeAdapter.isEdit()) {
						btnEdit.performClick();
					}
				}
				return true;
			}
		});
		ivBanner.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The banner click acts on the banner BannerThread currently shows; it needs a
				// network, a running thread and a loaded banner list, and is ignored while locked.
				if (!isLocked) {
					if (!NetworkUtil.existNetwork(SkinManagerActivity.this)) {
						showNetworkDisableDialog();
					} else {
						if (bannerThread != null && bannerThread.isAlive()) {
							if (bannerThread.bannerList != null) {
								isLocked = true;
								int tempPos = bannerThread.pos;
								Banner banner = bannerThread.bannerList
										.get(tempPos);
								int action = banner.getAction();
								// Action 1 opens the banner URL in a viewer; action 2 looks the
								// theme up by its ID on a worker thread and opens
								// ThemeDetailActivity; any other action only releases the lock.
								switch (action) {
								case 1: {
									Intent mIntent = new Intent(
											Intent.ACTION_VIEW, Uri.parse(banner
													.getUrl()));
									startActivity(mIntent);
									isLocked = false;
								}
									break;
								case 2: {
									final int themeId = banner.getId();
									// The lookup is a network call, so it runs off the UI thread;
									// the error dialog is posted back through mHandler because
									// dialogs must be shown from the UI thread.
									new Thread() {
										@Override
										public void run() {
											ThemeDownloadService tds = new ThemeDownloadService();
											ResponseSingleIAP singIAP = tds.getSingleIAPInfoById(
													SkinManagerActivity.this,
													themeId,
													LanguageUtil.getCurrentLanguage(),
													DeviceWidthUtil.getCurrentDeviceWidth(SkinManagerActivity.this));
											if (singIAP != null && singIAP.getCode() == 0) {
												IAP iap = singIAP.getIap();
												Log.d(
														TAG,
														new StringBuilder("ivBanner:iap->").append(
																iap != null ? iap.toString()
																		: "iap == null").toString());
												if (iap != null) {
													// Builds the item handed to the detail screen from
													// the server record, using code 111 and the server's
													// version and preview image URLs.
													DownloadIAP tempTheme = new DownloadIAP(
															iap.getId(), iap
																	.getIapID(),
															iap.getIconUrl(), iap
																	.getName(),
															111, iap.getPrice(),
															iap.getSize(), 0,
															100, 1, iap.getVersion(),
															iap.getShowPageImgUrlList(),
															iap.getUrl());
													Intent mIntent = new Intent(
															SkinManagerActivity.this,
															ThemeDetailActivity.class);
													mIntent
															.putExtra(
																	"downloadTheme",
																	tempTheme);
													startActivity(mIntent);
												}
												isLocked = false;
											} else {
												String message;
												if (singIAP != null) {
													message = singIAP.getMessage();
												} else {
													message = getString(R.string.iap_download_failure_rem);
												}
												isLocked = false;
												final String msg = message;
												mHandler.post(new Runnable() {
													@Override
													public void run() {
														showErrorRemDialog(SkinManagerActivity.this,msg);
													}
												});
											}
										}
									}.start();
								}
									break;
								default:
									isLocked = false;
									break;
								}
							}

						}
					}
				}
			}
		});
		// Tapping the load-error text retries loading the download list.
		tvLoadError.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setDownloadThemeList();
			}
		});
	}
	
	/**
	 * One-button alert used for banner lookup and purchase failures, showing the server's message
	 * or a local fallback text.
	 */
	private void showErrorRemDialog(Context context,String message){
		AlertDialog dialog = new Builder(context)
				.setTitle(R.string.network_error_dialog_rem_title)
				.setMessage(message)
				.setNeutralButton(
						R.string.network_error_dialog_rem_netrul_btn_text,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						}).create();
		if(!isFinishing()){
			dialog.show();
		}
	}

	/**
	 * 更换主题
	 */
	private boolean replaceTheme(DownloadIAP downloadTheme) {
		// Shows the progress dialog, rewrites a legacy ID, then compares the installed skin's
		// versionCode with the app's: a newer skin gives the upgrade message, an older one the
		// version-low message, and an equal version or no installed match continues. It then saves
		// the current theme and persists the my-themes list with the new selection. Returns true
		// only when the switch was saved; each failure path hides the progress dialog before
		// showing its error.
		if (downloadTheme != null) {
			setRemindDialog(getString(R.string.iap_theme_replace_rem_message));
			showDialog();
			String themeID = downloadTheme.getIapID();
			if(themeID.startsWith(PREV_IAP_ID)){
				themeID = CURR_IAP_ID + themeID.substring(PREV_IAP_ID.length(),themeID.length());
			}
			//判断当前主题版本号是否与apk包版本号一致
			PackageManager pm = getPackageManager();
			int appVersion;
			try {
				// Without the app's own version no comparison is possible, so the switch is
				// abandoned with the generic failure dialog.
				appVersion = pm.getPackageInfo(getPackageName(), 0).versionCode;
			} catch (NameNotFoundException e) {
				Log.e(TAG, "replaceTheme:NameNotFoundException->app package name.");
				sendMessageForHideDialog();
				showFailDialogForUpdateTheme();
				return false;
			}
			List<PackageInfo> infoList = ThemeUtil.getAllSkin(this);
			for(PackageInfo info : infoList){
				String name = info.packageName;
				if(!StringUtils.isEmpty(themeID) && !StringUtils.isEmpty(name)){
					if(themeID.equalsIgnoreCase(name)){
						int tempVersion = info.versionCode;
						if(tempVersion > appVersion){
							sendMessageForHideDialog();
							showFailDialogForReplaceTheme(getString(R.string.theme_upgrade_rem));
							return false;
						}
						if(tempVersion < appVersion){
							sendMessageForHideDialog();
							showFailDialogForReplaceTheme(getString(R.string.theme_replace_fail_rem_version_low));
							return false;
						}
					}
				}
			}
			try {
				// Any exception while saving the theme is reported as the generic update failure
				// and nothing is persisted.
				ThemeUtil.saveCurrentTheme(this, themeID);
				FlurryAgent.logEvent("theme_switch_" + themeID);
			} catch (Exception e) {
				sendMessageForHideDialog();
				showFailDialogForUpdateTheme();
				return false;
			}
			// The adapter's notifyDataSetChanged falls back to the default ID if themeID is not
			// among its entries.
			myThemeAdapter.setPackageName(themeID);
			myThemeAdapter.notifyDataSetChanged();
			String userID = null;
			if (GetLoginInfoHelper.isLogin(this)) {
				int id = OauthUtil.getUserID(this);
				if (id != -1) {
					userID = String.valueOf(id);
				}
			}
			//保存主题列表信息
			IAPSupport.saveIAPInfo(
					this,
					new IAPBean(downloadTheme.getId(), themeID,
							myThemeAdapter.getThemeList(), null),
					1, "iap_theme_my.xml", userID);
			sendMessageForHideDialog();
			hasReplacedTheme = true;
			return true;
		}
		return false;
	}

	/**
	 * The error layout is hidden for the my-themes tab but left alone for the download tab, where
	 * setDownloadThemeList and the update callbacks decide it.
	 */
	protected void setVisibleForThemeTab(boolean isVisibileForMyTheme) {
		if (isVisibileForMyTheme) {
			myThemeLayout.setVisibility(View.VISIBLE);
			myDownThemeLayout.setVisibility(View.GONE);
			loadErrorLayout.setVisibility(View.GONE);
		} else {
			myThemeLayout.setVisibility(View.GONE);
			myDownThemeLayout.setVisibility(View.VISIBLE);
		}
	}

	private boolean isEditStateForTheme() {
		return myThemeAdapter != null ? myThemeAdapter.isEdit : false;
	}

	/**
	 * Redraws only while the my-themes tab is checked; the edit button label is reset in every
	 * case.
	 */
	private void cancelThemeEditState() {
		// 取消编辑态
		if (myThemeAdapter != null) {
			myThemeAdapter.setEdit(false);
			if (btnMyTheme.isChecked()) {
				myThemeAdapter.notifyDataSetChanged();
			}
		}
		btnEdit.setText(R.string.iap_manage_edit_btn_text);
	}

	/**
	 * With a network the load runs on a worker thread, and only if the download tab is still
	 * checked when that thread runs. Offline, the error layout is shown only when no list was
	 * loaded earlier; a previously loaded list stays visible instead.
	 */
	private void setDownloadThemeList() {
		// 判断网络
		if (NetworkUtil.existNetwork(this)) {
			new Thread() {
				public void run() {
					if (btnDownTheme.isChecked()) {
						gotoDownloadIAP();
					}
				}
			}.start();
		} else {
			boolean isShowError = true;
			if (downThemeAdapter != null) {
				List<DownloadIAP> themeList = downThemeAdapter.getThemeList();
				if (themeList != null) {
					if (themeList.size() == 0) {
						isShowError = true;
					} else {
						isShowError = false;
					}
				} else {
					isShowError = true;
				}
			}
			if (isShowError) {
				setVisibileForGalleryAndDownRemLayout(TAB_TYPE_ALL_VISIBILE_GONE);
				if (btnDownTheme.isChecked()) {
					loadErrorLayout.setVisibility(View.VISIBLE);
				}
			} else {
				tvDownThemeRem.setVisibility(View.GONE);
				downThemeLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Runs on a worker thread. Returns at once when the adapter already holds items, so a reload
	 * needs the list emptied first, as onActivityResult does. Otherwise it shows the updating
	 * text, fetches the server list (with an access token when logged in), turns each IAP into a
	 * DownloadIAP built with code 111 and the app's versionCode as version, drops those whose
	 * numeric ID is already in my themes, posts the result to the adapter and saves it to
	 * "iap_theme_download.xml". A null or non-zero response posts onIAPUpdateFailed and then the
	 * load-error layout.
	 */
	private void gotoDownloadIAP() {
		// Looper.prepare throws when a thread already has a Looper; every call here comes from a
		// newly created Thread.
		Looper.prepare();
		IAPBean iapBean;
		if (downThemeAdapter != null) {
			List<DownloadIAP> iapList = downThemeAdapter.getThemeList();
			if (iapList != null && iapList.size() > 0) {
				// Didn't refresh data
				return;
			}
		}
		// The updating text must be set on the UI thread, so it is posted instead of called
		// directly from this worker.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				onIAPUpdateListStart(btnDownTheme.isChecked());
			}
		});
		ThemeDownloadService tds = new ThemeDownloadService();
		String accessToken = null;
		if (GetLoginInfoHelper.isLogin(this)) {
			accessToken = ThemeHelper.getAccessToken(this);
		}
		ResponseIAPListDownload response = tds.getIAPDownloadList(this,
				accessToken, DeviceWidthUtil.getCurrentDeviceWidth(this),
				LanguageUtil.getCurrentLanguage(), 1);
		List<DownloadIAP> downThemeList = null;
		if (response != null && response.getCode() == 0) {
			downThemeList = new ArrayList<DownloadIAP>();
			List<IAP> iapList = response.getIapList();
			for (IAP iap : iapList) {
				try {
					Float.parseFloat(iap.getPrice());
				} catch (Exception e) {
				} finally {
					iap.setPrice("0");
				}
				// Trimmed before the legacy-prefix check so that stray spaces around the server ID
				// do not defeat startsWith.
				String iapId = iap.getIapID();
				if(iapId != null){
					iapId = iapId.trim();
				}
				if(iapId.startsWith(PREV_IAP_ID)){
					iapId = CURR_IAP_ID + iapId.substring(PREV_IAP_ID.length(),iapId.length());
				}
				DownloadIAP downloadTheme = new DownloadIAP(iap.getId(),iapId
						, iap.getIconUrl(), iap.getName(),
						111, iap.getPrice(),
						iap.getSize(), 0, 100, iap.getIsOwn(),
						getAppVersionCode(), iap.getShowPageImgUrlList(),
						iap.getUrl());
				downThemeList.add(downloadTheme);
			}
		} else {
			if (response != null) {
				Log.w(TAG, "gotoDownloadIAP:response error->code:"
						+ response.getCode() + ",message:"
						+ response.getMessage());
			} else {
				Log.w(TAG, "gotoDownloadIAP:response error");
			}
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					onIAPUpdateFailed();
				}
			});
		}
		
		if (downThemeList != null) {
			int len = downThemeList.size();
			// Backwards so that remove(i) keeps the unvisited indexes valid; items are matched by
			// numeric ID, not by package ID.
			for (int i = len - 1; i >= 0; i--) {
				DownloadIAP tempTheme = downThemeList.get(i);
				if (myThemeAdapter != null) {
					List<DownloadIAP> tempMyThemeList = myThemeAdapter
							.getThemeList();
					if (tempMyThemeList == null) {
						break;
					} else {
						// 删除已经下载的主题
						for (DownloadIAP downloadTheme : tempMyThemeList) {
							if (tempTheme.getId() == downloadTheme.getId()) {
								downThemeList.remove(i);
								break;
							}
						}
					}
				}
			}

			// Set download theme list
			final List<DownloadIAP> newThemeList = downThemeList;
			// Refresh download theme list
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					downThemeAdapter.setThemeList(newThemeList);
					downThemeAdapter.notifyDataSetChanged();
				}
			});
			// 保存数据
			String packageName = myThemeAdapter.getPackageName();
			iapBean = new IAPBean(0, packageName,
					downThemeList, null);
			// save iap network information
			ThemeHelper.saveThemeInfo(this, iapBean,
					"iap_theme_download.xml");
		} else {
			// A null list means the response failed, so the error layout is posted after
			// onIAPUpdateFailed.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					setLoadErrorLayoutVisible(true);
				}
			});
		}
	}

	/**
	 * Shows the error view only while the download tab is checked; otherwise it restores the
	 * layout for the current tab and hides the error view.
	 */
	protected void setLoadErrorLayoutVisible(boolean isLoadError) {
		if (isLoadError && btnDownTheme.isChecked()) {
			myThemeLayout.setVisibility(View.GONE);
			myDownThemeLayout.setVisibility(View.VISIBLE);
			setVisibileForGalleryAndDownRemLayout(TAB_TYPE_ALL_VISIBILE_GONE);
			loadErrorLayout.setVisibility(View.VISIBLE);
		} else {
			setVisibleForThemeTab(btnMyTheme.isChecked());
			loadErrorLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Moves every download item marked 333 to the end of the my-themes list, walking backwards so
	 * removals keep indexes valid, then redraws both grids and saves both files. The saved
	 * my-themes bean keeps the ID read back through getMyThemeList.
	 */
	private void removeDownloadThemeForMyTheme() {
		List<DownloadIAP> downloadThemes = downThemeAdapter.getThemeList();
		int len = downloadThemes.size();
		for (int i = len - 1; i >= 0; i--) {
			DownloadIAP downloadTheme = downloadThemes.get(i);
			if (downloadTheme.getType() == 333) {
				myThemeAdapter.getThemeList().add(downloadTheme);
				downloadThemes.remove(i);
			}
		}
		// 刷新主题列表
		downThemeAdapter.notifyDataSetChanged();
		myThemeAdapter.notifyDataSetChanged();
		String userID = null;
		if (GetLoginInfoHelper.isLogin(this)) {
			int id = OauthUtil.getUserID(this);
			if (id != -1) {
				userID = String.valueOf(id);
			}
		}
		IAPBean iapBean = new IAPBean(getMyThemeList().getId(), myThemeAdapter
				.getPackageName(), myThemeAdapter.getThemeList(), null);
		IAPSupport.saveIAPInfo(this, iapBean, 1,
				"iap_theme_my.xml", userID);
		ThemeHelper.saveThemeInfo(this, new IAPBean(0,
				myThemeAdapter.getPackageName(), downThemeAdapter.themeList,
				null), "iap_theme_download.xml");
	}

	/**
	 * A Thread can be started only once, so exitBannerThread drops the reference and the next
	 * onStart builds a new one. Without a network the thread is created but not started until a
	 * later onStart.
	 */
	private void initBannerThread() {
		if (bannerThread == null) {
			bannerThread = new BannerThread();
		}
		if (NetworkUtil.existNetwork(this)) {
			if (!bannerThread.isAlive()) {
				bannerThread.flag = true;
				bannerThread.start();
			}
		}
	}

	/**
	 * Clearing flag lets BannerThread's loop end after its current sleep; the thread is neither
	 * interrupted nor joined.
	 */
	private void exitBannerThread() {
		if (bannerThread != null) {
			if (bannerThread.isAlive()) {
				bannerThread.flag = false;
			}
			bannerThread = null;
		}
	}

	/**
	 * Binds the service for progress callbacks, starts the banner and reconciles both lists with
	 * the installed packages, which also covers coming back from the system installer or
	 * uninstaller.
	 */
	@Override
	protected void onStart() {
		Intent iapIntent = new Intent(this, IAPDownloadService.class);
		bindService(iapIntent, serviceConnection, BIND_AUTO_CREATE);
		initBannerThread();
		// 根据已安装的皮肤刷新下载列表和我的主题列表的状态
		clearDownloadThemeState();
		super.onStart();
	}

	/**
	 * Download items marked 777 whose package is installed with the app's versionCode become 333;
	 * if the package is installed with another versionCode their downloaded files are deleted and
	 * the item keeps 777. My-themes entries other than the first are removed, and the list saved,
	 * when no installed skin package has their ID; that check ignores versionCode.
	 */
	private void clearDownloadThemeState() {
		if (downThemeAdapter != null) {
			List<DownloadIAP> iapList = downThemeAdapter.getThemeList();
			List<PackageInfo> infoList = ThemeUtil.getAllSkin(this);
			for (DownloadIAP downloadIAP : iapList) {
				if (downloadIAP.getType() == 777) {
					boolean hasSkin = false;
					String name = downloadIAP.getIapID().trim();
					String skinVersion = getAppVersionCode();
					for (PackageInfo packageInfo : infoList) {
						String packageName = packageInfo.packageName;
						int version = packageInfo.versionCode;
						if (!StringUtils.isEmpty(name)
								&& !StringUtils.isEmpty(packageName)) {
							if (name.startsWith(PREV_IAP_ID)) {
								name = CURR_IAP_ID + name.substring(PREV_IAP_ID.length(), name.length());
							}
							if (packageName.equalsIgnoreCase(name)) {
								if (!StringUtils.isEmpty(skinVersion)
										&& skinVersion.equalsIgnoreCase(String
												.valueOf(version))) {
									hasSkin = true;
								} else {
									deleteIAPFile(downloadIAP.getId());
								}
								break;
							}
						}
					}
					if (hasSkin) {
						downloadIAP.setType(333);
					}
				}
			}
			if (btnDownTheme.isChecked()) {
				downThemeAdapter.notifyDataSetChanged();
			}
			List<DownloadIAP> myThemeList = myThemeAdapter.getThemeList();
			int len = myThemeList.size();
			// Index 0 is the built-in default theme and is never removed; walking backwards keeps
			// indexes valid after remove(i).
			for (int i = len - 1; i >= 0; i--) {
				if (i == 0) {
					continue;
				}
				boolean hasTheme = false;
				DownloadIAP downloadIap = myThemeList.get(i);
				String resIAPId = downloadIap.getIapID();
				if(resIAPId.startsWith(PREV_IAP_ID)){
					resIAPId = CURR_IAP_ID + resIAPId.substring(PREV_IAP_ID.length(),resIAPId.length());
				}
				for (PackageInfo info : infoList) {
					String name = info.packageName;
					if (!StringUtils.isEmpty(resIAPId)
							&& !StringUtils.isEmpty(name)) {
						if (resIAPId.equalsIgnoreCase(name)) {
							hasTheme = true;
							break;
						}
					}
				}
				if (!hasTheme) {
					myThemeList.remove(i);
					// Saved after each removal; saveMyTheme writes the adapter's current list.
					saveMyTheme();
					if (btnMyTheme.isChecked()) {
						myThemeAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	}

	/**
	 * Returns this app's versionCode as a string so it can be compared with skin package
	 * versionCodes; when the app's own package is not found it falls back to "8".
	 */
	private String getAppVersionCode() {
		String versionCode;
		try {
			PackageManager packageManager = getPackageManager();
			PackageInfo packageinfo = packageManager.getPackageInfo(
					getPackageName(), 0);
			versionCode = String.valueOf(packageinfo.versionCode);
		} catch (NameNotFoundException e) {
			Log.e(TAG, "getAppVersionCode:NameNotFoundException", e);
			versionCode = String.valueOf(8);
		}
		return versionCode;
	}

	/**
	 * Writes the adapter's list and selected package to "iap_theme_my.xml" for the current user,
	 * reusing the bean ID of the cached bean.
	 */
	private void saveMyTheme() {
		String userID = null;
		if (GetLoginInfoHelper.isLogin(this)) {
			int id = OauthUtil.getUserID(this);
			if (id != -1) {
				userID = String.valueOf(id);
			}
		}
		IAPBean iapBean = new IAPBean(getMyThemeList().getId(), myThemeAdapter
				.getPackageName(), myThemeAdapter.getThemeList(), null);
		IAPSupport.saveIAPInfo(this, iapBean, 1,
				"iap_theme_my.xml", userID);
	}

	@Override
	protected void onStop() {
		// Unbinding pairs with the bind in onStart; the banner thread is told to stop as well.
		unbindService(serviceConnection);
		exitBannerThread();
		super.onStop();
	}

	protected void onDestroy() {
		// Detaches the service callbacks in case no disconnect arrived, recycles the banner
		// bitmaps under the same lock BannerThread uses, cancels open dialogs and unbinds the
		// drawables under the root layout.
		if (iapBinder != null) {
			iapBinder.setmHandler(null);
			iapBinder.setIapDownloadListener(null);
			iapBinder = null;
		}
		if (bannerCache != null) {
			synchronized (bannerCache) {
				for (String key : bannerCache.keySet()) {
					Bitmap bitmap = bannerCache.get(key);
					if (bitmap != null && !bitmap.isRecycled()) {
						bitmap.recycle();
					}
				}
				bannerCache.clear();
			}
		}
		bannerCache = null;
		if (rtd != null) {
			if (rtd.isShowing()) {
				rtd.cancel();
			}
			rtd = null;
		}
		if(downThemeErrorRemDialog != null){
			if(downThemeErrorRemDialog.isShowing()){
				downThemeErrorRemDialog.cancel();
			}
			downThemeErrorRemDialog = null;
		}
		Log.v("lumen", "onDestory ThemeManagerActivity");
		Util.unbindDrawables(findViewById(R.id.rootLayout));
		System.gc();
		super.onDestroy();
	}

	/**
	 * Restarts MainActivity with CLEAR_TOP when the theme changed since onCreate: both null counts
	 * as unchanged, a null current theme with a previous value as changed, and otherwise equals
	 * decides, so a non-null current theme against a null previous counts as changed. It then sets
	 * RESULT_OK if a switch succeeded, picks the exit animation by startType and finishes.
	 */
	private void exitActivity() {
		String currentTheme = ThemeUtil.getCurrentTheme(this);
		boolean isChangeTheme;
		if(currentTheme == null && preThemePackage == null){
			isChangeTheme = false;
		}else{
			if(currentTheme==null){
				isChangeTheme = true;
			}else{
				if(currentTheme.equals(preThemePackage)){
					isChangeTheme = false;
				}else{
					isChangeTheme = true;
				}
			}
		}
		if(isChangeTheme){
			Intent intent = new Intent(this,MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		setResult(hasReplacedTheme ? RESULT_OK : RESULT_CANCELED);
		// Build.VERSION.SDK is the API level as a string; the transition override is applied only
		// from level 5 upwards.
		int version = Integer.valueOf(android.os.Build.VERSION.SDK);
		switch(startType){
		case START_FROM_MAIN_PAGE:
			Log.d(TAG, "exitActivity:START_FROM_MAIN_PAGE");
			if(version >= 5){
				overridePendingTransition(R.anim.right_in, R.anim.left_out);
			}
			break;
		case START_FROM_SETTING:
			Log.d(TAG, "exitActivity:START_FROM_SETTING");
			if(version >= 5){
				overridePendingTransition(R.anim.left_in, R.anim.right_out);
			}
			break;
		default:Log.d(TAG, "exitActivity:default");break;
		}
		finish();
	}

	/**
	 * The back key goes through exitActivity so the result and the theme-change restart apply;
	 * unlike the on-screen back button it does not leave edit mode first.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			exitActivity();
			flag = true;
			break;
		default:
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	// Buys the theme; a reply with code 0 and a URL starts its download.
	protected void gotoCharePage(DownloadIAP downloadTheme, int pos) {
		if (!NetworkUtil.existNetwork(this)) {
			showNetworkDisableDialog();
			return;
		}
		// The purchase request is made on the calling thread; on success the download starts with
		// 111 as the code to restore if it fails.
		ResponseIAPBuy response = new ThemeDownloadService().gotoBuyIAP(this, ThemeHelper.getAccessToken(this), downloadTheme.getId());
		if (response != null && response.getCode() == 0 && response.getUrl() != null) {
			downloadTheme.setUrl(response.getUrl());
			startDownloadTheme(111, pos, downloadTheme);
		} else {
			showErrorRemDialog(this, response != null ? response.getMessage() : getString(R.string.iap_theme_charge_failure_dialog_rem_message));
		}
	}

	/**
	 * Used from the download tab for items marked 333: needs external storage, appends the item to
	 * my themes, saves it as the current theme, removes it from the download list at pos and
	 * persists both lists, then hides the progress dialog.
	 */
	private void replaceTheme(int pos, DownloadIAP downloadTheme) {
		if (IOUtil.existSDCard()) {
			setRemindDialog(getString(R.string.iap_theme_replace_rem_message));
			showDialog();
			myThemeAdapter.getThemeList().add(downloadTheme);
			String themeID = downloadTheme.getIapID();
			if (!StringUtils.isEmpty(themeID)) {
				try {
					ThemeUtil.saveCurrentTheme(this, themeID);
					FlurryAgent.logEvent("theme_switch_"+themeID);
				} catch (Exception e) {
					sendMessageForHideDialog();
					showFailDialogForUpdateTheme();
					return;
				}
			}
			myThemeAdapter.setPackageName(themeID);
			myThemeAdapter.notifyDataSetChanged();
			List<DownloadIAP> themeList = downThemeAdapter.getThemeList();
			// Removal uses the row position captured when the row was bound, so the download list
			// must not have changed since then.
			themeList.remove(pos);

			String userID = null;
			if (GetLoginInfoHelper.isLogin(this)) {
				int id = OauthUtil.getUserID(this);
				if (id != -1) {
					userID = String.valueOf(id);
				}
			}
			IAPSupport.saveIAPInfo(this, new IAPBean(downloadTheme.getId(),
					themeID, myThemeAdapter.getThemeList(), null),
					1, "iap_theme_my.xml", userID);
			ThemeHelper.saveThemeInfo(this, new IAPBean(0,
					themeID, themeList, null), "iap_theme_download.xml");

			downThemeAdapter.notifyDataSetChanged();
			sendMessageForHideDialog();
			hasReplacedTheme = true;
		} else {
			Toast.makeText(this, R.string.sdcardRem, 3000).show();
		}
	}

	/**
	 * Runs gotoDownloadTheme off the UI thread; prevThemeType is the code the item returns to if
	 * the attempt fails.
	 */
	private void startDownloadTheme(final int prevThemeType, final int pos, final DownloadIAP downloadTheme) {
		new Thread() {
			@Override
			public void run() {
				gotoDownloadTheme(prevThemeType, pos, downloadTheme);
			}
		}.start();
	}

	/**
	 * Asks the server for the download URL and versions its file name with getVersionUrl. Then:
	 * storage not mounted reverts the item and shows an error; a skin already installed with the
	 * app's version sets 333; a file already on disk sets 777; otherwise the item becomes 444 and
	 * the bound service is asked to download, or, offline, the item is reverted and the network
	 * dialog shown. This runs on a worker thread, so every view change is posted to mHandler.
	 */
	protected void gotoDownloadTheme(final int prevThemeType,final int pos , final DownloadIAP downloadTheme) {
		ThemeDownloadSupport tds = new ThemeDownloadService();
		String deviceWidth = DeviceWidthUtil.getCurrentDeviceWidth(this);
		int iapId = downloadTheme.getId();
		ResponseIAPUrlInfo responseUrlInfo = tds.getDownUrlForFreeIAP(this,deviceWidth, String.valueOf(iapId));
		if (responseUrlInfo != null && responseUrlInfo.getCode() == 0) {
			String url = getVersionUrl(this,responseUrlInfo.getUrl());
			downloadTheme.setUrl(url);
			if (!Environment.getExternalStorageState().equalsIgnoreCase(
					Environment.MEDIA_MOUNTED)) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(SkinManagerActivity.this, R.string.sdcardRem, 3000).show();
						retrieveDownloadThemeState(prevThemeType, pos, downloadTheme);
						showDownloadThemeErrorRemDialog();
					}
				});
			} else {
				//判断主题是否已经安装
				boolean hasInstalled = iapInstalled(downloadTheme);
				if (hasInstalled) {
					downloadTheme.setProgress(0);
					downloadTheme.setType(333);
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							downThemeAdapter.notifyDataSetChanged();
						}
					});
				} else {
					//判断主题是否已经下载
					boolean flag = iapDownloaded(downloadTheme);
					if(flag){
						downloadTheme.setType(777);
						downloadTheme.setProgress(0);
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								downThemeAdapter.notifyDataSetChanged();
							}
						});
					}else{
						downloadTheme.setType(444);
						if (NetworkUtil.existNetwork(this)) {
							if (iapBinder != null && iapBinder.isBinderAlive()) {
								iapBinder.startDownloadIAP(downloadTheme
										.getId(), downloadTheme.getUrl(),
										downloadTheme.getSize(),
										1);
							}
						} else {
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									retrieveDownloadThemeState(prevThemeType, pos, downloadTheme);
									showNetworkDisableDialog();
								}
							});
						}
					}
				}
			}
		} else {
			// A non-zero code is logged with its message; a null response and a failure code both
			// revert the item and show the download error dialog.
			if(responseUrlInfo != null){
				Log.w(TAG, "gotoDownloadTheme:getDownUrlForFreeIAP->fail->code:"+responseUrlInfo.getCode()+",message:"+responseUrlInfo.getMessage());
			}
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					retrieveDownloadThemeState(prevThemeType, pos, downloadTheme);
					showDownloadThemeErrorRemDialog();
				}
			});
		}
	}
	
	/**
	 * Puts this app's versionCode in front of the last path segment of an http or https URL: a URL
	 * ending in "/skins/blue.apk" with versionCode 12 becomes one ending in "/skins/12_blue.apk".
	 * Returns null for empty or non-HTTP input, or when the app's own package info is missing.
	 */
	public static String getVersionUrl(Context context , String url){
		String versionUrl = null;
		if(StringUtils.isEmpty(url)){
			return versionUrl;
		}
		if(url.startsWith("http:") || url.startsWith("https:")){
			String prefix = url.substring(0,url.lastIndexOf(File.separator)+1);
			String fileName = url.substring(url.lastIndexOf(File.separator)+1,url.length());
			try {
				PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				String version = String.valueOf(info.versionCode);
				versionUrl = prefix + version + "_" + fileName;
			} catch (NameNotFoundException e) {
			}
		}else{
			return versionUrl;
		}
		return versionUrl;
	}
	
	/**
	 * True only when an installed skin package matches the ID, after the legacy rewrite, and has
	 * the app's versionCode; the search stops at the first package whose name matches, whatever
	 * its version.
	 */
	private boolean iapInstalled(DownloadIAP downloadTheme){
		boolean flag = false;
		if(downloadTheme != null){
			String name = downloadTheme.getIapID();
			String version = getAppVersionCode();
			List<PackageInfo> infoList = ThemeUtil.getAllSkin(this);
			for(PackageInfo info : infoList){
				String packageName = info.packageName;
				int tempVersion = info.versionCode;
				if(!StringUtils.isEmpty(packageName) && !StringUtils.isEmpty(name)){
					if(name.startsWith(PREV_IAP_ID)){
						name = CURR_IAP_ID + name.substring(PREV_IAP_ID.length(), name.length());
					}
					if(packageName.equalsIgnoreCase(name)){
						if(!StringUtils.isEmpty(version) && version.equalsIgnoreCase(String.valueOf(tempVersion))){
							flag = true;
						}
						break;
					}
				}
			}
		}
		return flag;
	}
	
	/**
	 * Finds the item by numeric ID rather than by pos, restores the given code with zero progress,
	 * and redraws only while the download tab is checked.
	 */
	private void retrieveDownloadThemeState(int prevThemeType,int pos, DownloadIAP downloadTheme){
		if(downThemeAdapter != null){
			List<DownloadIAP> downThemeList = downThemeAdapter.getThemeList();
			if(downThemeList != null){
				int iap_id = downloadTheme.getId();
				for (DownloadIAP downloadIAP : downThemeList) {
					int tempId = downloadIAP.getId();
					if (iap_id == tempId) {
						downloadIAP.setType(prevThemeType);
						downloadIAP.setProgress(0);
						if(btnDownTheme.isChecked()){
							downThemeAdapter.notifyDataSetChanged();
						}
						break;
					}
				}
			}
		}
	}
	
	/**
	 * The expected file is the URL's last segment inside the folder for this item's ID; with a URL
	 * from getVersionUrl, a file saved under another app version's name does not match.
	 */
	private boolean iapDownloaded(DownloadIAP downloadTheme){
		String url = downloadTheme.getUrl();
		if(StringUtils.isEmpty(url)){
			return false;
		}
		if(url.startsWith("http:") || url.startsWith("https:")){
			url = url.substring(url.lastIndexOf(File.separator) + 1, url.length());
		}
		String path = IAPSupport.getIAPSaveDir(this, 1, null, downloadTheme.getId()) + File.separator + url;
		File file = new File(path);
		return file.exists();
	}

	/**
	 * The hide runs later as a message on the UI thread, after the caller returns; nothing is
	 * posted when the dialog is not showing at call time.
	 */
	private void sendMessageForHideDialog() {
		if (rtd != null && rtd.isShowing()) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					hideDialog();
				}
			});
		}
	}

	/**
	 * The progress dialog is created lazily and reused; callers set its message here and then call
	 * showDialog.
	 */
	private void setRemindDialog(String msg) {
		if (rtd == null) {
			rtd = new ReplaceThemeDialog(this);
		}
		rtd.setMessage(msg);
	}

	private void showDialog() {
		if (rtd == null) {
			rtd = new ReplaceThemeDialog(this);
		}
		if (!rtd.isShowing() && !isFinishing()) {
			rtd.show();
		}
	}

	private void hideDialog() {
		if (rtd != null && rtd.isShowing()) {
			rtd.dismiss();
		}
	}
	
	/**
	 * Built once and reused, so a failure reported while it is already showing does not open a
	 * second dialog.
	 */
	private void showDownloadThemeErrorRemDialog(){
		if(downThemeErrorRemDialog == null){
			downThemeErrorRemDialog = new Builder(this)
			.setTitle(R.string.iap_download_failure)
			.setMessage(R.string.iap_connect_server_failure_rem_message)
			.setNeutralButton(R.string.iap_connect_server_failure_rem_netrul_btn_text,new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int which) {
							
						}
					}).create();
		}
		if (!downThemeErrorRemDialog.isShowing() && !isFinishing()) {
			downThemeErrorRemDialog.show();
		}
	}

	/**
	 * Only the negative button opens LoginActivity, started for a result that onActivityResult
	 * ignores; the positive button just closes the dialog.
	 */
	protected void showUnLoginRemThemeBuyDialog() {
		AlertDialog dialog = new Builder(this)
				.setTitle(R.string.iap_download_charge_account_dialog_rem_title)
				.setMessage(R.string.iap_download_theme_no_login_rem)
				.setPositiveButton(
						R.string.iap_download_charge_account_dialog_rem_pos_btn_text,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						})
				.setNegativeButton(
						R.string.iap_download_charge_account_dialog_rem_neg_btn_text,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent mIntent = new Intent(
										SkinManagerActivity.this,
										LoginActivity.class);
								mIntent.putExtra("start_type",
										299);
								startActivityForResult(mIntent,
										REQUEST_CODE_RETRIEVE_CHARGE);
								if (Integer
										.parseInt(android.os.Build.VERSION.SDK) >= 5) {
									overridePendingTransition(
											R.anim.down_in,
											0);
								}
							}
						}).create();
		if(!isFinishing()){
			dialog.show();
		}
	}

	public void showFailDialogForUpdateTheme() {
		AlertDialog dialog = new Builder(this)
				.setTitle(R.string.iap_theme_replace_rem_failure_dialog_title)
				.setMessage(
						R.string.iap_theme_replace_rem_failure_dialog_message)
				.setNeutralButton(
						R.string.iap_theme_replace_rem_failure_dialog_netrul_btn_text,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).create();
		if(!isFinishing()){
			dialog.show();
		}
	}
	
	/**
	 * Shows a given version-mismatch text; replaceTheme passes either the upgrade text or the
	 * version-low text.
	 */
	public void showFailDialogForReplaceTheme(String message) {
		AlertDialog dialog = new Builder(this)
				.setTitle(R.string.iap_theme_replace_rem_failure_dialog_title)
				.setMessage(
						message)
				.setNeutralButton(
						R.string.iap_theme_replace_rem_failure_dialog_netrul_btn_text,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).create();
		if(!isFinishing()){
			dialog.show();
		}
	}
	
	public void showFailDialogForReplaceTheme() {
		AlertDialog dialog = new Builder(this)
				.setTitle(R.string.iap_theme_replace_rem_failure_dialog_title)
				.setMessage(
						R.string.theme_replace_fail_rem_version_low)
				.setNeutralButton(
						R.string.iap_theme_replace_rem_failure_dialog_netrul_btn_text,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).create();
		if(!isFinishing()){
			dialog.show();
		}
	}
	
	/**
	 * Used by checkFile for each reason a downloaded APK cannot be installed.
	 */
	public void showFailDialogForInstallTheme(String title , String message) {
		AlertDialog dialog = new Builder(this)
				.setTitle(title)
				.setMessage(message)
				.setNeutralButton(
						R.string.iap_theme_replace_rem_failure_dialog_netrul_btn_text,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).create();
		if(!isFinishing()){
			dialog.show();
		}
	}
	

	/**
	 * Shown when a banner, purchase or download action finds no network.
	 */
	private void showNetworkDisableDialog() {
		AlertDialog dialog = new Builder(this)
				.setTitle(R.string.iap_connect_server_failure_rem_title)
				.setMessage(R.string.iap_connect_server_failure_rem_message)
				.setNeutralButton(
						R.string.iap_connect_server_failure_rem_netrul_btn_text,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).create();
		if(!isFinishing()){
			dialog.show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// After a successful return from ThemeDetailActivity the my-themes list is reloaded from
		// cache and the current theme read again. The download list is emptied first because
		// gotoDownloadIAP skips reloading a non-empty list, then setDownloadThemeList fetches it
		// again.
		switch (requestCode) {
		case REQUEST_CODE_RETRIEVE_CHARGE: {
			// No action
		}
			break;
		case REQUEST_CODE_THEME_DETAIL: {
			if (resultCode == RESULT_OK) {
				IAPBean iapBean = getMyThemeList();
				List<DownloadIAP> iapList = iapBean.getIapList();
				myThemeAdapter.setThemeList(iapList);
				myThemeAdapter.setPackageName(ThemeUtil.getCurrentTheme(this));
				if (btnMyTheme.isChecked()) {
					myThemeAdapter.notifyDataSetChanged();
				}
				List<DownloadIAP> downThemeList = downThemeAdapter.getThemeList();
				if (downThemeList != null) {
					downThemeList.clear();
				}
				if(btnDownTheme.isChecked()){
					downThemeAdapter.notifyDataSetChanged();
				}
				setDownloadThemeList();
			}
		}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/** Shows the network dialog and returns false if no network is available,
	 * otherwise returns true.
	 * */
	@Override
	public boolean onIAPDownloadStart() {
		if (!NetworkUtil.existNetwork(this)) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					showNetworkDisableDialog();
				}
			});
			return false;
		}
		return true;
	}

	/**
	 * Updates the matching item's progress in place and posts a redraw; getView turns a 444 item
	 * into 777 once its progress equals its max.
	 */
	@Override
	public void onIAPDownloadProgressChanged(int progress, int iapId) {
		if (downThemeAdapter != null) {
			List<DownloadIAP> downThemeList = downThemeAdapter.getThemeList();
			for (DownloadIAP downloadIAP : downThemeList) {
				int id = downloadIAP.getId();
				if (id == iapId) {
					downloadIAP.setProgress(progress);
					break;
				}
			}
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					downThemeAdapter.notifyDataSetChanged();
				}
			});
		}
	}

	/**
	 * Sets progress to 100 and posts a redraw; getView then shows the installed state when that
	 * equals the item's max.
	 */
	@Override
	public void onIAPDownloadCompleted(int iapId) {
		if (downThemeAdapter != null) {
			List<DownloadIAP> downThemeList = downThemeAdapter.getThemeList();
			for (DownloadIAP downloadIAP : downThemeList) {
				int id = downloadIAP.getId();
				if (id == iapId) {
					downloadIAP.setProgress(100);
					break;
				}
			}
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					downThemeAdapter.notifyDataSetChanged();
				}
			});
		}
	}

	/**
	 * Only error code 404 is handled: the item's files are deleted, it goes back to 111 with zero
	 * progress and the failure dialog is shown; other codes leave the item as it is.
	 */
	@Override
	public void onIAPDownloadFailed(int iapId, int errorCode) {
		switch (errorCode) {
		case 404:
			if (downThemeAdapter != null) {
				List<DownloadIAP> downThemeList = downThemeAdapter.getThemeList();
				for (DownloadIAP downloadIAP : downThemeList) {
					int id = downloadIAP.getId();
					if (id == iapId) {
						deleteIAPFile(id);
						downloadIAP.setProgress(0);
						downloadIAP.setType(111);
						break;
					}
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						downThemeAdapter.notifyDataSetChanged();
						showDownloadThemeErrorRemDialog();
					}
				});
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Deletes the files directly inside the folder named by the item ID under IOUtil's save
	 * directory, then the folder itself.
	 */
	private void deleteIAPFile(int id) {
		String dir = IOUtil.getIAPSaveDir(1);
		String path = dir + File.separator + id;
		File file = new File(path);
		if(file.exists()){
			File[] files = file.listFiles();
			int len = files.length;
			for(int i = len - 1;i >= 0;i--){
				files[i].delete();
			}
			file.delete();
		}
	}

	/**
	 * Central switch for the download tab's grid, reminder text and error layout; the no-content
	 * and success states are driven by onIAPSizeChange on every adapter refresh.
	 */
	private void setVisibileForGalleryAndDownRemLayout(int tabType) {
		switch (tabType) {
		case TAB_TYPE_DOWN_THEME:
			downThemeLayout.setVisibility(View.VISIBLE);
			tvDownThemeRem.setVisibility(View.GONE);
			break;
		case TAB_TYPE_DOWNING_REM:
			downThemeLayout.setVisibility(View.VISIBLE);
			tvDownThemeRem.setText(R.string.iap_manage_updating_list_rem);
			tvDownThemeRem.setVisibility(View.VISIBLE);
			break;
		case TAB_TYPE_DOWN_FAIL_REM:
			downThemeLayout.setVisibility(View.GONE);
			tvDownThemeRem.setVisibility(View.GONE);
			if(btnDownTheme.isChecked()){
				loadErrorLayout.setVisibility(View.VISIBLE);
			}
			break;
		case TAB_TYPE_DOWN_NO_CONTENT_REM:
			downThemeLayout.setVisibility(View.VISIBLE);
			tvDownThemeRem.setText(R.string.iap_manage_no_content_found_rem);
			tvDownThemeRem.setVisibility(View.VISIBLE);
			break;
		case TAB_TYPE_DOWN_SUCC_REM:
			tvDownThemeRem.setVisibility(View.GONE);
			loadErrorLayout.setVisibility(View.GONE);
			downThemeLayout.setVisibility(View.VISIBLE);
			break;
		case TAB_TYPE_ALL_VISIBILE_GONE:
			tvDownThemeRem.setVisibility(View.GONE);
			downThemeLayout.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * Grid adapter for the server themes. getView maps each item's code to a button style and a
	 * click action, and an owned item (isOwn 1) is forced to 666 on every bind. The list object is
	 * shared with the activity, which edits it directly and then calls notifyDataSetChanged.
	 */
	class DownThemeAdapter extends BaseAdapter {
		Activity mActivity;
		List<DownloadIAP> themeList;
		LayoutInflater inflater;
		int layoutId;
		DownThemeIconAsynTask downThemeIconTask;

		public DownThemeAdapter(Activity mActivity, List<DownloadIAP> themeList,
				int layoutId) {
			this.mActivity = mActivity;
			this.themeList = themeList;
			this.layoutId = layoutId;
			inflater = LayoutInflater.from(mActivity);
		}

		public List<DownloadIAP> getThemeList() {
			return themeList;
		}

		/**
		 * Copies into the existing list instead of replacing it, so references obtained earlier
		 * through getThemeList stay current.
		 */
		public void setThemeList(List<DownloadIAP> themeList) {
			if (this.themeList == null) {
				this.themeList = themeList;
			} else {
				this.themeList.clear();
				this.themeList.addAll(themeList);
			}
		}

		OnIAPSizeChanagedListener onIAPSizeChanagedListener;

		public OnIAPSizeChanagedListener getOnIAPSizeChanagedListener() {
			return onIAPSizeChanagedListener;
		}

		public void setOnIAPSizeChanagedListener(
				OnIAPSizeChanagedListener onIAPSizeChanagedListener) {
			this.onIAPSizeChanagedListener = onIAPSizeChanagedListener;
		}

		/**
		 * Reports emptiness to the listener before the redraw; the activity uses it to show either
		 * the no-content text or the grid.
		 */
		@Override
		public void notifyDataSetChanged() {
			if (onIAPSizeChanagedListener != null) {
				int count = getCount();
				onIAPSizeChanagedListener.onIAPSizeChange(count == 0);
			}
			super.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return themeList.size();
		}

		@Override
		public Object getItem(int pos) {
			return themeList.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(layoutId, null);
			}
			ImageView ivTheme = (ImageView) convertView
					.findViewById(R.id.ivTheme);
			TextView tvThemeName = (TextView) convertView
					.findViewById(R.id.tvThemeName);
			final Button btnThemeType = (Button) convertView
					.findViewById(R.id.btnThemeType);
			btnThemeType.setVisibility(View.VISIBLE);
			final ProgressBar pbTheme = (ProgressBar) convertView
					.findViewById(R.id.pbDownloadTheme);
			pbTheme.setVisibility(View.GONE);
			final DownloadIAP downloadTheme = themeList.get(position);
			if (downloadTheme.getIsOwn() == 1) {
				downloadTheme.setType(666);
			}
			// 111: a price that parses as a float is shown as free, anything else is shown as the
			// price text. 444: a progress bar until progress equals max, then the item becomes
			// 777. 333, 777 and 666 show fixed labels.
			switch (downloadTheme.getType()) {
			case 111:
				tvThemeName.setText(downloadTheme.getDescription());
				try {
					Float.parseFloat(downloadTheme.getPrice());
					btnThemeType.setBackgroundResource(R.drawable.skin_free_selector);
					btnThemeType
							.setText(R.string.iap_download_list_btn_type_free);
				} catch (NumberFormatException e) {
					btnThemeType.setBackgroundResource(R.drawable.skin_price_selector);
					btnThemeType.setText(downloadTheme.getPrice());
				}
				break;
			case 444:
				tvThemeName.setText(downloadTheme.getDescription());
				if (downloadTheme.getProgress() == downloadTheme.getMax()) {
					// install
					downloadTheme
							.setType(777);
					pbTheme.setVisibility(View.GONE);
					btnThemeType.setVisibility(View.VISIBLE);
					btnThemeType
							.setBackgroundResource(R.drawable.skin_use_selector);
					btnThemeType
							.setText(R.string.iap_download_list_btn_type_installed);
				} else {
					pbTheme.setVisibility(View.VISIBLE);
					btnThemeType.setVisibility(View.INVISIBLE);
					pbTheme.setMax(100);
					pbTheme.setProgress(downloadTheme.getProgress());
					pbTheme.setSecondaryProgress(downloadTheme.getProgress());
				}
				break;
			case 333:
				tvThemeName.setText(downloadTheme.getDescription());
				btnThemeType.setBackgroundResource(R.drawable.skin_use_selector);
				btnThemeType.setText(R.string.iap_download_list_btn_type_used);
				break;
			case 777:
				tvThemeName.setText(downloadTheme.getDescription());
				btnThemeType.setBackgroundResource(R.drawable.skin_use_selector);
				btnThemeType
						.setText(R.string.iap_download_list_btn_type_installed);
				break;
			case 666:
				tvThemeName.setText(downloadTheme.getDescription());
				btnThemeType.setBackgroundResource(R.drawable.skin_price_selector);
				btnThemeType
						.setText(R.string.iap_download_list_btn_type_charged);
				break;
			default:
				break;
			}
			final int pos = position;
			final ProgressBar tempPb = pbTheme;
			// Reads the item again by pos at click time, so the code current at the moment of the
			// click chooses the action.
			btnThemeType.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					DownloadIAP downloadTheme = themeList.get(pos);
					boolean isLogin;
					switch (downloadTheme.getType()) {
					// 111 with a numeric price needs a login, then hides the button, shows the
					// progress bar and starts the download; a non-numeric price needs a login and
					// goes through gotoCharePage.
					case 111:
						try {
							Float.parseFloat(downloadTheme.getPrice());
							isLogin = GetLoginInfoHelper.isLogin(SkinManagerActivity.this);
							if (!isLogin) {
								// 弹出登录提醒
								showUnLoginRemThemeBuyDialog();
								// This break leaves the switch, so no redraw follows the login
								// dialog.
								break;
							} else {
								v.setVisibility(View.INVISIBLE);
								tempPb.setVisibility(View.VISIBLE);
								startDownloadTheme(111,pos, downloadTheme);
							}
						} catch (NumberFormatException e) {
							isLogin = GetLoginInfoHelper.isLogin(SkinManagerActivity.this);
							if (!isLogin) {
								// 弹出登录提醒
								showUnLoginRemThemeBuyDialog();
							} else {
								// 判断是否支付过
								boolean isCharge = false;
								if (isCharge) {
									// 已经支付过,修改主题下载状态
									startDownloadTheme(111,pos, downloadTheme);
								} else {
									// 没有支付过
									gotoCharePage(downloadTheme, pos);
								}
							}
						}
						notifyDataSetChanged();
						break;
					// 777 resolves the downloaded file from the URL's last segment and verifies it
					// with checkFile; a skin already installed with the app's version becomes 333,
					// otherwise the APK goes to the system installer and onStart reconciles the
					// state afterwards.
					case 777:
						String url = downloadTheme.getUrl();
						if(StringUtils.isEmpty(url)){
							Log.e(TAG, "download url is Empty.");
							showFailDialogForUpdateTheme();
							return;
						}else{
							if(url.startsWith("http:") || url.startsWith("https:")){
								url = url.substring(url.lastIndexOf(File.separator) + 1,url.length());
							}
						}
						String path = IAPSupport.getIAPSaveDir(SkinManagerActivity.this, 1, null, downloadTheme.getId()) + File.separator + url;
						boolean isCanInstall = checkFile(downloadTheme,path);
						if(isCanInstall){
							if(iapInstalled(downloadTheme)){
								downloadTheme.setProgress(0);
								downloadTheme.setType(333);
								if(btnDownTheme.isChecked()){
									notifyDataSetChanged();
								}
							}else{
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setDataAndType(Uri.parse("file://" + path), "application/vnd.android.package-archive");
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent);
							}
						}
						break;
					case 333:
						//replace theme;
						replaceTheme(pos, downloadTheme);
						break;
					// 666 items are downloaded again, with 666 as the code to restore on failure.
					case 666:
						v.setVisibility(View.INVISIBLE);
						tempPb.setVisibility(View.VISIBLE);
						startDownloadTheme(666,pos, downloadTheme);
						break;
					default:
						break;
					}
				}
			});
			ivTheme.setTag(position);
			final DownloadIAP tempTheme = downloadTheme;
			// The thumbnail opens ThemeDetailActivity for a result unless the item is mid-download
			// (444); the captured item is the one bound to this row.
			ivTheme.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (tempTheme.getType() != 444) {
						Intent mIntent = new Intent(mActivity,
								ThemeDetailActivity.class);
						mIntent.putExtra(
								"downloadTheme",
								tempTheme);
						startActivityForResult(mIntent,
								REQUEST_CODE_THEME_DETAIL);
					}
				}
			});
			// Icons come from the application-wide cache keyed by the icon value, otherwise from
			// an async task given the view, position, ID and icon.
			if (MomentsApplication.themeIconMapCache != null
					&& MomentsApplication.themeIconMapCache
							.containsKey(downloadTheme.getIcon())) {
				ivTheme.setBackgroundDrawable(new BitmapDrawable(
						MomentsApplication.themeIconMapCache
								.get(downloadTheme.getIcon())));
			} else {
				downThemeIconTask = new DownThemeIconAsynTask(ivTheme,
						position, downloadTheme.getId(),
						downloadTheme.getIcon());
				downThemeIconTask.execute(downloadTheme.getIcon());
			}
			return convertView;
		}
		
		/**
		 * Returns true only when external storage exists, the file exists, its APK info can be
		 * read, its package is a skin package and its versionCode string equals the app's. On a
		 * mismatch the dialog depends on which is newer: app 12 with APK 10 gives the version-low
		 * text, APK 14 the upgrade text, and a non-numeric code the generic install-failure text.
		 */
		protected boolean checkFile(DownloadIAP downloadTheme,String filePath){
			if (IOUtil.existSDCard()) {
				File file = new File(filePath);
				if (file.exists()) {
					AppInfoData appInfoData = ThemeUtil.getApkFileInfo(SkinManagerActivity.this, filePath);
					if (appInfoData != null) {
						PackageManager packageManager = getPackageManager();
						try {
							PackageInfo packageinfo = packageManager
									.getPackageInfo(getPackageName(), 0);
							String currAppVersion = String.valueOf(packageinfo.versionCode);
							String apkAppVersion = appInfoData.getAppVersionCode();
							String apkAppPackageName = appInfoData.getAppPackageName();
							if (!ThemeUtil.isSkinPackage(apkAppPackageName)) {
								//弹框提示
								//应用程序包名错误
								showFailDialogForInstallTheme(getString(R.string.theme_install_fail_rem_title), getString(R.string.theme_replace_fail_rem_package_name_wrong));
							}else if(StringUtils.isEmpty(currAppVersion) || StringUtils.isEmpty(apkAppVersion)){
								Log.w(TAG, "checkFile:apkVersion or appVersion is empty.(apkVersion->"+apkAppVersion+",appVersion->"+currAppVersion);
								showFailDialogForInstallTheme(getString(R.string.theme_install_fail_rem_title), getString(R.string.theme_install_fail_rem_message));
							}else{
								if(!currAppVersion.equalsIgnoreCase(apkAppVersion)){
									//提示主题版本
									try{
										int apkVersion = Integer.parseInt(apkAppVersion);
										int appVersion = Integer.parseInt(currAppVersion);
										if(appVersion > apkVersion){
											showFailDialogForInstallTheme(getString(R.string.theme_install_fail_rem_title), getString(R.string.theme_replace_fail_rem_package_version_low));
										}else{
											showFailDialogForInstallTheme(getString(R.string.theme_install_fail_rem_title), getString(R.string.theme_upgrade_rem));
										}
									}catch(Exception e){
										Log.e(TAG, "checkFile:apkVersion or appVersion transfer error." , e);
										showFailDialogForInstallTheme(getString(R.string.theme_install_fail_rem_title), getString(R.string.theme_install_fail_rem_message));
									}
								}else{
									return true;
								}
							}
						} catch (NameNotFoundException e) {
							Log.e(TAG,"checkFile:NameNotFoundException->current app package name not exists.");
						}
					}
				} else {
					return false;
				}
			} else {
				Toast.makeText(SkinManagerActivity.this, R.string.sdcardRem,
						3000).show();
			}
			return false;
		}
	}

	/**
	 * Grid adapter for my themes; row 0 is always drawn as the built-in default. packageName holds
	 * the selected theme ID and is never null, and notifyDataSetChanged resets it to the default
	 * when no entry carries it.
	 */
	class ThemeAdapter extends BaseAdapter {
		Activity mActivity;
		List<DownloadIAP> themeList;
		LayoutInflater inflater;
		int layoutId;
		boolean isEdit = false;
		private String packageName ;

		public ThemeAdapter(Activity activity, List<DownloadIAP> themeList,
				int layoutId) {
			this.mActivity = activity;
			this.themeList = themeList;
			this.layoutId = layoutId;
			inflater = LayoutInflater.from(mActivity);
			packageName = "com.galvivia.journie.android.theme.default";
		}

		/**
		 * Null input is ignored; otherwise the contents are copied into the existing list so
		 * outside references stay valid.
		 */
		public void setThemeList(List<DownloadIAP> themeList) {
			if (themeList != null) {
				if (this.themeList == null) {
					this.themeList = themeList;
				} else {
					this.themeList.clear();
					this.themeList.addAll(themeList);
				}
			}
		}

		public String getPackageName() {
			return packageName;
		}

		public void setPackageName(String packageName) {
			if(packageName == null){
				this.packageName = "com.galvivia.journie.android.theme.default";
			}else{
				this.packageName = packageName;
			}
		}

		@Override
		public int getCount() {
			return themeList.size();
		}

		@Override
		public Object getItem(int pos) {
			return themeList.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(layoutId, null);
			}
			final ImageView ivTheme = (ImageView) convertView
					.findViewById(R.id.ivTheme);
			ImageView ivThemeSelectCover = (ImageView) convertView
					.findViewById(R.id.ivThemeSelectCover);
			ImageView ivThemeSelectFlag = (ImageView) convertView
					.findViewById(R.id.ivThemeSelectFlag);
			Button btnDelTheme = (Button) convertView
					.findViewById(R.id.btnThemeDel);
			TextView tvThemeDes = (TextView) convertView
					.findViewById(R.id.tvThemeName);
			DownloadIAP myTheme = themeList.get(position);
			String tempPackageName = myTheme.getIapID();
			if (packageName.equalsIgnoreCase(tempPackageName)) {
				ivThemeSelectCover.setVisibility(View.VISIBLE);
				ivThemeSelectFlag.setVisibility(View.VISIBLE);
			} else {
				ivThemeSelectCover.setVisibility(View.INVISIBLE);
				ivThemeSelectFlag.setVisibility(View.INVISIBLE);
			}
			// Delete buttons appear only in edit mode, and never on row 0 or on the selected
			// theme.
			if (position != 0) {
				if (!packageName.equalsIgnoreCase(tempPackageName) && isEdit) {
					btnDelTheme.setVisibility(View.VISIBLE);
				} else {
					btnDelTheme.setVisibility(View.INVISIBLE);
				}
			} else {
				btnDelTheme.setVisibility(View.INVISIBLE);
			}
			if (position == 0) {
				ivTheme.setBackgroundResource(R.drawable.shin_skin_01_btn);
			} else {
				// Other rows use the installed package's icon, bounded to the default icon's width
				// when larger: a 96-pixel icon with a 72-pixel default gets bounds 0,0,72,72. If
				// the package is gone the default icon is used.
				PackageManager pm = getPackageManager();
				try {
					Drawable drawable = pm
							.getApplicationIcon(tempPackageName);
					Drawable bgDrawable = getResources().getDrawable(
							R.drawable.shin_skin_01_btn);
					int width = bgDrawable.getIntrinsicWidth();
					if (drawable.getIntrinsicWidth() > width) {
						drawable.setBounds(0, 0, width, width);
					}
					ivTheme.setBackgroundDrawable(drawable);
				} catch (NameNotFoundException e) {
					ivTheme.setBackgroundResource(R.drawable.shin_skin_01_btn);
				}
			}
			if (position == 0) {
				tvThemeDes.setText(R.string.iap_theme_default_name_text);
			} else {
				tvThemeDes.setText(myTheme.getDescription());
			}
			final int pos = position;
			// Confirming starts the system uninstall for the package; the list entry is removed
			// later by clearDownloadThemeState when onStart runs again.
			btnDelTheme.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialog dialog = new Builder(mActivity)
							.setTitle(
									R.string.iap_theme_remove_rem_dialog_title)
							.setMessage(
									R.string.iap_theme_remove_rem_dialog_message)
							.setPositiveButton(
									R.string.iap_theme_remove_rem_dialog_pos_btn_text,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// 删除主题
											String iapId = themeList.get(pos)
													.getIapID();
											
											FlurryAgent.logEvent("theme_delete:"+iapId);
											// 卸载主题包
											Intent intent = new Intent(
													Intent.ACTION_DELETE, Uri
															.parse("package:"
																	+ iapId));
											intent
													.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											startActivity(intent);
										}
									})
							.setNegativeButton(
									R.string.iap_theme_remove_rem_dialog_neg_btn_text,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,int which) {
										}
									}).create();
					if(!isFinishing()){
						dialog.show();
					}
				}
			});
			return convertView;
		}

		public List<DownloadIAP> getThemeList() {
			return themeList;
		}

		public boolean isEdit() {
			return isEdit;
		}

		public void setEdit(boolean isEdit) {
			this.isEdit = isEdit;
		}

		@Override
		public void notifyDataSetChanged() {
			// Keeps packageName pointing at an existing entry: an empty value, or a package no
			// entry carries, is reset to the default theme before every redraw.
			if (StringUtils.isEmpty(packageName)) {
				packageName = "com.galvivia.journie.android.theme.default";
			} else {
				boolean hasTheme = false;
				if (themeList != null) {
					for (DownloadIAP iap : themeList) {
						String iapID = iap.getIapID();
						if (!StringUtils.isEmpty(iapID)) {
							if (iapID.equalsIgnoreCase(packageName)) {
								hasTheme = true;
								break;
							}
						}
					}
				}
				if (!hasTheme) {
					packageName = "com.galvivia.journie.android.theme.default";
				}
			}
			super.notifyDataSetChanged();
		}
	}

	/**
	 * Fetches the banner list once, then cycles through it until flag is cleared: with 3 banners
	 * pos goes 0, 1, 2, 0, sleeping the server's switch time in seconds between them. Each bitmap
	 * is decoded once and kept in bannerCache; a non-numeric switch time, a missing stream or an
	 * undecodable image ends the thread.
	 */
	class BannerThread extends Thread {
		/**
		 * volatile so that the false written by exitBannerThread on the UI thread is seen by this
		 * loop.
		 */
		volatile boolean flag = true;
		List<Banner> bannerList;
		int pos = -1;

		@Override
		public void run() {
			ThemeDownloadService tds = new ThemeDownloadService();
			ResponseIAPBanner iapBanner = tds.getIAPBannerList(SkinManagerActivity.this, LanguageUtil
					.getCurrentLanguage(), DeviceWidthUtil
					.getCurrentDeviceWidth(SkinManagerActivity.this), "2");
			if (iapBanner != null) {
				bannerList = iapBanner.getPicList();
				if (bannerList != null && bannerList.size() != 0) {
					int i = -1;
					if (bannerCache == null) {
						bannerCache = new HashMap<String, Bitmap>();
					}
					int sleepTime;
					try {
						sleepTime = Integer.parseInt(iapBanner.getSwitchTime());
					} catch (NumberFormatException e) {
						return;
					}
					while (flag) {
						i++;
						i %= bannerList.size();
						pos = i;
						String url = bannerList.get(i).getPics();
						// Local copy, because onDestroy sets bannerCache to null; the loop then
						// returns instead of using a cleared map.
						final Map<String, Bitmap> cache = bannerCache;
						if (cache == null) {
							return;
						}
						Bitmap cachedBitmap;
						synchronized (cache) {
							cachedBitmap = cache.get(url);
						}
						final Bitmap tempBitmap;
						if (cachedBitmap != null) {
							tempBitmap = cachedBitmap;
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									ivBanner.setImageBitmap(tempBitmap);
								}
							});
						} else {
							// A missing stream stops the rotation for good; only a new thread from
							// a later onStart tries again.
							InputStream is = tds.getBannerBitmap(SkinManagerActivity.this, url);
							if (is == null) {
								flag = false;
								return;
							}
							final Bitmap bitmap = BitmapFactory
									.decodeStream(is);
							if (bitmap == null) {
								try {
									is.close();
								} catch (IOException e) {
								}
								flag = false;
								return;
							}
							try {
								is.close();
							} catch (IOException e) {
							}
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									ivBanner.setImageBitmap(bitmap);
								}
							});
							tempBitmap = bitmap;
							synchronized (cache) {
								cache.put(url, tempBitmap);
							}
						}
						try {
							Thread.sleep(sleepTime * 1000);
						} catch (InterruptedException e) {
						}
					}
					super.run();
				}
			}
		}
	}

	interface OnLoadIapResListener {
	}

	@Override
	public void onIAPSizeChange(boolean isEmpty) {
		// Called from DownThemeAdapter.notifyDataSetChanged: an empty list shows the no-content
		// text and hides the error layout, a non-empty list shows the grid.
		if (isEmpty) {
			setVisibileForGalleryAndDownRemLayout(TAB_TYPE_DOWN_NO_CONTENT_REM);
			loadErrorLayout.setVisibility(View.GONE);
		} else {
			setVisibileForGalleryAndDownRemLayout(TAB_TYPE_DOWN_SUCC_REM);
		}
	}

	/**
	 * Posted from gotoDownloadIAP: with the download tab checked the updating text replaces the
	 * grid, otherwise the grid stays visible. Returns false and changes nothing without a network.
	 */
	@Override
	public boolean onIAPUpdateListStart(boolean isShowRemLayout) {
		if (NetworkUtil.existNetwork(this)) {
			tvDownThemeRem.setText(R.string.iap_manage_updating_list_rem);
			
			if (isShowRemLayout) {
				tvDownThemeRem.setVisibility(View.VISIBLE);
				downThemeLayout.setVisibility(View.GONE);
			} else {
				tvDownThemeRem.setVisibility(View.GONE);
				downThemeLayout.setVisibility(View.VISIBLE);
			}
			loadErrorLayout.setVisibility(View.GONE);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The error layout replaces the download area only while the download tab is checked and no
	 * list was loaded earlier; otherwise the earlier list stays on screen.
	 */
	@Override
	public void onIAPUpdateFailed() {
		tvDownThemeRem.setVisibility(View.GONE);
		boolean isShowError = true;
		if (downThemeAdapter != null) {
			int size = downThemeAdapter.getThemeList().size();
			if (size == 0) {
				isShowError = true;
			} else {
				isShowError = false;
			}
		}
		if (btnDownTheme.isChecked() && isShowError) {
			loadErrorLayout.setVisibility(View.VISIBLE);
			myDownThemeLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onIAPUPdateSucceed() {
	}
}
