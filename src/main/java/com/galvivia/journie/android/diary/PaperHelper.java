/*
 * Static helpers for diary paper choices. They provide a default list holding one built-in paper
 * name, the names of papers the user has selected among owned paper packs, and a lookup from paper
 * name to drawable id. They also store the used-paper string in private shared preferences keyed
 * by user id. Users without an id share one default key, so a value is read back only with the
 * same user id it was saved under.
 */
package com.galvivia.journie.android.diary;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.galvivia.journie.android.R;
import com.galvivia.journie.android.account.GetLoginInfoHelper;
import com.galvivia.journie.android.account.OauthUtil;
import com.galvivia.journie.android.iap.IAPSupport;
import com.galvivia.journie.android.iap.bean.MyEmoj;
import com.galvivia.journie.android.iap.bean.SingleEmoj;
import com.galvivia.journie.android.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class PaperHelper {

	private static final String PAPER_SELECT_INFO = "paper_select_info";

	public static final String DEFAULT_PAPER_NAME = "diary_paper_00";

	private static final String PAPER_SELECT_INFO_KEY_DEFALULT = "default";

	public static List<String> getDefaultPaperIds() {
		List<String> paperList = new ArrayList<String>();
		paperList.add(DEFAULT_PAPER_NAME);
		return paperList;
	}
	
	/**
	 * 
	 * @param context
	 * @param mHandler
	 * @return FavPaperList
	 */
	public static List<String> getFavPaperIds(Context context, Handler mHandler) {
		List<String> paperList = new ArrayList<String>();
		List<MyEmoj> myPaperList = null;
		myPaperList = com.galvivia.journie.android.iap.PaperHelper
				.getEmojList(context, mHandler);
		// When no pack list comes back, an empty list is saved as the paper record, type 4, under
		// the logged-in user's id. The id is left null when not logged in or when it is -1. The
		// returned list is then empty.
		if (myPaperList == null) {
			String userID = null;
			if (GetLoginInfoHelper.isLogin(context)) {
				int id = OauthUtil.getUserID(context);
				if (id != -1) {
					userID = String.valueOf(id);
				}
			}
			// paper type is 4
			IAPSupport.saveIAPInfo(context, paperList, 4,
					"iap_paper_my.xml", userID);
		} else {
			// Otherwise the result is the name of every selected paper across all packs, in pack
			// order.
			for (MyEmoj myPaper : myPaperList) {
				List<SingleEmoj> singlePaperList = myPaper.getEmojList();
				for (SingleEmoj singlePaper : singlePaperList) {
					// if paper is select, we will add it into list
					if (singlePaper.isSelect()) {
						paperList.add(singlePaper.getName());
					}
				}
			}
		}
		return paperList;
	}

	/**
	 * 
	 * @param paperName
	 * @return resource id of paper name
	 */
	public static int getPaperIdByPaperName(String paperName) {
		int id = -1;
		try {
			// Uses reflection on the generated drawable class; an unknown name prints the stack
			// trace and returns -1.
			id = Integer
					.parseInt(R.drawable.class.getField(paperName).get(null)
							.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}

	public static boolean saveUsedPaperIDInfo(Context context, String userID,
			String paperInfo) {
		SharedPreferences sp = context.getSharedPreferences(PAPER_SELECT_INFO,
				Context.MODE_PRIVATE);
		boolean flag = false;
		// Empty user ids go to the shared default key; the return value is whether commit wrote
		// the value.
		if (StringUtils.isEmpty(userID)) {
			flag = sp.edit().putString(PAPER_SELECT_INFO_KEY_DEFALULT,
					paperInfo).commit();
		} else {
			flag = sp.edit().putString(userID, paperInfo).commit();
		}

		return flag;
	}

	public static String getUsedPaperIDInfo(Context context, String userID) {
		SharedPreferences sp = context.getSharedPreferences(PAPER_SELECT_INFO,
				Context.MODE_PRIVATE);
		String paperInfo = "";
		if (StringUtils.isEmpty(userID)) {
			// A missing entry reads back as an empty string.
			paperInfo = sp.getString(PAPER_SELECT_INFO_KEY_DEFALULT, "");
		} else {
			paperInfo = sp.getString(userID, "");
		}
		return paperInfo;
	}
}
