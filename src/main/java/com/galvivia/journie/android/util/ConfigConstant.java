/*
 * Builds the base service URL and keeps it in the "basic_url_save_info" preferences together with
 * the time it was saved. getBasicUrl reads that cache; when the entry is old, empty or not the
 * default, it probes the hosts in journie_BASIC_URL_ARR in order through ServerNoteService. It
 * then stores the chosen URL through saveBasicUrl, which resets the timestamp. toServer lets the
 * journie.server system property redirect every host. The remaining constants are endpoint
 * fragments that callers append to the base URL, which ends in "?r=".
 */
package com.galvivia.journie.android.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.galvivia.journie.android.syn.ServerNoteService;
import com.galvivia.journie.android.syn.ServerNoteServiceImpl;

import java.util.Calendar;

public class ConfigConstant {
	
	/**
	 * 存储BasicUrl信息的Key值
	 */
	public static final String journie_BASIC_URL_KEY="basic_url_key";
	/**
	 * Despite its name, this key holds the time of the last save in milliseconds; getBasicUrl
	 * measures the cache age from it.
	 */
	public static final String journie_BASIC_URL_EXPIRE_KEY="basic_url_expire_key";
	public static final String journie_BASIC_URL_SAVE_INFO="basic_url_save_info";
	
	public static final String journie_BASIC_URL_MIDFIX="1/app/moments/";
	private static final String journie_BASIC_URL_ENDFIX="?r=";
	/**
	 * Order matters: index 0 is the default host, and the probe loop takes the first host that
	 * answers.
	 */
	public static final String[] journie_BASIC_URL_ARR=new String[]{"http://server-a.example/","http://server-b.example/","http://server-c.example/"};
	public static final String journie_BASIC_STATE_URL_END_PRIFIX = "monitor.st";
	
	
	/**
	 * Writes the URL and the current time together with a synchronous commit, so the ten-minute
	 * window starts from this call.
	 */
	public static void saveBasicUrl(Context context,String basicUrlStr){
		SharedPreferences sp=context.getSharedPreferences(journie_BASIC_URL_SAVE_INFO, Context.MODE_PRIVATE);
		sp.edit()
		.putString(journie_BASIC_URL_KEY, basicUrlStr)
		.putLong(journie_BASIC_URL_EXPIRE_KEY, Calendar.getInstance().getTimeInMillis())
		.commit();
	}
	
	/**
	 * -Djournie.server=host:port points every host the app calls at that address (the stand-in server in stubs/).
	 */
	public static String toServer(String url){
		String server=System.getProperty("journie.server");
		return server==null?url:url.replaceFirst("^http://[^/]+","http://"+server);
	}
	
	public static String getBasicUrl(Context context){
		
		String defaultUrl=toServer(journie_BASIC_URL_ARR[0])+journie_BASIC_URL_MIDFIX+journie_BASIC_URL_ENDFIX;
		
		SharedPreferences sp=context.getSharedPreferences(journie_BASIC_URL_SAVE_INFO, Context.MODE_PRIVATE);
		
		// A missing timestamp defaults to now, which gives an age of 0. So right after
		// clearBasicUrlInfo, the default URL is returned without probing.
		long last=sp.getLong(journie_BASIC_URL_EXPIRE_KEY, Calendar.getInstance().getTimeInMillis());
		long curr=Calendar.getInstance().getTimeInMillis();
		String result=sp.getString(journie_BASIC_URL_KEY, defaultUrl);
		// re-check the servers when the cached url is older than ten minutes or not the default one
		if((curr-last)>(10*60*1000)||StringUtils.isEmpty(result)||
				!result.equalsIgnoreCase(defaultUrl)){
			ServerNoteService sns=new ServerNoteServiceImpl();
			boolean isAvaiableForServer=false;
			for(String url:journie_BASIC_URL_ARR){
				url=toServer(url);
				String resUrl=url+journie_BASIC_STATE_URL_END_PRIFIX;
				isAvaiableForServer=sns.veritifyBasicUrlState(context, resUrl);
				if(isAvaiableForServer){
					result=url+journie_BASIC_URL_MIDFIX+journie_BASIC_URL_ENDFIX;
					break;
				}
				
			}
			// If no host passes, the default is used anyway and still saved, so the next probe
			// waits for the timestamp rule again.
			if(!isAvaiableForServer){
				result=defaultUrl;
			}
			saveBasicUrl(context,result);
			return result;
		}
		else{
			return result;
		}
	}
	
	/**
	 * Removes every key in the file, including the timestamp, so the next getBasicUrl falls back
	 * to the default URL.
	 */
	public static boolean clearBasicUrlInfo(Context context){
		SharedPreferences sp=context.getSharedPreferences(journie_BASIC_URL_SAVE_INFO, Context.MODE_PRIVATE);
		return sp.edit().clear().commit();
	}
	
	
	/**
	 * Endpoint fragments that callers append after the "?r=" of the base URL.
	 */
	public static final String journie_USER_INFO="user/info";
	public static final String journie_VERIFY_USER="oauth2/access_token";
	
	public static final String journie_LOGIN_METHOD_NAME="oauth2/access_token";
	public static final String journie_REGIST_METHOED_NAME="user/create";
	
	public static final String journie_NOTE_SYNC="note/sync";
	public static final String journie_NOTE_GET="note/get";
	public static final String journie_NOTE_CREATE="note/create";
	public static final String journie_NOTE_UPDATE="note/update";
	public static final String journie_NOTE_DELETE="note/delete";
	
	public static final String journie_RESOUCE_UPLOAD="resource/upload";
	
	public static final String journie_RESOURCE_GET="resource/get";
	
	public static final String journie_RESOURCE_PAMRS_PATH_PREFIX="sample/moments/resource/";
	public static final String journie_RESOURCE_DOWNLOAD_URL_MIDFIX="common/missres";
	
	/**
	 * Calls getBasicUrl, so building this URL may trigger the host probe; the result is the base
	 * URL followed by "common/missres".
	 */
	public static String getDiaryResourceUrl(Context context){
		return getBasicUrl(context)+ConfigConstant.journie_RESOURCE_DOWNLOAD_URL_MIDFIX;
	}
	public static String getHelpResurceUrl(Context context){
		return getBasicUrl(context)+ConfigConstant.journie_HELP_RESOURCE_DOWNLOAD_URL_MIDFIX;
	}
	public static final String journie_HELP_RESOURCE_DOWNLOAD_URL_MIDFIX="common/pics";
	public static final String journie_HELP_RESOURCE_PAMRS_PATH_PREFIX="sample/moments/help/";
	
	public static final String journie_UPLOAD_FINISH="resource/upload_finish";
	public static final String journie_UPLOAD_HEADER="resource/upload_header";
	
	public static final String journie_VERIFY_EMAIL="user/send_verify_email";
	public static final String journie_PASSWORD_RESET="user/reset_password_request";
	public static final String journie_PASSWORD_CHANGE="user/change_password";
	
	public static final String journie_USER_UPGRADE="user/upgrade";
	
	public static final String VITASOTNE_NOTE_GETLIST = "note/get_list";
	
	public static final String journie_GET_APP_VERSION = "parameters/version";
	
}
