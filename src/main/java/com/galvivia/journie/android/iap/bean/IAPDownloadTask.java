package com.galvivia.journie.android.iap.bean;

/**
 * One queued pack download of IAPDownloadService. id orders the queue; progress (0..100) is
 * written by the download thread and read by the broadcast thread.
 */
public class IAPDownloadTask {
	private int id;
	private int iapID;
	private int type;
	private String url;
	private volatile int progress;

	public IAPDownloadTask(int id, int iapID, int type, String url, int size, int progress) {
		this.id = id;
		this.iapID = iapID;
		this.type = type;
		this.url = url;
		this.progress = progress;
	}

	public int getId() {
		return id;
	}

	public int getIapID() {
		return iapID;
	}

	public int getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}
}
