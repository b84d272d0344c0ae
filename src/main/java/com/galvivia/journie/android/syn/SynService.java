/*
 * Runs a background Android service that brings the signed-in user's local diaries and the
 * server's diary list into step, and reports progress and the outcome to a bound client and by
 * broadcast. A run enters through gotoSynDiary, which checks login and network; startSynDiary then
 * asks the server for a sync time and a count of changes, and resumes the phase saved in
 * preferences. The upload phase (startUploadDiary) and the list phase (startGetList) call each
 * other until both pass over no work in a row, which then stores the new last-check time. The run
 * state lives in instance fields shared by the sync thread, the timer thread, the binder and the
 * progress thread, and each run ends by calling setErrorCode, with code 0 meaning success.
 * Progress is counted in units of 1000 per diary or list entry, plus the bytes of each resource
 * file.
 */
package com.galvivia.journie.android.syn;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.galvivia.journie.android.MomentsApplication;
import com.galvivia.journie.android.R;
import com.galvivia.journie.android.account.GetLoginInfoHelper;
import com.galvivia.journie.android.account.JournieSupport;
import com.galvivia.journie.android.account.OauthUtil;
import com.galvivia.journie.android.account.ResponseInfo;
import com.galvivia.journie.android.adapter.MyDataBaseAdapter;
import com.galvivia.journie.android.diary.ResourceBean;
import com.galvivia.journie.android.loginRegist.ResponseAddServerDiary;
import com.galvivia.journie.android.loginRegist.ResponseGetList;
import com.galvivia.journie.android.loginRegist.ResponseUpdateServerDiary;
import com.galvivia.journie.android.util.CustomMultiPartEntity;
import com.galvivia.journie.android.util.IOUtil;
import com.galvivia.journie.android.util.NetworkUtil;
import com.galvivia.journie.android.util.StringUtils;
import com.galvivia.journie.android.widget.ClickableImageSpan;

import java.io.File;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * service to connect server and syn diary info.
 */
public class SynService extends Service implements SynServiceInterface {

	/** tag */
	private static final String TAG = "SynService";

	/** syn diary type */
	public static final String SYN_TYPE_NAME = "type";
	/**loop syn type */
	public static final int SYN_TYPE_LOOPING = 295;
	/** single syn type */
	public static final int SYN_TYPE_SINGLE = 306;

	/** if syn state closed, error code. */
	public static final int ERROR_CODE_AUTO_SYN_CLOSED = 600;

	/** error code for db */
	public static final int ERROR_CODE_DB = 505;
	/** error code for no network */
	private static final int ERROR_CODE_NETWORK = 404;
	/** if resource not exist,error code */
	private static final int ERROR_CODE_RESOURCE_NOT_EXIST = 203;
	/** the error code of user log out after syn begin. */
	private static final int ERROR_CODE_USER_LOGOUT = 106;
	/** local file not exist error code. */
	public static final int ERROR_CODE_FILE_NOT_EXIST = 510;
	/** if local file path err, error code. */
	public static final int ERROR_CODE_PATH_NO_FIND = 515;
	/** if wifi setting, then have no wifi. */
	public static final int ERROR_CODE_NO_WIFI = 520;
	
	/** sd card not exist */
	public static final int ERROR_CODE_SDCARD_NOT_EXIST = 700;

	/** the error code which user stop syn. */
	public static final int ERROR_CODE_USER_STOP_SYN = 802;

	/** default request number for get diary list request. */
	private static final int DEFAULT_REQUEST_NUM = 30;

	/** syn diary state key for sp. */
	public static final String SYN_STATUS_NAME = "synStatusName";
	/** syn diary state key for sp. as default */
	public static final int SYN_STATUS_NORMAL = 1490;
	/** get diary list state value. */
	public static final int SYN_STATUS_DOWNLOAD_LIST = 3610;
	/** upload local diary state value */
	public static final int SYN_STATUS_UPLOAD = 2501;
	/** syn diary sp name. */
	public static final String SYN_STATUS_INFO = "synStatusInfo";

	/** syn diary error code for broadcast */
	public static final String SYN_ERROR_CODE = "syn_error_code";

	/** syn operation type for created and updated diarys. */
	private static final int SYN_CREATE = 924;
	/**
	 * Passed as synOperType to gotoUploadResource and getDiaryAndResourceSizeByRowId, where it
	 * selects the update-size formula and the progress correction after the upload.
	 */
	private static final int SYN_UPDATE = 1035;

	/**
	 * Prefix put before a bare sticker name holding "_" when a diary is sent to the server, as in
	 * startCreateDiary and startUpdateDiary.
	 */
	public static final String STICKER_NAME_NATIVE_IOS_PREFIX = "bundle://cards/200/";

	/**
	 * Prefix put before a sticker whose local path is stored, once the local save folder has been
	 * cut off the front.
	 */
	public static final String STICKER_NAME_DOWNLOAD_IOS_PREFIX = "iap://cards/items/";

	public static final String WALLPAPER_NAME_NATIVE_IOS_PREFIX = "";

	/**
	 * Prefix put before a wallpaper whose local path is stored, once the local save folder has
	 * been cut off the front.
	 */
	public static final String WALLPAPER_NAME_DOWNLOAD_IOS_PREFIX = "iap://wallpapers/items/";

	/**
	 * True while a run is in progress. beginSyn sets it under the service lock, each failure or
	 * end path clears it, and onStart, the timer task and the progress thread read it.
	 */
	private boolean isSyning;

	/** controler instance. */
	private ServerNoteService sns;

	/** auto syn diary timer. */
	private Timer timer;

	/**
	 * recorde current syn status for this turn. tips: it use for saving syn
	 * info when failure happen.
	 */
	private int synStatus;

	/** the last check time. */
	private long lastCheck;
	/** current syn time.which get from server. */
	private long currentSynTime;

	/** syn diary binder. for main activity. */
	private SynBinder synBinder;



	/**
	 * the regist bean for service to connect main activity.
	 */
	public class SynBinder extends Binder {

		/**
		 * Client listener for progress and outcome callbacks. While it is null, the progress
		 * thread stops and the outcome callbacks do nothing.
		 */
		RefreshSynProgressListener rspl;

		/**
		 * Progress poller for the current run. setErrorCode stops it and sets it back to null, so
		 * the next run starts a new thread, since a Thread object can be started only once.
		 */
		private SynProgressThread synProgressThread;

		/**
		 * Time in milliseconds that the client sets as the start of a run. setErrorCode uses it to
		 * hold the outcome until at least 5 seconds have passed.
		 */
		private long startTime;

		public long getStartTime() {
			return startTime;
		}

		public void setStartTime(long startTime) {
			this.startTime = startTime;
		}

		public RefreshSynProgressListener getRspl() {
			return rspl;
		}

		public void setRspl(RefreshSynProgressListener rspl) {
			this.rspl = rspl;
		}

		/**
		 * Creates the poller on first use and returns the same instance until setErrorCode clears
		 * it.
		 */
		public SynProgressThread getSynProgressThreadInstance() {
			if (synProgressThread == null) {
				synProgressThread = new SynProgressThread();
			}
			return synProgressThread;
		}

		
		/**
		 * Unlike getSynProgressThreadInstance this never creates a thread, so it returns null
		 * between runs.
		 */
		public SynProgressThread getSynProgressThread()
		{
			return synProgressThread;
		}
		
		public void setSynProgressThread(SynProgressThread synProgressThread)
		{
			this.synProgressThread=synProgressThread;
		}

		public void setTotal(int diarytotal) {
			total = diarytotal;
		}

		/**
		 * Recomputes total through setTotal on each call, which queries the database, so total
		 * shrinks as diaries upload. The result is done / (remaining + done) as a percentage.
		 */
		public int getProgress() {
			SynService.this.setTotal();
			long nowSize = nowUploadedDiarysResourceSize;
			int progress;
			if (total == 0) {
				progress = 100;
			} else {
				// Example: nowSize 3000 and remaining total 7000 give 3000 / 10000 * 100 = 30. A
				// run that has started but counted nothing yet still reports 1.
				progress = (int) ((nowSize * 1f / (total + nowSize)) * 100);
				if (progress == 0) {
					progress = 1;
				}
			}
			Log.d("SynProgress", "getProgress->progress=" + progress
					+ " now=" + now + " total=" + (total + nowSize)
					+ " nowSize=" + nowUploadedDiarysResourceSize + ",downListTotalNum="
					+ downListTotalNum);
			return progress;
		}

		/** auto sync finish, refresh main activity's ui. */
		public void onSynComplete() {
			if (rspl != null) {
				rspl.onSynComplete();
			}
		}

		/** auto sync failed, refresh main activity's ui. */
		public void onSynFailure(int errorCode) {
			if (rspl != null) {
				rspl.onSynFailure(errorCode);
			}
		}

		public long getSynLastCheck() {
			SynCheckTimeManager sctm = new SynCheckTimeManager(SynService.this);
			return sctm.getLastCheck();
		}

		public void refreshSynProgress(long startTime) {
			this.startTime = startTime;
		}

		/**
		 * Starts a poller only when none exists, so a second call during the same run does
		 * nothing.
		 */
		public void startRefreshProgress() {
			if (synProgressThread == null) {
				synProgressThread = getSynProgressThreadInstance();
				synProgressThread.start();
			}
		}

		public SynService getLocalService() {
			return SynService.this;
		}

		public boolean isSyning() {
			return isSyning;
		}

		public void setIsSyning(boolean syn) {
			isSyning = syn;
		}

