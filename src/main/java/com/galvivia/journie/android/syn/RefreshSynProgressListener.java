package com.galvivia.journie.android.syn;

/**
 * * 同步刷新进度监听者
 *
 */
public interface RefreshSynProgressListener {
	
	/**
	 * 同步开始
	 */
	public boolean onSynStart();
	
	 /**
	 * @param percent 进度 100%
     */
    void onProgressChanged(int percent);
    
    /**
     * 同步成功
     */
    public void onSynComplete();
    
    /**
     * 同步失败 失败code
     * @param errorCode
     */
    public void onSynFailure(int errorCode);
}
