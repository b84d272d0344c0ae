/*
 * Carries one backup snapshot: the owning user id, the backup time, the app and database version
 * numbers, and the diaries themselves. Plain getters and setters expose each field, and toString
 * prints them all.
 */
package com.galvivia.journie.android.backup;

import com.galvivia.journie.android.diary.Diary;

import java.util.List;

public class BackUpDiaryBean {

	private long userId;

	private long backupTime;

	private int appVersion;

	private int dbVersion;

	/**
	 * The list passed to the constructor or setter is stored as given, so later changes by the
	 * caller show through here.
	 */
	private List<Diary> diaryList;
	
	

	/**
	 * Leaves the numbers at 0 and diaryList null until the setters fill them in.
	 */
	public BackUpDiaryBean() {
		super();
	}

	public BackUpDiaryBean(long userId, long backupTime,
			int appVersion, int dbVersion, List<Diary> diaryList) {
		super();
		this.userId = userId;
		this.backupTime = backupTime;
		this.appVersion = appVersion;
		this.dbVersion = dbVersion;
		this.diaryList = diaryList;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public long getBackupTime() {
		return backupTime;
	}

	public void setBackupTime(long backupTime) {
		this.backupTime = backupTime;
	}

	public int getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(int appVersion) {
		this.appVersion = appVersion;
	}

	public int getDbVersion() {
		return dbVersion;
	}

	public void setDbVersion(int dbVersion) {
		this.dbVersion = dbVersion;
	}

	public List<Diary> getDiaryList() {
		return diaryList;
	}

	public void setDiaryList(List<Diary> diaryList) {
		this.diaryList = diaryList;
	}

	@Override
	public String toString() {
		// The diaryList part relies on the list's own toString, which prints each Diary in turn,
		// or "null" when no list was set.
		return "BackUpDiaryBean [userId=" + userId
				+ ", backupTime=" + backupTime + ", appVersion=" + appVersion
				+ ", dbVersion=" + dbVersion + ", diaryList=" + diaryList + "]";
	}
	
}