		/**
		 * Sets isGoingSyn back to true, since a prior stopSyn leaves it false. The run then
		 * executes on the caller's thread.
		 */
		public void startSyn() {
			isGoingSyn = true;
			SynService.this.startSyn();
		}

		/**
		 * Goes straight to the login and network checks without beginSyn and without resetting
		 * isGoingSyn. startSynDiary still sets isSyning.
		 */
		public void startSynWithoutCheck()
		{
			gotoSynDiary(SYN_TYPE_SINGLE);
		}

		public void stopSyn() {
			SynService.this.stopSyn();
		}

		public void startLoopSyn() {
			SynService.this.startLoopSyn();
		}

		public void stopLoopSyn() {
			SynService.this.stopLoopSyn();
		}

		/**
		 * Polls getProgress every second during the list phase and every 3 seconds otherwise, and
		 * forwards the value to the listener. It ends once progress reaches 100 or falls below 0,
		 * when no run is active, or when no listener is set.
		 */
		class SynProgressThread extends Thread {

			private boolean isGoingRefresh = true;

			public void setIsGoingRefresh(boolean isGoingRefresh) {
				this.isGoingRefresh = isGoingRefresh;
			}

			@Override
			public void run() {
				while (isGoingRefresh) {
					long refreshDelay;
					if (synStatus == SynService.SYN_STATUS_DOWNLOAD_LIST) {
						refreshDelay = 1000;
					} else {
						refreshDelay = 3000;
					}
					int progress = getProgress();

					Log.d("SynProgressThread", "progress->" + progress);

					if (progress >= 0 && progress < 100) {
						if (!isSyning) {
							isGoingRefresh = false;
						} else {
							if (rspl != null) {
								rspl.onProgressChanged(progress);
								try {
									Thread.sleep(refreshDelay);
								} catch (InterruptedException e) {
								}
							} else {
								isGoingRefresh = false;
							}
						}
					} else {
						isGoingRefresh = false;
					}
				}
				// Thread.run with no Runnable does nothing, so the thread ends here.
				super.run();
			}
		}
	}

	/**
	 * Count of server list entries still to handle. It starts from the server's total and drops by
	 * one per entry, never below 0, and setTotal counts it at 1000 units each.
	 */
	private int downListTotalNum;
	/**
	 * true after switching between the upload and the download phase.
	 */
	private boolean stateSwitch = false;
	/**
	 * user stop loop syn diary flag.
	 */
	private boolean isGoingSyn = true;

	/**
	 * Remaining work in progress units: 1000 per list entry and per pending diary, plus the bytes
	 * of the local resource files.
	 */
	private long total;
	/**
	 * Diaries and list entries handled in this run. It is only logged and reset.
	 */
	private int now;

