/*
 * Runs a two-tab screen for letter papers: one tab lists the paper sets the user already has, the
 * other lists sets offered by the server for download. My papers are read from the cache file
 * iap_paper_my.xml for the logged-in user and shown in an expandable list whose single child per
 * group is a grid of pages; the list is written back after edits and moves. The download list is
 * fetched on a worker thread, stripped of sets already owned and handed to the main thread through
 * mHandler, which also drives the progress dialog and the error dialogs. Downloads run in
 * IAPDownloadService, bound in onStart and unbound in onStop, whose callbacks update each entry's
 * progress; an entry drawn at full progress turns ready and moves into my papers when its button
 * is tapped or when the user leaves the download tab. Each save sets isResultOK, so leaving the
 * screen then returns RESULT_OK.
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
import android.graphics.drawable.Drawable;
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
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.flurry.android.FlurryAgent;
import com.galvivia.journie.android.BaseActivity;
import com.galvivia.journie.android.MomentsApplication;
import com.galvivia.journie.android.R;
import com.galvivia.journie.android.account.GetLoginInfoHelper;
import com.galvivia.journie.android.account.OauthUtil;
import com.galvivia.journie.android.iap.adapter.EmojShowPageAdapter;
import com.galvivia.journie.android.iap.adapter.OnListSizeChanageListener;
import com.galvivia.journie.android.iap.bean.DownThemeIconAsynTask;
import com.galvivia.journie.android.iap.bean.DownloadIAP;
import com.galvivia.journie.android.iap.bean.IAP;
import com.galvivia.journie.android.iap.bean.IAPBean;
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
 * 信纸管理界面（即我的信纸）。
 */
