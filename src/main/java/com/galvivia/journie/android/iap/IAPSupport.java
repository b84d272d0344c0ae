package com.galvivia.journie.android.iap;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;

import com.galvivia.journie.android.iap.bean.IAPBean;
import com.galvivia.journie.android.iap.bean.MyEmoj;
import com.galvivia.journie.android.util.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Reads and writes per-user IAP cache files. Type codes: 1 theme (IAPBean), 2 emoj, 3 heart, 4
 * paper (List<MyEmoj>).
 */
public class IAPSupport {

	/**
	 * 将指定类型的IAP信息保存至本地文件。
	 * 
	 * @param mContextApplication
	 * @param iapBean
	 *            bean
	 * @param type
	 *            类型
	 * @param iapFlag
	 *            存储标记(各类型的标记不一样)
	 * @param uid
	 *            用户id
	 * @return
	 */
	public static boolean saveIAPInfo(Context mContextApplication,
			Object iapBean, int type, String iapFlag, String uid) {
		boolean res = false;
		try {
			if (StringUtils.isEmpty(uid)) {
				uid = "default";
			}
			// This builds the same name that getIAPListFromCache reads. MODE_PRIVATE truncates the
			// file on open, so the content is built first.
			String iapInfoStr = saveIAPInfoByIAPList(iapBean, type, uid);
			// When the content is empty, the file is left untouched and false is returned.
			if (!StringUtils.isEmpty(iapInfoStr)) {
				FileOutputStream fos = mContextApplication.openFileOutput(uid
						+ "_" + iapFlag, Context.MODE_PRIVATE);
				try {
					fos.write(iapInfoStr.getBytes());
					fos.flush();
				} finally {
					fos.close();
				}
				res = true;
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * 依据IAPList获取IAP保存至本地XML文件的信息
	 * 
	 * @param iapBean
	 * @param type
	 * @return
	 */
	private static String saveIAPInfoByIAPList(Object iapBean, int type,
			String uid) {
		String resInfo = null;
		// Other type values give null, so nothing is written. The object must be an IAPBean for
		// type 1 and a List for types 2 to 4, or the cast throws ClassCastException.
		switch (type) {
		case 1:
			resInfo = ThemeHelper.getThemeInfoByThemeList((IAPBean) iapBean);
			break;
		case 2:
			resInfo = EmojHelper.getEmojInfoByEmojList((List<MyEmoj>) iapBean);
			break;
		case 3:
			resInfo = HeartHelper.getHeartInfoByHeartList((List<MyEmoj>) iapBean);
			break;
		case 4:
			resInfo = PaperHelper.getPaperInfoByPaperList((List<MyEmoj>) iapBean);
			break;
		}
		return resInfo;
	}

	/**
	 * 从本地缓存文件读取指定类型的IAP信息。
	 * 
	 * @param mContextApplication
	 * @param type
	 *            存储类型
	 * @param iapFlag
	 *            存储标记
	 * @param uid
	 *            用户id
	 * @return
	 */
	public static Object getIAPListFromCache(Context mContextApplication,
			int type, String iapFlag, String uid, Handler mHandler) {
		Object iapBean = null;
		if (StringUtils.isEmpty(uid)) {
			uid = "default";
		}
		// e.g. a null uid with flag "iap_paper_my.xml" gives "default_iap_paper_my.xml".
		iapFlag = uid + "_" + iapFlag;
		switch (type) {
		case 1:
			iapBean = ThemeHelper.getThemeList(mContextApplication, iapFlag,
					mHandler);
			break;
		case 2:
			iapBean = EmojHelper.getEmojList(mContextApplication, iapFlag,
					mHandler);
			break;
		case 3:
			iapBean = HeartHelper.getHeartList(mContextApplication, iapFlag,
					mHandler);
			break;
		case 4:
			iapBean = PaperHelper.getPaperList(mContextApplication, iapFlag,
					mHandler);
			break;
		}
		// Null for types outside 1 to 4, and whenever the helper finds no cache.
		return iapBean;
	}

	/**
	 * 获取IAP包资源文件存储内容的文件夹
	 * 
	 * @param context
	 * @return
	 */
	public static String getIAPSaveDir(Context context, int type, String uid,
			int id) {
		StringBuffer buff = new StringBuffer();

		String prevDirStr = Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ File.separator
				+ "momentsiap"
				+ File.separator;
		buff.append(prevDirStr);
		// e.g. type 2 with id 15 gives <external storage>/momentsiap/emoj/15. Other types give the
		// base folder with a trailing separator.
		switch (type) {
		case 1:
			buff.append("theme").append(File.separator).append(id);
			break;
		case 2:
			buff.append("emoj").append(File.separator).append(id);
			break;
		case 3:
			buff.append("heart").append(File.separator).append(id);
			break;
		case 4:
			buff.append("paper").append(File.separator).append(id);
			break;
		}

		return buff.toString();
	}

}
