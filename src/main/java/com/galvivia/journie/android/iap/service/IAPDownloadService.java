/*
 * Downloads in-app purchase packages from a background Android service. Download requests arrive
 * as start intents or through the bound IAPBinder, and are appended to a synchronized queue. A
 * single DownloadThread takes tasks from the head of that queue, one at a time. Each package is
 * fetched over HTTP into a per-type, per-id directory. Packages of any type other than 1 are then
 * unzipped and their image files pruned. Clients get progress in two ways: listener callbacks
 * posted through the Handler set on the binder, and a broadcast sent once per second by a helper
 * thread that polls the task's progress field.
 */
package com.galvivia.journie.android.iap.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.galvivia.journie.android.R;
import com.galvivia.journie.android.iap.IAPDownloadListener;
import com.galvivia.journie.android.iap.bean.IAPDownloadTask;
import com.galvivia.journie.android.util.IOUtil;
import com.galvivia.journie.android.util.NetworkUtil;
import com.galvivia.journie.android.util.StringUtils;
import com.galvivia.journie.android.util.ZIPCompress;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.ZipException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class IAPDownloadService extends Service {
	private static final String TAG = "IAPDownloadService";
	/**
	 * Shared by the binder, onStart and the worker thread. The head entry is the task being
	 * downloaded, and it stays in the list until its download returns, so getIndexForTaskStart
	 * still counts it.
	 */
	List<IAPDownloadTask> downloadTaskList;
	DownloadThread downloadThread;
	/**
	 * Keeps the worker loop running. It is volatile because onDestroy clears it on the main thread
	 * while DownloadThread reads it.
	 */
	volatile boolean flag = false;
	private IAPBinder iapBinder;
	/**
	 * Setting this to false makes the broadcast thread leave its loop at its next check.
	 */
	private boolean isSend = false;

	@Override
	public void onCreate() {
		downloadTaskList = Collections
				.synchronizedList(new LinkedList<IAPDownloadTask>());
		// Starts the worker before any intent or binder call can queue a task.
		initThread();
		super.onCreate();

	}

	private void initThread() {
		if (downloadThread == null) {
			downloadThread = new DownloadThread();
		}
		if (!downloadThread.isAlive()) {
			downloadThread.start();
		}
	}

	public class IAPBinder extends Binder {
		private IAPDownloadListener iapDownloadListener;
		private Handler mHandler;

		public void startDownloadIAP(int iapID, String url, int size, int iapType) {
			int id = getIndexForTaskStart();
			IAPDownloadTask mDownloadTask = new IAPDownloadTask(id, iapID,
					iapType, url, size, 0);
			downloadTaskList.add(mDownloadTask);
			// Wakes the worker only when this task is the sole entry, because then the worker is
			// sleeping idle. If other tasks are queued, the worker reaches this one without being
			// woken.
			if (downloadTaskList.size() == 1 && !downloadThread.isInterrupted()) {
				downloadThread.interrupt();
			}
		}

		/**
		 * Listener calls are posted to mHandler so they run on that handler's thread. A handler
		 * must be set with setmHandler before any report is made while a listener is present.
		 */
		public void refreshDownloadIAPProgress(int iapId, int progress) {
			if (iapDownloadListener != null) {
				// The values are copied into finals so the Runnable can capture them. The listener
				// snapshot also keeps the post unaffected if the listener is replaced afterwards.
				final IAPDownloadListener listener = iapDownloadListener;
				final int tempId = iapId;
				final int tempProgress = progress;
				mHandler.post(new Runnable() {
					public void run() {
						listener.onIAPDownloadProgressChanged(
								tempProgress, tempId);
					}
				});
			}
		}

		public void downloadIapComplete(int iapId) {
			if (iapDownloadListener != null) {
				final IAPDownloadListener listener = iapDownloadListener;
				final int tempId = iapId;
				mHandler.post(new Runnable() {
					public void run() {
						listener.onIAPDownloadCompleted(tempId);
					}
				});
			}
		}

		public void downloadIapFailed(int iapId, int errorCode) {
			if (iapDownloadListener != null) {
				final IAPDownloadListener listener = iapDownloadListener;
				final int tempId = iapId;
				final int code = errorCode;
				mHandler.post(new Runnable() {
					public void run() {
						listener.onIAPDownloadFailed(tempId, code);
					}
				});
			}
		}

		public Handler getmHandler() {
			return mHandler;
		}

		public void setmHandler(Handler mHandler) {
			this.mHandler = mHandler;
		}

		public IAPDownloadListener getIapDownloadListener() {
			return iapDownloadListener;
		}

		public void setIapDownloadListener(
				IAPDownloadListener iapDownloadListener) {
			this.iapDownloadListener = iapDownloadListener;
		}
	}

	class DownloadThread extends Thread {
		public void run() {
			flag = true;
			// Attaches a Looper to this thread; Looper.loop is never called.
			Looper.prepare();
			while (flag) {
				if (downloadTaskList.size() > 0) {
					IAPDownloadTask iapDownTask = downloadTaskList.get(0);
					gotoDownloadTask(iapDownTask);
					// The task is removed only after gotoDownloadTask returns, whatever the
					// outcome, so a failed task is dropped rather than retried.
					downloadTaskList.remove(0);
				} else {
					// idle until a new task interrupts the sleep
					try {
						// Sleeps for up to 300 seconds. An interrupt from a new task or from
						// onDestroy cuts the sleep short, and the loop then rechecks flag and the
						// queue.
						Thread.sleep(300 * 1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			super.run();
		}

	}

	@Override
	public void onStart(Intent intent, int startId) {
		if (intent != null) {
			int id = getIndexForTaskStart();
			// Missing extras default to iap_id -1, size 0 and type 1. A missing or empty url drops
			// the request without queuing it.
			int iapID = intent.getIntExtra("iap_id", -1);
			String url = intent.getStringExtra("url");
			if (StringUtils.isEmpty(url)) {
				return;
			}
			int size = intent.getIntExtra("size", 0);
			int type = intent.getIntExtra("type", 1);
			IAPDownloadTask mDownloadTask = new IAPDownloadTask(id, iapID,
					type, url, size, 0);
			downloadTaskList.add(mDownloadTask);
			if (downloadTaskList.size() == 1 && !downloadThread.isInterrupted()) {
				downloadThread.interrupt();
			}
		}
		super.onStart(intent, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return getBindInstance();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy() {
		// The worker leaves its loop once its current task returns or its sleep is interrupted.
		flag = false;
		if (downloadThread != null) {
			downloadThread.interrupt();
		}
		super.onDestroy();
	}

	/**
	 * Creates one binder, shared by all clients. gotoDownloadTask reports through this same field,
	 * so nothing is reported until a client has bound.
	 */
	private IBinder getBindInstance() {
		if (iapBinder == null) {
			iapBinder = new IAPBinder();
		}
		return iapBinder;
	}

	/**
	 * Returns one more than the id of the last queued task, or 0 if the queue is empty. For
	 * example, with tasks 3 and 4 queued it returns 5. Once the queue drains, ids start again at
	 * 0. The synchronized block keeps the size check and the get consistent while the worker
	 * removes entries.
	 */
	private int getIndexForTaskStart() {
		if (downloadTaskList == null) {
			return 0;
		}
		synchronized (downloadTaskList) {
			if (downloadTaskList.size() == 0) {
				return 0;
			}
			IAPDownloadTask iapDownloadTask = downloadTaskList
					.get(downloadTaskList.size() - 1);
			return iapDownloadTask.getId() + 1;
		}
	}

	public void gotoDownloadTask(IAPDownloadTask iapDownTask) {
		// With no network, the problem is only logged and the task ends without a failure
		// callback.
		if (!NetworkUtil.existNetwork(getApplicationContext())) {
			showDownloadErrorDialog(getApplicationContext(),
					getString(R.string.network_error_dialog_rem_title),
					getString(R.string.network_disable_message));
			return;
		} else {
			String fileName = null;
			HttpGet get = new HttpGet(iapDownTask.getUrl());
			HttpClient client = new DefaultHttpClient();
			try {
				HttpResponse response = client.execute(get);
				if ((response != null)
						&& (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)) {
					InputStream in = response.getEntity().getContent();
					long length = response.getEntity().getContentLength();

					BufferedInputStream bis = new BufferedInputStream(in);
					String fileDir = IOUtil.getIAPSaveDir(iapDownTask.getType())
							+ File.separator;
					// For id 42 this gives "<saveDir>/42/". The substring drops the trailing
					// separator, so mkdirs creates the "<saveDir>/42" directory.
					fileDir += iapDownTask.getIapID() + File.separator;

					File file = new File(fileDir.substring(0,
							fileDir.lastIndexOf(File.separator)));
					if (!file.exists()) {
						file.mkdirs();
					}
					fileName = fileDir
							+ IOUtil.getIAPFileName(iapDownTask.getUrl());
					BufferedOutputStream bos = new BufferedOutputStream(
							new FileOutputStream(new File(fileName)));
					try {

					byte[] bytes = new byte[1024];
					int len = -1;
					long progressCount = 0;
					int iapId = iapDownTask.getIapID();
					// Starts the broadcast poller before the first read, so it reports progress
					// from 0.
					gotoSendProgress(iapDownTask);
					while ((len = bis.read(bytes)) != -1) {
						bos.write(bytes, 0, len);
						progressCount += len;
						// Percent of the declared Content-Length, e.g. 51200 of 102400 bytes gives
						// 50. Reaching 100 means every declared byte is already written, so the
						// loop stops without waiting for end of stream. The task's progress stays
						// below 100 until the package has been processed.
						int progress = (int) ((progressCount * 100) / length);
						if (progress == 100) {
							break;
						}
						if (iapBinder != null && iapBinder.isBinderAlive()) {
							iapBinder
									.refreshDownloadIAPProgress(iapId, progress);
						}
						iapDownTask.setProgress(progress);

					}
					bos.flush();
					} finally {
						try {
							bos.close();
						} finally {
							bis.close();
						}
					}
				} else {
					// Any status other than 200 is reported as error code 404.
					if (iapBinder != null && iapBinder.isBinderAlive()) {
						int iapId = iapDownTask.getIapID();
						iapBinder.downloadIapFailed(iapId, 404);
					}
					return;
				}

			} catch (ClientProtocolException e) {
				int iapId = iapDownTask.getIapID();
				// Removes the whole "<saveDir>/<iapId>" tree, so no partial file remains.
				deleteIAPFile(iapId, iapDownTask.getType());
				if (iapBinder != null && iapBinder.isBinderAlive()) {
					iapBinder.downloadIapFailed(iapId, 404);
				}
				Log.e(TAG, "gotoDownloadTask:ClientProtocolException->iap_id:"
						+ iapId);
				isSend = false;
				return;
			} catch (IOException e) {
				int iapId = iapDownTask.getIapID();
				deleteIAPFile(iapId, iapDownTask.getType());
				if (iapBinder != null && iapBinder.isBinderAlive()) {
					iapBinder.downloadIapFailed(iapId, 404);
				}
				Log.e(TAG, "gotoDownloadTask:IOException->iap_id:" + iapId);
				isSend = false;
				return;
			} finally {
				// Shuts down the connection manager on every path, including the early returns.
				client.getConnectionManager().shutdown();
			}
			if (!IOUtil.existSDCard()) {
				if (iapBinder != null && iapBinder.isBinderAlive()) {
					int iapId = iapDownTask.getIapID();
					iapBinder.downloadIapFailed(iapId, 404);
				}
				isSend = false;
				return;
			} else {
				int iapType = iapDownTask.getType();
				String iapSaveDir = IOUtil.getIAPZipCompressDir(iapType,
						iapDownTask.getIapID());
				boolean bl = false;
				// Type 1 packages are kept as downloaded, without unzipping, and are reported
				// complete straight away.
				if (iapType == 1) {
					iapDownTask.setProgress(100);
					int iapId = iapDownTask.getIapID();
					if (iapBinder != null && iapBinder.isBinderAlive()) {
						iapBinder.downloadIapComplete(iapId);
					}
					return;
				}
				try {
					ZIPCompress.unZipFile(new File(fileName), iapSaveDir);
					bl = true;
				} catch (ZipException e) {
					e.printStackTrace();
					isSend = false;
				} catch (IOException e) {
					e.printStackTrace();
					isSend = false;
				}

				if (!bl) {
					showDownloadErrorDialog(getApplicationContext(),
							getString(R.string.network_error_dialog_rem_title),
							getString(R.string.iap_compress_error));
					isSend = false;
					if (iapBinder != null && iapBinder.isBinderAlive()) {
						iapBinder.downloadIapFailed(iapDownTask.getIapID(), 404);
					}
					return;
				} else {
					File tempFile = new File(iapSaveDir);
					File filesTemp[] = tempFile.listFiles();
					if (iapDownTask.getType() != 4) {
						// keep only the @2x images, renamed without the suffix
						for (File f : filesTemp) {

							String mName = f.getName();

							if (mName.contains(".png")
									&& !mName.contains("@2x")) {
								f.delete();
							}
						}
						for (File f : filesTemp) {
							String mName = f.getName();
							if (mName.contains(".png") && mName.contains("@2x")) {
								String path = f.getPath();
								path = path.replace("@2x", "");
								f.renameTo(new File(path));
							}
						}
					} else {
						// For type 4, only files one level down in subdirectories are checked. Any
						// file whose name contains "@2x" is deleted; top-level files are left
						// alone.
						for (File tempFile1 : filesTemp) {
							if (tempFile1.isDirectory()) {
								File fileTemp1[] = tempFile1.listFiles();
								for (File f : fileTemp1) {
									if (f.getName().contains("@2x")) {
										f.delete();
									}
								}
							}
						}
					}
				}
			}

			// Reached only after unzipping and pruning succeed. Setting 100 here also lets the
			// broadcast thread see completion and stop.
			iapDownTask.setProgress(100);
			if (iapBinder != null && iapBinder.isBinderAlive()) {
				int iapId = iapDownTask.getIapID();
				iapBinder.downloadIapComplete(iapId);
			}
		}

	}

	/**
	 * Broadcasts the task's progress and IAP id once per second on the
	 * "com.journie.iap.download.progress" action. It stops when it reads 100, when isSend is
	 * cleared, or for type 1 as described below.
	 */
	private void gotoSendProgress(final IAPDownloadTask iapDownTask) {
		final IAPDownloadTask tempTask = iapDownTask;
		new Thread() {
			int countThemeProgress = 0;

			@Override
			public void run() {
				Intent mIntent = new Intent("com.journie.iap.download.progress");
				isSend = true;
				while (isSend) {
					mIntent.putExtra("progress", tempTask.getProgress());
					mIntent.putExtra("iap_id", tempTask.getIapID());
					getBaseContext().sendBroadcast(mIntent);
					System.out.println("send broadcast:progress--"
							+ tempTask.getProgress() + "|iap_id---"
							+ tempTask.getIapID());
					// For type 1, reading 99 on two polls ends broadcasting. For example, polls
					// reading 98, 99, 99 raise the count to 1 and then 2, and the thread stops at
					// 2.
					if (tempTask.getType() == 1) {
						if (tempTask.getProgress() == 99) {
							countThemeProgress++;
						}
						if ((countThemeProgress != 0)
								&& ((countThemeProgress % 2) == 0)) {
							isSend = false;
							break;
						}
					}
					// Reads back the value just put into the intent, i.e. this poll's progress.
					if (mIntent.getIntExtra("progress", 0) == 100) {
						isSend = false;
						break;
					} else {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							// keep polling
						}
					}
				}
			}
		}.start();
	}

	/**
	 * Only writes the title and message to the error log.
	 */
	private void showDownloadErrorDialog(Context context, String title,
			String message) {

		Log.e(TAG, "showDownloadErrorDialog:title->" + title + ",message->"
				+ message);
	}

	private void deleteIAPFile(int iapID, int iapType) {
		String iapDir = IOUtil.getIAPSaveDir(iapType);
		iapDir += File.separator + iapID;
		File file = new File(iapDir);
		if (file.exists()) {
			deleteFile(file);
		}
	}

	/**
	 * Recurses depth first over children in reverse listing order. Only plain files are deleted;
	 * the emptied directories remain.
	 */
	private void deleteFile(File file) {
		if (file.isDirectory()) {
			File files[] = file.listFiles();
			int len = files.length;
			for (int i = len - 1; i >= 0; i--) {
				deleteFile(files[i]);
			}
		} else {
			file.delete();
		}
	}
}
