/*
 * Runs the screen for managing emoticon packs, with two tabs. The "my" tab shows owned packs from
 * a per-user cache: one expandable group per pack, with a grid of its emoticons that can be
 * selected in edit mode. The store tab fetches a list from the server on a worker thread, posts
 * the results to mHandler for the UI, and hides any pack the user already owns. Downloads run
 * through IAPDownloadService, which is bound in onStart and unbound in onStop, and report back
 * through the listener callbacks here. A completed pack leaves the store list, joins the my list
 * and is saved. isResultOK then decides whether leaving returns RESULT_OK.
 */
package com.galvivia.journie.android.iap;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupCollapseListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.flurry.android.FlurryAgent;
import com.galvivia.journie.android.BaseActivity;
import com.galvivia.journie.android.R;
import com.galvivia.journie.android.account.GetLoginInfoHelper;
import com.galvivia.journie.android.account.OauthUtil;
import com.galvivia.journie.android.iap.adapter.EmojShowPageAdapter;
import com.galvivia.journie.android.iap.adapter.IAPImageAdapter;
import com.galvivia.journie.android.iap.adapter.OnListSizeChanageListener;
import com.galvivia.journie.android.iap.bean.DownloadIAP;
import com.galvivia.journie.android.iap.bean.IAP;
import com.galvivia.journie.android.iap.bean.MyEmoj;
import com.galvivia.journie.android.iap.bean.ResponseIAPBuy;
import com.galvivia.journie.android.iap.bean.ResponseIAPGet;
import com.galvivia.journie.android.iap.bean.ResponseIAPListDownload;
import com.galvivia.journie.android.iap.bean.ResponseIAPUrlInfo;
import com.galvivia.journie.android.iap.bean.SingleEmoj;
import com.galvivia.journie.android.iap.service.IAPDownloadService;
import com.galvivia.journie.android.iap.service.ThemeDownloadService;
import com.galvivia.journie.android.iap.service.ThemeDownloadSupport;
import com.galvivia.journie.android.loginRegist.LoginActivity;
import com.galvivia.journie.android.util.DecimalUtil;
import com.galvivia.journie.android.util.DeviceWidthUtil;
import com.galvivia.journie.android.util.IOUtil;
import com.galvivia.journie.android.util.LanguageUtil;
import com.galvivia.journie.android.util.NetworkUtil;
import com.galvivia.journie.android.util.StringUtils;
import com.galvivia.journie.android.util.Utility;
import com.galvivia.journie.android.util.ZIPCompress;
import com.galvivia.journie.android.widget.IAPGridView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipException;

/**
 * The activity implements both listener interfaces itself, so the store adapter reports size
 * changes to it and the bound download service reports progress, completion and failure to it
 * directly.
 */
