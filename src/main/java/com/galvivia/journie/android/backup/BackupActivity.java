/*
 * Lists, creates, restores and deletes diary backups kept as ".VSM" zip archives in the backup
 * folder on the SD card. onStart registers a mount receiver and calls initRetrieveList, which
 * pulls backup_config.xml out of each archive, keeps the archives that fit the current app
 * version, database version and user, and shows them newest first. The backup button leads through
 * two dialogs to startBackup on a worker thread. That method writes diary_info.xml and
 * backup_config.xml, copies attachments into the cache folder and zips them. Tapping a list item
 * leads to gotoRetrieve on a worker thread, which unzips, checks every file's MD5, copies media
 * and writes the diaries to the database. Both paths share the cache folder, the
 * isBackUping/isRetrieving flags and mHandler, which carries all UI work from worker threads to
 * the main thread.
 */
package com.galvivia.journie.android.backup;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galvivia.journie.android.BaseActivity;
import com.galvivia.journie.android.MomentsApplication;
import com.galvivia.journie.android.R;
import com.galvivia.journie.android.account.GetLoginInfoHelper;
import com.galvivia.journie.android.account.OauthUtil;
import com.galvivia.journie.android.adapter.MyDataBaseAdapter;
import com.galvivia.journie.android.diary.Diary;
import com.galvivia.journie.android.syn.SynCommonValue;
import com.galvivia.journie.android.theme.ThemeUtil;
import com.galvivia.journie.android.util.AESEncodeUtil;
import com.galvivia.journie.android.util.IOUtil;
import com.galvivia.journie.android.util.Md5Util;
import com.galvivia.journie.android.util.StringUtils;
import com.galvivia.journie.android.util.Util;
import com.galvivia.journie.android.util.ZIPCompress;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipException;

/**
 * Implements ShowBackUpRemListener and registers itself with the list adapter, so the adapter can
 * push the last backup time into the two header TextViews.
 */
public class BackupActivity extends  BaseActivity implements ShowBackUpRemListener{
	
	private final static String TAG = "BackupActivity";
	
	Button btnBackup;
	Button btnBack;
	TextView tvBackupTimeTitle;
	TextView tvBackupTime;
	
	ListView lvBackupList;
	
	/**
	 * Progress dialog for backups: created on first use by showBackupingRemDialog, hidden by
	 * hideBackupRemDialog and released in onDestroy.
	 */
	BackupingRemDialog backupRemDialog;
	
	/**
	 * Built once by registSDBroadCast and reused on every onStart.
	 */
	IntentFilter filter = null;
	//接收sdcard被挂载的广播
	SDCardMediaMountBroadCast receiver;
	
	/**
	 * Holds the BackUpConfigBean list behind the ListView. Click positions index into its
	 * getConfigList(), so gotoRetrieve and deleteBackupFile read whatever list it holds at that
	 * moment.
	 */
	RetrieveListAdapter retrieveListAdapter;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		// ThemeUtil may supply a skinned view. If it returns null, or setContentView throws, the
		// bundled layout is used.
		View view =  ThemeUtil.getSkinLayoutByActivity(this, 1011);
		
		if(view!=null)
			try {
				this.setContentView(view);
			} catch (Exception e) {
				this.setContentView(R.layout.moments_setting_backup_retrieve);
			}
		else
			this.setContentView(R.layout.moments_setting_backup_retrieve);
		
		


