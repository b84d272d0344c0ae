package com.galvivia.journie.android.syn;

import android.database.Cursor;

/**
 * Operations the sync service offers its callers, covering both manual and automatic sync.
 */
public interface SynServiceInterface {
	
    /**
     *  Synhronize the diary manually.
     */
    void startSyn();
    
    /**
     * Stop user manual synhronization.
     */
    void stopSyn();
    
    /**
     * Stops the automatic loop started by startLoopSyn; stopSyn covers manual sync.
     */
    void stopLoopSyn();
    
    /**
     *  Start the automatic synhronization process.
     */
    void startLoopSyn();
    
    void updateUidForDefaultDiarys(long uid);
    
    /**
     * This method is called to see if there is a synhronization process running.
     * 
     * @return true if SynService is running a synhronization task, false otherwise.
     */
    boolean isSyning();
    
    /**
     * Response a diary cursor who need sync.
     */
    Cursor getNeedUploadDiary();
    
    void gotoSynDiary(int synType);
}
