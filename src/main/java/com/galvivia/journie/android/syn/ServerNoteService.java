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
	 * @param accountId
	 *            用户accessToken
	 * @param startId
	 *            起始id
	 * @param endId
	 *            终止id
	 * @param lastModified
	 *            最后修改时间
	 * @param pageSize
	 *            每页记录数
	 * @param sortOrder
	 *            排序 ASC/DESC
	 * @return
	 */
	public ResponseGetList getNoteList(Context context, String accountId,
			long startId, long endId, long lastModified, int pageSize,
			String sortOrder);

	/**
	 * 获取服务端note
	 * 
	 * @param context
	 * @param accountId
	 * @param noteId
	 * @return
	 */
	public ResponseNoteContent getNoteContent(Context context, String accountId,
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
	 * @param localId
	 * @param serverId
	 * @param createDate
	 * @param lastModified
	 * @param summary
	 * @param content
	 * @param stickerName
	 * @param weather
	 * @param wallPaper 
	 * @param font 
	 * @param version
	 * @param md5
	 * @param characterSize
	 * @param color
	 * @return
	 */
	public ResponseUpdateServerDiary updateServerDiary(Context context,
            String accessToken, long localId, long serverId, long createDate,
            long lastModified, String summary, String content,
            String stickerName, String weather,String wallPaper,String font, String version, String md5,float characterSize,String color);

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
	 * @param md5
	 * @param noteId
	 * @param resourcesFile
	 * @param listener
	 * @return
	 */
	public ResponseInfo uploadResources(Context context, String accessToken,
			String md5, long noteId, File resourcesFile,
			CustomMultiPartEntity.ProgressListener listener);

	/**
	 * The caller owns the returned stream and should close it; md5 identifies which resource of
	 * the note is wanted.
	 */
	public InputStream getResources(Context context, String access_token,
			long noteId, String md5);

	/**
	 * scope, level, locale and file are passed through as given; this interface sets no range or
	 * format for them.
	 */
	public InputStream downloadIAPResourceForDiary(Context context,
			int scope, int level, String locale, String file, String access_token);
	
	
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
