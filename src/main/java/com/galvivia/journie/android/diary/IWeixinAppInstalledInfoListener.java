package com.galvivia.journie.android.diary;

/**
 * Queried to check that the Weixin app is present and usable.
 */
public interface IWeixinAppInstalledInfoListener {

	/**
	 * 
	 * @return weixin app is installed/not.
	 */
	public boolean isWXAppInstalled();
	
	
	/**
	 * 
	 * @return weixin app support api?
	 */
	public boolean isWXAppSupportApi();
}
