package com.galvivia.journie.android.diary.list;

/**
 * card 加载完毕之后在DataAdapter里面实现这个接口，然后再主界面刷新数据
 * 
 */
public interface OnLoadCardResCompleteListener {
	public static final int REFRESH_DIARY_LIST = 200;
	public static final int REFRESH_CALENDAR = 100;

	/**
	 * Called on the UI thread; each adapter passes its own refresh code.
	 */
	void onLoadCardResComplete(int refreshType);
}
