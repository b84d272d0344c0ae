/*
 * Callbacks for showing the latest-backup reminder and reporting a changed backup time.
 */
package com.galvivia.journie.android.backup;

public interface ShowBackUpRemListener {
	public void showBackUpDiaryRem(boolean isShow,String backUpTime);
	public void onBackUpStateChange(String updatedBackUpTime);
}