		// If the skinned layout lacks one of the expected ids or holds a view of another type, a
		// cast or the adapter and listener setup throws. The bundled layout is then loaded and the
		// views are bound again.
		try {
			this.findContentViews();	
		} catch (Exception e) {
			this.setContentView(R.layout.moments_setting_backup_retrieve);
			this.findContentViews();
		}
		
		
	}
	
	/**
	 * Binds the views, attaches an empty adapter and installs the listeners. The real list is
	 * filled later by initRetrieveList from onStart.
	 */
	private void findContentViews() {
		
		btnBackup = (Button)this.findViewById(R.id.btnBackUp);
		btnBack = (Button)this.findViewById(R.id.btnBack);
		tvBackupTimeTitle = (TextView)this.findViewById(R.id.tvBackupTimeTitle);
		tvBackupTime = (TextView)this.findViewById(R.id.tvBackupTime);
		
		lvBackupList = (ListView)this.findViewById(R.id.backupList);
		
	
		List<BackUpConfigBean> retrieveList = new ArrayList<BackUpConfigBean>();
		
		retrieveListAdapter =new RetrieveListAdapter(BackupActivity.this, retrieveList, R.layout.moments_setting_backup_listview_item);
		retrieveListAdapter.setBackUpListener(this);
		lvBackupList.setAdapter(retrieveListAdapter);
		retrieveListAdapter.notifyDataSetChanged();
		
		
		this.addClickListeners();
	}
	
	
	/**
	 * 初始化备份文件夹下的文件列表
	 */

	private void initRetrieveList(){
		
		// Returns at once while a backup or restore runs, because this method unzips into and
		// clears the same cache folder they are working in.
		if(isBackUping || isRetrieving)
			return;
		
		if(!IOUtil.existSDCard())
			Toast.makeText(BackupActivity.this, R.string.sdcardRem, 3000).show();
		else{
			// Empties the shown list before scanning, so that if the scan stops early with a toast
			// the list does not keep stale entries.
			retrieveListAdapter.setConfigList(new ArrayList<BackUpConfigBean>());
			retrieveListAdapter.notifyDataSetChanged();
			String backupDir = IOUtil.getBackUpPath();
			
			File file = new File(backupDir);
			if(!file.exists() || !file.isDirectory()){
				Toast.makeText(BackupActivity.this, R.string.setting_retrieve_no_backup_rem, 3000).show();
				return;
			}
			
			//获取到存放的在此版本中可用的备份文件
			File[] allBackupFilesPath = file.listFiles(new FileFilter() {
				
				@Override
				public boolean accept(File pathname) {
					// String.endsWith is case-sensitive, so only names ending in the exact suffix
					// ".VSM" are listed; startBackup writes names in that form.
					return pathname.getName().endsWith(".VSM");
				}
			});
			
			if(allBackupFilesPath.length == 0){
				Toast.makeText(BackupActivity.this, R.string.setting_retrieve_no_backup_rem, 3000).show();
					return;
			}
			
			//获取当前版本号
			int appVersion = 0;
			try {
				// The installed versionCode is the upper bound a backup's app version must not
				// exceed. If it cannot be read, the scan stops and the list stays empty.
				appVersion = BackupActivity.this.getPackageManager().getPackageInfo(
						BackupActivity.this.getPackageName(), 0).versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				Log.e(TAG, "NameNotFoundException:get application version error", e);
				return;
			}
			
			//当前数据库的版本
			int dbVersion = 4;
			
			// -1 stands for no logged-in user. Backups stored with user -1 are listed for
			// everyone.
			long user = -1;
			if(GetLoginInfoHelper.isLogin(BackupActivity.this)){
				user = OauthUtil.getUserID(BackupActivity.this);
			}
			
			List<BackUpConfigBean> retrieveList = null;
			// Every archive's config is extracted to the same path in this folder, read, and the
			// folder cleared again before the next archive, so one file name serves the whole
			// loop.
			String zipCompressDir = IOUtil.getBackUpCachePath();
			for(File zipFile:allBackupFilesPath){
				String zipCompressFileDir = null;
				// A false return or any of these exceptions skips only this archive, so one
				// damaged file does not stop the scan of the others.
				try {
					//将配置文件从对应备份配置文件中解压出来
					if(!ZIPCompress.unZipSpecialFile(zipFile, 
							"backup_config.xml", zipCompressDir))
						continue;
				} catch (ZipException e) {
					Log.e(TAG, "ZipException:"+zipFile.getName(), e);
					continue;
				} catch (FileNotFoundException e) {
					Log.e(TAG, "FileNotFoundException:zipFile->"+zipFile.getName()
							+",not exist file->"+"backup_config.xml", e);
					continue;
				} catch (NullPointerException e){
					Log.e(TAG, "NullPointerException:zip or config file.", e);
					continue;
				} catch (IOException e) {
					Log.e(TAG, "IOException:unzip error.", e);
					continue;
				}
				
				// The location where unZipSpecialFile placed the extracted config.
				zipCompressFileDir = zipCompressDir + File.separator + "backup_config.xml";
				File configFile = new File(zipCompressFileDir);
				//判断解压出的配置文件是否存在
				if(configFile.exists()){
					BackUpHelper backUpHelper = new BackUpHelper();
					BackUpConfigBean backUpConfigBean = null;
					try {
						// Parse failures and a null result all clear the cache folder and move on
						// to the next archive.
						backUpConfigBean = backUpHelper.parse(new FileInputStream(configFile));
					} catch (FileNotFoundException e) {
						Log.e(TAG, "FileNotFoundException:"+configFile.getName(), e);
						//删除之前生成的缓存文件夹及文件	
						clearCacheDir(zipCompressDir);
						continue;
					}catch ( Exception e) {
						Log.e(TAG, "Exception:parse error.", e);
						//删除之前生成的缓存文件夹及文件	
						clearCacheDir(zipCompressDir);
						continue;
					}
					
					if(backUpConfigBean==null){
						//删除之前生成的缓存文件夹及文件
						clearCacheDir(zipCompressDir);
						continue;
					}
					
					
					//将备份文件名称一起赋值到backUpConfigBean中
					backUpConfigBean.setFileName(zipFile.getName());
					//记录备份文件大小
					backUpConfigBean.setFileSize(zipFile.length());
					//判断:备份时APP版本号 <= 当前版本号，备份时数据库版本 <= 当前数据库版本，备份用户id = -1或等于当前用户，加入到备份列表中去,否则不加入到备份列表中
					int backupAppVersion = backUpConfigBean.getAppVersion();
					int backupDBVersion = backUpConfigBean.getDbVersion();
					long backupUserId = backUpConfigBean.getUserId();
					// Example: installed versionCode 20 and database version 4. A backup with app
					// 18, db 4 and user -1 is listed. One made with app 21, or db 5, or by another
					// user id is left out.
					if(backupAppVersion<=appVersion && backupDBVersion<=dbVersion
						&& (backupUserId == -1 || backupUserId == user)){
						// Created only when the first archive qualifies; it stays null if none
						// does, which the check after the loop handles.
						if(retrieveList==null)
							retrieveList = new ArrayList<BackUpConfigBean>();
						retrieveList.add(backUpConfigBean);
					
					}
					
					//用该备份文件完后,删除之前生成的缓存文件夹及文件
					clearCacheDir(zipCompressDir);
				}
			}
			if(retrieveList==null || retrieveList.size()==0){
				Toast.makeText(BackupActivity.this, R.string.setting_retrieve_no_backup_rem, 3000).show();
				return;
			}
			
			//按备份时间排序
			Collections.sort(retrieveList, new Comparator<BackUpConfigBean>() {

				@Override
				public int compare(BackUpConfigBean lhs,
						BackUpConfigBean rhs) {
					// Orders by backupTime descending, so a backup at time 200 appears above one
					// at time 100.
					return (rhs.getBackupTime()>lhs.getBackupTime())?1:-1;
				}
			});
			
			retrieveListAdapter.setConfigList(retrieveList);
			retrieveListAdapter.notifyDataSetChanged();
		}
		
	}
	
	/**
	 * Tap opens the restore confirmation unless a restore is running. Long press opens the delete
	 * confirmation. The back button finishes the activity.
	 */
	private void addClickListeners() {
		
		lvBackupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				if(isRetrieving)
					Toast.makeText(BackupActivity.this, R.string.setting_retrieve_progress_dialog_message, 3000).show();
				else
					showRetrieveRemDialog(position);
			}
		});
		
		lvBackupList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				showDeleteRemDialog(position);
				
				// Returning true marks the long press as consumed, so the item click listener does
				// not also fire for it.
				return true;
			}
		});
		
		
		btnBackup.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loadBackup();
			}
		});
				
		btnBack.setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View v) {
				BackupActivity.this.finish();
			}
		});
		
	}
	
	//正在备份的标志
	private boolean isBackUping = false;
	
	/**
	 * A press during a running backup is ignored. Otherwise a confirmation leads to the file-name
	 * dialog.
	 */
	private void loadBackup(){
		if(isBackUping)
			return;
		
		new AlertDialog.Builder(this).setMessage(R.string.setting_backup_dialog_rem_message)
		.setPositiveButton(R.string.setting_backup_dialog_rem_pos_btn_text, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				showCheckFileNameDialog();
			}
		})
		.setNegativeButton(R.string.setting_backup_dialog_rem_neg_btn_text, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		}).create().show();
	
	}
	
	/**
	 * Asks for the archive name in an EditText sized 100 by 30 pixels. It is prefilled with the
	 * current time in milliseconds.
	 */
	protected void showCheckFileNameDialog(){
		final EditText etFileName = new EditText(this);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(100, 30);
		etFileName.setLayoutParams(layoutParams);
		//默认显示的文件名称是当前的毫秒数
		String fileName = String.valueOf(Calendar.getInstance().getTimeInMillis());
		etFileName.setText(fileName);
		
		new AlertDialog.Builder(this).setTitle(R.string.setting_backup_dialog_rem_title_file_name)
			.setView(etFileName)
		.setPositiveButton(R.string.setting_backup_dialog_rem_pos_btn_text, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String tempFileName = etFileName.getText().toString();
				
				// An empty name only shows a toast; no backup thread is started.
				if(StringUtils.isEmpty(tempFileName)){
					Toast.makeText(BackupActivity.this, R.string.setting_backup_file_name_not_empty, 3000).show();
					return;
				}
				
				final String desFileName = tempFileName;
				//启动线程备份
				new Thread(){
					public void run() {
						try {
							startBackup(desFileName);
						} catch (PackageManager.NameNotFoundException e) {
							Log.e(TAG, "NameNotFoundException:backup package name", e);
							return;
						}
					};
				}.start();
			}
		})
		.setNegativeButton(R.string.setting_backup_dialog_rem_neg_btn_text, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		}).create().show();
	}
	/**
	 * Runs on a worker thread and posts every UI action through mHandler. It sets isBackUping and
	 * gathers the diaries. It writes diary_info.xml, then backup_config.xml holding the MD5s,
	 * copies attachments and zips everything. Each exit goes through showBackupSucRem or
	 * showBackupFailRem (or the no-diary branch), which clear the flag, and then through
	 * hideBackupRemDialog.
	 */
	@SuppressLint("ShowToast") protected void startBackup(String inputFileName) throws PackageManager.NameNotFoundException{
		if(!IOUtil.existSDCard()){
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					Toast.makeText(BackupActivity.this, R.string.sdcardRem, 3000).show();
				}
			});
		}
		else{
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					showBackupingRemDialog();
					
				}
			});
			
			//备份正在进行中
			isBackUping = true;
			//日记备份操作
			
			//备份时间
			Calendar cal = Calendar.getInstance();
			long backupTime = cal.getTimeInMillis();
			
			//当前App版本
			int appVersion = this.getPackageManager().getPackageInfo(BackupActivity.this.getPackageName(), 0).versionCode;
			//当前数据库的版本
			int dbVersion = 4;
			//当前用户
			long userID = -1;
			if(GetLoginInfoHelper.isLogin(BackupActivity.this)){
				userID = OauthUtil.getUserID(BackupActivity.this);
			}
			
			// Shared static database adapter; it is created and opened here if no other screen has
			// done so.
			if(MomentsApplication.adapter == null){
				MomentsApplication.adapter = new MyDataBaseAdapter(BackupActivity.this);
				MomentsApplication.adapter.open();
			}
			
			// Diaries for userID (-1 when logged out) that the adapter selects for backup.
			Cursor cursor = MomentsApplication.adapter.fetchAllNeedBackUpDiary(userID);
			//判断是否存在日记数据
			if(cursor==null || cursor.getCount()==0){
				
				// No diaries: a toast is shown and the dialog hidden on the UI thread, the cursor
				// is closed, and the flag is cleared so a new backup can start.
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						Toast.makeText(BackupActivity.this, R.string.backup_no_diary_rem, 3000).show();
						hideBackupRemDialog();
					}
				});
				
				if(cursor!=null)
					cursor.close();
				
				isBackUping = false;
				return;
			}

			//符合备份条件的日记列表
			List<Diary> diaryList = new ArrayList<Diary>();
			//记录需要备份的所有日记content中的附件列表
			List<BackUpResourceBean> resourceAllList = new ArrayList<BackUpResourceBean>();
			
			BackUpHelper helper = new BackUpHelper();
			cursor.moveToFirst();
			//取出备份日记列表
			while(!cursor.isAfterLast()){
				// Each row is copied into a Diary, looking up columns by name.
				Diary diary = new Diary();
				diary.setId(cursor.getLong(cursor.getColumnIndex("_id")));
				diary.setNoteID(cursor.getLong(cursor.getColumnIndex("_noteid")));
				diary.setCharacterSize(cursor.getInt(cursor.getColumnIndex("_size")));
				diary.setFonts(cursor.getString(cursor.getColumnIndex("_fonts")));
				diary.setColor(cursor.getString(cursor.getColumnIndex("_color")));
				diary.setCreateDate(cursor.getLong(cursor.getColumnIndex("_createdate")));
				diary.setLastModified(cursor.getLong(cursor.getColumnIndex("_lastmodified")));
				diary.setHeart(cursor.getString(cursor.getColumnIndex("_heart")));
				diary.setOperation(cursor.getInt(cursor.getColumnIndex("_operation")));
				diary.setSummary(cursor.getString(cursor.getColumnIndex("_summary")));
				diary.setContent(cursor.getString(cursor.getColumnIndex("_content")));
				diary.setWeather(cursor.getInt(cursor.getColumnIndex("_weather")));
				diary.setVersion(cursor.getLong(cursor.getColumnIndex("_version")));
				diary.setUserId(cursor.getLong(cursor.getColumnIndex("_userid")));
				diary.setWallPaper(cursor.getString(cursor.getColumnIndex("_wallpaper")));
				diary.setGroup(cursor.getString(cursor.getColumnIndex("_group")));
				//记录需要备份的日记
				diaryList.add(diary);
				
				// A row with empty content is still backed up but contributes no attachments.
				if(StringUtils.isEmpty(diary.getContent()))
					;//当前有可能只有记录ID，用空日记描述
				else{
					//获取content附件列表
					List<BackUpResourceBean> resourceList = helper.getResourceList(diary.getContent());
					// getResourceList extracts the attachments referenced by the content; a null
					// result means there are none.
					if(resourceList!=null)
						resourceAllList.addAll(resourceList);
					
				}
				cursor.moveToNext();
			}
			
			cursor.close();
		
			//需要压缩的文件列表
			List<File> fileList = new ArrayList<File>();
			
			//初始化备份时文件读取、写入临时文件的路劲
			String backUpCacheDir = IOUtil.getBackUpCachePath();
			// The cache folder is created if missing and then emptied, so this run starts from an
			// empty folder.
			File cacheDirFile = new File(backUpCacheDir);
			if(!cacheDirFile.exists())
				cacheDirFile.mkdirs();
			//清空缓存文件夹
			clearCacheDir(backUpCacheDir);
			
			//生成日记内容文件，并加入到压缩列表中去
			String contentXML = this.getBackUpContentXMLStr(backupTime, appVersion, dbVersion, userID, diaryList);
			//生成输出流写入文件
			File contentFile = new File(backUpCacheDir+ File.separator +"diary_info.xml");
			try {
				
				// The nested finally closes the stream even when write or flush throws.
				BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(contentFile));
				try {
					out.write(contentXML.getBytes());
					
					out.flush();
				} finally {
					out.close();
				}
				
				//将备份日记资源文件添加到资源文件列表中
				BackUpResourceBean burb = new BackUpResourceBean();
				// diary_info.xml is listed as a resource so that its MD5 is stored in the config
				// and checked on restore. Its path is only the name, because the copy loop below
				// skips this entry.
				burb.setType(SynCommonValue.DIARY_MEDIA_RESOURCE_TYPE_OTHER);//日记内容文件类型
				burb.setName("diary_info.xml");//日记内容文件
				burb.setPath("diary_info.xml");//临时保存路径
				//日记内容文件的md5
				String md5 = Md5Util.getMd5ForFile(contentFile.getAbsolutePath(), "MD5");
				
				burb.setMd5(md5);
				//将burb添加到资源文件列表中
				resourceAllList.add(burb);
				
				
			} catch (FileNotFoundException e) {
				Log.e(TAG, "FileNotFoundException->backup:diary_info.xml", e);
				// Any failure resets the flag, clears the cache and shows the failure toast; the
				// progress dialog is then hidden.
				showBackupFailRem(backUpCacheDir);
				hideBackupRemDialog();
				return;
			} catch (IOException e) {
				Log.e(TAG, "IOException->backup:diary_info.xml", e);
				showBackupFailRem(backUpCacheDir);
				hideBackupRemDialog();
				return;
			} catch (NoSuchAlgorithmException e) {
				Log.e(TAG, "NoSuchAlgorithmException->backup:md5 diary_info.xml", e);
				showBackupFailRem(backUpCacheDir);
				hideBackupRemDialog();
				return;
			}
			fileList.add(contentFile);
			
			//生成配置文件
			String config = this.getBackUpConfigXMLStr(backupTime, appVersion, dbVersion, userID, resourceAllList);
			//生成输出流写入缓存文件夹
			File configFile = new File(backUpCacheDir+ File.separator +"backup_config.xml");
			try {
				// The config is written only after diary_info.xml, because it needs that file's
				// MD5 from resourceAllList.
				BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(configFile));
				try {
					out.write(config.getBytes());
					
					out.flush();
				} finally {
					out.close();
				}
				
			} catch (FileNotFoundException e) {
				Log.e(TAG, "FileNotFoundException->backup:config.xml", e);
				showBackupFailRem(backUpCacheDir);
				hideBackupRemDialog();
				return;
			} catch (IOException e) {
				Log.e(TAG, "IOException->backup:config.xml", e);
				showBackupFailRem(backUpCacheDir);		
				hideBackupRemDialog();
				return;
			}
			fileList.add(configFile);
			
			
			//将日记资源文件复制到缓存目录
			if(resourceAllList!=null && resourceAllList.size()>0){
				File file = null;
				//将资源文件列表中处理名称相同的资源文件
				this.removeAllSameNameFiles(resourceAllList);
				
				// Entries are first collapsed by removeAllSameNameFiles, so each distinct resource
				// is copied and zipped only once.
				for(BackUpResourceBean resource:resourceAllList){
					String name = resource.getName();
					String path = resource.getPath();
					//如果资源的名称或者路径为空,提示备份失败
					if(StringUtils.isEmpty(name) || StringUtils.isEmpty(path)){
						// A single resource without a name or path aborts the whole backup.
						Log.d(TAG, "resource:null");
						showBackupFailRem(backUpCacheDir);					
						hideBackupRemDialog();
						return;
					}
					//跳过日记内容文件,将其他资源文件复制到缓存目录下
					if(!name.equalsIgnoreCase("diary_info.xml")){
						//缓存目录下的目标文件路径
						String desPath = backUpCacheDir+File.separator+name;
						// Copies the attachment to cache/<name> in 4096-byte chunks. The inner
						// finally closes the output and the outer one closes the input.
						try {
							//输入流、输出流(写到压缩目录下)
							BufferedInputStream in = new BufferedInputStream(new FileInputStream(new File(path)));
							try {
								BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(new File(desPath)));
								try {
									byte[] bytes = new byte[4096];
									int len;
									while(true){
										len = in.read(bytes);
										
										if(len==-1)
											break;
										
										out.write(bytes, 0, len);
									}
									
									out.flush();
								} finally {
									out.close();
								}
							} finally {
								in.close();
							}
							
						} catch (FileNotFoundException e) {
							Log.e(TAG, "FileNotFoundException->resource:"+path, e);
							showBackupFailRem(backUpCacheDir);
							hideBackupRemDialog();
							return;
						} catch (IOException e) {
							Log.e(TAG, "IOException->resource write error:"+path, e);
							showBackupFailRem(backUpCacheDir);		
							hideBackupRemDialog();
							return;
						}
						// The cache copy, stored under the resource's name, is what goes into the
						// archive, not the original file.
						file = new File(desPath);
						fileList.add(file);
					
					}
					
				}
			}
			
			
			//压缩文件保存到备份文件夹中
			String basicDir = IOUtil.getBackUpPath();
		
			
			//生成的压缩文件
			File zipFile = new File(basicDir+File.separator+inputFileName+ ".VSM");
			// Example: the name "trip" produces trip.VSM in the backup folder, which
			// initRetrieveList's filter accepts.
			try {
				ZIPCompress.zipFiles(fileList, zipFile);
				
			} catch (IOException e) {
				Log.e(TAG, "IOException->zip compress error:", e);
				showBackupFailRem(backUpCacheDir);
				hideBackupRemDialog();
				return;
				
			}
			
			// The success path clears the cache and the flag, then posts the toast and a list
			// refresh; the dialog is hidden after that.
			showBackupSucRem(backUpCacheDir);
			hideBackupRemDialog();
			
		}
	}
	
	/**
	 * Runs the list through a HashSet, so entries that BackUpResourceBean's equals and hashCode
	 * treat as the same collapse into one. The list is changed in place, and its new order follows
	 * the set's iteration order.
	 */
	private void removeAllSameNameFiles(
			List<BackUpResourceBean> resourceAllList) {
		if(resourceAllList==null || resourceAllList.size()==0)
			return;
		
		Set<BackUpResourceBean> set = new HashSet<BackUpResourceBean>();
		set.addAll(resourceAllList);
		resourceAllList.clear();
		resourceAllList.addAll(set);
	}

	/**
	 * Posted through mHandler so worker threads can call it. It cancels only a dialog that exists
	 * and is showing.
	 */
	protected void hideBackupRemDialog(){
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				if(backupRemDialog!=null){
					if(backupRemDialog.isShowing())
						backupRemDialog.cancel();
				}
			}
		});
	}
	//正在备份消息框
	protected void showBackupingRemDialog() {
		// Touches the UI directly, so it must run on the main thread; startBackup reaches it
		// through mHandler.post. The dialog is created once and reused.
		if(backupRemDialog==null)
			backupRemDialog = new BackupingRemDialog(this, R.style.Theme_CustomDialog);
		
		backupRemDialog.setMessage(this.getString(R.string.setting_backup_progress_dialog_rem_message));
		if(!backupRemDialog.isShowing())
			backupRemDialog.show();
	}
	
	/**
	 * Progress dialog for restores, handled like backupRemDialog.
	 */
	BackupingRemDialog retrieveRemDialog;
	//正在恢复日记消息框
	protected void showRetrievingRemDialog() {
		// Posts its own work, so gotoRetrieve can call it directly from the worker thread.
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				if(retrieveRemDialog==null)
					retrieveRemDialog =new BackupingRemDialog(BackupActivity.this, R.style.Theme_CustomDialog);
				
				retrieveRemDialog.setMessage(BackupActivity.this.getString(R.string.setting_retrieve_progress_dialog_rem_message));
				if(!retrieveRemDialog.isShowing())
					retrieveRemDialog.show();
			}
		});
	}
	
	//隐藏正在恢复日记消息框
	protected void hideRetrieveRemDialog() {
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				if(retrieveRemDialog!=null){
					if(retrieveRemDialog.isShowing())
						retrieveRemDialog.cancel();
				}
			}
		});
	}
	
	
	//清空指定的缓存文件夹
	private void clearCacheDir(String dir){
		
		// Deletes only the folder's direct children. A missing path or one that is not a folder
		// returns without doing anything, and a non-empty subfolder is not removed because
		// File.delete fails on it.
		File file = new File(dir);
		if(!file.exists() || !file.isDirectory())
			return;
		
		
		//删除缓存文件夹中的所有文件
		File[] files = file.listFiles();
		for(File f:files){
			if(f.exists())
				f.delete();
		}
	}
	
	/**
	 * Clears isBackUping before posting the refresh, so the initRetrieveList guard does not block
	 * the list update that shows the new archive.
	 */
	private void showBackupSucRem(final String backUpCacheDir) {
		isBackUping = false;
		//清空生成的缓存文件
		clearCacheDir(backUpCacheDir);
		
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				Toast.makeText(BackupActivity.this, R.string.setting_backup_rem_success, 3000).show();
				
				//备份结束后，重新更新日记备份列表
				BackupActivity.this.initRetrieveList();
				
			}
		});
	}
	
	/**
	 * Replaces '&' first, so the entities added for '<' and '>' are not escaped again. Example:
	 * "a<b&c" becomes "a<b&amp;c" and then "a&lt;b&amp;c". Null is returned unchanged.
	 */
	private static String escapeXml(String s) {
		if(s==null)
			return null;
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
	
	//获取记录备份日记内容的xml文件的内容字符串
	private String getBackUpContentXMLStr(long backupTime,
			int appVersion, int dbVersion, long userId, List<Diary> diaryList) {
		// Builds diary_info.xml: the user, the time and a curversion block, then one item per
		// diary. An empty or null list produces only the header block.
		StringBuilder builder = new StringBuilder();
		
		builder.append("<?xml version='1.0' encoding='utf-8'?>\n");
		builder.append("<root>\n");
		builder.append("\t<user>").append(userId).append("</user>\n");
		builder.append("\t<time>").append(backupTime).append("</time>\n");
		builder.append("\t<curversion>\n");
		builder.append("\t\t<app>").append(appVersion).append("</app>\n");
		builder.append("\t\t<database>").append(dbVersion).append("</database>\n");
		builder.append("\t</curversion>\n");
		if(diaryList==null || diaryList.size()==0){
			builder.append("</root>");
			return builder.toString();
		}
		
		builder.append("\t<diary>\n");
		for(Diary diary:diaryList){
			String summary = diary.getSummary();
			
			//加密
			try {
				// Summary and content are AES-encrypted through AESEncodeUtil. If encryption
				// throws, the unencrypted value is written instead and the error is logged.
				summary = AESEncodeUtil.encrypt("BACKUP_AES_KEY_PLACEHOLDER", summary);
			} catch (Exception e) {
				summary = diary.getSummary();
				Log.e(TAG, "Exception:AES encrypt error", e);
			}
			
			String content = diary.getContent();
			
			//加密
			try {
				content = AESEncodeUtil.encrypt("BACKUP_AES_KEY_PLACEHOLDER", content);
			} catch (Exception e) {
				//AES encrypt content error
				content = diary.getContent();
				Log.e(TAG, "Exception:AES encrypt error", e);
			}
			
			// The remaining text fields go through escapeXml; numeric fields are appended as they
			// are.
			builder.append("\t\t<item>\n")
			.append("\t\t\t<id>").append(diary.getId()).append("</id>\n")
			.append("\t\t\t<noteid>").append(diary.getNoteID()).append("</noteid>\n")
			.append("\t\t\t<heart>").append(escapeXml(diary.getHeart())).append("</heart>\n")
			.append("\t\t\t<weather>").append(diary.getWeather()).append("</weather>\n")
			//summary和content已加密,防止原生的字符串中有特殊字符导致不能正确解析
			.append("\t\t\t<summary>").append(summary).append("</summary>\n")
			.append("\t\t\t<content>").append(content).append("</content>\n")
			.append("\t\t\t<fonts>").append(escapeXml(diary.getFonts())).append("</fonts>\n")
			.append("\t\t\t<charactersize>").append(diary.getCharacterSize()).append("</charactersize>\n")
			.append("\t\t\t<color>").append(escapeXml(diary.getColor())).append("</color>\n")
			.append("\t\t\t<group>").append(escapeXml(diary.getGroup())).append("</group>\n")
			.append("\t\t\t<createdate>").append(diary.getCreateDate()).append("</createdate>\n")	
			.append("\t\t\t<lastmodifi>").append(diary.getLastModified()).append("</lastmodifi>\n")
			.append("\t\t\t<operation>").append(diary.getOperation()).append("</operation>\n")
			.append("\t\t\t<version>").append(diary.getVersion()).append("</version>\n")
			.append("\t\t\t<userid>").append(diary.getUserId()).append("</userid>\n")
			.append("\t\t\t<wallpaper>").append(escapeXml(diary.getWallPaper())).append("</wallpaper>\n")
			.append("\t\t</item>\n");
		}
		builder.append("\t</diary>\n");
		builder.append("</root>");
		return builder.toString();
	}

	/**
	 * Called from the worker thread on every backup error: it resets the flag and clears the cache
	 * at once, and posts only the toast.
	 */
	private void showBackupFailRem(final String backUpCacheDir) {
		isBackUping = false;
		//清空生成的缓存文件
		clearCacheDir(backUpCacheDir);
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				Toast.makeText(BackupActivity.this, R.string.setting_backup_rem_failure, 3000).show();
			}
		});
	}
	
	//获取备份配置xml文件的内容字符串
	private String getBackUpConfigXMLStr(long backupTime,
			int appVersion,
			int dbVersion,
			long userId,
			List<BackUpResourceBean> resourceList) {
		// Builds backup_config.xml: user, time and a version block, then one item per resource
		// with its name, type and MD5. initRetrieveList filters on the user and version fields,
		// and gotoRetrieve checks files against the MD5 entries.
		StringBuilder builder = new StringBuilder();
		
		builder.append("<?xml version='1.0' encoding='utf-8'?>\n");
		builder.append("<root>\n");
		builder.append("\t<user>").append(userId).append("</user>\n");
		builder.append("\t<time>").append(backupTime).append("</time>\n");
		builder.append("\t<version>\n");
		builder.append("\t\t<app>").append(appVersion).append("</app>\n");
		builder.append("\t\t<database>").append(dbVersion).append("</database>\n");
		builder.append("\t</version>\n");
		if(resourceList==null || resourceList.size()==0){
			builder.append("</root>");
			return builder.toString();
		}
		builder.append("\t<resource>\n");
		for(BackUpResourceBean resourceBean:resourceList){
			builder.append("\t\t<item name='").append(resourceBean.getName()).append("'>\n")
			.append("\t\t\t<type>").append(resourceBean.getType()).append("</type>\n")
			.append("\t\t\t<md5>").append(resourceBean.getMd5()).append("</md5>\n")
			.append("\t\t</item>\n");
		}
		builder.append("\t</resource>\n");
		builder.append("</root>");
		return builder.toString();
	}

	@Override
	public void showBackUpDiaryRem(boolean hasBackUpDiary, String backUpTime) {
		//设置上一次备份时间,如果没有备份日记，则显示没有备份记录
		if(!hasBackUpDiary){
			tvBackupTimeTitle.setText(R.string.backup_time_rem_no);
			tvBackupTime.setText(null);
		}else{
			tvBackupTimeTitle.setText(R.string.backup_time_title);
			tvBackupTime.setText(backUpTime);
		}
	}

	@Override
	public void onBackUpStateChange(final String updatedBackUpTime) {
		// A null or empty time counts as no backup.
		this.showBackUpDiaryRem(!StringUtils.isEmpty(updatedBackUpTime), updatedBackUpTime);
			
	}


	/**
	 * The restore runs on a new thread because unzipping, hashing, copying and database writes are
	 * slow. pos is fixed when the dialog is built.
	 */
	protected void showRetrieveRemDialog(final int pos) {
		new AlertDialog.Builder(this).setTitle(R.string.retrieve).setMessage(R.string.setting_retrieve_diary_dialog_rem_message)
		.setPositiveButton(R.string.deleteOK, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//启动线程
				new Thread(){
					public void run() {
						gotoRetrieve(pos);
					};
				}.start();
				
			}
		})
		.setNegativeButton(R.string.deleteCancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).create().show();
	}
	
	//正在读取的标志
	private boolean isRetrieving = false;
	
	/**
	 * Constructed with the activity on the main thread, so the Runnables posted from the backup
	 * and restore threads run on the UI thread.
	 */
	private Handler mHandler = new Handler();
	/**
	 * 从选中的备份文件恢复日记.比较耗时,在线程中调用
	 * @param pos
	 */
	protected void gotoRetrieve(int pos) {
		// Runs on the worker thread. It unzips the whole archive into the cache, then checks every
		// MD5 entry before copying anything. A missing or altered file therefore fails the restore
		// before any media folder or the database is touched. After that it copies media by type,
		// parses diary_info.xml and writes the diaries for the current user.
		if(!IOUtil.existSDCard()){
			isRetrieving = false;
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					Toast.makeText(BackupActivity.this, R.string.sdcardRem, 3000).show();
				}
			});
		}
		else{
			//正在读取备份列表标志
			isRetrieving = true;
			//显示正在读取的对话框
			showRetrievingRemDialog();
			// pos indexes the adapter's current list.
			List<BackUpConfigBean> configList = retrieveListAdapter.getConfigList();
			BackUpConfigBean config = configList.get(pos);
			//备份文件缓存文件夹
			String backupCacheDir = IOUtil.getBackUpCachePath();
			//检测缓存文件夹是否存在
			File cacheDirFile = new File(backupCacheDir);
			if(!cacheDirFile.exists())
				cacheDirFile.mkdirs();
			String fileName = config.getFileName();
			//得到sd卡上存的zip文件
			File zipFile = new File(IOUtil.getBackUpPath()+File.separator+fileName);
			try {
				// A false return means the archive could not be unpacked or held nothing to
				// unpack; this ends the restore like an exception does.
				if(!ZIPCompress.unZipFile(zipFile, backupCacheDir)){
					//zip解压错误，或者不存在可以解压的内容
					//取消对话框
					hideRetrieveRemDialog();
					//取消正在读取的标志
					showRetrieveFailRem();
					
					return;
				}
			} catch (ZipException e) {
				Log.e(TAG, "ZipException:fileName->"+fileName, e);
				//取消对话框
				hideRetrieveRemDialog();
				//取消正在读取的标志
				showRetrieveFailRem();
				return;
			} catch (IOException e) {
				Log.e(TAG, "IOException:fileName->"+fileName, e);
				//取消对话框
				hideRetrieveRemDialog();
				//取消正在读取的标志
				showRetrieveFailRem();
				return;
			}
			//判断所有资源文件是否都在
			
			Map<String, BackUpResourceBean> md5Map = config.getResourceMd5Map();
			// An empty or missing map fails the restore. A backup made by startBackup always lists
			// at least diary_info.xml.
			if(md5Map==null || md5Map.size()<=0){
				Log.w(TAG, "resource md5 map is null.");
				//取消对话框
				hideRetrieveRemDialog();
				//取消正在读取的标志
				showRetrieveFailRem();
				return;
			}
			for(String fileName2:md5Map.keySet()){
				File file = new File(backupCacheDir+File.separator+fileName2);
				// Names that resolve outside the cache folder fail the restore. Example: with the
				// cache at /c, the name "../x" resolves to /x, which lacks the prefix "/c/".
				if(!isInsideDir(cacheDirFile, file) || !file.exists()){
					Log.w(TAG, "file not found:fileName"+fileName2);
					
					//取消对话框
					hideRetrieveRemDialog();
					//取消正在读取的标志
					showRetrieveFailRem();
					return;
				}
				//检测md5是否相等
				String md5 = null;
				try {
					md5 = Md5Util.getMd5ForFile(file.getAbsolutePath(), "MD5");
				} catch (FileNotFoundException e) {
					Log.e(TAG, "FileNotFoundException:file->"+fileName2, e);
					//取消对话框
					hideRetrieveRemDialog();
					//取消正在读取的标志
					showRetrieveFailRem();
					return;
				} catch (NoSuchAlgorithmException e) {
					Log.e(TAG, "NoSuchAlgorithmException:md5 error",e);
					//取消对话框
					hideRetrieveRemDialog();
					//取消正在读取的标志
					showRetrieveFailRem();
					return;
				} catch(IOException e){
					Log.e(TAG, "IOException:file->"+fileName2,e);
					//取消对话框
					showRetrieveFailRem();
					hideRetrieveRemDialog();
					return;
				}
				// The comparison ignores case, so upper- and lower-case hex digests match.
				String configMd5 = md5Map.get(fileName2).getMd5();
				if(StringUtils.isEmpty(md5) || StringUtils.isEmpty(configMd5)
						|| !md5.equalsIgnoreCase(configMd5)){
					Log.w(TAG, "md5 or configMd5 is empty or md5 != configMd5:file->"+fileName2);
					
					//取消对话框
					hideRetrieveRemDialog();
					//取消正在读取的标志
					showRetrieveFailRem();
					return;
				}
			}
			
			
			//解析资源文件,将其移动到响应的文件目录中去
			if(md5Map!=null && md5Map.size()>0){
				// Second pass: every file has now been verified, so the media can be copied.
				for(String fileName2:md5Map.keySet()){
					//文件的缓存目录
					File tempFile = new File(backupCacheDir+File.separator+fileName2);
					//需要移动到的文件夹
					String desDir = null;
					
					int type = md5Map.get(fileName2).getType();
					
					// PIC and PAINT go to the photo folder, HANDWRITING and RECORD to the
					// record/music folder, and VIDEO to the video folder. MAP and every other
					// type, including diary_info.xml, reach continue and are not copied.
					switch (type) {
					case SynCommonValue.DIARY_MEDIA_RESOURCE_TYPE_PIC:
					case SynCommonValue.DIARY_MEDIA_RESOURCE_TYPE_PAINT:
						//复制图片到图片保存目录
						desDir = IOUtil.getPhotoSaveDir();
						break;
					case SynCommonValue.DIARY_MEDIA_RESOURCE_TYPE_HANDWRITING:
					case SynCommonValue.DIARY_MEDIA_RESOURCE_TYPE_RECORD:
						//复制录音或音乐到录音保存目录
						desDir = IOUtil.getRecordOrMusicSaveDir();
						break;
					case SynCommonValue.DIARY_MEDIA_RESOURCE_TYPE_VIDEO:
						//复制视频到视频保存目录
						desDir = IOUtil.getVideoSaveDir();
						break;
					case SynCommonValue.DIARY_MEDIA_RESOURCE_TYPE_MAP:
						desDir = IOUtil.getMapSaveDir();
						
						//地图截图不需要复制到sd卡系统文件夹中
						continue;
					default:
						continue;
					}
					
					try {
						// A failed copy ends the restore; files copied earlier in the loop stay
						// where they were written.
						this.copyResourceFile(tempFile, desDir);
					} catch (IOException e) {
						Log.e(TAG, "IOException:copy file error->"+tempFile.getName(), e);
						//取消对话框
						hideRetrieveRemDialog();
						//取消正在读取的标志
						showRetrieveFailRem();
						return;
					}
				}
			}
			
			//获取备份的日记内容文件			
			String contentFilePath = "diary_info.xml";
			// The diary data extracted from the archive; without it there is nothing to restore.
			File contentFile = new File(backupCacheDir+File.separator+contentFilePath);

			if(!contentFile.exists()){
				
				Log.d(TAG, "file not exist:"+contentFilePath);
				//取消对话框
				hideRetrieveRemDialog();
				//取消正在读取的标志
				showRetrieveFailRem();
				return;
			}
			//解析日记内容文件
			BackUpHelper helper = new BackUpHelper();
			BackUpDiaryBean diaryBean = null;
			try {
				// Any parse exception, or a null result below, fails the restore and clears the
				// cache.
				diaryBean = helper.parseDiary(new FileInputStream(contentFile));
			} catch (FileNotFoundException e) {
				Log.e(TAG, "FileNotFoundException:file->"+contentFile.getName(), e);
				//取消对话框
				hideRetrieveRemDialog();
				//取消正在读取的标志
				showRetrieveFailRem();
				return;
			}
			catch(Exception ex){
				Log.e(TAG, "Exception:parse error->"+contentFile.getName(), ex);
				hideRetrieveRemDialog();
				//取消正在读取的标志
				showRetrieveFailRem();
				return;
				
			}
			if(diaryBean==null){
				Log.e(TAG, "NULLPOINTER:diaryBean");
				//取消对话框
				hideRetrieveRemDialog();
				//取消正在读取的标志
				showRetrieveFailRem();
				return;
			}

			if(MomentsApplication.adapter == null){
				MomentsApplication.adapter = new MyDataBaseAdapter(BackupActivity.this);
				MomentsApplication.adapter.open();
			}
			
			long userId = -1;
			if(GetLoginInfoHelper.isLogin(BackupActivity.this)){
				userId = OauthUtil.getUserID(BackupActivity.this);
			}
			
			
			// Writes the parsed diaries for the current user (-1 when logged out). The boolean
			// result decides which message follows, and the dialog is hidden first.
			boolean flag = MomentsApplication.adapter.retrieveAllDiary(userId, diaryBean.getDiaryList());
			
			//取消对话框
			hideRetrieveRemDialog();
			if(!flag)
				showRetrieveFailRem();
			else
				showRetrieveSucRem();
				
			
		}
		
		
	}
	/**
	 * Clears the cache and the flag, then posts the toast. The backup list is not refreshed here.
	 */
	private void showRetrieveSucRem() {
		//清空生成的缓存文件
		clearCacheDir(IOUtil.getBackUpCachePath());
		
		//取消正在读取的标志
		isRetrieving = false;
		
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				Toast.makeText(BackupActivity.this, R.string.setting_retrieve_diary_rem_succ, 3000).show();
			}
		});
		
	}

	//判断文件是否位于指定文件夹内
	private boolean isInsideDir(File dir, File file) {
		// Compares canonical paths, so "..", "." and symbolic links are resolved first. The
		// separator is appended so that the folder /data/c does not match /data/c2/x. An
		// IOException counts as outside.
		try {
			String base = dir.getCanonicalPath();
			String target = file.getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			Log.e(TAG, "IOException:canonical path error->"+file.getName(), e);
			return false;
		}
	}

	//复制文件到相应的目录中去
	private void copyResourceFile(File resFile, String desDir) throws IOException{
		
		// A missing SD card is reported as FileNotFoundException, a subclass of IOException, so
		// gotoRetrieve's IOException handler covers it too.
		if(!IOUtil.existSDCard()){
			throw new FileNotFoundException("SD card not exist");
			
		}else{
			File desDirFile = new File(desDir);
			
			if(!desDirFile.exists())
				desDirFile.mkdirs();
			
			BufferedInputStream in = null;
			BufferedOutputStream out = null;
			in = new BufferedInputStream(new FileInputStream(resFile));
			try {
				// The target keeps the source's name; FileOutputStream overwrites a file of that
				// name that already exists.
				out = new BufferedOutputStream(new FileOutputStream(desDir+File.separator+resFile.getName()));
				try {
					byte[] bytes = new byte[4096];
					int len = 0;
					while(true){
						len = in.read(bytes);
						if(len==-1)
							break;
						out.write(bytes, 0, len);
					}
					
					out.flush();
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
		}
	}

	
	/**
	 * Clears the cache and the isRetrieving flag at once from the worker thread, then posts the
	 * failure toast.
	 */
	private void showRetrieveFailRem(){
		//清空生成的缓存文件
		clearCacheDir(IOUtil.getBackUpCachePath());
		
		//取消正在读取的标志
		isRetrieving = false;
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				Toast.makeText(BackupActivity.this, R.string.setting_retrieve_diary_rem_fail, 3000).show();
			}
		});	
	}
	
	
	/**
	 * Deletion runs on the UI thread when the user confirms.
	 */
	protected void showDeleteRemDialog(final int position) {
		new AlertDialog.Builder(this).setTitle(R.string.setting_retrieve_list_delete_dialog_title)
		.setMessage(R.string.setting_retrieve_list_delete_dialog_message)
		.setPositiveButton(R.string.deleteOK, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				deleteBackupFile(position);
			}
		})
		.setNegativeButton(R.string.deleteCancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		}).create().show();
	}
	
	/**
	 * Deletes the archive from the SD card and the entry from the adapter list. The entry is
	 * removed whether or not File.delete succeeded. Without an SD card only a toast is shown.
	 */
	protected void deleteBackupFile(int position) {
		List<BackUpConfigBean> configList = retrieveListAdapter.getConfigList();
		BackUpConfigBean configBean = configList.get(position);
		String fileName = configBean.getFileName();
		
		if(IOUtil.existSDCard()){
			File file = new File(IOUtil.getBackUpPath()+File.separator+fileName);
			if(file.exists())
				file.delete();
			
			//从列表中删除
			configList.remove(position);
			retrieveListAdapter.notifyDataSetChanged();
			Toast.makeText(this, R.string.setting_retrieve_list_delete_toast_rem, 3000).show();
			
		}else
			Toast.makeText(this, R.string.sdcardRem, 3000).show();
		
	}

	@Override
	protected void onStart() {
		// The receiver is registered here and unregistered in onStop, so it is active only while
		// the screen is visible. The list is rescanned each time the screen starts.
		this.registSDBroadCast();
		this.initRetrieveList();
		super.onStart();
	}
	
	private void registSDBroadCast() {
		if(receiver==null)
			receiver = new SDCardMediaMountBroadCast();
		if(filter==null){
			filter = new IntentFilter(SDCardMediaMountBroadCast.ACTION_SDCARD_MEDIA_MOUNT);
			// MEDIA_MOUNTED broadcasts carry a file: URI, and a filter without a data scheme would
			// not match them.
			filter.addDataScheme("file");
		}
		this.registerReceiver(receiver, filter);
	}
	
	@Override
	protected void onStop() {
		//取消对SDcard媒体状态的监听
		this.unregisterReceiver(receiver);
		super.onStop();
	}
	
	/**
	 * Rescans the backup list when the SD card is mounted. onReceive runs on the main thread, so
	 * it may update the adapter directly.
	 */
	class SDCardMediaMountBroadCast extends BroadcastReceiver{
		
		public static final String ACTION_SDCARD_MEDIA_MOUNT = "android.intent.action.MEDIA_MOUNTED";
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent==null)
				return;
			
			String action = intent.getAction();
			if(StringUtils.isEmpty(action))
				return;
			
			if(action.equalsIgnoreCase(ACTION_SDCARD_MEDIA_MOUNT))
				initRetrieveList();
		}
		
	}
	
	@Override
	protected void onDestroy() {
		//release dialog
		if(backupRemDialog!=null){
			if(backupRemDialog.isShowing())
				backupRemDialog.dismiss();
			backupRemDialog = null;
		}
		
		if(retrieveRemDialog!=null){
			if(retrieveRemDialog.isShowing())
				retrieveRemDialog.dismiss();
			retrieveRemDialog = null;
		}
		
		super.onDestroy();
		Log.v("tracer", "onDestory BackupActivity");
		// Releases the drawables under rootLayout after the activity is destroyed.
		Util.unbindDrawables(findViewById(R.id.rootLayout));
		System.gc();
	}
	

	
}