	/**
	 * Bytes the upload listener has reported for the file being sent, reset to 0 before each
	 * upload. The listener adds only the growth since its last report.
	 */
	private long uploadedResourceByte = 0;
	/**
	 * Work done in this run, in the same units as total. Upload listeners, finished diaries and
	 * list entries add to it, and setErrorCode resets it.
	 */
	private long nowUploadedDiarysResourceSize;

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startID) {
		// Intents without extras are ignored. The looping default applies only when extras exist
		// but lack the type key.
		if (intent != null && intent.getExtras() != null) {
			int type = intent.getIntExtra(SYN_TYPE_NAME,
					SynService.SYN_TYPE_LOOPING);
			switch (type) {
			/*
			 * start to syn diary automatic.
			 */
			case SynService.SYN_TYPE_LOOPING:
				// A loop request while a run is active and a timer exists is dropped, so a second
				// task is not scheduled on the same timer.
				if (isSyning && timer != null) {
					return;
				}
				startLoopSyn();
				break;
			case SynService.SYN_TYPE_SINGLE:

				// beginSyn claims the run before the thread starts, so a run already going makes
				// this request a no-op.
				if (beginSyn()) {
					// onStart runs on the main thread, where no network call may run.
					new Thread() {
						@Override
						public void run() {
							gotoSynDiary(SynService.SYN_TYPE_SINGLE);
						}
					}.start();
				} else {
					return;
				}

				break;
			}
		}
		super.onStart(intent, startID);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return getSynBinderInstance();
	}

	/**
	 * Created on the first bind. Until a client binds, synBinder stays null, and the binder
	 * callbacks, the poller and the 5-second hold in setErrorCode are skipped.
	 */
	private SynBinder getSynBinderInstance() {
		if (synBinder == null) {
			synBinder = new SynBinder();
		}
		return synBinder;
	}

	/**
	 * get need to upload diarys of database.
	 * 
	 * @return the cursor of the diarys which need syn.
	 */
	@Override
	public synchronized Cursor getNeedUploadDiary() {
		// Opens the shared application-wide adapter if nothing has opened it yet. Every database
		// helper in this class repeats this guard.
		if (MomentsApplication.adapter == null) {
			MomentsApplication.adapter = new MyDataBaseAdapter(this);
			MomentsApplication.adapter.open();
		}
		// Only rows of the signed-in user are queried. The caller owns the returned cursor and
		// must close it.
		long userId = OauthUtil.getUserID(this);
		// 获取当前用户需要同步的工作项
		Cursor cursor = MomentsApplication.adapter.getDiaryNeedSyn(userId);
		return cursor;
	}

	/*
	 * set the user id of the local diarys.
	 */
	@Override
	public void updateUidForDefaultDiarys(long userId) {
		// Used by gotoSynDiary before each run, so that diaries written before login are assigned
		// to the signed-in user and picked up by getNeedUploadDiary.
		if (MomentsApplication.adapter == null) {
			MomentsApplication.adapter = new MyDataBaseAdapter(this);
			MomentsApplication.adapter.open();
		}

		MomentsApplication.adapter.updateUserIDForLogin(userId);

	}

	/**
	 * start to syn, if no syn is running.
	 */
	@Override
	public void startSyn() {

		// Runs the whole sync on the calling thread, so it must not be called from the main
		// thread.
		if (beginSyn()) {
			gotoSynDiary(SynService.SYN_TYPE_SINGLE);
		}
	}

	/** marks a sync as running, unless one already runs. */
	private synchronized boolean beginSyn() {
		// The check and set happen under the service lock, so the timer, onStart and the binder
		// cannot both start a run. Other writes to isSyning are not done under this lock.
		if (isSyning) {
			return false;
		}
		isSyning = true;
		return true;
	}

	/**
	 * start to loop synchron.
	 */
	@Override
	public void startLoopSyn() {
		// Schedules the timer only while the auto-sync setting is on.
		if (isCanLoopSynDiary()) {
			initTimer();
		}
	}

	/**
	 * stop to loop synchron.
	 */
	@Override
	public void stopLoopSyn() {
		if (timer != null) {
			// A cancelled Timer cannot schedule again, so the field is cleared and initTimer
			// builds a new one.
			timer.cancel();
			timer.purge();
			timer = null;
		}
	}

	/**
	 * Returns null when the user is not logged in, the token is empty, or the server call yields
	 * null. It also loads lastCheck from the stored check time. The local sns hides the field of
	 * the same name.
	 */
	private ResponseSynInfo getResponseSynInfoForServer() {
		ResponseSynInfo serverSynInfo = null;
		if (GetLoginInfoHelper.isLogin(SynService.this)) {
			String oauthToken = OauthUtil.getOauthAccessToken(this);
			if (!StringUtils.isEmpty(oauthToken)) {
				SynCheckTimeManager sctm = new SynCheckTimeManager(this);
				lastCheck = sctm.getLastCheck();
				ServerNoteService sns = new ServerNoteServiceImpl();
				serverSynInfo = sns.startSynNotificateServer(this, oauthToken,
						lastCheck);
			}
		}

		return serverSynInfo;
	}

	private void startSynDiary(int synType) {
		Log.d(TAG, "start syn diary.");
		isSyning = true;
		stateSwitch = false;
		// Reads the phase saved by the last run that stopped early. The default NORMAL sends the
		// run to the upload phase first.
		synStatus = getSynStatusInfo();
		ResponseSynInfo synInfo = getResponseSynInfoForServer();
		// Any non-zero server code ends the run with that code, and a null reply is reported as
		// the network error.
		if (synInfo != null && synInfo.getCode() == 0) {
			// to get sync info for server.
			currentSynTime = synInfo.getTime();
			// The server total becomes the list count, counted at 1000 units per entry in
			// setTotal.
			downListTotalNum = (int) synInfo.getTotal();

			setTotal();
			now = 0;

			// set sync thread progress
			if (synBinder != null) {
				synBinder.startRefreshProgress();
			}
			// continue last syn work.
			if (SynService.this.synStatus == SynService.SYN_STATUS_DOWNLOAD_LIST) {
				startGetList(synType);
			} else {
				// 假如上次状态不为3610，则先查找上传状态
				startUploadDiary(synType);
			}

		} else {
			isSyning = false;
			stateSwitch = false;
			now = 0;
			total = 0;

			currentSynTime = 0;
			downListTotalNum = 0;
			nowUploadedDiarysResourceSize = 0;
			if (synInfo == null) {
				setErrorCode(synType, ERROR_CODE_NETWORK);
			} else {
				setErrorCode(synType, synInfo.getCode());
			}
		}
	}

	/**
	 * Example: 4 list entries plus one pending delete (1000) and one new diary with a 2500-byte
	 * photo (1000 + 2500) give total = 4000 + 4500 = 8500.
	 */
	public void setTotal() {

		long needUploadSize = getNeedUploadSize();
		total = downListTotalNum * 1000 + needUploadSize;

	}

	/**
	 * Adds 1000 for each pending delete, getUpdateDiarySize for rows that have a server version,
	 * and getCreateDiarySize for rows with version -1. The cursor is closed here, and an empty or
	 * null cursor gives 0.
	 */
	private long getNeedUploadSize() {
		long needSyneSize = 0;
		Cursor cursor = getNeedUploadDiary();
		int operationType;
		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				operationType = cursor.getInt(cursor
						.getColumnIndex("_operation"));
				// 删除工作项、日记、地图等不传递资源
				if (operationType == SynCommonValue.SYN_STATUS_DEL) {
					needSyneSize += 1000;
				} else if (cursor
						.getLong(cursor
								.getColumnIndex("_version")) != -1) {
					// 已经与服务器同步过的需要上传到服务器的工作项
					long diarySize = getUpdateDiarySize(cursor);
					needSyneSize += diarySize;
				} else {
					// 本地新建的日记尚未同步到服务器
					long diarySize = getCreateDiarySize(cursor);
					needSyneSize += diarySize;
				}
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return needSyneSize;
	}

	/**
	 * The size depends on the row's _operation. UPLOAD_ONLY_CONTENT gives 1000 plus the existing
	 * files, UNUPLOAD gives 1000 plus the existing files of the resource list, and any other state
	 * gives 0.
	 */
	private long getUpdateDiarySize(Cursor cursor) {
		long diarySize = 0;
		int synState = cursor
				.getInt(cursor
						.getColumnIndex("_operation"));
		long rowId = cursor.getLong(cursor
				.getColumnIndex("_id"));
		long noteId = cursor.getLong(cursor
				.getColumnIndex("_noteid"));
		String content = cursor.getString(cursor
				.getColumnIndex("_content"));

		ClickableImageSpan mClickableImageSpan = new ClickableImageSpan();
		List<ResourceBean> resourceList = mClickableImageSpan.getResourceList(
				SynService.this, rowId, noteId, content);

		switch (synState) {
		case SynCommonValue.SYN_STATUS_UPLOAD_ONLY_CONTENT:// only the resources are left to upload
			diarySize = getUploadDiarySize(content, noteId, rowId);
			break;
		case SynCommonValue.SYN_STATUS_UNUPLOAD:// the whole diary is to upload
			diarySize += 1000;
			if (resourceList == null) {// no SD card: the upload phase reports it
				break;
			}
			for (ResourceBean resourceBean : resourceList) {
				int resourceType = resourceBean.getType();
				String basicPath = getBasicPathForMediaResource(resourceType);
				File desFile = new File(basicPath + File.separator
						+ resourceBean.getKey());
				if (desFile.exists()) {
					diarySize += desFile.length();
				}
			}
			break;
		}
		return diarySize;
	}

	/**
	 * Always uses 1000 plus the existing files, whatever the row's _operation is.
	 */
	private long getCreateDiarySize(Cursor cursor) {
		long diarySize = 0;
		long rowId = cursor.getLong(cursor
				.getColumnIndex("_id"));
		long noteId = cursor.getLong(cursor
				.getColumnIndex("_noteid"));
		String content = cursor.getString(cursor
				.getColumnIndex("_content"));
		diarySize = getUploadDiarySize(content, noteId, rowId);
		return diarySize;
	}

	/**
	 * Starts at 1000 for the diary text and adds the length of each resource file that exists.
	 * Missing files and unknown resource types add nothing. Example: a diary with a 2000-byte
	 * photo and a missing recording gives 3000.
	 */
	public long getUploadDiarySize(String content, long noteId, long rowId) {
		long diarySize = 1000;
		ClickableImageSpan mClickableImageSpan = new ClickableImageSpan();
		List<ResourceBean> resourceList = mClickableImageSpan.getResourceList(
				SynService.this, rowId, noteId, content);
		if (resourceList != null && resourceList.size() > 0) {
			for (ResourceBean resourceBean : resourceList) {
				String resourceKey = resourceBean.getKey();
				String basicPath = getBasicPathForMediaResource(resourceBean
						.getType());
				if (basicPath != null) {
					File desFile = new File(basicPath + File.separator
							+ resourceKey);
					if (desFile != null && desFile.exists()) {
						diarySize += desFile.length();
					}
				}
			}
		}
		return diarySize;
	}

	/**
	 * upload local diary state.
	 * 
	 * @param synType
	 *            the type of sync.
	 */
	private void startUploadDiary(int synType) {
		Log.d(TAG, "start upload diary.");
		synStatus = SYN_STATUS_UPLOAD;
		while (isGoingSyn) {
			if (synType == SynService.SYN_TYPE_LOOPING
					&& !isCanLoopSynDiary()) {
				// auto syn was closed. stop current loop syn thread.
				stopLoopSyn();

				saveSynStatus(synStatus);
				isSyning = false;
				setErrorCode(synType, ERROR_CODE_AUTO_SYN_CLOSED);
				return;
			}

			if (!GetLoginInfoHelper.isLogin(this)) {
				OauthUtil.clearOauthLoginInfo(this);
				saveSynStatus(synStatus);
				isSyning = false;
				setErrorCode(synType, ERROR_CODE_USER_LOGOUT);
				return;
			}

			if (!NetworkUtil.existNetwork(this)) {
				saveSynStatus(synStatus);
				isSyning = false;
				setErrorCode(synType, ERROR_CODE_NETWORK);
				return;
			}
			if (JournieSupport.isSynOnlyWifi(this)) {
				if (!NetworkUtil.isWifiForNetwork(this)) {
					saveSynStatus(synStatus);
					isSyning = false;
					setErrorCode(synType, ERROR_CODE_NO_WIFI);
					return;
				}
			}
			if (!IOUtil.existSDCard()) {
				saveSynStatus(synStatus);
				isSyning = false;
				setErrorCode(synType, ERROR_CODE_SDCARD_NOT_EXIST);
				return;
			}

			Cursor cursor = getNeedUploadDiary();
			// No pending rows. If the list phase just switched here without handling anything,
			// both phases are idle, and the run finishes.
			if (cursor == null || cursor.getCount() <= 0) {
				// Example: upload sends 2 diaries and finds none left, then the list phase gets 5
				// entries and switches back; upload finds none with stateSwitch true and ends the
				// run with code 0.
				if (stateSwitch) {
					stateSwitch = false;
					synStatus = SYN_STATUS_NORMAL;

					now = 0;
					total = 0;
					downListTotalNum = 0;
					// The server time fetched at the start of this run becomes the next run's
					// lastCheck, so the next list request starts from there.
					lastCheck = currentSynTime;
					currentSynTime = 0;
					isSyning = false;
					saveSynStatus(synStatus);

					SynCheckTimeManager sctm = new SynCheckTimeManager(this);
					sctm.saveLastCheck(lastCheck);

					setErrorCode(synType, 0);
				} else {
					// The list phase is called from here, and it can call this method back, so the
					// two phases nest on the stack for the whole run.
					stateSwitch = true;
					isSyning = true;
					startGetList(synType);
				}
				return;
			}

			// select whether update type of delete type.
			cursor.moveToFirst();
			now++;
			// Work was done in this phase, so the other phase must run again before the run can
			// end.
			stateSwitch = false;

			int synState = cursor
					.getInt(cursor
							.getColumnIndex("_operation"));

			Log.d(TAG, "upload diary:syn status->" + synState);
			// The handler closes the cursor. On success the next pass takes whatever row the query
			// then returns first.
			if (synState == SynCommonValue.SYN_STATUS_DEL) {
				boolean isSucc = startDeleteDiary(synType, cursor);
				// startDeleteDiary has reported its own error code.
				if (!isSucc) {
					isSyning = false;
					saveSynStatus(synStatus);
					return;
				}
			} else {
				long version = cursor.getLong(cursor
						.getColumnIndex("_version"));
				boolean isSucc = false;
				// A version of -1 means the diary never reached the server, so it is created
				// rather than updated.
				if (version != -1) {
					// update
					isSucc = startUpdateDiary(synType, cursor);
				} else {
					// create
					isSucc = startCreateDiary(synType, cursor);
				}
				if (!isSucc) {
					isSyning = false;
					saveSynStatus(synStatus);
					return;
				}
			}
		}
		// Reached only when stopSyn has cleared isGoingSyn. The phase is saved, so the next run
		// resumes the upload.
		saveSynStatus(synStatus);
		isSyning = false;
		setErrorCode(synType, SynService.ERROR_CODE_USER_STOP_SYN);
	}

	/**
	 * Builds the server form of the current row, turning sticker, weather and wallpaper values
	 * into the server's names. It then either sends only the resources of a diary already created,
	 * or creates the diary on the server and then uploads its resources. It closes the cursor, and
	 * returns false once it has reported an error code.
	 */
	private boolean startCreateDiary(int synType, Cursor cursor) {
		boolean isSucc = true;
		if (MomentsApplication.adapter == null) {
			MomentsApplication.adapter = new MyDataBaseAdapter(this);
			MomentsApplication.adapter.open();
		}

		if (cursor == null) {
			return isSucc;
		}

		if (cursor.getCount() <= 0) {
			cursor.close();
			return isSucc;
		}

		MomentServerDiary serverDiary = null;
		int synState = cursor
				.getInt(cursor
						.getColumnIndex("_operation"));
		long noteId = cursor.getLong(cursor
				.getColumnIndex("_noteid"));
		// The row must sit on a record: startUploadDiary moves to the first row before calling.
		if (!cursor.isAfterLast()) {

			long rowId = cursor.getLong(cursor
					.getColumnIndex("_id"));
			long createDate = cursor.getLong(cursor
					.getColumnIndex("_createdate"));
			long modifyDate = cursor.getLong(cursor
					.getColumnIndex("_lastmodified"));
			String summary = cursor.getString(cursor
					.getColumnIndex("_summary"));
			String content = cursor.getString(cursor
					.getColumnIndex("_content"));
			String stickerName = cursor.getString(cursor
					.getColumnIndex("_heart"));
			if (!StringUtils.isEmpty(stickerName)) {
				if (!stickerName.contains(File.separator)
						&& stickerName.contains("_")) {
					stickerName = stickerName.replace("_", "-");
					stickerName = STICKER_NAME_NATIVE_IOS_PREFIX + stickerName;
					if (!stickerName.endsWith(".png")) {
						stickerName = stickerName + ".png";
					}
				} else if (stickerName.contains(File.separator)) {
					String stickerBasicPath = IOUtil
							.getIAPSaveDir(2);// 获取保存的目录
					int stickerBasicLength = stickerBasicPath.length();
					int stickerNameLength = stickerName.length();
					if (stickerBasicLength + 1 < stickerNameLength) {
						stickerName = stickerName.substring(
								stickerBasicLength + 1, stickerNameLength);
						if (stickerName.endsWith("@2x.png")) {
							stickerName = stickerName.replace("@2x.png", ".png");
						}
						stickerName = STICKER_NAME_DOWNLOAD_IOS_PREFIX
								+ stickerName;
					}
				}
			}
			int weatherTypeInAndroid = cursor.getInt(cursor
					.getColumnIndex("_weather"));
			String[] weatherNameArr = getResources().getStringArray(
					R.array.android_to_ios_weather_arr);
			String weatherType = weatherNameArr[0];

			// Indexes the resource array by the stored weather number. 0 or an out-of-range number
			// keeps element 0.
			if (weatherTypeInAndroid > 0
					&& weatherTypeInAndroid < weatherNameArr.length) {
				weatherType = weatherNameArr[weatherTypeInAndroid];
				weatherType = weatherType + "";
			}
			String wallpaperName = cursor.getString(cursor
					.getColumnIndex("_wallpaper"));
			if (!StringUtils.isEmpty(wallpaperName)) {
				// A bare wallpaper name holding "_" is sent as an empty name, the same as having
				// no wallpaper. Stored paths lose the save folder and get the download prefix.
				if (!wallpaperName.contains(File.separator)
						&& wallpaperName.contains("_")) {
					wallpaperName = "";
				} else if (wallpaperName.contains(File.separator)) {
					String stickerBasicPath = IOUtil
							.getIAPSaveDir(4);// 获取保存的目录
					int stickerBasicLength = stickerBasicPath.length();
					int stickerNameLength = wallpaperName.length();
					if (stickerBasicLength + 1 < stickerNameLength) {
						wallpaperName = wallpaperName.substring(
								stickerBasicLength + 1, stickerNameLength);
						wallpaperName = WALLPAPER_NAME_DOWNLOAD_IOS_PREFIX
								+ wallpaperName;
					}
				}
			} else {
				// 使用默认壁纸
				wallpaperName = "";
			}

			String fonts = cursor.getString(cursor
					.getColumnIndex("_fonts"));
			// Float.parseFloat throws NumberFormatException on text that is not a number and
			// NullPointerException on a null column, and nothing here catches either.
			float daySize1 = Float
					.parseFloat(cursor.getString(cursor
							.getColumnIndex("_size")));
			String color1 = cursor.getString(cursor
					.getColumnIndex("_color"));

			serverDiary = new MomentServerDiary(rowId, createDate, modifyDate,
					summary, content, stickerName, weatherType, wallpaperName,
					fonts, daySize1, color1);
		}
		cursor.close();

		if (sns == null) {
			sns = new ServerNoteServiceImpl();
		}

		String oauthAccessToken = OauthUtil.getOauthAccessToken(this);
		switch (synState) {
		// The diary already exists on the server under the stored noteId, so its 1000 units are
		// counted and only the resources are sent.
		case SynCommonValue.SYN_STATUS_UPLOAD_ONLY_CONTENT:// only the resources are left to upload
			nowUploadedDiarysResourceSize += 1000;
			isSucc = gotoUploadResource(SYN_CREATE, synType,
					serverDiary.getId(), serverDiary.getContent(),
					oauthAccessToken, noteId, synState, serverDiary.getLastModified());
			break;
		// Any other _operation value skips both branches and returns true without a server call.
		case SynCommonValue.SYN_STATUS_UNUPLOAD:// the whole diary is to upload
			ResponseAddServerDiary rasd = sns.createServerDiary(this,
					oauthAccessToken, serverDiary.getCreateDate(),
					serverDiary.getLastModified(), serverDiary.getSummary(),
					serverDiary.getContent(), serverDiary.getStickerName(),
					serverDiary.getWeather(), serverDiary.getWallPaper(),
					serverDiary.getFont(), serverDiary.getCharacterSize(),
					serverDiary.getColor());

			if (rasd == null || rasd.getCode() != 0) {
				isSyning = false;
				// Keeps the row at UNUPLOAD, so the next run retries the whole create.
				saveDiaryUnSynStatus(SynCommonValue.SYN_STATUS_UNUPLOAD, serverDiary.getId(), -1);

				if (rasd != null) {
					setErrorCode(synType, rasd.getCode());
				} else {
					setErrorCode(synType, ERROR_CODE_NETWORK);
				}

				isSucc = false;
			} else {

				// Stores the server id and version on the local row before the resources are sent
				// under that id.
				boolean flag = MomentsApplication.adapter
						.updateSpecialServerDiaryByID(serverDiary.getId(),
								rasd.getId(), rasd.getVersion());
				nowUploadedDiarysResourceSize += 1000;
				if (flag) {
					isSucc = gotoUploadResource(SYN_CREATE, synType,
							serverDiary.getId(), serverDiary.getContent(),
							oauthAccessToken, rasd.getId(), synState, serverDiary.getLastModified());
				} else {

					isSyning = false;
					// The server holds the diary but the local row was not updated, so the row is
					// marked for a resources-only retry.
					saveDiaryUnSynStatus(SynCommonValue.SYN_STATUS_UPLOAD_ONLY_CONTENT, serverDiary.getId(),
							rasd.getId());
					setErrorCode(synType, ERROR_CODE_DB);
					isSucc = false;
				}
			}
			break;
		}

		return isSucc;
	}

	/**
	 * upload the resources of a diary, then mark the diary as synced.
	 */
	private boolean gotoUploadResource(int synOperType, int synType,
			long rowId, String content, String oauthAccessToken, long noteId,
			int operationType, long lastModified) {
		Log.d(TAG, "upload resource:rowId->" + String.valueOf(rowId));
		boolean isSucc = true;
		long currentDiaryResourceSize = 0;
		ClickableImageSpan mClickableImageSpan = new ClickableImageSpan();
		List<ResourceBean> resourceList = mClickableImageSpan.getResourceList(
				SynService.this, rowId, noteId, content);
		if (resourceList != null && resourceList.size() > 0) {
			for (ResourceBean resourceBean : resourceList) {

				if (!isGoingSyn) {
					saveSynStatus(synStatus);
					isSyning = false;
					setErrorCode(synType, ERROR_CODE_USER_STOP_SYN);
					return false;
				}
				if (synType == SynService.SYN_TYPE_LOOPING
						&& !isCanLoopSynDiary()) {
					// auto syn was closed. save current syn status, and loop
					// syn off.
					stopLoopSyn();
					saveSynStatus(synStatus);
					isSyning = false;
					setErrorCode(synType, ERROR_CODE_AUTO_SYN_CLOSED);
					return false;
				}

				if (!GetLoginInfoHelper.isLogin(this)) {

					OauthUtil.clearOauthLoginInfo(SynService.this);
					saveSynStatus(synStatus);
					isSyning = false;
					setErrorCode(synType, ERROR_CODE_USER_LOGOUT);
					return false;
				}

				if (!NetworkUtil.existNetwork(SynService.this)) {
					saveSynStatus(synStatus);
					isSyning = false;
					setErrorCode(synType, ERROR_CODE_NETWORK);
					return false;
				}
				if (JournieSupport.isSynOnlyWifi(this)) {
					if (!NetworkUtil.isWifiForNetwork(this)) {
						saveSynStatus(synStatus);
						isSyning = false;
						setErrorCode(synType, ERROR_CODE_NO_WIFI);
						return false;
					}
				}
				if (!IOUtil.existSDCard()) {

					saveSynStatus(synStatus);
					isSyning = false;
					setErrorCode(synType, ERROR_CODE_SDCARD_NOT_EXIST);
					return false;

				}
				String resourceKey = resourceBean.getKey();
				String basicPath = getBasicPathForMediaResource(resourceBean
						.getType());
				if (basicPath != null) {
					File desFile = new File(basicPath + File.separator
							+ resourceKey);
					if (desFile != null && desFile.exists()) {
						Log.d(TAG, "upload resources:start(file name)->"
								+ desFile.getAbsolutePath());
						uploadedResourceByte = 0;
						ResponseInfo response = sns.uploadResources(
								SynService.this, oauthAccessToken, resourceKey,
								noteId, desFile,
								new CustomMultiPartEntity.ProgressListener() {
									@Override
									public void transferred(long num) {

										// The listener reports a running total for the file, so
										// only the growth since its last report is added.
										nowUploadedDiarysResourceSize += (num - uploadedResourceByte);

										uploadedResourceByte = num;
										Log.d(TAG,
												"ProgressListener:upload resource:num"
														+ num);

									}
								});
						if (response != null && response.getCode() == 0) {
							isSucc = true;
							Log.d(TAG, "upload resources:success(file name)->"
									+ desFile.getAbsolutePath() + ",length"
									+ resourceBean.getContentLength()
									+ ",uploadedResourceByte="
									+ uploadedResourceByte);

							currentDiaryResourceSize += resourceBean
									.getContentLength();
							// Tops the count up to the file's declared length, whatever the
							// listener reported. Example: length 5000 with 4800 reported adds 200,
							// so the file counts 5000 in all.
							nowUploadedDiarysResourceSize += (resourceBean
									.getContentLength() - uploadedResourceByte);

						} else {
							Log.d(TAG, "upload resources:failure(file name)->"
									+ desFile.getAbsolutePath());
							isSucc = false;
							isSyning = false;
							saveDiaryUnSynStatus(SynCommonValue.SYN_STATUS_UPLOAD_ONLY_CONTENT, rowId, noteId);
							if (response != null) {
								setErrorCode(synType, response.getCode());
							} else {
								setErrorCode(synType, ERROR_CODE_NETWORK);
							}

							return isSucc;
						}
					} else {

						Log.d(TAG, "upload resources:failure->file not exists.");
						isSucc = false;
						isSyning = false;
						saveDiaryUnSynStatus(SynCommonValue.SYN_STATUS_UPLOAD_ONLY_CONTENT, rowId, noteId);
						setErrorCode(synType, ERROR_CODE_FILE_NOT_EXIST);
						return isSucc;
					}
				} else {
					Log.d(TAG, "upload resources:failure->basic path was null.");
					isSucc = false;
					isSyning = false;
					saveDiaryUnSynStatus(SynCommonValue.SYN_STATUS_UPLOAD_ONLY_CONTENT, rowId, noteId);
					setErrorCode(synType, ERROR_CODE_PATH_NO_FIND);
					return isSucc;
				}
			}
		}

		// Runs only after every resource has uploaded, and marks the row complete using its
		// lastModified and operation type.
		boolean isSucUpdate = MomentsApplication.adapter
				.updateSpecialServerDiarySynComplete(rowId, lastModified, operationType);
		// Update runs then correct the progress count: they add the recomputed row size plus 1000,
		// minus the resource bytes counted here and the 1000 the caller already added.
		if (synOperType == SynService.SYN_UPDATE) {
			long diaryAndResourceSize = getDiaryAndResourceSizeByRowId(
					synOperType, rowId);

			nowUploadedDiarysResourceSize += (diaryAndResourceSize
					- currentDiaryResourceSize - 1000);
		}
		if (!isSucUpdate) {
			isSucc = false;
			isSyning = false;
			saveDiaryUnSynStatus(SynCommonValue.SYN_STATUS_UPLOAD_ONLY_CONTENT, rowId, noteId);
			setErrorCode(synType, ERROR_CODE_DB);
		}

		return isSucc;
	}

	/**
	 * Stores synFailStatus as the row's sync state, and the next run resumes from it: UNUPLOAD
	 * repeats the whole server call, while UPLOAD_ONLY_CONTENT repeats only the resources. Only id
	 * and the state are passed to the adapter.
	 */
	private void saveDiaryUnSynStatus(int synFailStatus, long id, long noteId) {
		if (MomentsApplication.adapter == null) {
			MomentsApplication.adapter = new MyDataBaseAdapter(SynService.this);
			MomentsApplication.adapter.open();
		}
		MomentsApplication.adapter.updateDiaryState(id, synFailStatus);

	}

	/**
	 * Sends the local changes of a diary that the server already holds. It converts names the same
	 * way startCreateDiary does and lists the resource keys and their MD5s. Then it uploads the
	 * files the server reply asks for and marks the row complete. It closes the cursor, and
	 * returns false once it has reported an error code.
	 */
	private boolean startUpdateDiary(int synType, Cursor cursor) {
		boolean isSucc = true;
		if (MomentsApplication.adapter == null) {
			MomentsApplication.adapter = new MyDataBaseAdapter(SynService.this);
			MomentsApplication.adapter.open();
		}
		if (cursor == null) {
			return isSucc;
		}

		if (cursor.getCount() <= 0) {
			cursor.close();
			return isSucc;
		}

		UpdateServerDiary updateServerDiary = null;

		int synState = cursor
				.getInt(cursor
						.getColumnIndex("_operation"));
		if (!cursor.isAfterLast()) {

			long rowId = cursor.getLong(cursor
					.getColumnIndex("_id"));
			long noteId = cursor.getLong(cursor
					.getColumnIndex("_noteid"));
			long version = cursor.getLong(cursor
					.getColumnIndex("_version"));
			long createDate = cursor.getLong(cursor
					.getColumnIndex("_createdate"));
			long modifyDate = cursor.getLong(cursor
					.getColumnIndex("_lastmodified"));
			String summary = cursor.getString(cursor
					.getColumnIndex("_summary"));

			String content = cursor.getString(cursor
					.getColumnIndex("_content"));
			String stickerName = cursor.getString(cursor
					.getColumnIndex("_heart"));
			if (!StringUtils.isEmpty(stickerName)) {
				if (!stickerName.contains(File.separator)
						&& stickerName.contains("_")) {
					stickerName = stickerName.replace("_", "-");
					stickerName = STICKER_NAME_NATIVE_IOS_PREFIX + stickerName;
					if (!stickerName.endsWith(".png")) {
						stickerName = stickerName + ".png";
					}
				} else if (stickerName.contains(File.separator)) {
					String stickerBasicPath = IOUtil
							.getIAPSaveDir(2);// 获取保存的目录
					int stickerBasicLength = stickerBasicPath.length();
					int stickerNameLength = stickerName.length();
					if (stickerBasicLength + 1 < stickerNameLength) {
						stickerName = stickerName.substring(
								stickerBasicLength + 1, stickerNameLength);
						if (stickerName.endsWith("@2x.png")) {
							stickerName = stickerName.replace("@2x.png", ".png");
						}
						stickerName = STICKER_NAME_DOWNLOAD_IOS_PREFIX
								+ stickerName;
					}
				}
			}
			int weatherTypeInAndroid = cursor.getInt(cursor
					.getColumnIndex("_weather"));
			String[] weatherNameArr = getResources().getStringArray(
					R.array.android_to_ios_weather_arr);
			String weatherType = weatherNameArr[0];

			if (weatherTypeInAndroid >= 0
					&& weatherTypeInAndroid < weatherNameArr.length) {
				weatherType = weatherNameArr[weatherTypeInAndroid];
				weatherType = weatherType + "";
			}
			String wallpaperName = cursor.getString(cursor
					.getColumnIndex("_wallpaper"));
			if (!StringUtils.isEmpty(wallpaperName)) {
				if (!wallpaperName.contains(File.separator)
						&& wallpaperName.contains("_")) {
					wallpaperName = "";
				} else if (wallpaperName.contains(File.separator)) {
					String wallpaperBasicPath = IOUtil
							.getIAPSaveDir(4);// 获取保存的目录
					int wallpaperBasicLength = wallpaperBasicPath.length();
					int wallpaperNameLength = wallpaperName.length();
					if (wallpaperBasicLength + 1 < wallpaperNameLength) {
						wallpaperName = wallpaperName.substring(
								wallpaperBasicLength + 1, wallpaperNameLength);
						wallpaperName = WALLPAPER_NAME_DOWNLOAD_IOS_PREFIX
								+ wallpaperName;
					}
				}
			} else {
				// 使用默认壁纸
				wallpaperName = "";
			}

			String fonts = cursor.getString(cursor
					.getColumnIndex("_fonts"));
			float daySize1 = Float
					.parseFloat(cursor.getString(cursor
							.getColumnIndex("_size")));
			String color1 = cursor.getString(cursor
					.getColumnIndex("_color"));
			MomentServerDiary msd = new MomentServerDiary(rowId, createDate,
					modifyDate, summary, content, stickerName, weatherType,
					wallpaperName, fonts, daySize1, color1);

			updateServerDiary = new UpdateServerDiary();
			updateServerDiary.setNoteId(noteId);
			updateServerDiary.setVersion(version);
			updateServerDiary.setServerDiary(msd);
		}
		cursor.close();

		long rowId = updateServerDiary.getServerDiary().getId();
		long noteId = updateServerDiary.getNoteId();
		String content = updateServerDiary.getServerDiary().getContent();

		ClickableImageSpan mClickableImageSpan = new ClickableImageSpan();
		List<ResourceBean> resourceList = mClickableImageSpan.getResourceList(
				SynService.this, rowId, noteId, content);
		// Keys and MD5s are joined in the same order, separated by commas. Example: keys "a.jpg"
		// and "b.m4a" give "a.jpg,b.m4a" and "md5a,md5b".
		if (resourceList == null || resourceList.size() == 0) {
			updateServerDiary.setResources(null);
			updateServerDiary.setMd5s(null);
		} else {
			StringBuilder builderRes = new StringBuilder();
			StringBuilder builderMd5 = new StringBuilder();
			int index = 0;
			for (ResourceBean resourceBean : resourceList) {
				index++;
				builderRes.append(resourceBean.getKey());
				builderMd5.append(resourceBean.getMd5());
				if (index != resourceList.size()) {
					builderRes.append(",");
					builderMd5.append(",");
				}
			}
			updateServerDiary.setResources(builderRes.toString());
			updateServerDiary.setMd5s(builderMd5.toString());
		}

		if (sns == null) {
			sns = new ServerNoteServiceImpl();
		}
		String oauthAccessToken = OauthUtil.getOauthAccessToken(this);
		// 通过内存状态验证出工作项是否已经上传到服务器，若是没有则全部上传，否则单独按照步骤上传资源，然后更新本地状态
		switch (synState) {
		case SynCommonValue.SYN_STATUS_UNUPLOAD:// the whole diary is to upload
			Log.d(TAG, "update diary:start->upload all");
			MomentServerDiary serverDiary = updateServerDiary
					.getServerDiary();
			ResponseUpdateServerDiary rusd = sns.updateServerDiary(this,
					oauthAccessToken, updateServerDiary.getNoteId(),
					updateServerDiary.getVersion(),
					serverDiary.getCreateDate(),
					serverDiary.getLastModified(), serverDiary.getSummary(),
					serverDiary.getContent(), serverDiary.getStickerName(),
					serverDiary.getWeather(), serverDiary.getWallPaper(),
					updateServerDiary.getResources(),
					updateServerDiary.getMd5s(), serverDiary.getFont(),
					serverDiary.getCharacterSize(), serverDiary.getColor());
			// Codes 0 and 302 both count as success. Any other code, or a null reply, puts the row
			// back to UNUPLOAD for a whole retry.
			if (rusd != null
					&& (rusd.getCode() == 0 || rusd.getCode() == 302)) {
				Log.d(TAG, "update diary:all response:" + rusd.toString());
				nowUploadedDiarysResourceSize += 1000;
				long tempSingleDiaryResourceSize = 0;
				ResponseInfo responseInfo;
				File desFile;
				switch (rusd.getCode()) {
				case 0:
					ResponseUpdateServerDiary.UsualResponseInfo responseInfo1 = rusd
							.getUsualInfo();
					// Code 0 keeps the current noteId and stores only the new version from the
					// reply.
					isSucc = MomentsApplication.adapter
							.updateSpecialServerDiaryByID(
									serverDiary.getId(),
									updateServerDiary.getNoteId(),
									responseInfo1.getVersion());
					if (isSucc) {
						// Only the keys the server lists are uploaded, each matched
						// case-insensitively to a local resource. A listed key with no local match
						// fails the diary with ERROR_CODE_RESOURCE_NOT_EXIST.
						for (String key1 : responseInfo1.getResourceList()) {
							ResourceBean resourceBean = null;
							for (ResourceBean key2 : resourceList) {
								String resourceKey = key2.getKey();
								if (key1.equalsIgnoreCase(resourceKey)) {
									resourceBean = key2;
									break;
								}
							}
							if (resourceBean == null) {
								isSyning = false;
								saveDiaryUnSynStatus(SynCommonValue.SYN_STATUS_UPLOAD_ONLY_CONTENT,
										updateServerDiary.getServerDiary()
												.getId(), updateServerDiary
												.getNoteId());
								setErrorCode(synType,
										ERROR_CODE_RESOURCE_NOT_EXIST);
								isSucc = false;
								return isSucc;
							}

							int resourceType = resourceBean.getType();
							String basicPath = getBasicPathForMediaResource(resourceType);
							if (!StringUtils.isEmpty(basicPath)) {
								desFile = new File(basicPath + File.separator
										+ resourceBean.getKey());
								if (desFile != null && desFile.exists()) {
									uploadedResourceByte = 0;
									responseInfo = sns.uploadResources(this,
											oauthAccessToken,
											resourceBean.getKey(),
											resourceBean.getNoteId(), desFile,
											new CustomMultiPartEntity.ProgressListener() {
												@Override
												public void transferred(
														long num) {

													nowUploadedDiarysResourceSize += (num - uploadedResourceByte);
													uploadedResourceByte = num;
													Log.d(TAG,
															"upload resource:num->"
																	+ num);
												}
											});

									if (responseInfo != null
											&& responseInfo.getCode() == 0) {
										isSucc = true;
										Log.d(TAG,
												"upload resources:success(file name)->"
														+ desFile
																.getAbsolutePath()
														+ ",length="
														+ resourceBean
																.getContentLength()
														+ ",uploadedResourceByte="
														+ uploadedResourceByte);
										tempSingleDiaryResourceSize += resourceBean
												.getContentLength();
										nowUploadedDiarysResourceSize += (resourceBean
												.getContentLength() - uploadedResourceByte);
									} else {
										isSucc = false;
										isSyning = false;
										saveDiaryUnSynStatus(SynCommonValue.SYN_STATUS_UPLOAD_ONLY_CONTENT,
												updateServerDiary
														.getServerDiary()
														.getId(),
												updateServerDiary.getNoteId());
										if (responseInfo != null) {
											setErrorCode(synType,
													responseInfo.getCode());
										} else {
											setErrorCode(synType,
													ERROR_CODE_NETWORK);
										}
										return isSucc;
									}

								} else {
									isSucc = false;
									isSyning = false;
									saveDiaryUnSynStatus(SynCommonValue.SYN_STATUS_UPLOAD_ONLY_CONTENT,
											updateServerDiary.getServerDiary()
													.getId(), updateServerDiary
													.getNoteId());
									setErrorCode(synType,
											ERROR_CODE_FILE_NOT_EXIST);
									return isSucc;
								}
							} else {
								isSucc = false;
								isSyning = false;
								saveDiaryUnSynStatus(SynCommonValue.SYN_STATUS_UPLOAD_ONLY_CONTENT,
										updateServerDiary.getServerDiary()
												.getId(), updateServerDiary
												.getNoteId());
								setErrorCode(synType,
										ERROR_CODE_PATH_NO_FIND);
								return isSucc;
							}
						}

						// Marks the row complete with the UNUPLOAD operation type, then corrects
						// progress with the same formula gotoUploadResource uses for updates.
						isSucc = MomentsApplication.adapter
								.updateSpecialServerDiarySynComplete(
										serverDiary.getId(),
										serverDiary.getLastModified(),
										SynCommonValue.SYN_STATUS_UNUPLOAD);
						long diaryAndResourceSize = getDiaryAndResourceSizeByRowId(
								SYN_UPDATE, updateServerDiary.getServerDiary()
										.getId());
						nowUploadedDiarysResourceSize += (diaryAndResourceSize
								- tempSingleDiaryResourceSize - 1000);
						if (!isSucc) {
							isSyning = false;
							saveDiaryUnSynStatus(SynCommonValue.SYN_STATUS_UNUPLOAD,
									updateServerDiary.getServerDiary().getId(),
									updateServerDiary.getNoteId());
							setErrorCode(synType, ERROR_CODE_DB);
							return isSucc;
						}
					} else {
						// isSucc is already false here, so this path reports the database error
						// and returns false.
						isSyning = false;
						saveDiaryUnSynStatus(SynCommonValue.SYN_STATUS_UPLOAD_ONLY_CONTENT,
								updateServerDiary.getServerDiary().getId(),
								updateServerDiary.getNoteId());
						setErrorCode(synType, ERROR_CODE_DB);
					}
					break;
				case 302:
					Log.d(TAG, "update diary:implict");
					ResponseUpdateServerDiary.ImplictResponseInfo responseInfo2 = rusd
							.getImplictInfo();
					// Code 302 returns a new id and version, and the row is rebound to them. Every
					// local resource is then uploaded under the new id, not only the keys the
					// server lists.
					long noteId1 = responseInfo2.getId();
					long version = responseInfo2.getVersion();
					isSucc = MomentsApplication.adapter
							.updateSpecialServerDiaryByID(serverDiary.getId(),
									noteId1, version);
					if (isSucc) {

						Log.d(TAG, "update diary:implict->upload resource");
						for (ResourceBean resourceBean : resourceList) {
							String resourceKey = resourceBean.getKey();
							String basicPath = getBasicPathForMediaResource(resourceBean
									.getType());
							if (basicPath != null) {
								desFile = new File(basicPath + File.separator
										+ resourceKey);
								if (desFile != null && desFile.exists()) {
									uploadedResourceByte = 0;
									responseInfo = sns
											.uploadResources(
													this,
													oauthAccessToken,
													resourceBean.getKey(),
													noteId1,
													desFile,
													new CustomMultiPartEntity.ProgressListener() {
														@Override
														public void transferred(
																long num) {
															nowUploadedDiarysResourceSize += (num - uploadedResourceByte);
															uploadedResourceByte = num;
															Log.d(TAG,
																	"upload resource:num->"
																			+ num);
														}
													});
									if (responseInfo != null
											&& responseInfo.getCode() == 0) {
										isSucc = true;
										Log.d(TAG,
												"update diary:implict->upload resource success:fileName"
														+ resourceKey
														+ ",length="
														+ resourceBean
																.getContentLength()
														+ ",uploadedResourceByte="
														+ uploadedResourceByte);
										nowUploadedDiarysResourceSize += (resourceBean
												.getContentLength() - uploadedResourceByte);
									} else {
										isSucc = false;
										isSyning = false;
										saveDiaryUnSynStatus(SynCommonValue.SYN_STATUS_UPLOAD_ONLY_CONTENT,
												serverDiary.getId(), noteId1);
										Log.d(TAG,
												"update diary:implict->upload resource failure:fileName"
														+ resourceKey);
										if (responseInfo != null) {
											setErrorCode(synType,
													responseInfo.getCode());
										} else {
											setErrorCode(synType,
													ERROR_CODE_NETWORK);
										}
										return isSucc;
									}

								} else {
									isSucc = false;
									isSyning = false;
									saveDiaryUnSynStatus(SynCommonValue.SYN_STATUS_UPLOAD_ONLY_CONTENT,
											updateServerDiary.getServerDiary()
													.getId(), noteId1);
									setErrorCode(synType,
											ERROR_CODE_FILE_NOT_EXIST);
									return isSucc;
								}
							} else {
								isSucc = false;
								isSyning = false;
								saveDiaryUnSynStatus(SynCommonValue.SYN_STATUS_UPLOAD_ONLY_CONTENT,
										updateServerDiary.getServerDiary()
												.getId(), noteId1);
								setErrorCode(synType,
										ERROR_CODE_PATH_NO_FIND);
								return isSucc;
							}
						}

						isSucc = MomentsApplication.adapter
								.updateSpecialServerDiarySynComplete(
										serverDiary.getId(),
										serverDiary.getLastModified(),
										SynCommonValue.SYN_STATUS_UNUPLOAD);
						if (!isSucc) {
							isSyning = false;
							saveDiaryUnSynStatus(SynCommonValue.SYN_STATUS_UPLOAD_ONLY_CONTENT,
									updateServerDiary.getServerDiary().getId(),
									noteId1);
							setErrorCode(synType, ERROR_CODE_DB);
							return isSucc;
						}

					} else {
						isSyning = false;
						saveDiaryUnSynStatus(SynCommonValue.SYN_STATUS_UPLOAD_ONLY_CONTENT,
								updateServerDiary.getServerDiary().getId(),
								noteId1);
						setErrorCode(synType, ERROR_CODE_DB);
					}
					break;
				}
			} else {

				Log.d(TAG,
						"update diary:failure->response"
								+ (rusd == null ? "null" : rusd.toString()));
				isSucc = false;
				isSyning = false;
				saveDiaryUnSynStatus(SynCommonValue.SYN_STATUS_UNUPLOAD,
						updateServerDiary.getServerDiary().getId(),
						updateServerDiary.getNoteId());
				setErrorCode(synType, rusd == null ? ERROR_CODE_NETWORK
						: rusd.getCode());
			}
			break;
		// Only the resources are left to send. gotoUploadResource runs with SYN_UPDATE, so the
		// progress correction afterwards applies.
		case SynCommonValue.SYN_STATUS_UPLOAD_ONLY_CONTENT:// only the resources are left to upload
			nowUploadedDiarysResourceSize += 1000;
			Log.d(TAG, "update diary:upload resource.");
			isSucc = gotoUploadResource(SynService.SYN_UPDATE, synType,
					updateServerDiary.getServerDiary().getId(),
					updateServerDiary.getServerDiary().getContent(),
					oauthAccessToken, updateServerDiary.getNoteId(), synState,
					updateServerDiary.getServerDiary().getLastModified());
			break;
		// Unknown _operation values return false without reporting an error code.
		default:
			isSucc = false;
			break;
		}

		return isSucc;
	}

	/*
	 * 获取工作项和所带资源的大小
	 */
	private long getDiaryAndResourceSizeByRowId(int synOperType, long rowId) {
		long diaryAndResourceSize = 0;
		if (MomentsApplication.adapter == null) {
			MomentsApplication.adapter = new MyDataBaseAdapter(SynService.this);
			MomentsApplication.adapter.open();
		}
		Cursor cursor = MomentsApplication.adapter.fetchData(rowId);
		if (cursor != null) {
			if (cursor.getCount() == 0) {
				cursor.close();
			} else {
				cursor.moveToFirst();
				if (synOperType == SynService.SYN_CREATE) {
					diaryAndResourceSize = getCreateDiarySize(cursor) + 1000;
				} else if (synOperType == SynService.SYN_UPDATE) {
					diaryAndResourceSize = getUpdateDiarySize(cursor) + 1000;
				}
				cursor.close();
			}
		}
		return diaryAndResourceSize;
	}

	/**
	 * A row with version -1 was never on the server and is deleted only locally. Otherwise the
	 * server delete must succeed before the local row is removed by noteId. Only the server path
	 * adds 1000 to progress, and every failure reports its own code and saves the phase here.
	 */
	private boolean startDeleteDiary(int synType, Cursor cursor) {
		boolean isSucc;
		if (MomentsApplication.adapter == null) {
			MomentsApplication.adapter = new MyDataBaseAdapter(SynService.this);
			MomentsApplication.adapter.open();
		}

		if (cursor == null) {
			return true;
		}

		if (cursor.getCount() <= 0) {
			cursor.close();
			return true;
		}

		DiaryRemoveBean removeDiary = null;
		if (!cursor.isAfterLast()) {
			removeDiary = new DiaryRemoveBean();
			long rowId = cursor.getLong(cursor
					.getColumnIndex("_id"));
			long noteId = cursor.getLong(cursor
					.getColumnIndex("_noteid"));
			long version = cursor.getLong(cursor
					.getColumnIndex("_version"));
			removeDiary.setRowID(rowId);
			removeDiary.setNoteID(noteId);
			removeDiary.setVersion(version);
		}
		cursor.close();

		if (sns == null) {
			sns = new ServerNoteServiceImpl();
		}
		String oauthAccessToken = OauthUtil.getOauthAccessToken(this);
		// 如果版本为-1则证明没有与服务器同步过，直接删除本地数据库记录，否则需要向服务器请求删除工作项
		if (removeDiary.getVersion() == -1) {
			long rowId = removeDiary.getRowID();
			Log.d(TAG, "delete diary:rowId->." + rowId);

			isSucc = MomentsApplication.adapter
					.deleteSpecialServerDiaryByRowID(rowId);
			if (!isSucc) {
				setErrorCode(synType, ERROR_CODE_DB);
				saveSynStatus(synStatus);
			}
		} else {
			long noteId = removeDiary.getNoteID();
			Log.d(TAG, "delete diary:noteId->." + noteId);
			ResponseInfo response = sns.deleteServerDiary(this,
					oauthAccessToken, noteId);
			if (response != null && response.getCode() == 0) {
				isSucc = MomentsApplication.adapter
						.deleteSpecialServerDiaryByNoteID(noteId);
				if (!isSucc) {
					setErrorCode(synType, ERROR_CODE_DB);
					saveSynStatus(synStatus);
				} else {
					nowUploadedDiarysResourceSize += 1000;
				}
			} else if (response != null) {
				setErrorCode(synType, response.getCode());
				isSucc = false;
				saveSynStatus(synStatus);
			} else {
				setErrorCode(synType, ERROR_CODE_NETWORK);
				isSucc = false;
				saveSynStatus(synStatus);
			}
		}
		return isSucc;
	}

	/**
	 * Maps a resource type to its save folder, and returns null for any other type.
	 * gotoUploadResource reports null as ERROR_CODE_PATH_NO_FIND, and the size methods skip it.
	 */
	private String getBasicPathForMediaResource(int resourceType) {
		String basicPath = null;
		switch (resourceType) {
		case SynCommonValue.DIARY_MEDIA_RESOURCE_TYPE_VIDEO:// video
			basicPath = IOUtil.getVideoSaveDir();
			break;
		case SynCommonValue.DIARY_MEDIA_RESOURCE_TYPE_MAP:// map
			basicPath = IOUtil.getMapSaveDir();
			break;
		case SynCommonValue.DIARY_MEDIA_RESOURCE_TYPE_HANDWRITING:
		case SynCommonValue.DIARY_MEDIA_RESOURCE_TYPE_RECORD:// record or music
			basicPath = IOUtil.getRecordOrMusicSaveDir();
			break;
		case SynCommonValue.DIARY_MEDIA_RESOURCE_TYPE_PIC:
		case SynCommonValue.DIARY_MEDIA_RESOURCE_TYPE_PAINT:// photo
			basicPath = IOUtil.getPhotoSaveDir();
			break;
		}
		return basicPath;
	}

	/**
	 * get diary list with servser.
	 */
	private void startGetList(int synType) {
		Log.d(TAG, "start get diary list.");

		synStatus = SYN_STATUS_DOWNLOAD_LIST;

		SynCheckTimeManager sctm = new SynCheckTimeManager(this);
		lastCheck = sctm.getLastCheck();

		String status = "content";
		int requestNum = DEFAULT_REQUEST_NUM;
		String oauthAccessToken;
		if (sns == null) {
			sns = new ServerNoteServiceImpl();
		}
		long offset = 0;
		long time = currentSynTime;
		ResponseGetList response;
		while (isGoingSyn) {
			if (synType == SynService.SYN_TYPE_LOOPING && !isCanLoopSynDiary()) {
				// auto syn was closed. save current syn status, and loop
				// syn off.
				setErrorCode(synType, ERROR_CODE_AUTO_SYN_CLOSED);
				saveSynStatus(synStatus);
				isSyning = false;
				stopLoopSyn();
				return;
			}
			// get the save oauth access token.

			oauthAccessToken = OauthUtil.getOauthAccessToken(this);
			// check whetehr the access token was invalide.
			if (!GetLoginInfoHelper.isLogin(this)
					|| StringUtils.isEmpty(oauthAccessToken)
					|| OauthUtil.isExpireDateForAccessToken(this)) {
				isSyning = false;
				GetLoginInfoHelper.setLoginState(SynService.this, true);
				OauthUtil.clearOauthLoginInfo(SynService.this);
				setErrorCode(synType, ERROR_CODE_USER_LOGOUT);
				saveSynStatus(synStatus);
				return;
			}

			if (!NetworkUtil.existNetwork(this)) {
				// the failure of get list diary have 2 state.
				// 1)at beginning;2)in syning.
				saveSynStatus(synStatus);
				isSyning = false;
				setErrorCode(synType, ERROR_CODE_NETWORK);
				return;
			}
			if (JournieSupport.isSynOnlyWifi(this)) {
				if (!NetworkUtil.isWifiForNetwork(this)) {
					setErrorCode(synType, ERROR_CODE_NO_WIFI);
					saveSynStatus(synStatus);
					isSyning = false;
					return;
				}
			}
			if (!IOUtil.existSDCard()) {
				saveSynStatus(synStatus);
				isSyning = false;

				setErrorCode(synType, ERROR_CODE_SDCARD_NOT_EXIST);
				return;
			}
			response = sns.getNoteList(this, oauthAccessToken, lastCheck,
					time, offset, requestNum, status);

			if (response == null || response.getCode() != 0) {
				isSyning = false;
				setErrorCode(synType, response == null ? ERROR_CODE_NETWORK
						: response.getCode());
				saveSynStatus(synStatus);
				return;
			}

			List<ServerListDiaryBean> serverDiaryList = response.getNoteList();
			if (serverDiaryList == null) {
				isSyning = false;
				setErrorCode(synType, ERROR_CODE_NETWORK);
				saveSynStatus(synStatus);
				return;
			}

			// Each entry is handled even if it changes nothing locally. Its 1000 units move from
			// downListTotalNum to the done count, so the progress ratio stays balanced.
			for (ServerListDiaryBean serverDiaryBean : serverDiaryList) {
				stateSwitch = false;
				if (MomentsApplication.adapter == null) {
					MomentsApplication.adapter = new MyDataBaseAdapter(
							SynService.this);
					MomentsApplication.adapter.open();
				}
				long noteId = serverDiaryBean.getNoteId();
				Cursor cursor;
				switch (serverDiaryBean.getStatus()) {
				// Status 1 updates a row that already has this noteId, or inserts a new one.
				// Status 0 deletes a matching row, and other status values are skipped.
				case 1:// update
					cursor = MomentsApplication.adapter
							.checkWhetherToContainDiaryWithNoteID(noteId);
					if (cursor != null && cursor.getCount() > 0) {
						cursor.close();
						Log.d(TAG, "get diary list:update" + noteId);
						boolean isSucceed = MomentsApplication.adapter
								.updateNewDataToDataBase(this, serverDiaryBean);

						if (!isSucceed) {
							isSyning = false;

							saveSynStatus(synStatus);
							setErrorCode(synType, ERROR_CODE_DB);
							return;
						}

					} else {
						if (cursor != null) {
							cursor.close();
						}

						long insertResult = MomentsApplication.adapter
								.insertNewDataToDataBase(this, serverDiaryBean);
						if (-1 == insertResult) {
							isSyning = false;

							saveSynStatus(synStatus);
							setErrorCode(synType, ERROR_CODE_DB);
							return;
						}
					}
					break;
				case 0:// delete
					cursor = MomentsApplication.adapter
							.checkWhetherToContainDiaryWithNoteID(noteId);
					if (cursor != null && cursor.getCount() > 0) {
						cursor.close();
						Log.d(TAG, "get diary list:delete" + noteId);
						boolean isSucceed = MomentsApplication.adapter
								.deleteDataToDataBase(serverDiaryBean);
						if (!isSucceed) {
							isSyning = false;
							setErrorCode(synType, ERROR_CODE_DB);
							saveSynStatus(synStatus);
							return;
						}
					} else if (cursor != null) {
						cursor.close();
					}
					break;
				default:
					break;
				}
				downListTotalNum--;
				if (downListTotalNum < 0) {
					downListTotalNum = 0;
				}
				nowUploadedDiarysResourceSize += 1000;

			}

			int requestDiaryNums = response.getCount();
			now += requestDiaryNums;
			// Example: 40 server changes give a page of 30, which moves the offset to 30, then a
			// page of 10, which ends the phase. When the last full page ends the list, one more
			// request returns 0 entries.
			if (requestDiaryNums < requestNum) {
				// True only if no entry was handled in this phase and upload just switched here,
				// so both phases are idle and the run finishes.
				if (stateSwitch) {
					stateSwitch = false;
					now = 0;
					total = 0;
					downListTotalNum = 0;
					lastCheck = currentSynTime;
					currentSynTime = 0;
					synStatus = SYN_STATUS_NORMAL;
					isSyning = false;
					saveSynStatus(synStatus);
					sctm.saveLastCheck(lastCheck);
					setErrorCode(synType, 0);
				} else {
					stateSwitch = true;
					startUploadDiary(synType);
				}

				return;
			}
			offset += requestDiaryNums;
		}
		// Reached only after stopSyn, and the list phase is saved so the next run resumes the
		// download.
		saveSynStatus(synStatus);
		isSyning = false;
		setErrorCode(synType, SynService.ERROR_CODE_USER_STOP_SYN);
	}

	/** save current syning diary state. */
	private void saveSynStatus(int code) {
		// commit writes at once, so the saved phase survives if the process ends right after a
		// failure. Mode 0 is MODE_PRIVATE.
		SharedPreferences sp = getSharedPreferences(SYN_STATUS_INFO, 0);
		sp.edit().putInt(SYN_STATUS_NAME, code).commit();
	}

	/** get last syning dirary state. */
	private int getSynStatusInfo() {
		SharedPreferences sp = getSharedPreferences(SYN_STATUS_INFO, 0);
		return sp.getInt(SYN_STATUS_NAME, SYN_STATUS_NORMAL);
	}

	/**
	 * stop syning.
	 */
	@Override
	public void stopSyn() {
		// Only clears the flag. The loops notice it at their next pass or before the next file, so
		// a request already in flight finishes first.
		isGoingSyn = false;
	}

	/**
	 * timer for start a sync thread for network.
	 */
	private void initTimer() {
		if (timer == null) {
			timer = new Timer();
		}

		// The first run starts at once and then every 10 minutes on the timer's own thread. A tick
		// that finds a run active does nothing, and a tick that finds auto-sync turned off stops
		// the loop.
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				if (beginSyn()) {
					boolean isSyn = isCanLoopSynDiary();
					if (isSyn) {
						isGoingSyn = true;
						gotoSynDiary(SynService.SYN_TYPE_LOOPING);
					} else {
						isSyning = false;
						stopLoopSyn();
					}
				}
			}
		}, 0, 10 * 60 * 1000);// time=10 * 60 * 1000
	}

	/**
	 * whether synchronize is working.
	 * 
	 * @return
	 */
	@Override
	public boolean isSyning() {
		return isSyning;
	}

	/**
	 * whether open loop synchron. the function call database to know whether
	 * open.
	 */
	public boolean isCanLoopSynDiary() {

		// Reads the user's auto-sync setting, and each timer tick and each loop pass asks again.
		return JournieSupport.isAutoSyn(SynService.this);
	}

	/**
	 * check login and network, then start to syn diary. not relation of
	 * initTimer.
	 * 
	 * @param synType
	 *            the type of sync to check network state.
	 */
	@Override
	public void gotoSynDiary(int synType) {

		if (GetLoginInfoHelper.isLogin(SynService.this)) {
			long uid = OauthUtil.getUserID(this);
			updateUidForDefaultDiarys(uid);
			if (!NetworkUtil.existNetwork(this)) {
				if (synBinder != null) {
					setErrorCode(synType, ERROR_CODE_NETWORK);
				}
				isSyning = false;
			} else {
				if (JournieSupport.isSynOnlyWifi(this)) {
					// only wifi
					if (!NetworkUtil.isWifiForNetwork(this)) {
						isSyning = false;

						setErrorCode(synType, ERROR_CODE_NO_WIFI);
						return;
					}
				}
				startSynDiary(synType);
			}

		} else {
			isSyning = false;
			OauthUtil.clearOauthLoginInfo(this);
			setErrorCode(synType, ERROR_CODE_USER_LOGOUT);
		}
	}

	/**
	 * The one exit of each run, with code 0 for success. It resets the progress counters, stops
	 * and drops the poller, and holds the outcome until 5 seconds after the client's startTime. It
	 * then calls the listener and broadcasts the code. It does not clear isSyning, which callers
	 * do.
	 */
	public void setErrorCode(int synType, int code) {
		now = 0;
		total = 0;
		downListTotalNum = 0;
		currentSynTime = 0;
		nowUploadedDiarysResourceSize = 0;
		if (synBinder != null) {
			SynBinder.SynProgressThread synProgressThread = synBinder
					.getSynProgressThread();
			if (synProgressThread != null && synProgressThread.isGoingRefresh) {
				synProgressThread.setIsGoingRefresh(false);
			}
			synBinder.setSynProgressThread(null);
			long startTime = synBinder.getStartTime();
			long endTime = Calendar.getInstance().getTimeInMillis();
			// Example: started at T and failing at T + 2000 ms, this sleeps 3000 ms on the sync
			// thread. A startTime of 0 gives a large difference, so there is no wait.
			if (endTime - startTime < 5 * 1000) {
				long delay = 5 * 1000 - endTime + startTime;
				try {
					Thread.sleep(delay);
				} catch (InterruptedException e) {
				}
			}

			// send complete message to notify client to refresh view.
			if (code == 0) {
				synBinder.onSynComplete();
			} else {
				synBinder.onSynFailure(code);
			}
		}

		Intent intent = new Intent("com.journie.syn.error");
		intent.putExtra(SynService.SYN_ERROR_CODE, code);
		// Android 8 and later hand an implicit broadcast to no manifest receiver: this names the app.
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}

	/**
	 * get the mime type for a file extension.
	 * 
	 * @param modify_fix
	 *            the extension of the file.
	 * @return the mime type of the extension, or "*&#47;*" if it is unknown.
	 */
	public static String getMimeTypeByFile(String modify_fix) {
		MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
		return !StringUtils.isEmpty(modify_fix)
				&& mimeTypeMap.hasExtension(modify_fix) ? mimeTypeMap
				.getMimeTypeFromExtension(modify_fix) : "*/*";
	}

}
