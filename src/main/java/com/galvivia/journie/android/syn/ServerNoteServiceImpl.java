/*
 * Builds signed requests to the diary sync server and passes them to MyHttpPost, and also fetches
 * help and purchased resources with plain unsigned GETs. Each signed method puts the client id, a
 * timestamp in seconds, a random nonce, the access token and its own fields into a key-sorted map.
 * getSignByParmas turns that map into an MD5 signature, and the same values then go to the
 * matching MyHttpPost call. Before signing, create and update turn the Android diary text into the
 * cross-platform form through getIOSDiaryByAndroid and getColorValueByName. Apart from the log
 * tag, the class keeps no state, so its methods can be called in any order.
 */
package com.galvivia.journie.android.syn;

import android.content.Context;
import android.util.Log;

import com.galvivia.journie.android.R;
import com.galvivia.journie.android.account.ResponseInfo;
import com.galvivia.journie.android.loginRegist.ResponseAddServerDiary;
import com.galvivia.journie.android.loginRegist.ResponseGetList;
import com.galvivia.journie.android.loginRegist.ResponseNoteContent;
import com.galvivia.journie.android.loginRegist.ResponseUpdateServerDiary;
import com.galvivia.journie.android.parser.AndroidDiary;
import com.galvivia.journie.android.parser.DiaryParser;
import com.galvivia.journie.android.util.ConfigConstant;
import com.galvivia.journie.android.util.CustomMultiPartEntity;
import com.galvivia.journie.android.util.LanguageUtil;
import com.galvivia.journie.android.util.Md5Util;
import com.galvivia.journie.android.util.MyHttpPost;
import com.galvivia.journie.android.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class ServerNoteServiceImpl implements ServerNoteService {
	private static final String TAG="ServerNoteServiceImpl";
	/**
	 * Joins every entry as key=value& in the map's iteration order, which is sorted when callers
	 * pass their TreeMap. It then appends the client secret string resource and MD5-hashes the
	 * result, so {a=1, b=2} hashes "a=1&b=2&" followed by the secret. A null or empty map hashes
	 * the secret alone, and a null value is appended as the text "null".
	 */
	private String getSignByParmas(Context context,Map<String,String>parmMap){
		if(parmMap==null||parmMap.size()==0){
			String sign=Md5Util.getMd5ForString(context.getString(R.string.journie_client_sercert), "MD5");
			return sign;
		}
		String sign="";
		StringBuffer buff=new StringBuffer();
		Iterator<String> it=parmMap.keySet().iterator();
		while(it.hasNext()){
			String key=it.next();
			String value=parmMap.get(key);
			buff.append(key).append("=").append(value).append("&");
		}
		//最后添加客户端密钥
		buff.append(context.getString(R.string.journie_client_sercert));
		sign = Md5Util.getMd5ForString(buff.toString(), "MD5");
		Log.d("SynService", "make sign:"+sign);
		return sign;
	}
	@Override
	public ResponseInfo deleteServerDiary(Context context,String accessToken,long id) {
		String clientId=context.getString(R.string.journie_client_id);
		// Whole seconds since the epoch. The same string is signed and sent, so it must not be
		// recomputed between the two steps.
		String timeStamp=String.valueOf(Calendar.getInstance().getTimeInMillis()/1000);
		Random r=new SecureRandom();
		// nextInt(455) returns 0 to 454, so the nonce is always a three-digit number from 100 to
		// 554.
		int nonceCode=r.nextInt(455)+100;
		String nonce=String.valueOf(nonceCode);
		//载入参数
		Map<String,String>parmMap=new TreeMap<String,String>(new Comparator<String>() {
			 //再次再次排序，字典顺序
            public int compare(String lhs, String rhs) {
                // This is plain natural String order, so the signed order here is access_token,
                // client_id, id, nonce, timestamp.
                return lhs.compareTo(rhs);
            }
		});
		//第一步参数排序
		parmMap.put("client_id", clientId);
		parmMap.put("nonce", nonce);
		parmMap.put("timestamp", timeStamp);
		parmMap.put("access_token", accessToken);
		parmMap.put("id",String.valueOf(id));
		
		// The signature covers only the map, so every field passed to the call below must also be
		// put into the map with the same string value.
		String sign=this.getSignByParmas(context, parmMap);
		//调用接口
		return MyHttpPost.sendDeleteServerDiaryRequest(context,clientId, sign, timeStamp, nonce, accessToken, id);
	}
	/*
	 * 获取服务器端日记列表
	 */
	@Override
	public ResponseGetList getNoteList(Context context,String accessToken,long last_check,long time, long offset,int request_num,String content) {
		//添加公共参数
		String clientId=context.getString(R.string.journie_client_id);
		String timeStamp=String.valueOf(Calendar.getInstance().getTimeInMillis()/1000);
		Random r=new SecureRandom();
		int nonceCode=r.nextInt(455)+100;
		String nonce=String.valueOf(nonceCode);
		//载入参数
		Map<String,String>parmMap=new TreeMap<String,String>(new Comparator<String>() {
			 //再次再次排序，字典顺序
            public int compare(String lhs, String rhs) {
                return lhs.compareTo(rhs);
            }
		});
		//第一步参数排序
		parmMap.put("client_id", clientId);
		parmMap.put("nonce", nonce);
		parmMap.put("timestamp", timeStamp);
		parmMap.put("access_token", accessToken);
		parmMap.put("last_check",String.valueOf(last_check));
		// A time of -1 keeps "time" out of the signed set, but the raw value is still handed to
		// sendGetNoteListRequest.
		if (time != -1)
		{
			parmMap.put("time",String.valueOf(time));
		}
		parmMap.put("offset",String.valueOf(offset));
		parmMap.put("request_num",String.valueOf(request_num));
		// Content that is null or empty is left out of the signature.
		if (!StringUtils.isEmpty(content))
			parmMap.put("content",content);
		String sign=this.getSignByParmas(context,parmMap);
		return MyHttpPost.sendGetNoteListRequest(context, clientId, sign, timeStamp, nonce, accessToken, last_check, time, offset, request_num,content);
	}
	/*
	 * 获取日记正文(non-Javadoc)
	 * @see com.galvivia.journie.android.syn.ServerNoteService#getNoteContent(android.content.Context, java.lang.String, long)
	 */
	@Override
	public ResponseNoteContent getNoteContent(Context context,String accessToken,long id) {
		String clientId=context.getString(R.string.journie_client_id);
		String timeStamp=String.valueOf(Calendar.getInstance().getTimeInMillis()/1000);
		Random r=new SecureRandom();
		int nonceCode=r.nextInt(455)+100;
		String nonce=String.valueOf(nonceCode);
		//载入参数
		Map<String,String>parmMap=new TreeMap<String,String>(new Comparator<String>() {
			 //再次再次排序，字典顺序
            public int compare(String lhs, String rhs) {
                return lhs.compareTo(rhs);
            }
		});
		//第一步参数排序
		parmMap.put("client_id", clientId);
		parmMap.put("nonce", nonce);
		parmMap.put("timestamp", timeStamp);
		parmMap.put("access_token", accessToken);
		parmMap.put("id",String.valueOf(id));
		String sign=this.getSignByParmas(context,parmMap);
		return MyHttpPost.getNoteContent(context, clientId, sign, timeStamp, nonce, accessToken, id);
	}
	//获取服务器端日记中可能包含的图片或者其他资源
	@Override
	public InputStream getResources(Context context,String accessToken,long noteId, String key) {
		String clientId=context.getString(R.string.journie_client_id);
		String timeStamp=String.valueOf(Calendar.getInstance().getTimeInMillis()/1000);
		Random r=new SecureRandom();
		int nonceCode=r.nextInt(455)+100;
		String nonce=String.valueOf(nonceCode);
		//载入参数
		Map<String,String>parmMap=new TreeMap<String,String>(new Comparator<String>() {
			 //再次再次排序，字典顺序
            public int compare(String lhs, String rhs) {
                return lhs.compareTo(rhs);
            }
		});
		//第一步参数排序
		parmMap.put("client_id", clientId);
		parmMap.put("nonce", nonce);
		parmMap.put("timestamp", timeStamp);
		parmMap.put("access_token", accessToken);
		// The resource calls sign the note under "note_id", while delete, content and update use
		// "id".
		parmMap.put("note_id",String.valueOf(noteId));
		parmMap.put("key",key);
		String sign=this.getSignByParmas(context,parmMap);
		return MyHttpPost.sendGetResources(context, clientId, sign, timeStamp, nonce, accessToken, noteId, key);	
	}
	/*
	 * 创建服务器日记
	 * 没有resource相关信息，需要后面再上传图片
	 */
	@Override
	public ResponseAddServerDiary createServerDiary(Context context,String accessToken, long createDate,
			long lastModified, String summary, String content, String stickerName,
			String weather, String wallPaper,String font,float vSize,String vColor) {
		// The converted string, not the raw content, is both signed and sent, so the two must be
		// the same object.
		final String iosStr=getIOSDiaryByAndroid(context,content,font,vSize,vColor);
		//添加公共参数
		String clientId=context.getString(R.string.journie_client_id);
		String timeStamp=String.valueOf(Calendar.getInstance().getTimeInMillis()/1000);
		Random r=new SecureRandom();
		int nonceCode=r.nextInt(455)+100;
		String nonce=String.valueOf(nonceCode);
		//载入参数
		Map<String,String>parmMap=new TreeMap<String,String>(new Comparator<String>() {
			 //再次再次排序，字典顺序
            public int compare(String lhs, String rhs) {
                return lhs.compareTo(rhs);
            }
		});
		//第一步参数排序
		parmMap.put("client_id", clientId);
		parmMap.put("nonce", nonce);
		parmMap.put("timestamp", timeStamp);
		parmMap.put("access_token", accessToken);
		parmMap.put("content", iosStr);
		parmMap.put("create_date",String.valueOf(createDate));
		parmMap.put("sticker_name", stickerName);
		parmMap.put("summary", summary);
		parmMap.put("weather", weather);
		parmMap.put("wallpaper", wallPaper);
		String sign=this.getSignByParmas(context,parmMap);
		return MyHttpPost.sendAddServerDiaryRequest(context,clientId, sign, timeStamp, nonce, accessToken, createDate, summary, iosStr, stickerName, weather, wallPaper);
	}
	
	/**
	 * Fills an AndroidDiary with the text, font size, colour and font file name, then lets
	 * DiaryParser.android2ios build the outgoing string. vType must be non-null because startsWith
	 * is called on it.
	 */
	private String getIOSDiaryByAndroid(Context context,String androidStr,String vType,
			float vSize,String vColor){
		AndroidDiary diary=new AndroidDiary();
		diary.androidDiary=androidStr;
		//字体
		if(vSize==-1){
			diary.fontSize=14;
		}else{
			diary.fontSize=vSize;
		}
		diary.fontColor=getColorValueByName(context,vColor);
		//字体不以0开头时默认使用snFontP2.TTF
		if(!vType.startsWith("0")){
			vType="0|fonts/snFontP2.TTF";
		}
		// Keeps only the text after the last separator, so "0|fonts/snFontP2.TTF" becomes
		// "snFontP2.TTF". With no separator, lastIndexOf gives -1 and the whole string is kept.
		diary.fontType=vType.substring(vType.lastIndexOf(File.separator)+1,vType.length());
		return DiaryParser.android2ios(context,diary);
	}
	/*
	 * 尝试将传递过来的颜色资源从安卓转成ios上的程序
	 */
	private String getColorValueByName(Context context,String colorName){
		String colorValue="";
		try {
			// Uses reflection to find the static R.color field with this exact name and reads its
			// resource id, so the name must match a colour resource.
			int id=Integer.parseInt(R.color.class.getField(colorName).get(null).toString());
			int color=context.getResources().getColor(id);
			// toHexString drops leading zeros and keeps alpha, so opaque red 0xFFFF0000 gives
			// "#ffff0000".
			colorValue="#"+Integer.toHexString(color);
		} catch (Exception e) {
			Log.e(TAG, "Exception:transfer color error.",e);
			colorValue="#000000";
		}
		return colorValue;
	}
	@Override
	public ResponseUpdateServerDiary updateServerDiary(Context context,String accessToken,
			long noteId,long version,long createTimeStamp,long modifyTimestamp,String summary,String content,String stickerName,
			String weatherType,String wallPaperId,String names, String md5s,String font,float characterSize,String color) {
		final String iosStr=getIOSDiaryByAndroid(context,content,font,characterSize,color);
		//添加公共参数
		String clientId=context.getString(R.string.journie_client_id);
		String timeStamp=String.valueOf(Calendar.getInstance().getTimeInMillis()/1000);
		Random r=new SecureRandom();
		int nonceCode=r.nextInt(455)+100;
		String nonce=String.valueOf(nonceCode);
		//载入参数
		Map<String,String>parmMap=new TreeMap<String,String>(new Comparator<String>() {
			 //再次再次排序，字典顺序
            public int compare(String lhs, String rhs) {
                return lhs.compareTo(rhs);
            }
		});
		//第一步参数排序
		parmMap.put("client_id", clientId);
		parmMap.put("nonce", nonce);
		parmMap.put("timestamp", timeStamp);
		parmMap.put("access_token", accessToken);
		parmMap.put("id",String.valueOf(noteId));
		parmMap.put("version",String.valueOf(version));
		parmMap.put("create_date", String.valueOf(createTimeStamp));
		parmMap.put("summary",summary);
		parmMap.put("content", iosStr);
		parmMap.put("sticker_name", stickerName);
		parmMap.put("weather", weatherType);
		parmMap.put("wallpaper", wallPaperId);
		// Resource names and their MD5 list are signed only when both are non-empty, which matches
		// the pair being sent together.
		if (!StringUtils.isEmpty(names) && !StringUtils.isEmpty(md5s)) {
			parmMap.put("resources", names);
			parmMap.put("resources_md5", md5s);
		}
		String sign=this.getSignByParmas(context,parmMap);
		return MyHttpPost.sendUpdateServerDiaryRequest(context,clientId, sign, timeStamp, nonce, accessToken,
				noteId, version, createTimeStamp, summary,iosStr, stickerName,
				weatherType, wallPaperId, names, md5s);
	}
	@Override
	public ResponseInfo uploadResources(Context context, String accessToken,
			String key, long noteId, File resource,
			CustomMultiPartEntity.ProgressListener listener) {
		// A missing file returns null before any request is made, so callers must handle a null
		// result.
		if (resource==null||!resource.exists()) {
			return null;
		}
		//添加公共参数
		String clientId=context.getString(R.string.journie_client_id);
		String timeStamp=String.valueOf(Calendar.getInstance().getTimeInMillis()/1000);
		Random r=new SecureRandom();
		int nonceCode=r.nextInt(455)+100;
		String nonce=String.valueOf(nonceCode);
		//载入参数
		Map<String,String>parmMap=new TreeMap<String,String>(new Comparator<String>() {
			 //再次再次排序，字典顺序
           public int compare(String lhs, String rhs) {
               return lhs.compareTo(rhs);
           }
		});
		//第一步参数排序
		parmMap.put("client_id", clientId);
		parmMap.put("nonce", nonce);
		parmMap.put("timestamp", timeStamp);
		parmMap.put("access_token", accessToken);
		parmMap.put("note_id", String.valueOf(noteId));
		parmMap.put("key",key);
		String sign=this.getSignByParmas(context, parmMap);
		return MyHttpPost.uploadResources(context, clientId, sign, timeStamp, nonce, accessToken, key, noteId, resource, listener);
	}
	@Override
	public ResponseSynInfo startSynNotificateServer(Context context,
			String accessToken, long lastCheck) {
		//添加公共参数
		String clientId=context.getString(R.string.journie_client_id);
		String timeStamp=String.valueOf(Calendar.getInstance().getTimeInMillis()/1000);
		Random r=new SecureRandom();
		int nonceCode=r.nextInt(455)+100;
		String nonce=String.valueOf(nonceCode);
		//载入参数
		Map<String,String>parmMap=new TreeMap<String,String>(new Comparator<String>() {
			 //再次再次排序，字典顺序
            public int compare(String lhs, String rhs) {
                return lhs.compareTo(rhs);
            }
		});
		//第一步参数排序
		parmMap.put("client_id", clientId);
		parmMap.put("nonce", nonce);
		parmMap.put("timestamp", timeStamp);
		parmMap.put("access_token", accessToken);
		parmMap.put("last_check", String.valueOf(lastCheck));
		String sign=this.getSignByParmas(context, parmMap);
		return MyHttpPost.startSynNotificateServer(context, clientId, sign, timeStamp, nonce, accessToken, lastCheck);
	}
	@Override
	public InputStream downloadIAPResourceForDiary(Context context,
			int noteType, int resourceId, String resourceName,String path,String accessToken) {
		String basicUrl=ConfigConstant.getDiaryResourceUrl(context);
		//构造出一个干净的path
		StringBuffer buff=new StringBuffer();
		buff.append(basicUrl);
		//检测是否包含了?
		if(basicUrl.contains("?")){
			buff.append("&");
		}else{
			buff.append("?");
		}
		
		// Only the token and the prefixed path are sent; this request has no signature, nonce or
		// timestamp.
		buff.append(MyHttpPost.getGetParmas("access_token",accessToken)).append("&")
		.append(MyHttpPost.getGetParmas("path",
				"banvon/moments/resource/"+path));
		HttpGet get=new HttpGet(buff.toString());
		HttpClient client=MyHttpPost.getClient();
		try {
			HttpResponse response=client.execute(get);
			// Any status below 400, redirects included, counts as success.
			if(response!=null&&response.getStatusLine().getStatusCode()<400){
				HttpEntity entity=response.getEntity();
				InputStream is=entity.getContent();
				// A declared length of 0 closes the stream and returns null. An unknown length
				// (-1) still returns the stream, and the caller then owns it and must close it.
				if (entity.getContentLength()==0) {
					is.close();
					return null;
				}
				return is;
			}
		} catch (ClientProtocolException e) {
			Log.e(TAG, "downloadIAPResourceForDiary:ClientProtocolException");
		} catch(IllegalStateException ex){
			Log.e(TAG, "downloadIAPResourceForDiary:IllegalStateException");
		}
		catch (IOException e) {
			Log.e(TAG, "downloadIAPResourceForDiary:IOException");
		}
		// Network and protocol errors are only logged, so null covers both failure and an empty
		// body.
		return null;
	}
	@Override
	public boolean veritifyBasicUrlState(Context context, String basicUrl) {
		boolean flag=false;
		HttpGet get=new HttpGet(basicUrl);
		HttpClient client=MyHttpPost.getClient();
		try {
			HttpResponse response=client.execute(get);
			if (response!=null&&response.getStatusLine().getStatusCode()==200) {
				flag=true;
			}
			if (response!=null&&response.getEntity()!=null) {
				// Drains the body so the shared client's connection is released even when only the
				// status matters.
				response.getEntity().consumeContent();
			}
		} catch (ClientProtocolException e) {
			Log.e(TAG, "veritifyBasicUrlState:ClientProtocolException");
		} catch(IOException ex){
			Log.e(TAG, "veritifyBasicUrlState:IOException");
		}
		return flag;
	}
	@Override
	public InputStream downloadHelpResourceForDiary(Context context,
			String path) {
		String basicUrl=ConfigConstant.getHelpResurceUrl(context);
		//构造出一个干净的path
		StringBuffer buff=new StringBuffer();
		buff.append(basicUrl);
		//检测是否包含了?
		if(basicUrl.contains("?")){
			buff.append("&");
		}else{
			buff.append("?");
		}
		// Picks the a_en or a_cn help folder from the device language, so every other language
		// gets the a_cn folder.
		boolean flag=LanguageUtil.isEnglish();
		buff.append(MyHttpPost.getGetParmas("path",
				"banvon/moments/help/"+(flag?"a_en":"a_cn")+File.separator+path));
		HttpGet get=new HttpGet(buff.toString());
		HttpClient client=MyHttpPost.getClient();
		try {
			HttpResponse response=client.execute(get);
			if(response!=null&&response.getStatusLine().getStatusCode()<400){
				HttpEntity entity=response.getEntity();
				InputStream is=entity.getContent();
				if (entity.getContentLength()==0) {
					is.close();
					return null;
				}
				return is;
			}
		} catch (ClientProtocolException e) {
			Log.e(TAG, "downloadIAPResourceForDiary:ClientProtocolException");
		} catch(IllegalStateException ex){
			Log.e(TAG, "downloadIAPResourceForDiary:IllegalStateException");
		}
		catch (IOException e) {
			Log.e(TAG, "downloadIAPResourceForDiary:IOException");
		}
		return null;
	}
}
