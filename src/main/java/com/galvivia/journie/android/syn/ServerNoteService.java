package com.galvivia.journie.android.syn;

import android.content.Context;

import com.galvivia.journie.android.account.ResponseInfo;
import com.galvivia.journie.android.loginRegist.ResponseAddServerDiary;
import com.galvivia.journie.android.loginRegist.ResponseGetList;
import com.galvivia.journie.android.loginRegist.ResponseNoteContent;
import com.galvivia.journie.android.loginRegist.ResponseUpdateServerDiary;
import com.galvivia.journie.android.util.CustomMultiPartEntity;

import java.io.File;
import java.io.InputStream;

/**
 * 服务端Note接口
 * 
 */
public interface ServerNoteService {

	/**
	 * 获取服务器note列表
	 * 
	 * @param accessToken
	 *            用户accessToken
	 * @param last_check
	 * @param time
	 *            -1 leaves it out of the request
	 * @param offset
	 * @param request_num
	 * @param content
	 *            an empty one is left out of the request
	 * @return
	 */
	public ResponseGetList getNoteList(Context context, String accessToken,
			long last_check, long time, long offset, int request_num,
			String content);

	/**
	 * 获取服务端note
	 * 
	 * @param context
	 * @param accessToken
	 * @param noteId
	 * @return
	 */
	public ResponseNoteContent getNoteContent(Context context, String accessToken,
			long noteId);

	/**
	 * 创建一个note在服务端
	 * 
	 * @param context
	 * @return
	 */
	public ResponseAddServerDiary createServerDiary(Context context,
			String accessToken, long createDate, long lastModified,
			String summary, String content, String stickerName, String weather,String wallPaper,String font,float characterSize,String color);

	/**
	 * 更新服务端Note
	 * 
	 * @param context
	 * @param accessToken
	 * @param noteId
	 * @param version
	 * @param createTimeStamp
	 * @param modifyTimestamp
	 * @param summary
	 * @param content
	 * @param stickerName
	 * @param weatherType
	 * @param wallPaperId 
	 * @param names 
	 * @param md5s
	 * @param font
	 * @param characterSize
	 * @param color
	 * @return
	 */
	public ResponseUpdateServerDiary updateServerDiary(Context context,
            String accessToken, long noteId, long version, long createTimeStamp,
            long modifyTimestamp, String summary, String content,
            String stickerName, String weatherType,String wallPaperId,String names, String md5s,String font,float characterSize,String color);

	/**
	 * 删除一个服务端Note
	 * 
	 * @param context
	 * @param accessToken
	 * @param noteID
	 * @return
	 */
	public ResponseInfo deleteServerDiary(Context context, String accessToken, long noteID);

	/**
	 * 上传Resources
	 * 
	 * @param context
	 * @param accessToken
	 * @param key
	 * @param noteId
	 * @param resourcesFile
	 * @param listener
	 * @return
	 */
	public ResponseInfo uploadResources(Context context, String accessToken,
			String key, long noteId, File resourcesFile,
			CustomMultiPartEntity.ProgressListener listener);

	/**
	 * The caller owns the returned stream and should close it; key identifies which resource of
	 * the note is wanted.
	 */
	public InputStream getResources(Context context, String access_token,
			long noteId, String key);

	/**
	 * Only path and accessToken go into the request; noteType, resourceId and resourceName are
	 * not used.
	 */
	public InputStream downloadIAPResourceForDiary(Context context,
			int noteType, int resourceId, String resourceName, String path, String accessToken);
	
	
	/**
	 * 
	 * @param context
	 * @param filename
	 * @return
	 */
	public InputStream downloadHelpResourceForDiary(Context context,
			String filename);

	/**
	 * The last sync time is a long, in the same form as the lastModified values the other calls
	 * pass.
	 */
	public ResponseSynInfo startSynNotificateServer(Context context,
			String accessToken, long lastSynTime);

	/**
	 * The result is a bare true or false with no error code, unlike
	 * RefreshSynProgressListener.onSynFailure, which reports one.
	 */
	public boolean veritifyBasicUrlState(Context context, String urlString);


}
