/*
 * Builds a ServerDiary from diary fields, or returns null when the token or any text field is
 * null.
 */
package com.galvivia.journie.android.syn;

public class DataHelper {
	
	 public static ServerDiary getServerDiary(String accessToken,long createDate,
	    		long lastModified, String summary,String content,String stickerName,
	    		String weather){
	    	// Only the five String arguments are checked, so zero timestamps still pass and
	    	// callers must handle null.
	    	if(accessToken != null && summary != null && content != null && stickerName != null && weather != null){
	    		return new ServerDiary(accessToken, createDate, lastModified, summary, content, stickerName, weather);
	    	}
	    	return null;
	    }

}
