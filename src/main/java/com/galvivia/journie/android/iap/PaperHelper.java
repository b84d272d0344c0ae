/*
 * Stores the chosen paper theme id in private shared preferences, turns a list of owned paper
 * packs into an XML string with a plist header, and rebuilds such lists from an app-private file
 * or from the IAP cache. getPaperInfoByPaperList writes each pack's flags, its purchase metadata
 * through getSingleIAPXMLStr, and its emoji entries, while getPaperList reads a file back through
 * IAPParseTool. getSingleIAPList and getEmojList both work out a user id from the login state,
 * using null when logged out or when the id is -1, and pass it to IAPSupport to find per-user
 * data.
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
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class PaperHelper {

	private static final String PAPER_SELECT_INFO = "paper_my_select";
	private static final String PAPER_SELECT_ID = "paper_select_id";

	public static int getSelectThemeId(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PAPER_SELECT_INFO,
				Context.MODE_PRIVATE);
		// Returns 0 when no theme id has been stored yet.
		return sp.getInt(PAPER_SELECT_ID, 0);
	}

	public static void setSelectThemeId(Context context, int id) {
		SharedPreferences sp = context.getSharedPreferences(PAPER_SELECT_INFO,
				Context.MODE_PRIVATE);
		// commit writes synchronously, so the new id is saved by the time this method returns.
		sp.edit().putInt(PAPER_SELECT_ID, id).commit();
	}

	/**
	 * An empty list gives just the header and an empty resource element; each MyEmoj must have a
	 * non-null IAP and emoji list, since both are read without checks.
	 */
	public static String getPaperInfoByPaperList(List<MyEmoj> emojList) {
		StringBuilder builder = new StringBuilder();
		builder.append("<?xml version='1.0' encoding='UTF-8'?>");
		builder.append("\n");
		builder.append("<!DOCTYPE plist PUBLIC '-//Apple//DTD PLIST 1.0//EN' 'http://www.apple.com/DTDs/PropertyList-1.0.dtd'>");
		builder.append("\n");
		builder.append("<resource>\n");
		for (MyEmoj myEmoj : emojList) {
			builder.append("\t<paper>\n");
			builder.append("\t\t<isAllSelect>")
					.append(myEmoj.getIsAllSelect()).append("</isAllSelect>\n");
			DownloadIAP downloadPaper = myEmoj.getIap();
			getSingleIAPXMLStr(builder, downloadPaper);
			List<SingleEmoj> singEmojList = myEmoj.getEmojList();
			builder.append("\t\t<emojList>\n");
			for (SingleEmoj singleEmoj : singEmojList) {
				builder.append("\t\t\t<singleEmoj>\n");
				builder.append("\t\t\t\t<isSelect>")
						.append(singleEmoj.isSelect()).append("</isSelect>\n");
				builder.append("\t\t\t\t<name>").append(singleEmoj.getName())
						.append("</name>\n");
				builder.append("\t\t\t</singleEmoj>\n");
			}
			builder.append("\t\t</emojList>\n");
			builder.append("\t</paper>\n");
		}
		builder.append("</resource>\n");
		return builder.toString();
	}

	private static void getSingleIAPXMLStr(StringBuilder builder,
			DownloadIAP downloadPaper) {
		// The iap element sits inside paper, between isAllSelect and emojList; its space
		// indentation differs from the tabs around it, which only changes layout.
		builder.append("  <iap>\n");
		builder.append("\t<id>").append(downloadPaper.getId())
				.append("</id>\n");
		builder.append("\t<iapId>").append(downloadPaper.getIapID())
				.append("</iapId>\n");
		builder.append("\t<isOwn>").append(downloadPaper.getIsOwn())
				.append("</isOwn>\n");
		builder.append("\t<version>").append(downloadPaper.getVersion())
				.append("</version>\n");
		builder.append("\t<url>").append(downloadPaper.getUrl())
				.append("</url>\n");
		builder.append("\t<size>").append(downloadPaper.getSize())
				.append("</size>\n");
		builder.append("\t<icon>").append(downloadPaper.getIcon())
				.append("</icon>\n");
		builder.append("\t<description>")
				.append(downloadPaper.getDescription())
				.append("</description>\n");
		builder.append("\t<type>").append(downloadPaper.getType())
				.append("</type>\n");
		builder.append("\t<price>").append(downloadPaper.getPrice())
				.append("</price>\n");
		builder.append("\t<progress>").append(downloadPaper.getProgress())
				.append("</progress>\n");
		builder.append("\t<max>").append(downloadPaper.getMax())
				.append("</max>\n");
		List<String> showList = downloadPaper.getShowPageUrlList();
		// The show element is left out entirely when the preview URL list is null or empty.
		if (showList != null && showList.size() > 0) {
			builder.append("\t<show>\n");
			for (String str : showList) {
				builder.append("\t\t<img>").append(str).append("</img>\n");
			}
			builder.append("\t</show>\n");
		}
		builder.append("  </iap>").append("\n");
	}

	/**
	 * Returns null after printing the stack trace when the file is missing or parsing fails, so
	 * callers must handle null; the Handler is passed on to the parser unchanged.
	 */
	public static List<MyEmoj> getPaperList(Context context, String fileName,
			Handler mHandler) {
		try {
			FileInputStream in = context.openFileInput(fileName);
			IAPParseTool parse = new IAPParseTool();
			return parse.parseThemeInfo(in, mHandler);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static List<SingleEmoj> getSingleIAPList(Context context,
			DownloadIAP iap, int type) {
		List<SingleEmoj> emojList = null;
		String userID = null;
		if (GetLoginInfoHelper.isLogin(context)) {
			int id = OauthUtil.getUserID(context);
			// An id of -1 is handled the same as being logged out.
			if (id == -1) {
				userID = null;
			} else {
				userID = String.valueOf(id);
			}
		}
		// The folder depends on type, user id and IAP id, so a logged-in user and a logged-out
		// session look in different folders.
		String desDir = IAPSupport.getIAPSaveDir(context, type, userID,
				iap.getId());
		File dir = new File(desDir);
		// Returns null when the folder is missing, while an existing folder with no subfolders
		// gives an empty list.
		if (dir.isDirectory() && dir.exists()) {
			File[] files = dir.listFiles(new FileFilter() {

				@Override
				public boolean accept(File pathname) {
					return pathname.isDirectory();
				}
			});
			if (files != null) {
				emojList = new ArrayList<SingleEmoj>();
				for (File file : files) {
					// Each entry is marked selected and points at icon.png inside its subfolder,
					// for example dir/smile becomes dir/smile/icon.png.
					emojList.add(new SingleEmoj(true, new StringBuilder(file
							.getAbsolutePath()).append(File.separator)
							.append("icon.png").toString()));
				}
				return emojList;
			}
		}
		return emojList;
	}
	
    public static List<MyEmoj> getEmojList(Context context , Handler mHandler){
    	String userID=null;
    	if (GetLoginInfoHelper.isLogin(context)) {
			int id = OauthUtil.getUserID(context);
			if (id!=-1) {
				userID=String.valueOf(id);
			}
		}
    	// Type 4 and iap_paper_my.xml pick the paper cache; the raw List cast is unchecked, so
    	// wrong element types would only show up when elements are read.
    	List<MyEmoj> myEmojList=(List) IAPSupport.getIAPListFromCache(context, 4, "iap_paper_my.xml", userID, mHandler);
    	return myEmojList;
    }
}