@SuppressLint({ "UseSparseArrays", "HandlerLeak" })
public class EmojManageActivity extends BaseActivity implements
		OnIAPSizeChanagedListener, IAPDownloadListener {

	private static final String TAG = "EmojManageActivity";

	// Read by both the back button and the back key to choose the activity result. It becomes true
	// when the my list is saved, including when an unreadable cache is replaced by an empty list,
	// and when a select control is used in edit mode. Nothing sets it back to false.
	boolean isResultOK = false;

	// Pack type and my-list cache file; HeartManageActivity sets 3 and the heart file.
	int iapType = 2;
	// Together with iapType and the current user id, this selects the cache that getMyEmojList
	// reads and saveIAPList writes.
	String myIAPFile = IAPConfigConstant.EMOJ_INFO_CONFIG_MY;

	ListView downEmojListView;
	ExpandableListView lvEmoj;
	RadioButton btnMyEmoj, btnDownEmoj;

	TextView tvMyEmojRem;
	TextView tvDownEmojRem;
	// 获取已购表情的按钮
	Button btnRetrieve;

	ImageView ivLoadError;
	TextView tvLoadError;

	MyEmojAdapter emojAdapter;
	DownEmojGalleryAdapter downEmojGalleryAdapter;

	// 网络有连接可是加载失败时的的版面
	LinearLayout loadErrorLayout;
	// 我的表情版面
	RelativeLayout myEmojLayout;
	// 商店表情版面栈布局
	FrameLayout myDownEmojLayout;
	// 点击编辑按钮
	ToggleButton btnEmojEdit;
	// 后退键
	Button btnEmojBack;

	// Bitmaps decoded from emoticon file paths, keyed by path. The map is created in
	// MyEmojAdapter's constructor and shared by every EmojDetailAdapter. clearBitmapCache recycles
	// the bitmaps and onLowMemory only empties the map.
	Map<String, Bitmap> heartCache;

	// A single progress dialog reused by showDialog, hideDialog and setRemindDialog; it is created
	// lazily by showDialog or setRemindDialog, whichever runs first.
	ReplaceThemeDialog rtd;

	// 0：打印日志，1：隐藏对话框，2：设置对话框文字，3：错误提示，5：刷新商店列表
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The handler is built during field initialisation on the main thread, so it uses the
			// main looper; worker threads send these codes to get UI work done on the UI thread.
			switch (msg.what) {
			case 0:
				Log.d(TAG, msg.obj.toString());
				break;
			case 1:
				hideDialog();
				break;
			case 2:
				setRemindDialog(msg.obj.toString());
				break;
			case 3:
				showErrorRemDialog(EmojManageActivity.this, (String) msg.obj);
				break;
			case 5:
				downEmojGalleryAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};

	// Passed to each store row's IAPImageAdapter. The implementation in DownEmojGalleryAdapter
	// shows the gallery when complete is true and the progress bar otherwise.
	public interface OnShowImgLoadListener {
		void onShowImgLoadCompleted(Gallery desGallery,
				ProgressBar pbEmojShowEmoj, boolean complete);
	}

	// Used for the login screen started from both login dialogs; onActivityResult takes no action
	// for this code.
	private static final int REQUEST_CODE_RETRIEVE_CHARGE = 853;
	private static final int REQUEST_CODE_THEME_DETAIL = 197;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FlurryAgent.logEvent("settings_iap_emoticon");
		setContentView(R.layout.moments_emoj_home_page);
		// Only the my list is loaded here; the store list stays empty until the store tab is
		// checked or the error text is tapped.
		findViews();
	}

	private void findViews() {
		btnEmojBack = (Button) findViewById(R.id.btnThemeBack);
		btnEmojBack.setOnTouchListener(btnTouchListener);
		btnEmojEdit = (ToggleButton) findViewById(R.id.btnThemeEdit);
		btnEmojEdit.setOnTouchListener(btnTouchListener);
		btnMyEmoj = (RadioButton) findViewById(R.id.btnMyTheme);
		btnDownEmoj = (RadioButton) findViewById(R.id.btnDownloadTheme);
		btnRetrieve = (Button) findViewById(R.id.btnRetriveBuy);
		btnRetrieve.setOnTouchListener(btnTouchListener);

		tvMyEmojRem = (TextView) findViewById(R.id.tvMyEmojRemLayout);

		lvEmoj = (ExpandableListView) findViewById(R.id.emojListView);
		// The empty-state text is set up front because the size listener registered below only
		// fires when notifyDataSetChanged runs, not on first display.
		List<MyEmoj> myEmojList = getMyEmojList();
		if (myEmojList.size() == 0) {
			lvEmoj.setVisibility(View.INVISIBLE);
			tvMyEmojRem.setVisibility(View.VISIBLE);
		}
		emojAdapter = new MyEmojAdapter(EmojManageActivity.this,
				R.layout.moments_emoj_listview_group_view, myEmojList);
		emojAdapter.setSizeChangeListener(new OnListSizeChanageListener() {

			@Override
			public void hasElement(boolean has) {
				if (has) {
					tvMyEmojRem.setVisibility(View.GONE);
					lvEmoj.setVisibility(View.VISIBLE);
				} else {
					lvEmoj.setVisibility(View.INVISIBLE);
					tvMyEmojRem.setVisibility(View.VISIBLE);
				}
			}
		});
		lvEmoj.setAdapter(emojAdapter);
		// This is called again after a group expands or collapses and when the my tab is checked,
		// so the list's size follows its content.
		Utility.setListViewHeightBasedOnChildren(lvEmoj, emojAdapter);

		downEmojListView = (ListView) findViewById(R.id.downEmojLayout);
		// The store adapter starts with an empty list, and gotoDownloadEmoj fills it only while it
		// is empty; the adapter keeps this list object and later loads copy into it.
		downEmojGalleryAdapter = new DownEmojGalleryAdapter(this,
				new ArrayList<DownloadIAP>(),
				R.layout.moments_down_emoj_show_page_list_item);
		// Each refresh of the store adapter calls onIAPSizeChange, which switches between the list
		// and the "no content" text.
		downEmojGalleryAdapter.setOnIAPSizeChanagedListener(this);
		downEmojListView.setAdapter(downEmojGalleryAdapter);
		myEmojLayout = (RelativeLayout) findViewById(R.id.myEmojLayout);
		loadErrorLayout = (LinearLayout) findViewById(R.id.load_error_layout);
		tvLoadError = (TextView) findViewById(R.id.tvLoadError);
		tvDownEmojRem = (TextView) findViewById(R.id.tvDownEmojRem);
		myDownEmojLayout = (FrameLayout) findViewById(R.id.myDownEmojLayout);

		addClickListeners();
	}

	// 获得我的表情
	private List<MyEmoj> getMyEmojList() {
		// 判断登陆与否,规定uerID
		String userID = null;
		// userID stays null when the user is logged out or the id comes back as -1, and that null
		// is passed to the cache helper as is.
		if (GetLoginInfoHelper.isLogin(this)) {
			int id = OauthUtil.getUserID(this);
			if (id != -1) {
				userID = String.valueOf(id);
			}
		}
		List<MyEmoj> myEmojList = (List<MyEmoj>) IAPSupport
				.getIAPListFromCache(this, iapType,
						myIAPFile, userID, mHandler);
		// 解析数据为空，或者报错
		if (myEmojList == null) {
			// A null result (missing or unparseable cache) is replaced by an empty list that is
			// written back at once. isResultOK is then set, so leaving the screen reports
			// RESULT_OK.
			myEmojList = new ArrayList<MyEmoj>();
			IAPSupport.saveIAPInfo(this, myEmojList, iapType,
					myIAPFile, userID);
			isResultOK = true;
		}

		return myEmojList;
	}

	// 让各按钮进行事件监听
	private void addClickListeners() {
		btnEmojBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same rule as the back key in onKeyDown: RESULT_OK only if something was saved or
				// selected during this visit.
				if (isResultOK) {
					setResult(RESULT_OK);
				} else {
					setResult(RESULT_CANCELED);
				}
				finish();
			}
		});
		btnRetrieve.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passing null starts the server-request branch of gotoRetrieveCharge rather than
				// the restore branch.
				gotoRetrieveCharge(null);
			}
		});
		btnEmojEdit.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					FlurryAgent.logEvent("emoticon_edit");
					btnEmojEdit.setTextColor(Color.WHITE);
				} else {
					// Leaving edit mode is the point where the adapter's current my list is
					// written to the cache; a null list is saved as empty.
					btnEmojEdit
							.setTextColor(android.graphics.Color.LTGRAY);
					List<MyEmoj> emojList = emojAdapter.getEmojList();
					if (emojList == null) {
						emojList = new ArrayList<MyEmoj>();
					}
					saveIAPList(emojList);
				}
				// setEdit must come before the refresh, because getGroupView and getChildView read
				// isEdit to show the select buttons and pass the flag to each grid.
				emojAdapter.setEdit(isChecked);
				emojAdapter.notifyDataSetChanged();
			}
		});
		btnMyEmoj.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					FlurryAgent.logEvent("emoticon_myemoticon");
					btnMyEmoj.setTextColor(Color.WHITE);
					btnEmojEdit.setVisibility(View.VISIBLE);
					Utility.setListViewHeightBasedOnChildren(lvEmoj,
							emojAdapter);
				} else {
					btnMyEmoj
							.setTextColor(android.graphics.Color.LTGRAY);
					btnEmojEdit.setVisibility(View.INVISIBLE);
				}
				// Checking either tab fires both tabs' listeners, so layout visibility is driven
				// from here and from the store tab's own handler.
				setVisibleForEmojTab(isChecked);
			}
		});
		btnDownEmoj.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				// 下载表情的从新加载
				if (isChecked) {
					FlurryAgent.logEvent("emoticon_downloademoticon");
					btnDownEmoj.setTextColor(Color.WHITE);
					btnEmojEdit.setVisibility(View.INVISIBLE);
					// Each time the store tab is checked a fetch is attempted, but
					// gotoDownloadEmoj returns at once if the store list already has rows.
					setDownEmojList();
				} else {
					btnDownEmoj
							.setTextColor(android.graphics.Color.LTGRAY);
					btnEmojEdit.setVisibility(View.VISIBLE);
				}

			}
		});
		lvEmoj.setOnGroupCollapseListener(new OnGroupCollapseListener() {

			@Override
			public void onGroupCollapse(int groupPosition) {
				Utility.setListViewHeightBasedOnChildren(lvEmoj, emojAdapter);
			}
		});
		lvEmoj.setOnGroupExpandListener(new OnGroupExpandListener() {

			@Override
			public void onGroupExpand(int groupPosition) {
				Utility.setListViewHeightBasedOnChildren(lvEmoj, emojAdapter);
			}
		});
		tvLoadError.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Tapping the error text retries the store fetch with the same rules as checking
				// the tab.
				setDownEmojList();
			}
		});
	}

	// Restores the packs the server says this user owns. Called with null it asks the server (on
	// a worker thread) and calls itself again with the reply's groups, keyed by pack type.
	protected void gotoRetrieveCharge(Map<String, List<DownloadIAP>> downIapMap) {
		// A logged-out user only gets the login prompt, with no server call.
		if (!GetLoginInfoHelper.isLogin(this)) {
			showUnLoginRemDialog();
		} else if (downIapMap != null) {
			hideDialog();
			// The reply groups packs by the decimal string of the pack type; for this screen
			// iapType 2 selects the "2" group. A missing group yields null, which
			// gotoDownloadHeartForCharge treats as empty, so the "nothing to retrieve" dialog is
			// shown.
			gotoDownloadHeartForCharge(downIapMap.get(String.valueOf(iapType)));
		} else {
			setRemindDialog(getString(R.string.setting_retrieve_progress_dialog_rem_message));
			showDialog();
			new Thread() {

				@Override
				public void run() {
					final ResponseIAPGet response = new ThemeDownloadService().getIAPGetInfo(EmojManageActivity.this,
							ThemeHelper.getAccessToken(EmojManageActivity.this), LanguageUtil.getCurrentLanguage());
					// A null reply, a nonzero code and a missing map all take the same failure
					// path: retrieveForFail shows the failure text and closes the dialog three
					// seconds later.
					if (response == null || response.getCode() != 0 || response.getIapMap() == null) {
						retrieveForFail();
						return;
					}
					// The second call touches the dialog and adapters, so it is posted to the main
					// thread instead of being made from this worker.
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							gotoRetrieveCharge(response.getIapMap());
						}
					});
				}
			}.start();
		}
	}

	// For worker threads: handler code 2 sets the progress dialog's text on the main thread.
	private void sendMessageToSetDialogContent(String message) {
		Message msg = mHandler.obtainMessage(2);
		msg.obj = message;
		mHandler.sendMessage(msg);
	}

	private void sendMessageForHideDialog() {
		if (rtd.isShowing()) {
			Message msg = mHandler.obtainMessage(1);
			mHandler.sendMessage(msg);
		}
	}

	// Target of handler code 3; the only button closes the dialog without any other action.
	private void showErrorRemDialog(Context context, String message) {
		new AlertDialog.Builder(context)
				.setTitle(R.string.network_error_dialog_rem_title)
				.setMessage(message)
				.setNeutralButton(
						R.string.network_error_dialog_rem_netrul_btn_text,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {

							}
						}).create().show();
	}

	// Owned packs not yet in my list join the store list as downloading rows; the service's
	// completion then moves each into my list as for any download.
	private void gotoDownloadHeartForCharge(final List<DownloadIAP> iapList) {
		List<DownloadIAP> downList = downEmojGalleryAdapter.getEmojList();
		boolean hasIAP = false;
		// A null group is iterated as an empty list.
		for (DownloadIAP iap : iapList == null ? new ArrayList<DownloadIAP>() : iapList) {
			boolean isMine = false;
			for (MyEmoj myEmoj : emojAdapter.getEmojList()) {
				// The pack counts as owned if any pack in the my list has the same id.
				isMine |= myEmoj.getIap().getId() == iap.getId();
			}
			if (isMine) {
				continue;
			}
			// Any existing store row with this id is removed, walking backwards so remove(i) does
			// not shift rows not yet checked. This leaves exactly one row per pack after the add
			// below.
			for (int i = downList.size() - 1; i >= 0; i--) {
				if (downList.get(i).getId() == iap.getId()) {
					downList.remove(i);
				}
			}
			// The new row has type 444, so getView draws a progress bar. Its price is "0" and its
			// size 0, and it has an empty preview list.
			downList.add(new DownloadIAP(iap.getId(), null, iap.getIcon(), iap.getDescription(), 444, "0", 0, 0, 100, 1,
					null, new ArrayList<String>(), iap.getUrl()));
			// The download starts only if the service is bound and alive; otherwise the row stays
			// at 444 until something else changes it.
			if (iapBinder != null && iapBinder.isBinderAlive()) {
				iapBinder.startDownloadIAP(iap.getId(), iap.getUrl(), 0, iapType);
			}
			hasIAP = true;
		}
		// hasIAP is true if at least one pack was queued; with none, the user is told there is
		// nothing to retrieve.
		if (hasIAP) {
			downEmojGalleryAdapter.notifyDataSetChanged();
		} else {
			showHasNoEmojRemDialog();
		}
	}

	// Unzips the archive at url into themeSavePath and returns whether that succeeded; any
	// ZipException or IOException gives false and no cleanup. On success, files whose names
	// contain "@2x" are deleted: from the top level for any type except 4, and for type 4 from
	// each first-level subdirectory instead.
	private boolean zipCompress(String url, String themeSavePath, int type) {

		boolean ok = false;
		try {
			ZIPCompress.unZipFile(new File(url), themeSavePath);
			ok = true;
		} catch (ZipException e) {
		} catch (IOException e) {
		}
		if (ok) {
			File file = new File(themeSavePath);
			File[] files = file.listFiles();
			if (type != 4) {
				for (File f : files) {
					if (f.getName().contains("@2x")) {
						f.delete();
					}
				}
			} else {
				for (File heartFile : files) {
					if (heartFile.isDirectory()) {
						File[] heartFiles = heartFile.listFiles();
						for (File f : heartFiles) {
							if (f.getName().contains("@2x")) {
								f.delete();
							}
						}
					}
				}
			}
		}
		return ok;
	}

	private void saveIAPList(List<MyEmoj> emojList) {
		// Same user-id rule as getMyEmojList, so a save and a later load hit the same cache entry.
		String userID = null;
		if (GetLoginInfoHelper.isLogin(EmojManageActivity.this)) {
			int tempID = OauthUtil.getUserID(EmojManageActivity.this);
			if (tempID != -1) {
				userID = String.valueOf(tempID);
			}
		}
		IAPSupport.saveIAPInfo(this, emojList, iapType,
				myIAPFile, userID);
		// Any save counts as a change for the activity result.
		isResultOK = true;
	}

	// Called from the retrieve worker thread, so the text change goes through handler code 2 and
	// the dismissal is posted to the main handler with a 3000 ms delay.
	private void retrieveForFail() {
		sendMessageToSetDialogContent(getString(R.string.iap_card_charge_failure_rem));
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				hideDialog();
			}
		}, 3000);
	}

	private void showNetworkDisableDialog() {
		new AlertDialog.Builder(this)
				.setTitle(R.string.iap_connect_server_failure_rem_title)
				.setMessage(R.string.iap_connect_server_failure_rem_message)
				.setNeutralButton(
						R.string.iap_connect_server_failure_rem_netrul_btn_text,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
							}
						}).create().show();
	}

	// Shown when a logged-out user taps a store button. The negative button, not the positive one,
	// is the action that opens the login screen.
	private void showUnLoginDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle(
						R.string.iap_download_charge_account_dialog_rem_title)
				.setMessage(R.string.iap_download_card_no_login_rem);

		builder.setPositiveButton(
				R.string.iap_download_charge_account_dialog_rem_pos_btn_text,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {

					}
				});
		builder.setNegativeButton(
				R.string.iap_download_charge_account_dialog_rem_neg_btn_text,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						Intent mIntent = new Intent(EmojManageActivity.this,
								LoginActivity.class);
						mIntent.putExtra("start_type", 299);
						startActivityForResult(mIntent,
								REQUEST_CODE_RETRIEVE_CHARGE);
						// Build.VERSION.SDK is a string, so it is parsed first;
						// overridePendingTransition needs API level 5, the ECLAIR level used in
						// the similar check below.
						if (Integer.parseInt(Build.VERSION.SDK) >= 5) {
							overridePendingTransition(R.anim.down_in, 0);
						}
					}
				});
		builder.create().show();
	}

	// 转到注册或登陆界面
	private void showUnLoginRemDialog() {
		new AlertDialog.Builder(this)
				.setTitle(
						R.string.iap_download_charge_account_dialog_rem_title)
				.setMessage(R.string.iap_retrieve_account_dialog_rem_message)
				.setPositiveButton(
						R.string.iap_download_charge_account_dialog_rem_pos_btn_text,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {

							}
						})
				.setNegativeButton(
						R.string.iap_download_charge_account_dialog_rem_neg_btn_text,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								Intent mIntent = new Intent(
										EmojManageActivity.this,
										LoginActivity.class);
								mIntent.putExtra("start_type", 299);
								startActivityForResult(mIntent,
										REQUEST_CODE_RETRIEVE_CHARGE);

								if (Integer.valueOf(Build.VERSION.SDK) >= Build.VERSION_CODES.ECLAIR) {
									overridePendingTransition(R.anim.down_in, 0);
								}
							}
						}).create().show();
	}

	/**
	 * Description;设置表情商店的表情列表
	 */
	protected void setDownEmojList() {

		// 判断网络状态
		if (NetworkUtil.existNetwork(this)) {
			// 网络正常调用的方法：获得商店已有列表，
			new Thread() {

				@Override
				public void run() {
					// The tab state is checked again on the worker thread, so a fetch is skipped
					// if the user has already left the store tab.
					if (btnDownEmoj.isChecked()) {
						gotoDownloadEmoj();
					}
				}
			}.start();
		} else {// 网络故障
			// Offline, the error layout is considered only when the store tab is checked.
			boolean showLayout = btnDownEmoj.isChecked();
			setLoadErrorLayoutVisibile(showLayout);
			if (showLayout) {
				// downThemeHasElements is true when the store list is empty, so the error layout
				// appears only when there are no rows to show. In that case the "no content" text
				// is hidden so the two do not overlap.
				boolean downThemeHasElements = true;
				if (downEmojGalleryAdapter != null) {
					downThemeHasElements = downEmojGalleryAdapter.getEmojList()
							.size() == 0 ? true : false;
				}
				loadErrorLayout.setVisibility(downThemeHasElements ? View.VISIBLE
						: View.GONE);
				if (downThemeHasElements) {
					tvDownEmojRem.setVisibility(View.GONE);
				}
			}
		}
	}

	private void showDialog() {
		if (rtd == null) {
			rtd = new ReplaceThemeDialog(this);
		}
		if (!rtd.isShowing()) {
			rtd.show();
		}
	}

	private void hideDialog() {
		if (rtd != null && rtd.isShowing()) {
			rtd.dismiss();
		}
	}

	// Creates the dialog if needed but does not show it, so the text can be set before showDialog
	// is called.
	private void setRemindDialog(String msg) {
		if (rtd == null) {
			rtd = new ReplaceThemeDialog(this);
		}
		rtd.setMessage(msg);
	}

	// The dialog is skipped while the activity is finishing, but the message is logged in every
	// case.
	protected void showErrorDialog(String message) {
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.network_error_dialog_rem_title)
				.setMessage(message)
				.setNeutralButton(
						R.string.network_error_dialog_rem_netrul_btn_text,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						}).create();
		if (!isFinishing()) {
			dialog.show();
		}
		Log.e(TAG, "showErrorDialog:message->" + message);
	}

	/**
	 * Description:转到商店进行表情的下载
	 */
	protected void gotoDownloadEmoj() {
		// This runs on the fresh thread started by setDownEmojList, and that thread has no looper
		// yet; calling prepare twice on the same thread would throw.
		Looper.prepare();
		// A non-empty store list stops the fetch, so switching tabs does not reload.
		// onActivityResult and tapping the error text only refetch once the list is empty.
		if (downEmojGalleryAdapter != null) {// 当有数据时，不执行加载直接退出
			List<DownloadIAP> iapList = downEmojGalleryAdapter.getEmojList();
			if (iapList != null && iapList.size() > 0) {
				return;
			}
		}
		// The "updating" state is posted before the request so the user sees it while this thread
		// waits on the network.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				onIAPUpdateListStart(btnDownEmoj.isChecked());
			}
		});
		ThemeDownloadService tds = new ThemeDownloadService();
		String accessToken = null;
		// 判断登陆与否
		if (GetLoginInfoHelper.isLogin(this)) {
			accessToken = ThemeHelper.getAccessToken(this);
		}
		// 判断屏幕的宽度
		String deviceWidth = DeviceWidthUtil.getCurrentDeviceWidth(this);
		// 判断语言
		String language = LanguageUtil.getCurrentLanguage();
		// The pack type iapType is the value this screen uses everywhere: the my-list cache, the
		// save directories and the download service.
		int package_type = iapType;
		// 将一系列的参数传递，以请求商店表情数据
		ResponseIAPListDownload responseDownList = tds.getIAPDownloadList(this,
				accessToken, deviceWidth, language, package_type);
		List<DownloadIAP> iapList = null;
		if (responseDownList != null && responseDownList.getCode() == 0) {// 验证通过.
			iapList = new ArrayList<DownloadIAP>();
			// 商店返回的数据
			List<IAP> responseDownListIapList = responseDownList.getIapList();
			for (IAP iap : responseDownListIapList) {
				String price = iap.getPrice();
				try {
					Float.parseFloat(price);
				} catch (NumberFormatException e) {
				}
				price = "0";
				// Each server entry becomes a row of type 111, which getView draws with a download
				// or price button, with progress 0 and the entry's preview URLs and download URL.
				DownloadIAP downloadEmoj = new DownloadIAP(iap.getId(),
						iap.getIapID(), iap.getIconUrl(), iap.getName(),
						111, price, iap.getSize(),
						0, 100, iap.getIsOwn(), iap.getVersion(),
						iap.getShowPageImgUrlList(), iap.getUrl());
				iapList.add(downloadEmoj);
			}
		} else {
			// A server rejection shows the server's message, and a null response shows the generic
			// download failure. Either way onIAPUpdateFailed then runs on the main thread.
			if (responseDownList != null) {
				Message msg = mHandler.obtainMessage(3);
				msg.obj = responseDownList.getMessage();
				mHandler.sendMessage(msg);
			} else {// 网络问题
				Message msg = mHandler.obtainMessage(3);
				msg.obj = getString(R.string.iap_download_failure);
				mHandler.sendMessage(msg);
			}
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					onIAPUpdateFailed();
				}
			});
		}
		if (iapList != null) {
			// 对比自己添加的表情列表，把有的消除
			List<MyEmoj> myEmojList;
			int len = iapList.size();
			// Packs already in the my list are dropped. The loop runs backwards so remove(i)
			// leaves the unvisited lower indices unchanged, and it breaks after a match because
			// the row at i is gone.
			for (int i = len - 1; i >= 0; i--) {
				DownloadIAP tempIAP = iapList.get(i);
				if (emojAdapter == null) {
					continue;
				}
				myEmojList = emojAdapter.getEmojList();
				if (myEmojList == null) {
					continue;
				}
				for (MyEmoj myEmoj : myEmojList) {// 查找
					if (tempIAP.getId() == myEmoj.getIap().getId()) {
						iapList.remove(i);
						break;
					}
				}
			}
		}
		// iapList is null only when the request failed, and then the error layout replaces the
		// store list.
		if (iapList == null) {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					setLoadErrorLayoutVisibile(true);
				}
			});
		} else {
			final List<DownloadIAP> loadedList = iapList;
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					// setEmojList copies into the adapter's own list, and the refresh then reports
					// empty or not through onIAPSizeChange.
					downEmojGalleryAdapter.setEmojList(loadedList);
					downEmojGalleryAdapter.notifyDataSetChanged();
				}
			});

		}
	}

	protected void setLoadErrorLayoutVisibile(boolean visible) {
		// The error layout takes over the store area only while the store tab is checked;
		// otherwise the call just restores the layout of the current tab.
		if (visible && btnDownEmoj.isChecked()) {
			myEmojLayout.setVisibility(View.GONE);
			myDownEmojLayout.setVisibility(View.VISIBLE);
			downEmojListView.setVisibility(View.GONE);
			loadErrorLayout.setVisibility(View.VISIBLE);
		} else {
			setVisibleForEmojTab(btnMyEmoj.isChecked());
			loadErrorLayout.setVisibility(View.GONE);
		}
	}

	// true shows the my layout and hides both store layouts; false shows the store frame and
	// leaves the error layout as it is.
	protected void setVisibleForEmojTab(boolean isChecked) {
		if (isChecked) {// 显示我的表情布局
			myEmojLayout.setVisibility(View.VISIBLE);
			myDownEmojLayout.setVisibility(View.GONE);
			loadErrorLayout.setVisibility(View.GONE);
		} else {// 显示商店列表
			myEmojLayout.setVisibility(View.GONE);
			myDownEmojLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onStart() {
		Intent iapIntent = new Intent(this, IAPDownloadService.class);
		// The service is bound on every start and unbound on every stop, so download callbacks
		// reach this activity only while it is started.
		bindService(iapIntent, serviceConnection, Context.BIND_AUTO_CREATE);
		super.onStart();
	}

	@Override
	protected void onStop() {
		// unbindService does not trigger onServiceDisconnected, so iapBinder keeps its last value
		// here; the callers that start downloads check isBinderAlive first.
		unbindService(serviceConnection);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Bitmaps are recycled only here, when no view can draw them any more.
		clearBitmapCache();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE_RETRIEVE_CHARGE) {
		} else if (requestCode == REQUEST_CODE_THEME_DETAIL) {
			// A RESULT_OK from the detail screen reloads the my list from the cache, then asks for
			// a store refetch, which goes ahead only if the store list is empty.
			if (resultCode == Activity.RESULT_OK) {
				List<MyEmoj> myEmojList = getMyEmojList();
				if (myEmojList.size() == 0) {
					lvEmoj.setVisibility(View.INVISIBLE);
					tvMyEmojRem.setVisibility(View.VISIBLE);
				}
				emojAdapter.setEmojList(myEmojList);
				emojAdapter.notifyDataSetChanged();
				setDownEmojList();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void showHasNoEmojRemDialog() {
		new AlertDialog.Builder(this)
				.setMessage(R.string.iap_retrieve_no_iap_needed_rem)
				.setNeutralButton(R.string.iap_retrieve_netrul_btn_text,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {

							}
						}).create().show();
	}

	// showMap is reached through its class name, so it is shared rather than owned by one adapter.
	// Every non-recycled bitmap in it is recycled before the map is emptied.
	private void clearBitmapCache() {
		if (emojAdapter != null) {
			emojAdapter.clearCache();
		}
		if (EmojShowPageAdapter.showMap != null) {
			Iterator<String> ite = EmojShowPageAdapter.showMap.keySet().iterator();
			while (ite.hasNext()) {
				String key = ite.next();
				Bitmap bitmap = EmojShowPageAdapter.showMap.get(key);
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
			EmojShowPageAdapter.showMap.clear();
		}
	}

	@Override
	public void onLowMemory() {
		// Bitmaps may still be on screen here, so the maps are only emptied, not recycled.
		heartCache.clear();
		if (EmojShowPageAdapter.showMap != null) {
			EmojShowPageAdapter.showMap.clear();
		}
		super.onLowMemory();
	}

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
			// onServiceConnected runs on the main thread, so the Handler created here is bound to
			// the main looper.
			iapBinder = (IAPDownloadService.IAPBinder) service;
			if (iapBinder != null) {
				iapBinder.setmHandler(new Handler());
				iapBinder.setIapDownloadListener(EmojManageActivity.this);
			}
		}
	};

	// Null until the first connection and reset to null if the service disconnects unexpectedly.
	private IAPDownloadService.IAPBinder iapBinder;

	// 设置错误提示信息
	public void setErrorCode(int code, String errorCode) {
		Log.e(TAG, "setErrorCode:" + errorCode);
		// One dialog is reused: later errors only replace its title, which is the numeric code,
		// and its message, and it is shown again if it is hidden.
		if (errorRemDialog == null) {
			errorRemDialog = new AlertDialog.Builder(this)
					.setTitle(String.valueOf(code)).setMessage(errorCode)
					.setNeutralButton(R.string.network_disable_btn_text, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					}).create();
		} else {
			errorRemDialog.setMessage(errorCode);
			errorRemDialog.setTitle(String.valueOf(code));
		}
		if (!errorRemDialog.isShowing()) {
			errorRemDialog.show();
		}
	}

	// Grid adapter for the emoticons of one pack. stateSelect decides whether getView forces every
	// item it draws to selected (ANY_SELECT), to unselected (ANY_NO_SELECT), or shows each item's
	// own flag (PART_SELECT).
	class EmojDetailAdapter extends BaseAdapter {

		Activity mActivity;
		int layoutId;
		List<SingleEmoj> emojList;
		LayoutInflater inflater;

		private boolean isEdit = false;

		public static final int ANY_NO_SELECT = 133;
		public static final int ANY_SELECT = 233;
		public static final int PART_SELECT = 333;

		private int stateSelect = PART_SELECT;

		public EmojDetailAdapter(Activity activity1, int layoutId,
				List<SingleEmoj> emojList) {
			this.mActivity = activity1;
			this.layoutId = layoutId;
			this.emojList = emojList;
			inflater = LayoutInflater.from(mActivity);
		}

		@Override
		public int getCount() {
			return emojList.size();
		}

		@Override
		public Object getItem(int position) {
			return emojList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(layoutId, null);
			}
			ImageView ivEmoj = (ImageView) convertView
					.findViewById(R.id.ivSingleEmoj);
			ImageView ivEmojSelect = (ImageView) convertView
					.findViewById(R.id.ivSingleEmojSelect);

			SingleEmoj singleEmoj = emojList.get(position);
			ivEmoj.setImageBitmap(getHeartBgByPath(singleEmoj.getName()));
			// The two forcing modes write the flag into each item only as it is drawn, so items
			// that are never drawn keep their old flag.
			if (stateSelect == ANY_SELECT) {
				ivEmojSelect
						.setBackgroundResource(R.drawable.card_faceshow_check);
				emojList.get(position).setSelect(true);
			} else if (stateSelect == ANY_NO_SELECT) {
				ivEmojSelect
						.setBackgroundResource(R.drawable.card_faceshow_nocheck);
				emojList.get(position).setSelect(false);
			} else if (stateSelect == PART_SELECT) {
				// In PART_SELECT a selected item always shows its check mark; an unselected one
				// shows the empty box only in edit mode.
				boolean isSelect = singleEmoj.isSelect();
				if (isSelect) {
					ivEmojSelect
							.setBackgroundResource(R.drawable.card_faceshow_check);
					ivEmojSelect.setVisibility(View.VISIBLE);
				} else {
					ivEmojSelect
							.setBackgroundResource(R.drawable.card_faceshow_nocheck);
					if (isEdit) {
						ivEmojSelect.setVisibility(View.VISIBLE);
					} else {
						ivEmojSelect.setVisibility(View.INVISIBLE);
					}
				}
			}
			return convertView;
		}

		private Bitmap getHeartBgByPath(String path) {
			Bitmap bitmap = null;
			if (heartCache.containsKey(path)) {
				bitmap = heartCache.get(path);
			} else {
				// With no cached bitmap and no SD card, null is returned and the ImageView is left
				// empty.
				if (!IOUtil.existSDCard()) {
					return bitmap;
				}
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.outWidth = 88;
				options.outHeight = 88;
				bitmap = BitmapFactory.decodeFile(path, options);
				// A failed decode is not cached, so the same path is tried again on the next bind.
				if (bitmap != null) {
					heartCache.put(path, bitmap);
				}
				bitmap = heartCache.get(path);
			}
			return bitmap;
		}

		public void setAllSelect(boolean isAllSelect) {
			if (emojList != null) {
				for (SingleEmoj emoj : emojList) {
					emoj.setSelect(isAllSelect);
				}
				notifyDataSetChanged();
			}
		}

		public List<SingleEmoj> getEmojList() {
			return emojList;
		}

		/**
		 * When a list is already held, it is cleared and refilled in place, so outside references
		 * stay valid; a null argument just empties it.
		 */
		public void setEmojList(List<SingleEmoj> emojList) {
			if (this.emojList == null) {
				this.emojList = emojList;
			} else if (emojList == null) {
				this.emojList.clear();
			} else {
				this.emojList.clear();
				this.emojList.addAll(emojList);
			}
		}

		public boolean isEdit() {
			return isEdit;
		}

		public void setEdit(boolean isEdit) {
			this.isEdit = isEdit;
		}

		public int getStateSelect() {
			return stateSelect;
		}

		public void setStateSelect(int stateSelect) {
			this.stateSelect = stateSelect;
		}
	}

	// Expandable adapter with one group per owned pack. Each group has exactly one child: a
	// six-column grid of all the pack's emoticons, so a group's emoticons appear together when it
	// is expanded.
	public class MyEmojAdapter extends BaseExpandableListAdapter {

		private Activity mActivity;
		int layoutId;
		private List<MyEmoj> emojList;
		private LayoutInflater inflater;

		boolean isActiveCheck = true;
		private boolean isEdit;
		boolean flag = false;
		/**
		 * The last grid built for each group position; setAllSelect uses it to refresh just that
		 * grid instead of the whole list.
		 */
		private Map<Integer, IAPGridView> gvEmojMap;
		private OnListSizeChanageListener sizeChangeListener;

		public MyEmojAdapter(Activity activity1, int layoutId,
				List<MyEmoj> emojList) {
			this.mActivity = activity1;
			this.layoutId = layoutId;
			this.emojList = emojList;
			inflater = LayoutInflater.from(mActivity);
			gvEmojMap = new HashMap<Integer, IAPGridView>();
			// heartCache is the activity's field, so it exists only once this adapter has been
			// built in findViews.
			heartCache = new HashMap<String, Bitmap>();
		}

		public void clearCache() {
			Iterator<String> ite = heartCache.keySet().iterator();
			while (ite.hasNext()) {
				String key = ite.next();
				Bitmap bitmap = heartCache.get(key);
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
			heartCache.clear();
		}

		public List<MyEmoj> getEmojList() {
			return emojList;
		}

		/**
		 * Unlike the other adapters' setters, this one replaces the reference instead of copying.
		 */
		public void setEmojList(List<MyEmoj> emojList) {
			this.emojList = emojList;
		}

		@Override
		public int getGroupCount() {
			return emojList.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return 1;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return emojList.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return emojList.get(groupPosition).getEmojList()
					.get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			LinearLayout group;
			if (convertView == null) {
				group = getTextView(mActivity);
			} else {
				group = (LinearLayout) convertView;
			}
			// The row layout is read by position: child 0 is the expand icon, child 1 the pack
			// name and child 2 the select-all button.
			TextView textView = (TextView) group.getChildAt(1);
			textView.setText(emojList.get(groupPosition).getIap()
					.getDescription());
			ImageView iv = (ImageView) group.getChildAt(0);

			if (isExpanded) {
				iv.setBackgroundResource(R.drawable.card_faceshow_list_on);
			} else {
				iv.setBackgroundResource(R.drawable.card_faceshow_list_off);
			}

			final Button btnSelect = (Button) group.getChildAt(2);
			btnSelect.setTag(groupPosition);

			final int groupIndex = groupPosition;
			// The button cycles the group's state. From 234, every emoticon becomes unselected and
			// the state becomes 345. From 345 or 456, every emoticon becomes selected and the
			// state becomes 234. For example, a pack with 2 of 5 selected (456) goes to 5 of 5
			// (234) on one tap.
			btnSelect.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					isResultOK = true;
					int selectType = emojList.get(groupIndex).getIsAllSelect();
					Button tempBtnSelect = (Button) v;
					if (selectType == 234) {
						tempBtnSelect
								.setBackgroundResource(R.drawable.card_faceshow_select);
						tempBtnSelect
								.setText(R.string.iap_list_group_btn_all_select);
						emojList.get(groupIndex).setIsAllSelect(345);
						setAllSelect(false, groupIndex);
					} else if (selectType == 345
							|| selectType == 456) {
						tempBtnSelect
								.setBackgroundResource(R.drawable.card_faceshow_cancel);
						tempBtnSelect
								.setText(R.string.iap_list_group_btn_all_un_select);
						emojList.get(groupIndex).setIsAllSelect(234);
						setAllSelect(true, groupIndex);
					}
				}
			});
			// Drawing the group also reapplies the state to the emoticons: 234 selects all and 345
			// clears all, while 456 leaves each emoticon's own flag alone.
			int selectType = emojList.get(groupPosition).getIsAllSelect();
			if (selectType == 234) {
				btnSelect
						.setBackgroundResource(R.drawable.card_faceshow_cancel);
				btnSelect.setText(R.string.iap_list_group_btn_all_un_select);
				setAllSelect(true, groupIndex);
			} else {
				btnSelect
						.setBackgroundResource(R.drawable.card_faceshow_select);
				btnSelect.setText(R.string.iap_list_group_btn_all_select);
				if (selectType == 345) {
					setAllSelect(false, groupIndex);
				}
			}
			// The select-all button is visible only in edit mode; INVISIBLE keeps its space so the
			// row does not reflow.
			if (isEdit) {
				btnSelect.setVisibility(View.VISIBLE);
			} else {
				btnSelect.setVisibility(View.INVISIBLE);
			}

			final TextView tempTV = textView;
			// Returning false leaves the touch unconsumed, so the list still expands or collapses
			// the group after the text turns grey.
			group.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					tempTV.setTextColor(Color.LTGRAY);
					return false;
				}
			});
			return group;
		}

		public OnListSizeChanageListener getSizeChangeListener() {
			return sizeChangeListener;
		}

		public void setSizeChangeListener(
				OnListSizeChanageListener sizeChangeListener) {
			this.sizeChangeListener = sizeChangeListener;
		}

		public LinearLayout getTextView(Context context) {
			LinearLayout group = (LinearLayout) LayoutInflater.from(mActivity)
					.inflate(R.layout.moments_emoj_listview_group_view, null);

			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, 48);
			group.setLayoutParams(lp);

			return group;
		}

		@Override
		public View getChildView(final int groupPosition,
				final int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent) {
			// A new grid view is inflated for every call instead of reusing convertView.
			View view = inflater.inflate(R.layout.moments_emoj_grid_view, null);
			IAPGridView gvEmoj = (IAPGridView) view.findViewById(R.id.gvEmoj);
			gvEmoj.setNumColumns(6);
			gvEmoj.setVerticalSpacing(0);
			gvEmoj.setGravity(Gravity.CENTER);
			gvEmoj.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);

			if (gvEmoj.getAdapter() == null) {
				final EmojDetailAdapter adapter = new EmojDetailAdapter(
						mActivity, R.layout.moments_emoj_grid_view_item,
						emojList.get(groupPosition).getEmojList());
				// isEdit is copied into the grid adapter when it is built. The edit toggle calls
				// notifyDataSetChanged, which makes the list ask for child views again, so the new
				// flag reaches the grid.
				adapter.setEdit(isEdit);
				gvEmoj.setAdapter(adapter);
				final EmojDetailAdapter tempAdapter = adapter;
				final int tempPos = groupPosition;
				gvEmoj.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Taps on emoticons only do something in edit mode.
						if (isEdit) {
							isResultOK = true;
							SingleEmoj emoj = tempAdapter.getEmojList().get(
									position);
							emoj.setSelect(!emoj.isSelect());
							// Despite its name, isAnySelect ends true only if every emoticon is
							// selected. For example, with 3 emoticons and 2 selected, selecting
							// the third gives 234 and ANY_SELECT, with a full refresh so the group
							// button changes to "unselect all". If one emoticon stays unselected,
							// the state is 456 and only the grid is redrawn.
							if (emoj.isSelect()) {
								boolean isAnySelect = true;
								for (SingleEmoj singleEmoj : tempAdapter
										.getEmojList()) {
									isAnySelect &= singleEmoj.isSelect();
									if (!isAnySelect) {
										break;
									}
								}
								emojList.get(tempPos).setIsAllSelect(
										isAnySelect ? 234
												: 456);
								if (isAnySelect) {
									tempAdapter
											.setStateSelect(EmojDetailAdapter.ANY_SELECT);
									notifyDataSetChanged();
								} else {
									tempAdapter
											.setStateSelect(EmojDetailAdapter.PART_SELECT);
									tempAdapter.notifyDataSetChanged();
								}
							} else {
								// Deselecting from the all-selected state 234 moves to 456 and
								// back to PART_SELECT, with a full refresh so the group button
								// text updates; any other deselection only redraws the grid.
								if (emojList.get(tempPos).getIsAllSelect() == 234) {
									emojList.get(tempPos).setIsAllSelect(
											456);
									tempAdapter
											.setStateSelect(EmojDetailAdapter.PART_SELECT);
									notifyDataSetChanged();
								} else {
									tempAdapter.notifyDataSetChanged();
								}
							}
						}
					}
				});
			} else {
				final EmojDetailAdapter adapter = (EmojDetailAdapter) gvEmoj
						.getAdapter();
				List<SingleEmoj> emojList2 = emojList.get(groupPosition)
						.getEmojList();
				adapter.setEmojList(emojList2);
				adapter.setEdit(isEdit);
				adapter.notifyDataSetChanged();
			}
			gvEmojMap.put(groupPosition, gvEmoj);
			return view;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		/**
		 * The flags are set on the model first, so the change survives the grid being rebuilt.
		 * Then only the cached grid for this group is refreshed, falling back to the whole list if
		 * there is none.
		 */
		public void setAllSelect(boolean isAllSelect, int groupPosition) {
			MyEmoj emoj = emojList.get(groupPosition);
			for (SingleEmoj singleEmoj : emoj.getEmojList()) {
				singleEmoj.setSelect(isAllSelect);
			}
			if (gvEmojMap.containsKey(groupPosition)) {
				IAPGridView gvEmoj = gvEmojMap.get(groupPosition);
				EmojDetailAdapter adapter = (EmojDetailAdapter) gvEmoj
						.getAdapter();
				if (adapter == null) {
					notifyDataSetChanged();
				} else {
					adapter.notifyDataSetChanged();
				}
			} else {
				notifyDataSetChanged();
			}
		}

		public boolean isEdit() {
			return isEdit;
		}

		public void setEdit(boolean isEdit) {
			this.isEdit = isEdit;
		}

		/**
		 * Before refreshing, it reports whether any pack is left, and the listener set in
		 * findViews uses that to switch between the list and its empty-state text.
		 */
		public void notifyDataSetChanged() {
			if (sizeChangeListener != null) {
				sizeChangeListener.hasElement(emojList.size() > 0);
			}
			super.notifyDataSetChanged();
		}
	}

	// 按钮触摸改变字体颜色
	private OnTouchListener btnTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			Button btnView = (Button) v;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				btnView.setTextColor(Color.WHITE);
				break;
			case MotionEvent.ACTION_UP:
				btnView.setTextColor(Color.GRAY);
				break;
			case MotionEvent.ACTION_CANCEL:
				btnView.setTextColor(Color.GRAY);
				break;
			}
			// Returning false leaves the event unconsumed, so each button's click or check
			// listener still runs after the colour change.
			return false;
		}
	};

	// Adapter for store rows. Each row shows a preview gallery with one indicator dot per image,
	// the name and size, and either an action button or a download progress bar depending on the
	// row's type.
	class DownEmojGalleryAdapter extends BaseAdapter {

		OnIAPSizeChanagedListener onIAPSizeChanagedListener;

		Context context;
		List<DownloadIAP> emojList;
		LayoutInflater inflater;
		int layoutId;

		public DownEmojGalleryAdapter(Context context,
				List<DownloadIAP> downThemeList, int layoutId) {
			this.context = context;
			this.emojList = downThemeList;
			this.layoutId = layoutId;
			inflater = LayoutInflater.from(context);
		}

		public OnIAPSizeChanagedListener getOnIAPSizeChanagedListener() {
			return onIAPSizeChanagedListener;
		}

		public void setOnIAPSizeChanagedListener(
				OnIAPSizeChanagedListener onIAPSizeChanagedListener) {
			this.onIAPSizeChanagedListener = onIAPSizeChanagedListener;
		}

		@Override
		public void notifyDataSetChanged() {
			// Every refresh, including each progress update, reports empty or not to
			// onIAPSizeChange, which also hides the load error layout.
			int count = getCount();
			if (onIAPSizeChanagedListener != null) {
				onIAPSizeChanagedListener.onIAPSizeChange(count == 0 ? true
						: false);
			}
			super.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return emojList.size();
		}

		@Override
		public Object getItem(int position) {
			return emojList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public List<DownloadIAP> getEmojList() {
			return emojList;
		}

		/**
		 * A null list is ignored. Otherwise the contents are copied into the held list, so the
		 * object returned by getEmojList stays the same for callers that kept it.
		 */
		public void setEmojList(List<DownloadIAP> downThemeList) {
			if (downThemeList != null) {
				if (this.emojList == null) {
					this.emojList = downThemeList;
				}
				this.emojList.clear();
				this.emojList.addAll(downThemeList);
			}
		}

		class ViewHolder {

			Gallery gallery;
			RadioGroup group;
			TextView tvName, tvSize;
			Button btnPrice;
			ProgressBar pbEmoj;
			ProgressBar pbLoadShowImg;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(layoutId, null);
				holder = new ViewHolder();
				holder.gallery = (Gallery) convertView
						.findViewById(R.id.downEmojShowGallery);
				holder.group = (RadioGroup) convertView
						.findViewById(R.id.downEmojShowGroup);
				holder.tvName = (TextView) convertView
						.findViewById(R.id.tvDownEmojName);
				holder.tvSize = (TextView) convertView
						.findViewById(R.id.tvDownEmojSize);
				holder.btnPrice = (Button) convertView
						.findViewById(R.id.btnEmojPrice);
				holder.pbEmoj = (ProgressBar) convertView
						.findViewById(R.id.pbDownloadEmoj);
				holder.pbLoadShowImg = (ProgressBar) convertView
						.findViewById(R.id.pbEmojShowImg);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final DownloadIAP emoj = emojList.get(position);
			// Both controls are hidden before the type switch, so a type with no case, such as 333
			// for a downloaded pack, shows neither a button nor a progress bar.
			holder.btnPrice.setVisibility(View.GONE);
			holder.pbEmoj.setVisibility(View.GONE);
			holder.tvName.setText(emoj.getDescription());
			// The size is divided by 1024 and suffixed with KB; a size of 2560 gives 2.5 before it
			// is formatted with one decimal.
			String size = DecimalUtil.toShow("###0.0;-###0.0",
					emoj.getSize() / (float) 1024)
					+ "KB";
			holder.tvSize.setText(size);
			final IAPImageAdapter adapter = new IAPImageAdapter(context,
					emoj.getShowPageUrlList(),
					R.layout.moments_theme_detail_show_pager_item,
					holder.gallery, holder.pbLoadShowImg, onShowImgLoadListener);
			holder.gallery.setAdapter(adapter);
			// The dots are rebuilt only when their count differs from the number of preview URLs,
			// so recycled rows with the same count keep their dots.
			if (holder.group.getChildCount() != emoj.getShowPageUrlList()
					.size()) {
				if (holder.group.getChildCount() > 0) {
					holder.group.removeAllViews();
				}
				for (int i = 0; i < emoj.getShowPageUrlList().size(); i++) {
					RadioButton btnCheck = getRadioButton();
					holder.group.addView(btnCheck);
				}
			}
			final RadioGroup flagGroup = holder.group;
			holder.gallery.setOnItemSelectedListener(new OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					// The guard skips the dot when the gallery reports a position beyond the
					// number of dots.
					if (flagGroup.getChildCount() > position) {
						((RadioButton) flagGroup.getChildAt(position))
								.setChecked(true);
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});
			String price;
			final int pos = position;
			final DownloadIAP downloadIAP = emoj;
			int type = emoj.getType();
			switch (type) {
			case 111:// 此时为可以下载的IAP
				holder.pbEmoj.setVisibility(View.GONE);
				holder.btnPrice.setVisibility(View.VISIBLE);
				try {
					// A price that parses as a number is shown as free and downloads directly once
					// the user is logged in; any other price is shown as text and goes through the
					// purchase path.
					Float.parseFloat(emoj.getPrice());
					// 设置字符串
					price = getString(R.string.iap_download_list_btn_type_free);
					// 设置背景
					holder.btnPrice
							.setBackgroundResource(R.drawable.skin_free_selector);
					holder.btnPrice.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							boolean isLogin = GetLoginInfoHelper
									.isLogin(EmojManageActivity.this);
							if (isLogin) {
								// 下载对应的主题
								gotoDownloadEmoj(pos, downloadIAP);
								notifyDataSetChanged();
							} else {// 转去登陆
								showUnLoginDialog();
							}
						}
					});
				} catch (NumberFormatException e) {
					price = emoj.getPrice();
					holder.btnPrice
							.setBackgroundResource(R.drawable.skin_price_selector);
					holder.btnPrice.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							boolean isLogin = GetLoginInfoHelper
									.isLogin(EmojManageActivity.this);
							if (isLogin) {
								boolean charged = false;
								if (charged) {// 下载对应的主题
									gotoDownloadEmoj(pos, downloadIAP);
								} else {
									// gotoCharePage asks the server to buy the pack and, if the
									// reply includes a URL, downloads from it.
									gotoCharePage(downloadIAP, pos);
								}
							} else {// 转去登陆
								showUnLoginDialog();
							}
							notifyDataSetChanged();
						}
					});
				}
				holder.btnPrice.setText(price);
				break;
			// Type 666 shows the "charged" label, and its button starts the download with no login
			// check.
			case 666:
				holder.pbEmoj.setVisibility(View.GONE);
				holder.btnPrice.setVisibility(View.VISIBLE);
				holder.btnPrice
						.setText(R.string.iap_download_list_btn_type_charged);
				holder.btnPrice
						.setBackgroundResource(R.drawable.skin_free_selector);
				holder.btnPrice.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						gotoDownloadEmoj(pos, downloadIAP);
					}
				});
				break;
			// Type 444 shows the bar at the row's stored progress on both primary and secondary
			// tracks, out of 100.
			case 444:
				holder.btnPrice.setVisibility(View.GONE);
				holder.pbEmoj.setVisibility(View.VISIBLE);
				holder.pbEmoj.setMax(100);
				holder.pbEmoj.setProgress(emoj.getProgress());
				holder.pbEmoj.setSecondaryProgress(emoj.getProgress());
				break;
			default:
				break;
			}
			return convertView;
		}

		protected void gotoCharePage(DownloadIAP downloadTheme, int pos) {
			// Without a network, only the network dialog is shown. A success with a URL downloads
			// the pack; a success without a URL shows the failure dialog. A rejection shows the
			// server's message through handler code 3, and a null response shows the generic
			// charge failure.
			if (NetworkUtil.existNetwork(context)) {
				ThemeDownloadService tds = new ThemeDownloadService();
				String accessToken = ThemeHelper.getAccessToken(context);
				int iapID = downloadTheme.getId();
				ResponseIAPBuy response = tds.gotoBuyIAP(context, accessToken,
						iapID);
				if (response != null && response.getCode() == 0) {
					String url = response.getUrl();
					if (url != null) {
						downloadTheme.setUrl(url);
						gotoDownloadEmoj(pos, downloadTheme);
						notifyDataSetChanged();
					} else {
						showDownloadFailDialog(getString(R.string.iap_card_charge_failure_dialog_rem_message));
					}
				} else if (response != null) {
					Message msg = mHandler.obtainMessage(3);
					msg.obj = response.getMessage();
					mHandler.sendMessage(msg);
				} else {// 未知错误
					Message msg = mHandler.obtainMessage(3);
					msg.obj = getString(R.string.iap_card_charge_failure_dialog_rem_message);
					mHandler.sendMessage(msg);
				}
			} else {
				showNetworkDisableDialog();
			}
		}

		private void showDownloadFailDialog(String message) {
			new AlertDialog.Builder(context)
					.setMessage(message)
					.setNeutralButton(
							R.string.iap_download_failure_netrul_btn_text,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									// After the failure message, every row still marked 444 is
									// reset: a numeric price gives 111, any other price gives 666.
									for (DownloadIAP downTheme : emojList) {
										if (downTheme.getType() == 444) {
											try {
												Float.parseFloat(downTheme
														.getPrice());
												downTheme
														.setType(111);
											} catch (NumberFormatException e) {
												downTheme
														.setType(666);
											}
										}
										downEmojGalleryAdapter
												.notifyDataSetChanged();
									}
								}
							}).show();
		}

		/**
		 * Fetches the download URL. If the pack's file is already on external storage, the pack is
		 * marked 333; otherwise it is marked 444 and the bound service is asked to download it as
		 * package type iapType. External storage must be mounted; otherwise only a toast is posted.
		 */
		protected void gotoDownloadEmoj(final int pos,
				final DownloadIAP downloadTheme) {
			new Thread() {

				@Override
				public void run() {
					// Only the URL request runs on this worker thread; its result is always handed
					// to onDownUrlReceived on the main thread, whether or not it succeeded.
					ThemeDownloadSupport tds = new ThemeDownloadService();
					String deviceWidth = DeviceWidthUtil
							.getCurrentDeviceWidth(EmojManageActivity.this);
					int iapId = downloadTheme.getId();
					final ResponseIAPUrlInfo responseUrlInfo = tds
							.getDownUrlForFreeIAP(EmojManageActivity.this, deviceWidth,
									String.valueOf(iapId));
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							onDownUrlReceived(downloadTheme, responseUrlInfo);
						}
					});
				}
			}.start();
		}

		private void onDownUrlReceived(DownloadIAP downloadTheme,
				ResponseIAPUrlInfo responseUrlInfo) {
			if (responseUrlInfo != null && responseUrlInfo.getCode() == 0) {
				downloadTheme.setUrl(responseUrlInfo.getUrl());
				// If storage is not mounted, only a toast is shown, and the row's type stays as it
				// was.
				if (!Environment.getExternalStorageState()
						.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(context, R.string.sdcardRem, 3000)
									.show();
						}
					});
				} else {
					// A file already on disk lets the row skip downloading. Otherwise it becomes
					// 444, and the service is called only when there is a network and the binder
					// is alive.
					boolean isSuccess = iapDownloaded(downloadTheme);
					if (isSuccess) {
						downloadTheme.setType(333);
					} else {
						downloadTheme.setType(444);
						if (NetworkUtil.existNetwork(context)) {
							if (iapBinder != null && iapBinder.isBinderAlive()) {
								iapBinder.startDownloadIAP(
										downloadTheme.getId(),
										downloadTheme.getUrl(),
										downloadTheme.getSize(),
										iapType);
							}
						} else {
							showNetworkDisableDialog();
						}
					}
				}
			} else {
				// On failure the dialog shows the server's code and message; with no response at
				// all it shows 404 and a local message.
				if (responseUrlInfo != null) {
					setErrorCode(responseUrlInfo.getCode(),
							responseUrlInfo.getMessage());
				} else {
					setErrorCode(404, getString(R.string.iap_network_error_code_404));
				}
			}
			// The row is refreshed in every branch so its button or bar matches the new type.
			notifyDataSetChanged();
		}

		private boolean iapDownloaded(DownloadIAP downloadTheme) {
			boolean booFile;
			String url = downloadTheme.getUrl();
			if (StringUtils.isEmpty(url)) {
				return false;
			}
			// For an http or https URL only the last path segment is kept as the file name, so a
			// URL ending in /a/pack.zip gives pack.zip. Other strings are used whole.
			if (url.startsWith("http:") || url.startsWith("https:")) {
				url = url.substring(url.lastIndexOf(File.separator) + 1,
						url.length());
			}
			// 获取文件路径
			String filePath = IAPSupport.getIAPSaveDir(
					EmojManageActivity.this,
					iapType, null,
					downloadTheme.getId());
			// The file is looked up in the pack's own save directory for this pack type, joined
			// with the name above.
			filePath += File.separator + url;
			File file = new File(filePath);
			booFile = file.exists();
			return booFile;
		}

		OnShowImgLoadListener onShowImgLoadListener = new OnShowImgLoadListener() {

			@Override
			public void onShowImgLoadCompleted(Gallery desGallery,
					ProgressBar pbEmojShowEmoj, boolean complete) {
				if (complete) {
					pbEmojShowEmoj.setVisibility(View.GONE);
					desGallery.setVisibility(View.VISIBLE);
				} else {
					desGallery.setVisibility(View.GONE);
					pbEmojShowEmoj.setVisibility(View.VISIBLE);
				}
			}
		};

		/**
		 * Builds one 8 by 8 pixel indicator dot. The button drawable is replaced with a
		 * BitmapDrawable made from a null bitmap, so only the background shows, and the background
		 * swaps between the two point images as the dot is checked.
		 */
		private RadioButton getRadioButton() {
			RadioButton btnFlag = new RadioButton(context);
			RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(8, 8);
			lp.setMargins(6, 4, 6, 4);
			btnFlag.setLayoutParams(lp);
			Bitmap bitmap = null;
			btnFlag.setButtonDrawable(new BitmapDrawable(bitmap));
			btnFlag.setGravity(Gravity.CENTER);
			btnFlag.setBackgroundResource(R.drawable.skin_point);
			btnFlag.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if (isChecked) {
						buttonView
								.setBackgroundResource(R.drawable.skin_point_hl);
					} else {
						buttonView.setBackgroundResource(R.drawable.skin_point);
					}
				}
			});
			return btnFlag;
		}

	}

	@Override
	public void onIAPSizeChange(boolean isEmpty) {
		if (isEmpty) {
			tvDownEmojRem
					.setText(R.string.iap_manage_no_content_found_rem);
			tvDownEmojRem.setVisibility(View.VISIBLE);
			downEmojListView.setVisibility(View.GONE);
		} else {
			tvDownEmojRem.setVisibility(View.GONE);
			downEmojListView.setVisibility(View.VISIBLE);
		}
		// The error layout is hidden whether or not the list is empty.
		loadErrorLayout.setVisibility(View.GONE);
	}

	@Override
	public boolean onIAPUpdateListStart(boolean show) {
		boolean hasNetwork = false;
		// With no network nothing changes and false is returned. With a network, show true swaps
		// the list for the "updating" text, and false keeps the list visible.
		if (NetworkUtil.existNetwork(EmojManageActivity.this)) {
			tvDownEmojRem
					.setText(R.string.iap_manage_updating_list_rem);
			if (show) {
				tvDownEmojRem.setVisibility(View.VISIBLE);
				downEmojListView.setVisibility(View.GONE);
			} else {
				tvDownEmojRem.setVisibility(View.GONE);
				downEmojListView.setVisibility(View.VISIBLE);
			}
			loadErrorLayout.setVisibility(View.GONE);
			hasNetwork = true;
		}
		return hasNetwork;
	}

	@Override
	public void onIAPUPdateSucceed() {

	}

	@Override
	public void onIAPUpdateFailed() {
		tvDownEmojRem.setVisibility(View.GONE);
		boolean downThemeListEmpty = true;
		if (downEmojGalleryAdapter != null) {
			downThemeListEmpty = downEmojGalleryAdapter.getEmojList().size() == 0 ? true
					: false;
		}
		// The error layout replaces the store area only if the store tab is checked and no rows
		// are loaded, so rows from an earlier load stay visible.
		if (btnDownEmoj.isChecked() && downThemeListEmpty) {
			loadErrorLayout.setVisibility(View.VISIBLE);
			myDownEmojLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onIAPDownloadStart() {
		boolean canDownload = true;
		// The dialog is posted through mHandler so it runs on the main thread whichever thread
		// calls this method; false tells the caller not to download.
		if (!NetworkUtil.existNetwork(EmojManageActivity.this)) {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					showNetworkDisableDialog();
				}
			});
			canDownload = false;
		}
		return canDownload;
	}

	@Override
	public void onIAPDownloadProgressChanged(final int progress, int iapID) {
		if (downEmojGalleryAdapter != null) {
			List<DownloadIAP> downThemeList = downEmojGalleryAdapter
					.getEmojList();
			// Only the first row with the matching id is updated, and the redraw is posted to the
			// main thread.
			for (DownloadIAP downloadIAP : downThemeList) {
				int id = downloadIAP.getId();
				if (id == iapID) {
					downloadIAP.setProgress(progress);
					break;
				}
			}
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					downEmojGalleryAdapter.notifyDataSetChanged();
				}
			});
		}
	}

	@Override
	public void onIAPDownloadCompleted(int iapID) {
		if (downEmojGalleryAdapter != null) {
			List<DownloadIAP> downEmojList = downEmojGalleryAdapter
					.getEmojList();
			// len tracks the index of the current row, so remove(len) removes the row that
			// matched.
			int len = -1;
			for (DownloadIAP downloadIAP : downEmojList) {
				len++;
				int id = downloadIAP.getId();
				if (id == iapID) {
					downloadIAP.setProgress(100);
					// The row is removed mid-iteration, and the break right after it keeps the
					// for-each iterator from advancing over the changed list.
					DownloadIAP iap = downEmojList.remove(len);
					iap.setType(333);
					List<SingleEmoj> singleEmojList = HeartHelper
							.getSingleIAPList(this, iap, iapType);
					if (singleEmojList == null) {
						singleEmojList = new ArrayList<SingleEmoj>();
					}
					// The new pack enters the my list with state 234, so its group draws as all
					// selected and getGroupView marks every emoticon selected. A null emoticon
					// list from HeartHelper becomes an empty one.
					MyEmoj myEmoj = new MyEmoj(234, iap,
							singleEmojList);
					emojAdapter.getEmojList().add(myEmoj);
					// The save also sets isResultOK, so leaving the screen reports RESULT_OK.
					saveIAPList(emojAdapter.getEmojList());
					break;
				}
			}
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					// Both adapters are refreshed, since both lists changed.
					downEmojGalleryAdapter.notifyDataSetChanged();
					emojAdapter.notifyDataSetChanged();
				}
			});
		}
	}

	@Override
	public void onIAPDownloadFailed(int iapID, int errorCode) {
		// Only error code 404 is handled: the pack's files are deleted and the row goes back to a
		// downloadable 111 at progress 0, then an error dialog is shown. Other codes change
		// nothing.
		switch (errorCode) {
		case 404:
			if (downEmojGalleryAdapter != null) {
				List<DownloadIAP> downThemeList = downEmojGalleryAdapter
						.getEmojList();
				for (DownloadIAP downloadIAP : downThemeList) {
					int id = downloadIAP.getId();
					if (id == iapID) {
						deleteIAPFile(id);
						downloadIAP.setProgress(0);
						downloadIAP.setType(111);
						break;
					}
				}
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						downEmojGalleryAdapter.notifyDataSetChanged();
						showDownloadThemeErrorRemDialog();
					}
				});
			}
			break;
		}
	}

	// Removes the directory named by the pack id under the type's save directory. Only its direct
	// children are deleted, last to first, before the directory itself; a missing directory is
	// ignored.
	private void deleteIAPFile(int iapID) {
		String saveDir = IOUtil.getIAPSaveDir(iapType);
		String path = saveDir + File.separator + iapID;
		File file = new File(path);
		if (file.exists()) {
			File[] files = file.listFiles();
			for (int i = files.length - 1; i >= 0; i--) {
				files[i].delete();
			}
			file.delete();
		}
	}

	// errorRemDialog is reused by setErrorCode and downEmojErrorRemDialog by
	// showDownloadThemeErrorRemDialog, and each is created on first use.
	AlertDialog errorRemDialog;
	AlertDialog downEmojErrorRemDialog;

	private void showDownloadThemeErrorRemDialog() {
		if (downEmojErrorRemDialog == null) {
			downEmojErrorRemDialog = new AlertDialog.Builder(this)
					.setTitle(R.string.iap_download_failure)
					.setMessage(R.string.iap_connect_server_failure_rem_message)
					.setNeutralButton(
							R.string.iap_connect_server_failure_rem_netrul_btn_text,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							}).create();
		}
		// The dialog is not shown again if it is already showing, and not at all while the
		// activity is finishing.
		if (!downEmojErrorRemDialog.isShowing()) {
			if (!isFinishing()) {
				downEmojErrorRemDialog.show();
			}
		}
	}

	// 处理返回键
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 得到事件的键值
		switch (event.getKeyCode()) {
		// Uses the same result rule as the back button before finishing; the event is still passed
		// to the superclass afterwards.
		case KeyEvent.KEYCODE_BACK:
			if (isResultOK) {
				setResult(RESULT_OK);
			} else {
				setResult(RESULT_CANCELED);
			}
			finish();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

}