@SuppressLint({"UseSparseArrays", "HandlerLeak"})
public class PaperManageActivity extends BaseActivity implements
		OnIAPSizeChanagedListener, IAPDownloadListener {
	// Distinct keys for setVisibileForPaperAndDownRemLayout; only their differences matter, and
	// each selects one combination of hint text, grid and error layout in the download tab.
	private static final int TAB_TYPE_DOWN_PAPER = 100;
	private static final int TAB_TYPE_DOWNING_REM = 200;
	private static final int TAB_TYPE_DOWN_FAIL_REM = 300;
	private static final int TAB_TYPE_DOWN_NO_CONTENT_REM = 400;
	private static final int TAB_TYPE_DOWN_SUCC_REM = 500;
	private static final int TAB_TYPE_ALL_VISIBILE_GONE  = 600;
	// These two radio buttons act as the tab switches; their checked-change listeners swap the
	// layouts, and several background paths read btnDownPaper.isChecked() to decide whether the
	// download tab is on screen.
	RadioButton btnMyPaper; 
	RadioButton btnDownPaper;
	ToggleButton btnPaperEdit;
	Button btnPaperBack;
	Button btnRetrieve;
	RelativeLayout myPaperLayout;
	TextView tvMyPaperRem; //列表无心情时提示信息。
	MyPaperAdapter paperAdapter;
	ExpandableListView lvPaper;
	FrameLayout myDownPaperLayout;
	TextView tvDownPaperRem;
	ScrollView downPaperLayout;
	IAPGridView downPaperGV;
	DownPaperAdapter downPaperAdapter;
	// Created on first use by a tap on a row whose price does not parse as a number; each tap
	// appends the entry without a duplicate check and saves the whole list to
	// iap_paper_charge.xml.
	List<DownloadIAP> chargePaperList;
	LinearLayout loadErrorLayout;
	TextView tvLoadError;
	// Set to true by every save of the my-papers list; the back button and the back key then
	// finish with RESULT_OK instead of RESULT_CANCELED.
	boolean isResultOK = false;
	// Keyed by image file path; created in the MyPaperAdapter constructor, filled by
	// EmojDetailAdapter.getHeartBgByPath, recycled in clearCache on destroy and only emptied, not
	// recycled, in onLowMemory.
	private Map<String, Bitmap> heartCache ; //每个信纸主题的信纸缓存
	
	// One of the two request codes that make onActivityResult reload both lists, and only when the
	// result is RESULT_OK.
	private static final int REQUEST_CODE_THEME_DETAIL = 0xc5;
	// Only builds the views; the download list is not requested here but when the download tab is
	// checked.
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.moments_paper_home_page);
		findViews();
	}
	private static final String TAG = "PaperManageActivity.this";
	// Order matters: both adapters must exist before addClickListeners runs, because the tab and
	// edit listeners call straight into paperAdapter and downPaperAdapter.
	private void findViews(){
		myDownPaperLayout = (FrameLayout) findViewById(R.id.myDownPaperLayout);
		tvDownPaperRem = (TextView) findViewById(R.id.tvDownPaperRem);
		
		
		btnPaperBack = (Button)findViewById(R.id.btnThemeBack);
		btnPaperBack.setOnTouchListener(btnTouchListener);
		btnPaperEdit = (ToggleButton)findViewById(R.id.btnThemeEdit);
		btnPaperEdit.setOnTouchListener(btnTouchListener);
		
		btnMyPaper = (RadioButton)findViewById(R.id.btnMyTheme);
		btnDownPaper= (RadioButton)findViewById(R.id.btnDownloadTheme);
		
		btnRetrieve = (Button)findViewById(R.id.btnRetriveBuy);
		btnRetrieve.setOnTouchListener(btnTouchListener);
		
		
		
		//我的信纸
		tvMyPaperRem = (TextView)findViewById(R.id.tvMyEmojRemLayout);
		lvPaper = (ExpandableListView)findViewById(R.id.emojListView);
		// Read synchronously from the cache before the adapter is built; getMyEmojList never
		// returns null, so the size check is safe even with no cache file.
		List<MyEmoj> myEmojList = getMyEmojList();
		if(myEmojList.size() == 0){
			lvPaper.setVisibility(View.INVISIBLE);
			tvMyPaperRem.setVisibility(View.VISIBLE);
		}
		paperAdapter = new MyPaperAdapter(this
				,R.layout.moments_emoj_listview_group_view, myEmojList);
		// MyPaperAdapter calls this from its notifyDataSetChanged override, so every refresh swaps
		// between the list and the "no papers" hint: an empty list hides the list and shows the
		// hint.
		paperAdapter.setSizeChangeListener(new OnListSizeChanageListener() {
			
			public void hasElement(boolean hasElemet) {
				if(hasElemet){
					tvMyPaperRem.setVisibility(View.GONE);
					lvPaper.setVisibility(View.VISIBLE);
				}else{
					lvPaper.setVisibility(View.INVISIBLE);
					tvMyPaperRem.setVisibility(View.VISIBLE);
				}
			}
		});
		lvPaper.setAdapter(paperAdapter);
		// The list sits inside a layout that does not scroll it, so its height is measured from
		// its rows; the same call is repeated after expand, collapse, tab switch and moves.
		Utility.setListViewHeightBasedOnChildren(lvPaper, paperAdapter);
		
		//下载信纸
		downPaperLayout = (ScrollView)findViewById(R.id.downPaperLayout);
		downPaperGV = (IAPGridView)findViewById(R.id.gvDownloadPaper);
		// Starts with an empty list; gotoDownloadPaper fills it later. setThemeList copies into
		// this same list object, so references taken through getPaperList stay valid.
		downPaperAdapter = new DownPaperAdapter(this
				, getDownloadThemeList(), R.layout.moments_theme_download_grid_view_item);
		// With the activity as size listener, each notifyDataSetChanged on this adapter calls
		// onIAPSizeChange, which chooses between the no-content hint and the grid and hides the
		// error layout.
		downPaperAdapter.setOnIAPSizeChanagedListener(this);
		downPaperGV.setAdapter(downPaperAdapter);
		
		
		
		myPaperLayout = (RelativeLayout)findViewById(R.id.myEmojLayout);
		
		
		
		
		loadErrorLayout = (LinearLayout)findViewById(R.id.load_error_layout);
		tvLoadError = (TextView)findViewById(R.id.tvLoadError);
		addClickListeners();
	}
	// Returns a new empty list; used both to start the download adapter and, in onActivityResult,
	// to empty it.
	private List<DownloadIAP>  getDownloadThemeList(){
		List<DownloadIAP> themeList = new ArrayList<DownloadIAP>();
		
		return themeList;
	}
	// userID is the numeric account id as text only when logged in and the id is not -1; otherwise
	// null is passed to the cache lookup. A null result becomes an empty list so the adapter never
	// holds null.
	private List<MyEmoj> getMyEmojList(){
		
		String userID = null;
		if(GetLoginInfoHelper.isLogin(this)){
			int id = OauthUtil.getUserID(this);
			if(id != -1){
				userID = String.valueOf(id);
			}
		}
		
		List<MyEmoj>   myEmojList = (List<MyEmoj>)IAPSupport.getIAPListFromCache(this, 4
				, "iap_paper_my.xml", userID,mHandler);
		if(myEmojList == null){
			myEmojList = new ArrayList<MyEmoj>();
		}
		
		return myEmojList;
	}
	private void addClickListeners(){
		btnPaperBack.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// The result tells the caller whether my papers were saved during this visit.
				if(isResultOK){
					setResult(RESULT_OK);
				}else{
					setResult(RESULT_CANCELED);
				}
				
				finish();
			}
		});
		
		btnRetrieve.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				gotoRetrieveCharge();
			}
		});
		
		
		// Turning edit off saves the current my-papers list, which also sets isResultOK. setEdit
		// followed by a refresh redraws the groups so the select-all buttons appear or hide with
		// the mode.
		btnPaperEdit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					FlurryAgent.logEvent("letterpaper_edit");
					btnPaperEdit.setTextColor(Color.WHITE);
				}else{
					btnPaperEdit.setTextColor(Color.LTGRAY);
					saveIAPList(paperAdapter.getEmojList());
				}
				paperAdapter.setEdit(isChecked);
				paperAdapter.notifyDataSetChanged();
			}
		});
		
		
		// Entering my tab re-measures the list height, because moves made from the download tab
		// change the row count while the list is hidden.
		btnMyPaper.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					FlurryAgent.logEvent("letterpaper_myletterpaper");
					btnMyPaper.setTextColor(Color.WHITE);
					btnPaperEdit.setVisibility(View.VISIBLE);
					Utility.setListViewHeightBasedOnChildren(lvPaper, paperAdapter);
				}else{
					btnMyPaper.setTextColor(Color.LTGRAY);
					btnPaperEdit.setVisibility(View.INVISIBLE);
				}
				setVisibleForEmojTab(isChecked);
			}
		});
		
		// Both radio listeners fire on a tab switch; this one handles leaving and entering the
		// download tab while btnMyPaper's handles the other side.
		btnDownPaper.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					FlurryAgent.logEvent("letterpaper_downloadletterpaper");
					// Leaving edit mode here goes through setEditStateButtonClickable(true), which
					// unchecks the edit toggle; that toggle's listener then saves the my-papers
					// list.
					if(isEditStateForPaper()){
						paperAdapter.setEdit(false);
						paperAdapter.notifyDataSetChanged();
						btnPaperEdit.setText(R.string.iap_manage_edit_btn_text);
						setEditStateButtonClickable(true);
					}
					btnDownPaper.setTextColor(Color.WHITE);
					btnPaperEdit.setVisibility(View.INVISIBLE);
					// Loads the download list; if it already holds entries gotoDownloadPaper
					// returns early, so switching tabs does not refetch.
					setDownPaperList();
				}else{
					btnDownPaper.setTextColor(Color.LTGRAY);
					btnPaperEdit.setVisibility(View.VISIBLE);
					// Going back to my tab moves every ready download into my papers with its
					// pages unselected; 345 is the same unselected state the group button writes.
					removeDownloadPaperForMyPaper(345);
				}
				setVisibleForEmojTab(!isChecked);
			}
		});
		
		
		// Expanding or collapsing changes how many rows are laid out, so the fixed list height is
		// recomputed each time.
		lvPaper.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
			
			public void onGroupCollapse(int groupPosition) {
				Utility.setListViewHeightBasedOnChildren(lvPaper, paperAdapter);
			}
		});
		
		lvPaper.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			
			public void onGroupExpand(int groupPosition) {
				Utility.setListViewHeightBasedOnChildren(lvPaper, paperAdapter);
			}
		});
		// Tapping the error text retries the fetch; it only refetches while the download list is
		// empty.
		tvLoadError.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				setDownPaperList();
			}
		});
	}
	/**
	 * 将下载列表中已下载可用的信纸移到我的信纸列表中并保存
	 * @param isAllSelect
	 */
	protected void removeDownloadPaperForMyPaper(int isAllSelect){
		List<DownloadIAP> downloadPapers = downPaperAdapter.getPaperList();
		boolean flag = false;
		int len = downloadPapers.size();
		for(int i = len -1; i >= 0; i--){
			DownloadIAP downloadTheme = downloadPapers.get(i);
			if(downloadTheme.getType() == 333){//已下载可用的信纸加入我的信纸列表。
				List<SingleEmoj> emojList =
					PaperHelper.getSingleIAPList(this,downloadTheme,4 );
				for(SingleEmoj singleEmoj : emojList){
					// Each page gets the same flag: selected for 234, unselected for any other
					// state value.
					singleEmoj.setSelect(isAllSelect == 234);
				}
				
				MyEmoj emoj = new MyEmoj(isAllSelect, downloadTheme, emojList);
				paperAdapter.getEmojList().add(emoj);
				flag = true;
				
				downloadPapers.remove(i);
			}
		}
		if(flag){
			downPaperAdapter.notifyDataSetChanged();
			paperAdapter.notifyDataSetChanged();
			Utility.setListViewHeightBasedOnChildren(lvPaper, paperAdapter);
			
			
			// Same user-id rule as getMyEmojList, so the list is saved under the key it was loaded
			// from.
			String userID = null;
			if(GetLoginInfoHelper.isLogin(this)){
				int id = OauthUtil.getUserID(this);
				if(id != -1){
					userID = String.valueOf(id);
				}
			}
			
			
			IAPSupport.saveIAPInfo(this
					, paperAdapter.getEmojList(), 4
					, "iap_paper_my.xml",userID);
			isResultOK = true;
		}
	}
	// Reads the adapter's private flag directly, which the enclosing class can do for its inner
	// class.
	protected boolean isEditStateForPaper() {
		return paperAdapter.isEdit;
	}
	// true unchecks the edit toggle, firing its listener, and enables retrieve; false checks the
	// toggle and disables retrieve.
	protected void setEditStateButtonClickable(boolean isClickable) {
		btnPaperEdit.setChecked(!isClickable);
		btnRetrieve.setEnabled(isClickable);
	}
	
	
	/**
	 * 通知更新提示对话框的内容
	 * @param message
	 */
	private void sendMessageToSetDialogContent(String message){
		Message msg = mHandler.obtainMessage(2);
		msg.obj = message;
		mHandler.sendMessage(msg);
	}
	// Owned papers not yet in my papers join the download list as downloading entries, and the
	// download tab opens; from there they move into my papers as any download does.
	private void gotoDownloadPaperForCharge(List<DownloadIAP> iapList){
		// A null list is treated as empty, which leads straight to the "no paper" dialog.
		List<DownloadIAP> downList = downPaperAdapter.getPaperList();
		boolean hasPaper = false;
		for(DownloadIAP iap : iapList == null ? new ArrayList<DownloadIAP>() : iapList){
			boolean isMine = false;
			for(MyEmoj myEmoj : paperAdapter.getEmojList()){
				// OR-ing over all groups marks the set as owned if any group has the same id;
				// owned sets are skipped.
				isMine |= myEmoj.getIap().getId() == iap.getId();
			}
			if(isMine){
				continue;
			}
			// Any existing download entry with the same id is removed first, so the set appears
			// once, as a fresh entry of type 444 that the grid draws with a progress bar.
			for(int i = downList.size() - 1; i >= 0; i--){
				if(downList.get(i).getId() == iap.getId()){
					downList.remove(i);
				}
			}
			downList.add(new DownloadIAP(iap.getId(), null, iap.getIcon(), iap.getDescription(), 444, "0", 0, 0, 100, 1
					, null, new ArrayList<String>(), iap.getUrl()));
			// The binder is null until the service connects and after it disconnects; without it
			// the entry is added but no download is started and its progress stays at zero.
			if(iapBinder != null && iapBinder.isBinderAlive()){
				iapBinder.startDownloadIAP(iap.getId(), iap.getUrl(), 0, 4);
			}
			hasPaper = true;
		}
		if(hasPaper){
			// Checking the tab fires its listener, which calls setDownPaperList; because the list
			// is now non-empty, gotoDownloadPaper returns early and the new entries are kept.
			btnDownPaper.setChecked(true);
			downPaperAdapter.notifyDataSetChanged();
		}else{
			showHasNoPaperRemDialog();
		}
	}
	/**
	 * IAP解压成功返回true，失败返回false
	 * @param path
	 * @return
	 */
	private boolean zipCompress(String path, String dir, int type){
		boolean flag = false;
		try {
			ZIPCompress.unZipFile(new File(path), dir);
			flag = true;
		} catch (ZipException e) {
			flag = false;
		} catch (IOException e) {
			flag = false;
		}
		//删除@2x图片
		if(flag){
			File file = new File(dir);
			File[] files = file.listFiles();
			if(type != 4){
				for(File tempFile : files){
					if(tempFile.getName().contains("@2x")){
						tempFile.delete();
					}
				}
			}else{
				for(File tempFile : files){
					if(tempFile.isDirectory()){
						File[] paperFiles = tempFile.listFiles();
						for(File  f  : paperFiles){
							if(f.getName().contains("@2x")){
								f.delete();
							}
						}
					}
				}
			}
		}
		return flag;
	}
	// Asks the server on a worker thread for the papers this user owns (group "4" of the reply).
	protected void gotoRetrieveCharge(){
		// Without a login the server cannot say what the user owns, so a dialog offers the login
		// screen instead.
		if(!GetLoginInfoHelper.isLogin(this)){
			showUnLoginDialog();
			return;
		}
		// The progress dialog is set up and shown on the main thread before the worker starts.
		setRemindDialog(getString(R.string.setting_retrieve_progress_dialog_rem_message));
		showDialog();
		new Thread(){
			public void run() {
				final ResponseIAPGet response = new ThemeDownloadService().getIAPGetInfo(PaperManageActivity.this
						, ThemeHelper.getAccessToken(PaperManageActivity.this), LanguageUtil.getCurrentLanguage());
				// Hiding goes through a what=1 message so the dialog is dismissed on the handler's
				// thread.
				sendMessageForHideDialog();
				// Any of no response, a non-zero code or a missing map counts as failure; the
				// server message, or a fallback text when there is no response, is shown through
				// what=3.
				if(response == null || response.getCode() != 0 || response.getIapMap() == null){
					Message msg = mHandler.obtainMessage(3);
					msg.obj = response != null ? response.getMessage() : getString(R.string.iap_download_failure_rem);
					mHandler.sendMessage(msg);
					return;
				}
				// The result touches adapters and views, so the merge is posted to the main
				// thread; key "4" selects the paper group of the reply.
				mHandler.post(new Runnable() {
					
					public void run() {
						gotoDownloadPaperForCharge(response.getIapMap().get("4"));
					}
				});
			}
		}.start();
	}
	
	// Single-button dialog; the button only closes it.
	private void showErrorRemDialog(Context context, String message){
		new AlertDialog.Builder(context)
		.setTitle(R.string.network_error_dialog_rem_title)
		.setMessage(message)
		.setNeutralButton(R.string.network_error_dialog_rem_netrul_btn_text,
				new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
			}
		}).create().show();
	}
	
	// The positive button only closes the dialog; the negative one opens the login screen for a
	// result with start_type 299, handled in onActivityResult under REQUEST_CODE_RETRIEVE_CHARGE.
	private void showUnLoginDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
		.setTitle(R.string.iap_download_charge_account_dialog_rem_title)
		.setMessage(R.string.iap_download_paper_no_login_rem);
		builder.setPositiveButton(R.string.iap_download_charge_account_dialog_rem_pos_btn_text,
				new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
			}
		}).setNegativeButton(R.string.iap_download_charge_account_dialog_rem_neg_btn_text,
				new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				Intent mIntent = new Intent(PaperManageActivity.this, LoginActivity.class);
				mIntent.putExtra("start_type", 299);
				startActivityForResult(mIntent, REQUEST_CODE_RETRIEVE_CHARGE);
				// Build.VERSION.SDK is the API level as text; overridePendingTransition needs
				// level 5 or higher, so older devices skip the slide-in animation.
				if(Integer.valueOf(Build.VERSION.SDK).intValue() >= 5){
					overridePendingTransition(R.anim.down_in, 0);
				}
			}
		}).show();
	}
	
	// With a network the fetch runs on a worker thread, and only if the download tab is still
	// checked when it starts. Without one, the error layout appears only when nothing is loaded;
	// for example a list already holding three entries keeps the grid visible.
	protected void setDownPaperList(){
		if(NetworkUtil.existNetwork(this)){
			new Thread(){
				public void run() {
					if(btnDownPaper.isChecked()){
						gotoDownloadPaper();
					}
				}
			}.start();
		}else{
			boolean isShowError = true;
			if(downPaperAdapter != null){
				List<DownloadIAP> paperList = downPaperAdapter.getPaperList();
				if(paperList == null){
					isShowError = true;
				}else if(paperList.size() == 0){
					isShowError = true;
				}else{
					isShowError = false;
				}
			}
			if(isShowError){
				setVisibileForPaperAndDownRemLayout(TAB_TYPE_ALL_VISIBILE_GONE);
				if(btnDownPaper.isChecked()){
					loadErrorLayout.setVisibility(View.VISIBLE);
				}
			}else{
				tvDownPaperRem.setVisibility(View.GONE);
				downPaperLayout.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * 从服务器获取可下载的信纸列表（在子线程中执行）
	 */
	protected void gotoDownloadPaper(){
		Looper.prepare();
		if(downPaperAdapter != null){
			List<DownloadIAP> iapList = downPaperAdapter.getPaperList();
			if(iapList != null && iapList.size() > 0){
				return;
			}
		}
		// The "updating" notice must be shown on the main thread, so it is posted; it appears only
		// if the download tab is checked.
		mHandler.post(new Runnable() {
			
			public void run() {
				onIAPUpdateListStart(btnDownPaper.isChecked());
			}
		});
		ThemeDownloadService tds = new ThemeDownloadService();
		// The token is sent only for a logged-in user; otherwise null is passed.
		String accessToken = null;
		if(GetLoginInfoHelper.isLogin(this)){
			accessToken = ThemeHelper.getAccessToken(this);
		}
		String deviceWidth = DeviceWidthUtil.getCurrentDeviceWidth(this);
		String language = LanguageUtil.getCurrentLanguage();
		int type = 4;
		ResponseIAPListDownload response = tds.getIAPDownloadList(this, accessToken, deviceWidth, language, type);
		List<DownloadIAP> paperList = null;
		// Only code 0 counts as success; any other code or a null response takes the error branch
		// below.
		if(response != null && response.getCode() == 0){
			paperList = new ArrayList<DownloadIAP>();
			List<IAP> iapList = response.getIapList();
			for(IAP iap : iapList){
				String price = iap.getPrice();
				try{
					// The parse result is discarded; the price is then forced to "0", which
					// DownPaperAdapter draws as a free row.
					Float.parseFloat(price);
				}catch (NumberFormatException e) {
				}
				//列表中的信纸价格统一按0处理
				price = "0";
				// Every listed entry starts as type 111 with progress 0 of 100; only ids and
				// display data come from the server item.
				DownloadIAP downloadTheme = new DownloadIAP(iap.getId(), iap.getIapID(), iap.getIconUrl()
						, iap.getName(), 111, price, iap.getSize(), 0, 100, iap.getIsOwn(), iap.getVersion()
						, iap.getShowPageImgUrlList(), iap.getUrl());
				paperList.add(downloadTheme);
			}
		}else{
			// The server's message is preferred; a null response falls back to the generic
			// download-failure text.
			if(response != null){
				Message msg = mHandler.obtainMessage(3);
				msg.obj = response.getMessage();
				mHandler.sendMessage(msg);
			}else{
				Message msg = mHandler.obtainMessage(3);
				msg.obj = getString(R.string.iap_download_failure_rem);
				mHandler.sendMessage(msg);
			}
			// Posted after the error dialog message, so the failure layout is set up on the main
			// thread in that order.
			mHandler.post(new Runnable() {
				
				public void run() {
					onIAPUpdateFailed();
				}
			});
		}
		if(paperList != null){
			//去掉已在我的信纸中的项
			int len = paperList.size();
			for(int i = len - 1; i >= 0; i--){
				DownloadIAP tempIAP = paperList.get(i);
				if(paperAdapter != null){
					List<MyEmoj> tempMyEmojList = paperAdapter.getEmojList();
					if(tempMyEmojList != null){
						for(MyEmoj myEmoj : tempMyEmojList){
							if(tempIAP.getId() == myEmoj.getIap().getId()){
								paperList.remove(i);
								break;
							}
						}
					}
				}
			}
			// The adapter's list is replaced and redrawn on the main thread.
			final List<DownloadIAP> loadedList = paperList;
			// Both runnables go to the same handler and run in posting order, so the list is
			// replaced before the grid redraws.
			mHandler.post(new Runnable() {
				
				public void run() {
					downPaperAdapter.setThemeList(loadedList);
				}
			});
			mHandler.post(new Runnable() {
				
				public void run() {
					downPaperAdapter.notifyDataSetChanged();
				}
			});
			return;
		}
		// Reached only when the fetch failed, since a successful fetch returns above.
		mHandler.post(new Runnable() {
			
			public void run() {
				setLoadErrorLayoutVisibile(true);
			}
		});
	}
	
	// The failed list shows the error layout in the download tab, which onIAPUpdateFailed hid.
	protected void setLoadErrorLayoutVisibile(boolean isError){
		if(isError && btnDownPaper.isChecked()){
			myDownPaperLayout.setVisibility(View.VISIBLE);
			setVisibileForPaperAndDownRemLayout(TAB_TYPE_DOWN_FAIL_REM);
		}
	}
	
	// Each group is one paper set (MyEmoj) with exactly one child row holding a five-column grid
	// of its pages. The group button cycles the set's select state, and edit mode lets single
	// pages be toggled. gvPaperMap remembers the last grid built for each group so setAllSelect
	// can redraw just that grid.
	public class MyPaperAdapter  extends BaseExpandableListAdapter{
		private Activity mActivity;
		int layoutId;
		private List<MyEmoj> paperList;
		private LayoutInflater inflater;
		/**
		 * Group position to the grid last built for it; an entry is overwritten on every
		 * getChildView for that position.
		 */
		private Map<Integer, IAPGridView> gvPaperMap;
		public MyPaperAdapter(Activity activity1, int layoutId, List<MyEmoj> emojList){
			this.mActivity = activity1;
			this.layoutId = layoutId;
			this.paperList = emojList;
			
			inflater = LayoutInflater.from(mActivity);
			gvPaperMap = new HashMap<Integer, IAPGridView>();
			// The activity's shared thumbnail cache is created here, so each new MyPaperAdapter
			// starts it afresh.
			heartCache = new HashMap<String, Bitmap>();
		}
		/**
		 * Recycles every cached bitmap and empties the map. Images still attached to views become
		 * unusable, so this runs only on destroy.
		 */
		public void clearCache(){
			Bitmap bitmap  = null;
			Iterator<String> it = heartCache.keySet().iterator();
			
			String key;
			while(it.hasNext()){
				key = it.next();
				bitmap = heartCache.get(key);
				if(bitmap != null){
					if(!bitmap.isRecycled()){
						bitmap.recycle();
						bitmap = null;
					}
				}
			}
			heartCache.clear();
		}
		private boolean isEdit;
		boolean isActiveCheck = true;
		boolean flag = false;
		public List<MyEmoj> getEmojList(){
			return paperList;
		}
		public void setEmojList(List<MyEmoj> emojList){
			this.paperList = emojList;
		}
		//获取组总数。
		public int getGroupCount() {
			return paperList.size();
		}
		//获取当前组下面子组的数量。
		public int getChildrenCount(int groupPosition) {
			// One child per group: the whole page grid of the set sits in a single child row.
			return 1;
		}
		public Object getGroup(int groupPosition) {
			return paperList.get(groupPosition);
		}
		public Object getChild(int groupPosition, int childPosition) {
			// With a single child per group, childPosition is 0 here, giving the set's first page.
			return paperList.get(groupPosition).getEmojList().get(childPosition);
		}
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}
		public boolean hasStableIds() {
			return true;
		}
		/**
		 * The group row's children are addressed by index: 0 the arrow image, 1 the title, 2 the
		 * select button, so the inflated layout must keep that order.
		 */
		public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
				ViewGroup parent) {
			LinearLayout group = null;
			if(convertView == null){
				group = getTextView(mActivity);
			}else{
				group = (LinearLayout)convertView;
			}
			
			TextView textView = (TextView)group.getChildAt(1);
			textView.setText(paperList.get(groupPosition).getIap().getDescription());
			
			ImageView iv = (ImageView)group.getChildAt(0);
			if(isExpanded){
				iv.setBackgroundResource(R.drawable.card_faceshow_list_on);
			}else{
				iv.setBackgroundResource(R.drawable.card_faceshow_list_off);
			}
			
			Button btnSelect = (Button) group.getChildAt(2);
			btnSelect.setTag(Integer.valueOf(groupPosition));
			final int groupIndex = groupPosition;
			// A new listener is attached on every bind; groupIndex captures the position for the
			// click.
			btnSelect.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					// Cycle: 234 (all selected) goes to 345 and clears every page; 345 or 456 goes
					// to 234 and selects every page. Any other value leaves the button unchanged.
					int selectType = paperList.get(groupIndex).getIsAllSelect();
					Button tempBtnSelect = (Button) v;
				        
					if(selectType == 234){
						tempBtnSelect.setBackgroundResource(R.drawable.card_faceshow_select);
						tempBtnSelect.setText(R.string.iap_list_group_btn_all_select);
						paperList.get(groupIndex).setIsAllSelect(345);
						setAllSelect(false, groupIndex);
					}else if(selectType == 345 || selectType == 456){
						tempBtnSelect.setBackgroundResource(R.drawable.card_faceshow_cancel);
						tempBtnSelect.setText(R.string.iap_list_group_btn_all_un_select);
						paperList.get(groupIndex).setIsAllSelect(234);
						setAllSelect(true, groupIndex);
					}
				}
			});
			// Binding reapplies the state: 234 reselects every page, 345 clears every page, and
			// 456 keeps the per-page flags. Example: a 456 group with 2 of 5 pages selected shows
			// "select all" and keeps those 2 pages.
			int selectType = paperList.get(groupPosition).getIsAllSelect();
			if(selectType == 234){
				btnSelect.setBackgroundResource(R.drawable.card_faceshow_cancel);
				btnSelect.setText(R.string.iap_list_group_btn_all_un_select);
				setAllSelect(true, groupIndex);
			}else{
				btnSelect.setBackgroundResource(R.drawable.card_faceshow_select);
				btnSelect.setText(R.string.iap_list_group_btn_all_select);
				if(selectType == 345){
					setAllSelect(false, groupIndex);
				}
			}
			
			// The select button is shown only in edit mode; INVISIBLE keeps its space so the title
			// does not shift.
			if(isEdit){
				btnSelect.setVisibility(View.VISIBLE);
			}else{
				btnSelect.setVisibility(View.INVISIBLE);
			}
			
			final TextView tempTV = textView;
			// Returning false lets the touch continue to the list, so expand and collapse still
			// work.
			group.setOnTouchListener(new View.OnTouchListener() {
				
				public boolean onTouch(View v, MotionEvent event) {
					tempTV.setTextColor(Color.LTGRAY);
					return false;
				}
			});
			
			return group;
		}
		private OnListSizeChanageListener sizeChangeListener; 
		public OnListSizeChanageListener getSizeChangeListener() {
			return sizeChangeListener;
		}
		public void setSizeChangeListener(
				OnListSizeChanageListener sizeChangeListener) {
			this.sizeChangeListener = sizeChangeListener;
		}
		/**
		 * Inflates a group row with a fixed height of 48; AbsListView.LayoutParams takes pixels,
		 * so the row is the same pixel height on every density.
		 */
		public LinearLayout getTextView(Context context) {
			
			LinearLayout group = (LinearLayout)LayoutInflater.from(mActivity)
					.inflate(R.layout.moments_emoj_listview_group_view, null);

			android.widget.AbsListView.LayoutParams lp = new android.widget.AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, 48);
			group.setLayoutParams(lp);
			return group;
		}

		/**
		 * Inflates a new view on every call, so each child row gets a grid bound directly to its
		 * group's page list.
		 */
		public View getChildView(final int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			View view = inflater.inflate(R.layout.moments_paper_grid_view, null);
			final IAPGridView gvEmoj = (IAPGridView)view.findViewById(R.id.gvEmoj);
			// Five columns stretched to fill the width.
			gvEmoj.setNumColumns(5);
			gvEmoj.setGravity(Gravity.CENTER);
			gvEmoj.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			
			if(gvEmoj.getAdapter() == null){
				final EmojDetailAdapter adapter = new EmojDetailAdapter(mActivity
						, R.layout.moments_paper_grid_view_item, paperList.get(groupPosition).getEmojList());
				adapter.setEdit(isEdit);
				gvEmoj.setAdapter(adapter);
				final EmojDetailAdapter tempAdapter = adapter;
				final int tempPos = groupPosition;
				gvEmoj.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Taps change selection only in edit mode; outside it the grid ignores
						// item clicks.
						if(isEdit){
							SingleEmoj emoj = tempAdapter.getEmojList().get(position);
							emoj.setSelect(!emoj.isSelect());
							if(emoj.isSelect()){
								// After selecting a page, stops at the first unselected one. All
								// selected sets the group to 234 and redraws the whole list so the
								// group button updates; otherwise 456 and only this grid redraws.
								boolean isAllSelect = true;
								for(SingleEmoj singleEmoj : tempAdapter.getEmojList()){
									isAllSelect &= singleEmoj.isSelect();
								   if(!isAllSelect){
									   break;
								   }
								}
								paperList.get(tempPos).setIsAllSelect((!isAllSelect) ? 456 : 234);
								if(isAllSelect){
									tempAdapter.setStateSelect(EmojDetailAdapter.ANY_SELECT);
									notifyDataSetChanged();
								}else{
									tempAdapter.setStateSelect(EmojDetailAdapter.PART_SELECT);
									tempAdapter.notifyDataSetChanged();
								}
							}else{
								// Clearing a page in a fully selected group drops it to 456 and
								// redraws the whole list so the group button returns to "select
								// all"; from 456 only the grid redraws. Example: 3 of 3 selected,
								// tap one, state 456 with 2 selected.
								if(paperList.get(tempPos).getIsAllSelect() == 234){
									paperList.get(tempPos).setIsAllSelect(456);
									tempAdapter.setStateSelect(EmojDetailAdapter.PART_SELECT);
									MyPaperAdapter.this.notifyDataSetChanged();
								}else{
									tempAdapter.notifyDataSetChanged();
								}
							}
						}
						
					}
				});
			}else{
				EmojDetailAdapter adapter = (EmojDetailAdapter)gvEmoj.getAdapter();
				adapter.setEmojList(paperList.get(groupPosition).getEmojList());
				adapter.setEdit(isEdit);
				adapter.notifyDataSetChanged();
			}
			
			// Stored after binding so setAllSelect can find this grid by group position.
			gvPaperMap.put(groupPosition, gvEmoj);
			return view;
		}
		
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
		
		/**
		 * Sets every page flag of the group, then redraws only that group's grid when a grid with
		 * an adapter is recorded, otherwise the whole list.
		 */
		public void setAllSelect(boolean isAllSelect, int groupPosition){
			MyEmoj emoj = paperList.get(groupPosition);
			for(SingleEmoj singleEmoj : emoj.getEmojList()){
				singleEmoj.setSelect(isAllSelect);
			}
			
			if(gvPaperMap.containsKey(groupPosition)){
				IAPGridView gvEmoj = gvPaperMap.get(groupPosition);
			
			EmojDetailAdapter adapter = (EmojDetailAdapter)gvEmoj.getAdapter();
				if(adapter == null){
					notifyDataSetChanged();
				}else{
					adapter.notifyDataSetChanged();
				}
			}else{
				notifyDataSetChanged();
			}
			
		}
		
		public boolean isEdit() {
			return isEdit;
		}
		public void setEdit(boolean isEdit) {
			this.isEdit = isEdit;
		}
		
		
		@Override
		public void notifyDataSetChanged() {
			// Emptiness is reported before the redraw so the list or the hint is switched on each
			// refresh.
			if(sizeChangeListener != null){
				sizeChangeListener.hasElement(paperList.size() > 0);
			}
			super.notifyDataSetChanged();
		}
	}
	
	// Grid of the pages in one set. stateSelect decides how check marks are drawn: ANY_SELECT
	// marks each drawn page selected, ANY_NO_SELECT marks each drawn page unselected, and
	// PART_SELECT draws the stored flags and hides unchecked marks outside edit mode. The three
	// constants are only distinct keys.
	class EmojDetailAdapter extends BaseAdapter{
		Activity mActivity;
		int layoutId;
		/**某一信纸主题里面的信纸列表**/
		List<SingleEmoj> emojList;
		LayoutInflater inflater;
		private boolean isEdit = false;
		
		public static final int ANY_NO_SELECT = 0x85;
		public static final int ANY_SELECT = 0xe9;
		public static final int PART_SELECT = 0x14d;
		
		/**
		 * New grids start by drawing each page's own flag.
		 */
		private int stateSelect = PART_SELECT;
		
		public EmojDetailAdapter(Activity activity1, int layoutId
				, List<SingleEmoj> emojList){
			this.mActivity = activity1;
			this.layoutId = layoutId;
			this.emojList = emojList;
			
			inflater = LayoutInflater.from(mActivity);
		}
		public int getCount() {
			return emojList.size();
		}
		public Object getItem(int position) {
			return emojList.get(position);
		}
		public long getItemId(int position) {
			return position;
		}
		/**
		 * Reuses convertView when given; the thumbnail is read through the shared heartCache using
		 * the page name as file path.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = inflater.inflate(layoutId, null);
			}
			ImageView ivEmoj = (ImageView)convertView.findViewById(R.id.ivSingleEmoj);
			ImageView ivEmojSelect = (ImageView)convertView.findViewById(R.id.ivSingleEmojSelect);
			final SingleEmoj singleEmoj = emojList.get(position);
			ivEmoj.setImageBitmap(getHeartBgByPath(singleEmoj.getName()));
			// In the two forced states drawing also writes the flag into the page, so what is
			// shown and the stored selection agree.
			if(stateSelect == ANY_SELECT ){
				ivEmojSelect.setBackgroundResource(R.drawable.card_faceshow_check);
				emojList.get(position).setSelect(true);
			}else if(stateSelect == ANY_NO_SELECT){
				ivEmojSelect.setBackgroundResource(R.drawable.card_faceshow_nocheck);
				emojList.get(position).setSelect(false);
			}else if(stateSelect == PART_SELECT){
				boolean isSelect = singleEmoj.isSelect();
				if(isSelect){
					ivEmojSelect.setBackgroundResource(R.drawable.card_faceshow_check);
					ivEmojSelect.setVisibility(View.VISIBLE);
				}else{
					ivEmojSelect.setBackgroundResource(R.drawable.card_faceshow_nocheck);
					if(isEdit){
						ivEmojSelect.setVisibility(View.VISIBLE);
					}else{
						ivEmojSelect.setVisibility(View.INVISIBLE);
					}
				}
			}
			
			return convertView;
		}
		
		
		
		/**
		 * A cached bitmap is returned at once. Without external storage, null is returned and the
		 * ImageView is cleared. A failed decode is not cached, so the same path is tried again on
		 * the next bind and returns null.
		 */
		private Bitmap getHeartBgByPath(String path){
			Bitmap bitmap = null;
			
			if(heartCache.containsKey(path)){
				bitmap = heartCache.get(path);
			}else if(!IOUtil.existSDCard()){
				return null;
			}else{
	    	    BitmapFactory.Options options = new BitmapFactory.Options();
	    	    
	    	    options.outWidth = 44;
	    	    options.outHeight = 44;
	    	    bitmap = BitmapFactory.decodeFile(path, options);
	    	    if(bitmap != null){
	    	    	heartCache.put(path, bitmap);
	    	    }
				bitmap = heartCache.get(path);
			}
			return bitmap;
		}
		/**
		 * A null list is left alone; otherwise every page gets the flag and the grid redraws.
		 */
		public void setAllSelect(boolean isSelect){
			if(emojList != null){
				for(SingleEmoj emoj : emojList){
					emoj.setSelect(isSelect);
				}
				notifyDataSetChanged();
			}
		}
		
		public List<SingleEmoj> getEmojList() {
			return emojList;
		}
		
		/**
		 * The first list given is kept; later calls replace its contents, and a null argument
		 * empties it.
		 */
		public void setEmojList(List<SingleEmoj> emojList) {
			if(this.emojList == null){
				this.emojList = emojList;
			}else if(emojList == null){
				this.emojList.clear();
			}else{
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
	
	// true shows my tab and hides the download frame and error layout; false shows the download
	// frame and leaves the error layout as it was.
	protected void setVisibleForEmojTab(boolean isChecked){
		if(isChecked){
			myPaperLayout.setVisibility(View.VISIBLE);
			myDownPaperLayout.setVisibility(View.GONE);
			loadErrorLayout.setVisibility(View.GONE);
		}else{
			myPaperLayout.setVisibility(View.GONE);
			myDownPaperLayout.setVisibility(View.VISIBLE);
		}
	}
	
	
	
	
	// onServiceConnected runs on the main thread, so the Handler created there posts back to it;
	// the activity registers itself to receive download callbacks. On disconnect, handler and
	// listener are detached and the binder dropped.
	private ServiceConnection serviceConnection = new ServiceConnection() {
		
		/**
		 * 当和Service通道断开时回调该方法。
		 */
		public void onServiceDisconnected(ComponentName name) {
			if(iapBinder != null){
				
				iapBinder.setmHandler(null);
				iapBinder.setIapDownloadListener(null);
				iapBinder = null;
			}
		}
		
		/**
		 * 当和Service通道建立后回调该方法。
		 */
		public void onServiceConnected(ComponentName name, IBinder service) {
			iapBinder = (IAPDownloadService.IAPBinder)service;
			if(iapBinder != null ){
				Handler mHandler = new Handler();
				iapBinder.setmHandler(mHandler);
				iapBinder.setIapDownloadListener(PaperManageActivity.this);
			}
		}
	};
	
	// Null until the service connects and after it disconnects; callers check it before starting a
	// download.
	private IAPDownloadService.IAPBinder iapBinder;
	@Override
	protected void onStart() {
		// BIND_AUTO_CREATE creates the service if needed; the binding is released in onStop,
		// pairing each start with one stop.
		Intent iapIntent = new Intent(this, IAPDownloadService.class);
		bindService(iapIntent, serviceConnection, BIND_AUTO_CREATE);
		super.onStart();
	}
	
	// Handles what 1 by hiding the dialog, 2 by setting its text, 3 by an error dialog, 0 by logging
	// and 5 by refreshing the download list; other codes are ignored.
	Handler mHandler = new Handler (){
		// Created while the activity is constructed on the main thread, so every case runs there;
		// worker threads send these codes instead of touching views.
		public void handleMessage(Message msg) {
			 switch (msg.what) {
			case 1:
				hideDialog();
				break;
			case 2:
				setRemindDialog(msg.obj.toString());
				break;
			case 3:
				showErrorRemDialog(PaperManageActivity.this, (String) msg.obj);
				break;
			case 0:
				Log.d(TAG, msg.obj.toString());
				break;
			case 5:
				downPaperAdapter.notifyDataSetChanged();
				break;
			}
		
		};
	};
	@Override
	protected void onStop() {
		// Releases the binding made in onStart.
		unbindService(serviceConnection);
		super.onStop();
	}
	
	
	// Grid of sets offered for download. Each row's button acts on the entry's type: 111 starts a
	// free download or a purchase, 333 moves the set into my papers, 444 shows progress, 666
	// downloads a set awaiting purchase. Its list is the one shared with gotoDownloadPaper,
	// gotoDownloadPaperForCharge and the download callbacks.
	class DownPaperAdapter extends BaseAdapter{
		Activity mActivity;
		int layoutId;
		List<DownloadIAP> paperList;
		LayoutInflater inflater;
		public DownPaperAdapter(Activity activity,
				List<DownloadIAP> paperList, int layoutId){
			this.mActivity = activity;
			this.paperList = paperList;
			this.layoutId = layoutId;
			
			inflater = LayoutInflater.from(mActivity);
			
		}
		
		public List<DownloadIAP> getPaperList() {
			return paperList;
		}
		/**
		 * Copies into the existing list rather than replacing it, so references held elsewhere see
		 * the new contents.
		 */
		public void setThemeList(List<DownloadIAP> paperList){
			if(this.paperList == null){
				this.paperList = paperList;
			}else{
				this.paperList.clear();
				this.paperList.addAll(paperList);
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
		@Override
		public void notifyDataSetChanged() {
			// Reports emptiness before redrawing so the activity can swap hint and grid.
			if(onIAPSizeChanagedListener != null){
				int count = this.getCount();
				onIAPSizeChanagedListener.onIAPSizeChange(count == 0);
			}
			super.notifyDataSetChanged();
		}
		DownThemeIconAsynTask downPaperIconTask;
		public int getCount() {
			return paperList.size();
		}
		public Object getItem(int position) {
			return paperList.get(position);
		}
		public long getItemId(int position) {
			return position;
		}
		/**
		 * Views are recycled, so each bind resets the button to visible and hides the progress bar
		 * before the type decides.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = inflater.inflate(layoutId, null);
			}
			ImageView ivPaper = (ImageView)convertView.findViewById(R.id.ivTheme);
			TextView tvPaperName = (TextView)convertView.findViewById(R.id.tvThemeName);
			Button btnPaperType = (Button)convertView.findViewById(R.id.btnThemeType);
			btnPaperType.setVisibility(View.VISIBLE);
			ProgressBar pbPaper = (ProgressBar)convertView.findViewById(R.id.pbDownloadTheme);
			pbPaper.setVisibility(View.GONE);
			
			final DownloadIAP downloadPaper = paperList.get(position);
			switch (downloadPaper.getType()) {
			case 111:
				tvPaperName.setText(downloadPaper.getDescription());
				// A price that parses as a number is drawn as a free row; any other text is shown
				// as the price on the button.
				try{
					Float.parseFloat(downloadPaper.getPrice() );
					btnPaperType.setBackgroundResource(R.drawable.skin_free_selector);
					btnPaperType.setText(R.string.iap_download_list_btn_type_free);
				}catch (NumberFormatException e) {
					btnPaperType.setBackgroundResource(R.drawable.skin_price_selector);
					btnPaperType.setText(downloadPaper.getPrice());
				}
				
				break;
			case 333:
				
				tvPaperName.setText(downloadPaper.getDescription());
				btnPaperType.setBackgroundResource(R.drawable.skin_use_selector);
				btnPaperType.setText(R.string.iap_download_list_btn_type_used);
				
				break;
			case 444:
				tvPaperName.setText(downloadPaper.getDescription());
				// An entry is turned into type 333 here, at draw time. Example: progress 100 and
				// max 100 after onIAPDownloadCompleted, so the row becomes ready and shows the use
				// button.
				if(downloadPaper.getProgress() == downloadPaper.getMax()){
					downloadPaper.setType(333);
					pbPaper.setVisibility(View.GONE);
					btnPaperType.setVisibility(View.VISIBLE);
					btnPaperType.setBackgroundResource(R.drawable.skin_use_selector);
					btnPaperType.setText(R.string.iap_download_list_btn_type_used);
				}else{
					pbPaper.setVisibility(View.VISIBLE);
					btnPaperType.setVisibility(View.INVISIBLE);
					pbPaper.setMax(100);
					pbPaper.setProgress(downloadPaper.getProgress());
					pbPaper.setSecondaryProgress(downloadPaper.getProgress());
				}
				break;
			case 666: //待购买的。
				tvPaperName.setText(downloadPaper.getDescription());
				btnPaperType.setBackgroundResource(R.drawable.skin_price_selector);
				btnPaperType.setText(R.string.iap_download_list_btn_type_charged);
				break;
			default:
				break;
			}
			
			final int pos = position;
			final ProgressBar tempPb = pbPaper;
			btnPaperType.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					// The entry is read again at click time, so a type changed by drawing or
					// callbacks is the one acted on.
					DownloadIAP downloadPaper = paperList.get(pos);
					int type = downloadPaper.getType();
					switch (type) {
					case 111:
						try{
							// Numeric price: a login is required; the button is then swapped for
							// the progress bar and the download URL requested.
							Float.parseFloat(downloadPaper.getPrice() );
							boolean isLogin = GetLoginInfoHelper.isLogin(PaperManageActivity.this);
							if(!isLogin){
								showUnLoginRemThemeBuyDialog();
								return;
							}else{
								v.setVisibility(View.INVISIBLE);
								tempPb.setVisibility(View.VISIBLE);
								
								gotoDownloadTheme(pos, downloadPaper);
							}
						}catch (NumberFormatException e) {
								//收费信纸
								
								if(chargePaperList == null){
									chargePaperList = new ArrayList<DownloadIAP>();
								}
								chargePaperList.add(downloadPaper);
								ThemeHelper.saveThemeInfo(PaperManageActivity.this
										, new IAPBean(0, chargePaperList, null), "iap_paper_charge.xml");
								boolean isLogin = GetLoginInfoHelper.isLogin(PaperManageActivity.this);
								if(!isLogin){
									showUnLoginRemThemeBuyDialog();
								}else{
									boolean isCharge = false;
									if(isCharge){
										gotoDownloadTheme(pos,downloadPaper);
									}else{
										gotoCharePage(downloadPaper,pos);
									}
								}
						}
						notifyDataSetChanged();
						break;
						
					case 333:
						//加入我的信纸
						setRemindDialog(getString(R.string.iap_paper_replace_rem_message));
						showDialog();
						List<SingleEmoj> myPaperList = 
							PaperHelper.getSingleIAPList(PaperManageActivity.this, downloadPaper,4);
						if(myPaperList == null){
							myPaperList = new ArrayList<SingleEmoj>();
						}
						
						// Sets added by tap start with all pages selected (234), unlike sets moved
						// on tab switch.
						MyEmoj myEmoj = new MyEmoj(234, downloadPaper,myPaperList);
						paperAdapter.getEmojList().add(myEmoj);
						paperAdapter.notifyDataSetChanged();
						// Removed from the download list and my papers saved under the same
						// user-id rule as elsewhere, then isResultOK is set.
						paperList.remove(pos);
						String userID = null;
						if(GetLoginInfoHelper.isLogin(mActivity)){
							int id = OauthUtil.getUserID(mActivity);
							if(id != -1){
								userID = String.valueOf(id);
							}
						}
						IAPSupport.saveIAPInfo(mActivity
								, paperAdapter.getEmojList(), 4
								, "iap_paper_my.xml",userID);
						isResultOK = true;
						notifyDataSetChanged();
						sendMessageForHideDialog();
						break;
		case 666: //待购买的。
			// Awaiting-purchase rows go straight to the download path, with the progress bar shown
			// in place of the button.
			v.setVisibility(View.INVISIBLE);
			tempPb.setVisibility(View.VISIBLE);
			gotoDownloadTheme(pos,downloadPaper);
			break;	
		default:
						break;
					}
				}
			});
			
			ivPaper.setTag(position);
			final DownloadIAP tempTheme = downloadPaper;
			ivPaper.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
			
					// Opens the detail screen with type 4 and the whole entry as an extra.
					Intent mIntent = new Intent(mActivity, ThemeDetailActivity.class);
					mIntent.putExtra("type", 4);
					mIntent.putExtra("downloadTheme", tempTheme);
					startActivity(mIntent);
				}
			});
			// The icon comes from the app-wide cache keyed by icon URL; on a miss an async task
			// loads it into the ImageView.
			if(MomentsApplication.themeIconMapCache != null &&
					MomentsApplication.themeIconMapCache.containsKey(downloadPaper.getIcon())){
				Drawable d = null;
				d = new BitmapDrawable(MomentsApplication.themeIconMapCache.get(downloadPaper.getIcon()));
				ivPaper.setBackgroundDrawable(d);
			}else{
				downPaperIconTask = new DownThemeIconAsynTask(ivPaper, position, downloadPaper.getId(), downloadPaper.getIcon());
				downPaperIconTask.execute(downloadPaper.getIcon());
			}
			return convertView;
		}
		
		
		
		/**
		 * Without a network only the network dialog is shown. With one, the buy request for the
		 * entry's id is made; code 0 with a URL stores the URL and continues on the download path,
		 * code 0 without a URL shows the failure dialog, and any other result reports the server
		 * message or a fallback through what=3.
		 */
		protected void gotoCharePage(final DownloadIAP downloadTheme, final int pos) {
			
			if(NetworkUtil.existNetwork(mActivity)){
				ThemeDownloadService tds = new ThemeDownloadService();
				String accessToken = ThemeHelper.getAccessToken(PaperManageActivity.this);
				int id = downloadTheme.getId();
				ResponseIAPBuy response = tds.gotoBuyIAP(mActivity, accessToken, id);
				if(response != null &&  response.getCode() == 0){
					String url = response.getUrl();
					if(url != null){
						downloadTheme.setUrl(url);
						gotoDownloadTheme(pos, downloadTheme);
						notifyDataSetChanged();
					}else{
						showDownloadFailDialog(getString(R.string.iap_paper_charge_failure_rem));
					}
				}else{
					if(response != null){
						Message msg = mHandler.obtainMessage(3);
						msg.obj = response.getMessage();
						mHandler.sendMessage(msg);
					}else{
						Message msg = mHandler.obtainMessage(3);
						msg.obj = getString(R.string.iap_paper_charge_failure_rem);
						mHandler.sendMessage(msg);
					}
				}
			}else{
				showNetworkDisableDialog();
			}
		}
		/**
		 * Closing the dialog reverts each type 444 row: a numeric price goes back to 111, any
		 * other price to 666; the grid is redrawn.
		 */
		private void showDownloadFailDialog(String message){
			new AlertDialog.Builder(mActivity)
			.setMessage(message)
			.setNeutralButton(R.string.iap_download_failure_netrul_btn_text,new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
					for(DownloadIAP downTheme : paperList){
						if(downTheme.getType() == 444){
							try{
								Float.parseFloat(downTheme.getPrice() );
								downTheme.setType(111);
							}catch (NumberFormatException e) {
								downTheme.setType(666);
							}
						}
						downPaperAdapter.notifyDataSetChanged();
					}
				}
			})
			.show();
		}
		
		
		/**
		 * Same login prompt as showUnLoginDialog, without the transition animation.
		 */
		protected void showUnLoginRemThemeBuyDialog(){
			new AlertDialog.Builder(mActivity)
			.setTitle(R.string.iap_download_charge_account_dialog_rem_title)
			.setMessage(R.string.iap_download_charge_account_dialog_rem_message)
			.setPositiveButton(R.string.iap_download_charge_account_dialog_rem_pos_btn_text,
					new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
				}
			}).setNegativeButton(R.string.iap_download_charge_account_dialog_rem_neg_btn_text, 
					new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
					Intent mIntent = new Intent(PaperManageActivity.this, LoginActivity.class);
					mIntent.putExtra("start_type", 299);
					startActivityForResult(mIntent, REQUEST_CODE_RETRIEVE_CHARGE);
				}
			}).create().show();
		}

		/**
		 * The URL request runs on a worker thread and everything after it is posted to the main
		 * thread. Success stores the URL; if the file already exists the row becomes 333,
		 * otherwise 444 and the service download starts when there is a network and a live binder.
		 * Failure shows the server code, or 404 when there is no response. The grid redraws in
		 * every case.
		 */
		protected void gotoDownloadTheme(final int pos, final DownloadIAP downloadTheme) {
			new Thread(){
				public void run() {
				ThemeDownloadSupport tds = new ThemeDownloadService();
				String deviceWidth = DeviceWidthUtil.getCurrentDeviceWidth(PaperManageActivity.this);
				int iapId = downloadTheme.getId();
				final ResponseIAPUrlInfo responseUrlInfo = 
					tds.getDownUrlForFreeIAP(PaperManageActivity.this, deviceWidth
							, String.valueOf(iapId));
				mHandler.post(new Runnable() {
					
					public void run() {
				if(responseUrlInfo != null &&  responseUrlInfo.getCode() == 0){
					downloadTheme.setUrl(responseUrlInfo.getUrl());
					
					// Without mounted external storage only a toast appears and the row keeps its
					// type.
					if(!Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)){
						mHandler.post(new Runnable() {
							
							public void run() {
								Toast.makeText(PaperManageActivity.this, R.string.sdcardRem, 3000).show();
							}
						});
						
					}else{
						final boolean flag = iapDownloaded(downloadTheme);
						if(flag){
							downloadTheme.setType(333);
						}else{
							downloadTheme.setType(444);
							if(NetworkUtil.existNetwork(PaperManageActivity.this)){
								if(iapBinder != null && iapBinder.isBinderAlive()){
									iapBinder.startDownloadIAP(downloadTheme.getId(), downloadTheme.getUrl()
											, downloadTheme.getSize(), 4);
								}
							}else{
								showNetworkDisableDialog();
							}
						}
						
					}
				}else{
					if(responseUrlInfo != null){
						setErrorCode(responseUrlInfo.getCode(), responseUrlInfo.getMessage());
					}else{
						setErrorCode(404, getString(R.string.iap_network_error_code_404));
					}
				}
				notifyDataSetChanged();
					}
				});
				}
			}.start();
		}
		/**
		 * An empty URL counts as not downloaded. For an http or https URL only the part after the
		 * last separator is kept: a URL ending in "/files/p12.zip" gives "p12.zip", checked inside
		 * the type 4 save directory for the entry's id; any other value is used whole as the file
		 * name.
		 */
		private boolean iapDownloaded(DownloadIAP downloadTheme) {
			String url = downloadTheme.getUrl();
			if(StringUtils.isEmpty(url)){
				return false;
			}else{
				if(url.startsWith("http:") || url.startsWith("https:")){
					url = url.substring(url.lastIndexOf(File.separator) + 1, url.length());
				}
				String path = IAPSupport.getIAPSaveDir(PaperManageActivity.this
						, 4, null, downloadTheme.getId())
						+ File.separator + url;
				File file = new File(path);
				return file.exists();
			}
		}
	}
	@Override
	protected void onDestroy() {
		// Bitmaps are recycled before the activity is torn down.
		clearBitmapCache();
		super.onDestroy();
	}
	private final int REQUEST_CODE_RETRIEVE_CHARGE = 0x101;
	// && binds tighter than ||, so lists reload after the login screen returns anything but
	// RESULT_OK, or after the detail screen returns RESULT_OK. My papers are reread from the cache
	// and the download list emptied in place; the empty list then shows the no-content hint until
	// setDownPaperList runs again.
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == REQUEST_CODE_RETRIEVE_CHARGE && resultCode != RESULT_OK
				|| requestCode == REQUEST_CODE_THEME_DETAIL && resultCode == RESULT_OK){
			//再次获取我的信纸
			paperAdapter.setEmojList(getMyEmojList());
			paperAdapter.notifyDataSetChanged();
			downPaperAdapter.setThemeList(getDownloadThemeList());
			downPaperAdapter.notifyDataSetChanged();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * 提示用户没有收费的信纸。
	 */
	public void showHasNoPaperRemDialog(){
		new AlertDialog.Builder(this)
		.setMessage(R.string.iap_retrieve_paper_no_iap_needed_rem)
		.setNeutralButton(R.string.iap_retrieve_netrul_btn_text,
				new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
			}
		})
		.show();
	}
	
	/**
	 * 释放所有图片资源
	 */
	private void clearBitmapCache(){
		// Recycles my-paper thumbnails through the adapter, then the static showMap of
		// EmojShowPageAdapter, which is shared by its instances, and empties it.
		if(paperAdapter != null){
			paperAdapter.clearCache();
		}
		if(EmojShowPageAdapter.showMap != null){
			Iterator<String> it = EmojShowPageAdapter.showMap.keySet().iterator();
			Bitmap bitmap = null;
			String key = null;
			while(it.hasNext()){
				key = it.next();
				
				bitmap = EmojShowPageAdapter.showMap.get(key);
				if(bitmap != null){
					if(!bitmap.isRecycled()){
						bitmap.recycle();
						bitmap = null;
					}
				}
			}
			EmojShowPageAdapter.showMap.clear();
		}
	}
	public void onLowMemory() {
		// Maps are only emptied, not recycled, so bitmaps still on screen stay usable and are
		// freed once unreferenced.
		if(heartCache != null){
			heartCache.clear();
		}
		if(EmojShowPageAdapter.showMap != null){
			EmojShowPageAdapter.showMap.clear();
		}
		super.onLowMemory();
	}
	// Saves under the same user-id rule as getMyEmojList and marks the result as changed.
	private void saveIAPList(List<MyEmoj> emojList){
		
		String userID = null;
		if(GetLoginInfoHelper.isLogin(PaperManageActivity.this)){
			int id = OauthUtil.getUserID(PaperManageActivity.this);
			if(id != -1){
				userID = String.valueOf(id);
			}
		}
		IAPSupport.saveIAPInfo(this
				, emojList, 4
				, "iap_paper_my.xml", userID);
		isResultOK = true;
	}
	// One dialog, created by showDialog or setRemindDialog, whichever runs first, and reused for
	// every progress notice.
	ReplaceThemeDialog rtd;
	private void showDialog(){
		if(rtd == null){
			rtd = new ReplaceThemeDialog(this);
		}
		if(!rtd.isShowing()){
			rtd.show();
		}
	}
	private void hideDialog(){
		if(rtd != null){
			if(rtd.isShowing()){
				rtd.dismiss();
			}
		}
	}
	// Requires rtd to exist; the shown callers set it up with setRemindDialog or showDialog first.
	// Dismissal is sent as what=1 so it runs on the main thread.
	private void sendMessageForHideDialog(){
		if(rtd.isShowing()){
			Message msg = mHandler.obtainMessage(1);
			mHandler.sendMessage(msg);
		}
	}
	
	/**
	 * 显示错误对话框
	 * @param message
	 */
	protected void showErrorDialog(String message) {
		AlertDialog dialog =new AlertDialog.Builder(this)
		 .setTitle(R.string.network_error_dialog_rem_title)
		 .setMessage(message)
		 .setNeutralButton(R.string.network_error_dialog_rem_netrul_btn_text, new DialogInterface.OnClickListener() {
			 
			 public void onClick(DialogInterface dialog, int which) {
			 }
		 }).create();
		
		if(!this.isFinishing()){
			dialog.show();
		}
		Log.e(TAG, "showErrorDialog:message->" + message);
	}
	
	private void setRemindDialog(String msg) {
		if(rtd == null){
			rtd = new ReplaceThemeDialog(this);
		}
		rtd.setMessage(msg);
	}
	private void showNetworkDisableDialog(){
		new AlertDialog.Builder(this)
		.setTitle(R.string.iap_connect_server_failure_rem_title)
		.setMessage(R.string.iap_connect_server_failure_rem_message)
		.setNeutralButton(R.string.iap_connect_server_failure_rem_netrul_btn_text,
				new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
			}
		}).show();
	}
	AlertDialog errorRemDialog;
	// One dialog is reused; its title is the code as text. Example: a null URL response gives the
	// title "404" with the network error text. It is shown only if not already on screen.
	public void setErrorCode(int code, String message){
		
		Log.e(TAG, "setErrorCode:" + message);
		if(errorRemDialog == null){
			 errorRemDialog = new AlertDialog.Builder(this)
			.setTitle(String.valueOf(code))
			.setMessage(message)
			.setNeutralButton(R.string.network_disable_btn_text, new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
				 }
			})
			.create();
		}else{
			 errorRemDialog.setMessage(message);
			 errorRemDialog.setTitle(String.valueOf(code));
		}
		 if(!errorRemDialog.isShowing()){
			 errorRemDialog.show();
		 }
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sets the result and finishes; the event still goes to super.onKeyDown afterwards.
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			if(isResultOK){
				setResult(RESULT_OK);
			}else{
				setResult(RESULT_CANCELED);
			}
			finish();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	// White while pressed, gray after release or cancel; returning false lets the click and check
	// listeners still fire.
	private View.OnTouchListener btnTouchListener = new View.OnTouchListener() {
		
		public boolean onTouch(View v, MotionEvent event) {
			Button btnView = (Button)v;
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
			return false;
		}
	};
	/**
	 * 设置下载信纸界面的显示状态
	 * @param tabType
	 */
	private void setVisibileForPaperAndDownRemLayout(int tabType){
		switch (tabType) {
		case TAB_TYPE_DOWNING_REM:
			tvDownPaperRem.setText(R.string.iap_manage_updating_list_rem);
			tvDownPaperRem.setVisibility(View.VISIBLE);
			downPaperLayout.setVisibility(View.VISIBLE);
			break;
		case TAB_TYPE_DOWN_PAPER:
			tvDownPaperRem.setVisibility(View.GONE);
			downPaperLayout.setVisibility(View.VISIBLE);
			break;
		case TAB_TYPE_DOWN_FAIL_REM:
			tvDownPaperRem.setVisibility(View.GONE);
			downPaperLayout.setVisibility(View.GONE);
			if(btnDownPaper.isChecked()){
				loadErrorLayout.setVisibility(View.VISIBLE);
			}
			break;
		case TAB_TYPE_DOWN_NO_CONTENT_REM:
			tvDownPaperRem.setText(R.string.iap_manage_no_content_found_rem);
			tvDownPaperRem.setVisibility(View.VISIBLE);
			downPaperLayout.setVisibility(View.VISIBLE);
			break;
		case TAB_TYPE_DOWN_SUCC_REM:
			tvDownPaperRem.setVisibility(View.GONE);
			loadErrorLayout.setVisibility(View.GONE);
			downPaperLayout.setVisibility(View.VISIBLE);
			break;
		case TAB_TYPE_ALL_VISIBILE_GONE:
			tvDownPaperRem.setVisibility(View.GONE);
			downPaperLayout.setVisibility(View.GONE);
			break;
		}
	}
	// After choosing hint or grid, the error layout is always hidden, since the list has just been
	// refreshed.
	public void onIAPSizeChange(boolean isEmpty){
		if(isEmpty){
			setVisibileForPaperAndDownRemLayout(TAB_TYPE_DOWN_NO_CONTENT_REM);
		}else{
			setVisibileForPaperAndDownRemLayout(TAB_TYPE_DOWN_SUCC_REM);
		}
		loadErrorLayout.setVisibility(View.GONE);
	}
	
	// With a network, shows the "updating" text instead of the grid when isShowRemLayout is true,
	// or the grid alone otherwise, and hides the error layout. Returns whether a network was
	// found; without one nothing changes.
	public boolean onIAPUpdateListStart(boolean isShowRemLayout) {
		boolean hasNetwork = false;
		if(NetworkUtil.existNetwork(this)){
			tvDownPaperRem.setText(R.string.iap_manage_updating_list_rem);
			if(isShowRemLayout){
				tvDownPaperRem.setVisibility(View.VISIBLE);
				downPaperLayout.setVisibility(View.GONE);
			}else{
				tvDownPaperRem.setVisibility(View.GONE);
				downPaperLayout.setVisibility(View.VISIBLE);
			}
			loadErrorLayout.setVisibility(View.GONE);
			hasNetwork = true;
		}
		return hasNetwork;
	}
	/**
	 * 网络出现异常，不能完成更新操作。
	 */
	public void onIAPUpdateFailed(){
		tvDownPaperRem.setVisibility(View.GONE);
		boolean isShowError = true;
		if(downPaperAdapter != null){
			int size = downPaperAdapter.getPaperList().size();
			if(size == 0){
				isShowError = true;
			}else{
				isShowError = false;
			}
		}
		if(btnDownPaper.isChecked()){
			if(isShowError){
				loadErrorLayout.setVisibility(View.VISIBLE);
				myDownPaperLayout.setVisibility(View.GONE);
			}
		}
	}
	public void onIAPUPdateSucceed(){
	}
	// Without a network, returns false and shows the network dialog through a post so it runs on
	// the main thread.
	public boolean onIAPDownloadStart() {
		if(!NetworkUtil.existNetwork(this)){
			mHandler.post(new Runnable() {
				
				public void run() {
					showNetworkDisableDialog();
				}
			});
			return false;
		}
		return true;
	}
	// Updates the first entry with the matching id, then posts a redraw; at full progress the
	// redraw turns the row ready.
	public void onIAPDownloadProgressChanged(final int progress, int iapId) {
		if(downPaperAdapter != null){
			List<DownloadIAP> downThemeList = downPaperAdapter.getPaperList();
			for(DownloadIAP downloadIAP : downThemeList){
				int id = downloadIAP.getId();
				if(id == iapId){
					downloadIAP.setProgress(progress);
					break;
				}
			}
			mHandler.post(new Runnable() {
				
				public void run() {
					downPaperAdapter.notifyDataSetChanged();
				}
			});
		}
	}
	/**
	 * 下载IAP完成后，将对应项的进度设为完成并刷新列表
	 */
	public void onIAPDownloadCompleted(int iapId) {
		if(downPaperAdapter != null){
			List<DownloadIAP> downPaperList = downPaperAdapter.getPaperList();
			for(DownloadIAP downloadIAP : downPaperList){
				int id = downloadIAP.getId();
				if(id == iapId){
					downloadIAP.setProgress(100);
					break;
				}
			}
			mHandler.post(new Runnable() {
				
				public void run() {
					downPaperAdapter.notifyDataSetChanged();
				}
			});
		}
	}
	/**
	 * IAP下载失败（404）时，删除已下载文件，下载进度回到开始状态，提示用户错误情况。
	 */
	public void onIAPDownloadFailed(int iapId, int errorCode) {
		// Only errorCode 404 is acted on: the partial files are deleted, the entry goes back to
		// progress 0 and type 111 so its button shows again, and the error dialog appears after
		// the redraw.
		switch (errorCode) {
		case 404:
			if(downPaperAdapter != null){
				List<DownloadIAP> downPaperList = downPaperAdapter.getPaperList();
				for(DownloadIAP downloadIAP : downPaperList){
					int id = downloadIAP.getId();
					if(id == iapId){
						deleteIAPFile(id);
						downloadIAP.setProgress(0);
						downloadIAP.setType(111);
						break;
					}
				}
				mHandler.post(new Runnable() {
					
					public void run() {
						downPaperAdapter.notifyDataSetChanged();
						showDownloadThemeErrorRemDialog();
					}
				});
			}
			break;
		}
	}
	// Reused across failures so repeated 404s do not stack dialogs; it is not shown while already
	// visible or when the activity is finishing.
	AlertDialog downPaperErrorRemDialog;
	private void showDownloadThemeErrorRemDialog(){
		if(downPaperErrorRemDialog == null){
			downPaperErrorRemDialog =
				new AlertDialog.Builder(this).setTitle(R.string.iap_download_failure)
				.setMessage(R.string.iap_connect_server_failure_rem_message)
				.setNeutralButton(R.string.iap_connect_server_failure_rem_netrul_btn_text,
						new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();
			
		}
		if(!downPaperErrorRemDialog.isShowing()){
			if(!this.isFinishing()){
				downPaperErrorRemDialog.show();
			}
		}
		
	}
	// Deletes the direct entries of the id's folder under the type 4 save directory, last first,
	// then the folder itself; a missing folder is left alone.
	private void deleteIAPFile(int id){
		String dir = IOUtil.getIAPSaveDir(4);
		String path = dir + File.separator + id;
		File file = new File(path);
		if(file.exists()){
			File[] files = file.listFiles();
			int len = files.length;
			for(int i = len - 1; i >= 0; i--){
				files[i].delete();
			}
			file.delete();
		}
	}
}
