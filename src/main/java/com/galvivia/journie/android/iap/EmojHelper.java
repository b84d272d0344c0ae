/*
 * Static helpers for emoji packs. They keep a selected id in SharedPreferences, convert MyEmoj
 * lists to and from cached text through PaperHelper, read name lists from string-array resources,
 * and collect the names of selected entries from the user's cached list.
 */
package com.galvivia.journie.android.iap;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.galvivia.journie.android.R;
import com.galvivia.journie.android.account.GetLoginInfoHelper;
import com.galvivia.journie.android.account.OauthUtil;
import com.galvivia.journie.android.iap.bean.MyEmoj;
import com.galvivia.journie.android.iap.bean.SingleEmoj;

import java.util.ArrayList;
import java.util.List;

public class EmojHelper {
	/** 本地XML保存类型：我的表情 */
	private static final String EMOJ_SELECT_INFO = "emoj_my_select";

	/** 本地XML保存我选择的表情的TID */
	private static final String EMOJ_SELECT_ID = "emoj_select_id";

	public static int getSelectEmojId(Context mContext) {
		SharedPreferences sp = mContext.getSharedPreferences(EMOJ_SELECT_INFO,
				Context.MODE_PRIVATE);

		// Returns 0 when no id has been stored.
		return sp.getInt(EMOJ_SELECT_ID, 0);
	}

	public static void setSelectEmojId(Context mContext, int selectid) {
		SharedPreferences sp = mContext.getSharedPreferences(EMOJ_SELECT_INFO,
				Context.MODE_PRIVATE);
		// commit() writes synchronously; its boolean result is ignored.
		sp.edit().putInt(EMOJ_SELECT_ID, selectid).commit();
	}

	/** 依据Emoj列表生成保存至本地的信息 */
	public static String getEmojInfoByEmojList(List<MyEmoj> emojList) {
		// Emoji packs share the MyEmoj format with papers, so serialization is delegated.
		return PaperHelper.getPaperInfoByPaperList(emojList);
	}

	/** 从缓存文件中获取Emoj的数据 */
	public static List<MyEmoj> getEmojList(Context mContext, String fileName,
			Handler mHandler) {
		// fileName is the full cache name, which IAPSupport.getIAPListFromCache builds as uid +
		// "_" + flag.
		return PaperHelper.getPaperList(mContext, fileName, mHandler);
	}

	/**
	 * 获取默认的表情名称列表
	 * 
	 * @param mContext
	 * @return
	 */
	public static List<String> getDefaultEmojList(Context mContext) {
		List<String> defaultEmojList = new ArrayList<String>();
		// Copies the resource array into a new mutable list; an empty array gives an empty list.
		String[] emojNameArr = mContext.getResources().getStringArray(
				R.array.default_emoj);
		if (emojNameArr != null) {
			for (String emojName : emojNameArr) {
				defaultEmojList.add(emojName);
			}
		}
		return defaultEmojList;
	}
	
	/**
	 * 获取表情最初始表情名称的列表
	 * @param mContext
	 * @return
	 */
	public static List<String> getNormalEmojList(Context mContext) {
		List<String> emojList = new ArrayList<String>();
		String[] emojNameArr = mContext.getResources().getStringArray(
				R.array.emoj_img_arr);
		if (emojNameArr != null) {
			for (String emojName : emojNameArr) {
				emojList.add(emojName);
			}
		}
		return emojList;
	}
	
	/**
	 * 读取收藏Emoj列表
	 * @param mContext
	 * @param mHandler
	 * @return
	 */
	public static List<String> getFavEmojList(Context mContext, Handler mHandler){
		List<String> favEmojList = new ArrayList<String>();
		// userID stays null when logged out or when the stored id is -1.
		String userID = null;
		if (GetLoginInfoHelper.isLogin(mContext)) {
			int id = OauthUtil.getUserID(mContext);
			if (id != -1) {
				userID = String.valueOf(id);
			}
		}
		// Reads type 3 under HEART_INFO_CONFIG_MY. In IAPSupport, type 3 routes to
		// HeartHelper.getHeartList, which parses the same MyEmoj format.
		List<MyEmoj> myEmojList = (List<MyEmoj>)IAPSupport.getIAPListFromCache(mContext, 3,
				IAPConfigConstant.HEART_INFO_CONFIG_MY, userID, mHandler);
		if (myEmojList == null) {
			// With no cache, the still-empty list is handed to saveIAPInfo under the same type and
			// name, and an empty list is returned.
			IAPSupport.saveIAPInfo(mContext, favEmojList, 3, IAPConfigConstant.HEART_INFO_CONFIG_MY, userID);
		} else {
			for (MyEmoj emoj : myEmojList) {
				List<SingleEmoj> singleEmojList = emoj.getEmojList();
				for (SingleEmoj singleEmoj : singleEmojList) {
					// Only entries whose isSelect() is true are kept, across every pack, in cache
					// order.
					if (singleEmoj.isSelect()) {
						favEmojList.add(singleEmoj.getName());
					}
				}
			}
		}
		return favEmojList;
	}

}
