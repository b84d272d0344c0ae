/*
 * Static helpers for heart packs that mirror the emoji ones. They keep a selected id in
 * SharedPreferences, convert MyEmoj lists through PaperHelper, turn the .png files of a downloaded
 * pack into SingleEmoj entries, and collect selected names from the user's cached list.
 */
package com.galvivia.journie.android.iap;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.galvivia.journie.android.account.GetLoginInfoHelper;
import com.galvivia.journie.android.account.OauthUtil;
import com.galvivia.journie.android.iap.bean.DownloadIAP;
import com.galvivia.journie.android.iap.bean.MyEmoj;
import com.galvivia.journie.android.iap.bean.SingleEmoj;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

public class HeartHelper {
	/** 本地XML保存类型：我的心形 */
	private static final String HEART_SELECT_INFO = "heart_my_select";

	/** 本地XML保存我选择的心形的TID */
	private static final String HEART_SELECT_ID = "heart_select_id";

	public static int getSelectHeartId(Context mContext) {
		SharedPreferences sp = mContext.getSharedPreferences(HEART_SELECT_INFO,
				Context.MODE_PRIVATE);

		// Returns 0 when no id has been stored.
		return sp.getInt(HEART_SELECT_ID, 0);
	}

	public static void setSelectHeartId(Context mContext, int selectid) {
		SharedPreferences sp = mContext.getSharedPreferences(HEART_SELECT_INFO,
				Context.MODE_PRIVATE);
		sp.edit().putInt(HEART_SELECT_ID, selectid).commit();
	}

	/** 依据Heart列表生成保存至本地的信息 */
	public static String getHeartInfoByHeartList(List<MyEmoj> heartList) {
		return PaperHelper.getPaperInfoByPaperList(heartList);
	}

	/** 从缓存文件中获取Heart的数据 */
	public static List<MyEmoj> getHeartList(Context mContext, String fileName,
			Handler mHandler) {
		// Uses the same MyEmoj format as papers; IAPSupport passes fileName already prefixed with
		// the user id.
		return PaperHelper.getPaperList(mContext, fileName, mHandler);
	}

	/**
	 * Returns null, not an empty list, when the pack folder is missing or cannot be listed. An
	 * existing folder with no .png files gives an empty list.
	 */
	public static List<SingleEmoj> getSingleIAPList(Context mContext, DownloadIAP gif, int gifType) {
		List<SingleEmoj> resList = null;
		String userID = null;
		if (GetLoginInfoHelper.isLogin(mContext)) {
			int id = OauthUtil.getUserID(mContext);
			// An id of -1 is treated the same as being logged out.
			userID = id == -1?null : String.valueOf(id);
		}
		// The folder is momentsiap/<kind>/<id> under external storage, where gifType picks the
		// kind: 1 theme, 2 emoj, 3 heart, 4 paper.
		String desDir = IAPSupport.getIAPSaveDir(mContext, gifType, userID, gif.getId());
		File desFile = new File(desDir);
		if (desFile.isDirectory() && desFile.exists()) {
			File[] fileArr = desFile.listFiles(new FileFilter() {

				@Override
				public boolean accept(File pathname) {
					// The suffix match is case-sensitive, so a file ending in .PNG is skipped.
					return pathname.getAbsolutePath().endsWith(".png");
				}
			});
			if (fileArr != null) {
				resList = new ArrayList<SingleEmoj>();
				for (File f : fileArr) {
					// Each file found gives one SingleEmoj built from its absolute path; listFiles
					// returns them in no fixed order.
					SingleEmoj single = new SingleEmoj(true, f.getAbsolutePath());
					resList.add(single);
				}
			}
		}
		return resList;
	}
	
	
	/**
	 * 读取收藏的Heart名称列表
	 * @param mContext
	 * @param mHandler
	 * @return
	 */
	public static List<String> getFavHeartList(Context mContext, Handler mHandler){
		List<String> favHeartList = new ArrayList<String>();
		String userID = null;
		if (GetLoginInfoHelper.isLogin(mContext)) {
			int id = OauthUtil.getUserID(mContext);
			if (id != -1) {
				userID = String.valueOf(id);
			}
		}
		// Reads type 2 under EMOJ_INFO_CONFIG_MY, which IAPSupport routes to
		// EmojHelper.getEmojList.
		List<MyEmoj> myHeartList = (List<MyEmoj>) IAPSupport.getIAPListFromCache(mContext, 2, IAPConfigConstant.EMOJ_INFO_CONFIG_MY, userID, mHandler);
		if (myHeartList == null) {
			// With no cache, the empty list is saved under the same type and name, and an empty
			// list is returned.
			IAPSupport.saveIAPInfo(mContext, favHeartList, 2, IAPConfigConstant.EMOJ_INFO_CONFIG_MY, userID);
		} else {
			for (MyEmoj heart : myHeartList) {
				List<SingleEmoj> singleEmojList = heart.getEmojList();
				for (SingleEmoj singleHeart : singleEmojList) {
					if (singleHeart.isSelect()) {
						favHeartList.add(singleHeart.getName());
					}
				}
			}
		}
		return favHeartList;
	}
}
