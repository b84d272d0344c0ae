/*
 * Wraps the note service's HTTP endpoints: each request method builds a URL from
 * ConfigConstant.getBasicUrl(context) plus an endpoint path, adds the token and, in most methods,
 * the client_id, sign, timestamp and nonce values, and sends it on a fresh client from getClient.
 * Requests go out as query strings (GET) or as a form or multipart body (POST). On HTTP 200 the
 * body, with carriage returns removed, goes to a matching JsonReader parser that fills a response
 * object from a top-level object with code, message and data. Parsers return null on any parse
 * exception, and request methods return null on a missing token, an encoding failure, a non-200
 * status or an I/O error. The file readers load an attachment into memory for uploadResources.
 */
package com.galvivia.journie.android.util;

import android.content.Context;
import android.util.Log;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.galvivia.journie.android.account.ResponseInfo;
import com.galvivia.journie.android.loginRegist.ResponseAddServerDiary;
import com.galvivia.journie.android.loginRegist.ResponseGetList;
import com.galvivia.journie.android.loginRegist.ResponseNoteContent;
import com.galvivia.journie.android.loginRegist.ResponseUpdateServerDiary;
import com.galvivia.journie.android.loginRegist.User;
import com.galvivia.journie.android.syn.ResponseSynInfo;
import com.galvivia.journie.android.syn.ServerDiaryUpdate;
import com.galvivia.journie.android.syn.ServerListDiaryBean;
import com.galvivia.journie.android.syn.SynService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerPNames;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

/**
 * All members are static, so callers use the class without creating an instance.
 */
public class MyHttpPost {
	private static final String TAG = "MyHttpPost";
	
	/**
	 * Shared static state: only getResponseInfoForUpdateServerDiary assigns and reads this field.
	 * The other parsers declare a local JsonReader of the same name that hides it.
	 */
	private static JsonReader reader;

	/**
	 * Returns "username=<name>&password=<pwd>" with each part form-encoded in UTF-8, so a name "a
	 * b" becomes "username=a+b". Returns null for a null user or when the encoding is rejected.
	 */
	public static String encodeGetParmeters(User user) {
		String method = null;
		if (user != null) {
			StringBuffer sb = new StringBuffer();
			try {
				// Only UnsupportedEncodingException is caught, so a null name or password raises a
				// NullPointerException from URLEncoder that reaches the caller.
				sb.append(URLEncoder.encode("username", "UTF-8")).append("=")
						.append(URLEncoder.encode(user.getName(), "UTF-8"))
						.append("&")
						.append(URLEncoder.encode("password", "UTF-8"))
						.append("=")
						.append(URLEncoder.encode(user.getPwd(), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return method;
			}
			method = sb.toString();
		}
		return method;
	}

	/**
	 * Keeps only code and message. Fields inside data are read and dropped, so the result carries
	 * no data values. Used for delete responses.
	 */
	public static ResponseInfo getRegistResponseInfoByJson(String json) {
		System.out.println(json);
		try {
			ResponseInfo responseInfo = new ResponseInfo();

			JsonReader reader = new JsonReader(new StringReader(json));
			reader.beginObject();
			while(reader.hasNext()){
				String name = reader.nextName();
				if(name.equals("code")){
					responseInfo.setCode(reader.nextInt());
				}else if(name.equals("message")){
					responseInfo.setMessage(reader.nextString());					
				}else if(name.equals("data")){
					// data must be a JSON object here. A null data value or an array makes
					// beginObject throw, and the method then returns null.
					reader.beginObject();
					while(reader.hasNext()){
						String tagName = reader.nextName();
						if(tagName.equalsIgnoreCase("id")){
							reader.nextString();
						}else{
							reader.nextString();
						}
					}
					reader.endObject();
				}else{
					// Unknown top-level keys are skipped with nextString, which accepts strings
					// and numbers. A boolean, null, object or array under such a key throws and
					// sends the whole parse to the null result.
					reader.nextString();
				}
			}
			reader.endObject();
			System.out.println(responseInfo.toString());
			return responseInfo;
		} catch (Exception e) {
			e.printStackTrace();
			try {
				return null;
			} catch (Exception e1) {
				e1.printStackTrace();
				return null;
			}
		}
	}

	/**
	 * Builds a new DefaultHttpClient on each call with a SingleClientConnManager. Because every
	 * request method calls this, no connection is reused between requests. http is mapped to port
	 * 80 and https to port 443 with the default SSL socket factory.
	 */
	public static HttpClient getClient() {
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https",
				SSLSocketFactory.getSocketFactory(), 443));// 对https连接
		// 对http连接的一些参数的设置
		HttpParams params = new BasicHttpParams();
		// 20 * 1000 = 20000 ms, so both connecting and waiting for data time out after 20 seconds.
		HttpConnectionParams.setConnectionTimeout(params, 20 * 1000);
		HttpConnectionParams.setSoTimeout(params, 20 * 1000);
		params.setParameter(ConnManagerPNames.MAX_TOTAL_CONNECTIONS, 30);
		params.setParameter(ConnManagerPNames.MAX_CONNECTIONS_PER_ROUTE,
				new ConnPerRouteBean(30));
		// With expect-continue off, a POST sends its body at once instead of first waiting for a
		// 100 Continue reply.
		params.setParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);

		// The single-connection manager holds one connection. sendGetResources hands back a stream
		// that still reads from that connection.
		ClientConnectionManager singleMgr = new SingleClientConnManager(params,
				schemeRegistry);

		return new DefaultHttpClient(singleMgr, params);
	}

	/**
	 *封装日记上传响应中包含的信息
	 * 
	 */
	private static ResponseAddServerDiary getResponseInfoForAddServerDiary(
			String json) {
		System.out.println(json);
		try {
			// data.id and data.version are read with nextString and Long.parseLong, so both "42"
			// and 42 give 42L. A non-numeric string throws, and the method returns null.
			ResponseAddServerDiary responseInfo = new ResponseAddServerDiary();
			JsonReader reader = new JsonReader(new StringReader(json));
			reader.beginObject();
			while (reader.hasNext()) {
				String name = reader.nextName();
				if (name.equals("code")) {
					responseInfo.setCode(reader.nextInt());
				} else if (name.equals("message")) {
					responseInfo.setMessage(reader.nextString());
				} else if (name.equals("data")) {
					reader.beginObject();
					while (reader.hasNext()) {
						String tagName = reader.nextName();
						// Tags are matched case-sensitively here, while some other parsers use
						// equalsIgnoreCase.
						if (tagName.equals("id")) {
							responseInfo.setId(Long.parseLong(reader
									.nextString()));
						} else if (tagName.equals("version")) {
							responseInfo.setVersion(Long.parseLong(reader
									.nextString()));
						} else {
							reader.nextString();
						}
					}
					reader.endObject();
				} else {
					reader.nextString();
				}
			}
			System.out.println(responseInfo.toString());
			return responseInfo;
		} catch (Exception e) {
			e.printStackTrace();
			try {
				return null;
			} catch (Exception e1) {
				e1.printStackTrace();
				return null;
			}
		}
	}


	/**
	 * 向服务器端发送更新日记请求
	 * 
	 */
	public static ResponseUpdateServerDiary sendUpdateServerDiaryRequest(
			Context context, ServerDiaryUpdate diaryUpadte) {
		// Sends note/update from a ServerDiaryUpdate. Text fields come from its diary and
		// id/version from the update itself. This overload sends no client_id, sign, timestamp or
		// nonce. The result is parsed by getResponseInfoForUpdateServerDiary.
		ResponseUpdateServerDiary responseInfo = null;
		if (diaryUpadte == null) {
			return null;
		}
		String url = ConfigConstant.getBasicUrl(context) + "note/update";
		// Sets the process-wide system property before the request. Being global, it stays in
		// effect for other code in the process after this method returns.
		System.setProperty("http.keepAlive", "false");
		HttpPost httpPost = new HttpPost(url);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("access_token", diaryUpadte
				.getDiary().getAccessToken()));
		params.add(new BasicNameValuePair("content", diaryUpadte.getDiary()
				.getContent()));
		// Appending "" turns the numeric date into decimal text, so 12345 is sent as "12345".
		params.add(new BasicNameValuePair("create_date", diaryUpadte.getDiary()
				.getCreateDate() + ""));
		params.add(new BasicNameValuePair("last_modified", diaryUpadte
				.getDiary().getLastModified()
				+ ""));
		params.add(new BasicNameValuePair("sticker_name", diaryUpadte
				.getDiary().getStickerName()));
		params.add(new BasicNameValuePair("summary", diaryUpadte.getDiary()
				.getSummary()));
		params.add(new BasicNameValuePair("weather", diaryUpadte.getDiary()
				.getWeather()));
		params.add(new BasicNameValuePair("id", diaryUpadte.getId()));
		params.add(new BasicNameValuePair("version", diaryUpadte.getVersion()));
		// resources and resources_md5 are sent together or not at all. If either is null or empty,
		// neither parameter is added.
		if (diaryUpadte.getResources() != null
				&& !"".equalsIgnoreCase(diaryUpadte.getResources())) {
			if (diaryUpadte.getMd5() != null
					&& !"".equalsIgnoreCase(diaryUpadte.getMd5())) {
				params.add(new BasicNameValuePair("resources", diaryUpadte
						.getResources()));
				params.add(new BasicNameValuePair("resources_md5", diaryUpadte
						.getMd5()));
			}
		}

		if (params.size() == 0) {
			return null;
		} else {
			try {
				httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return null;
			}
		}
		HttpClient client = getClient();
		try {
			// Only a 200 status is parsed. Any other status leaves responseInfo null, as do the
			// caught protocol and I/O exceptions.
			HttpResponse response = client.execute(httpPost);
			if (response != null) {
				if (response.getStatusLine().getStatusCode() == 200) {
					// Removing "\r" strips carriage returns from the whole body, including those
					// inside JSON string values, before parsing.
					String body = EntityUtils.toString(response.getEntity())
							.replaceAll("\r", "");
					responseInfo = getResponseInfoForUpdateServerDiary(body);
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return responseInfo;
	}

	/**
	 *封装日记更新响应中包含的信息
	 * 
	 */
	private static ResponseUpdateServerDiary getResponseInfoForUpdateServerDiary(
			String json) {
		// How data is read depends on the code already parsed: 0 fills UsualResponseInfo with
		// version and require_resources, and 302 fills ImplictResponseInfo with id and version. So
		// code must come before data in the JSON object for the branch to match the server's code.
		Log.d("synService", "update diary:all response json->" + json);
		try {
			ResponseUpdateServerDiary responseInfo = new ResponseUpdateServerDiary();
			// Assigns the shared static reader rather than a local one, so concurrent calls of
			// this parser use the same field.
			reader = new JsonReader(new StringReader(json));
			reader.beginObject();
			while (reader.hasNext()) {
				String name = reader.nextName();
				if (name.equals("code")) {
					responseInfo.setCode(reader.nextInt());
				} else if (name.equals("message")) {
					responseInfo.setMessage(reader.nextString());
				} else if (name.equals("data")) {
					// For a code other than 0 or 302, the data value is left unread. The next
					// hasNext/nextName or endObject then throws, and the method returns null. A
					// response with such a code and no data key still parses.
					if (responseInfo.getCode() == 0) {
						ResponseUpdateServerDiary.UsualResponseInfo usualInfo = responseInfo.new UsualResponseInfo();
						reader.beginObject();
						while (reader.hasNext()) {
							String tagName = reader.nextName();
							if (tagName.equalsIgnoreCase("version")) {
								usualInfo.setVersion(Long.parseLong(reader
										.nextString()));
							} else if (tagName
									.equalsIgnoreCase("require_resources")) {
								// require_resources may be JSON null. That is consumed with
								// nextNull and no list is set. Otherwise it must be an array of
								// strings.
								if (reader.peek() != JsonToken.NULL) {
									List<String> resList = new ArrayList<String>();
									reader.beginArray();
									while (reader.hasNext()) {
										resList.add(reader.nextString());
									}
									reader.endArray();
									usualInfo.setResourceList(resList);
								} else {
									reader.nextNull();
								}
							} else {
								reader.nextString();
							}
						}
						reader.endObject();
						responseInfo.setUsualInfo(usualInfo);
					} else if (responseInfo.getCode() == 302) {
						ResponseUpdateServerDiary.ImplictResponseInfo implictInfo = responseInfo.new ImplictResponseInfo();
						reader.beginObject();
						while (reader.hasNext()) {
							String tagName = reader.nextName();
							if (tagName.equals("id")) {
								implictInfo.setId(Long.parseLong(reader
										.nextString()));
							} else if (tagName.equals("version")) {
								implictInfo.setVersion(Long.parseLong(reader
										.nextString()));
							} else {
								reader.nextString();
							}
						}
						reader.endObject();
						responseInfo.setImplictInfo(implictInfo);
					}
				} else {
					reader.nextString();
				}
			}

			reader.endObject();
			System.out.println(responseInfo.toString());
			return responseInfo;
		} catch (Exception e) {
			e.printStackTrace();
			try {
				return null;
			} catch (Exception e1) {
				e1.printStackTrace();
				return null;
			}
		}
	}

	/**
	 * 向服务器发送删除日记请求
	 * 
	 */
	public static ResponseInfo sendDeleteServerDiaryRequest(Context context,
			String clientId, String sign, String timeStamp, String nonce,
			String accessToken, long id) {
		// Posts client_id, sign, timestamp, nonce, access_token and id as a UTF-8 form to
		// note/delete. Only a null token is rejected up front; other null arguments go into the
		// form as they are.
		ResponseInfo responseInfo = null;

		if (accessToken == null) {
			return null;
		}
		String url = ConfigConstant.getBasicUrl(context) + "note/delete";
		System.setProperty("http.keepAlive", "false");
		HttpPost httpPost = new HttpPost(url);

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("client_id", clientId));
		params.add(new BasicNameValuePair("sign", sign));
		params.add(new BasicNameValuePair("timestamp", timeStamp));
		params.add(new BasicNameValuePair("nonce", nonce));
		params.add(new BasicNameValuePair("access_token", accessToken));
		params.add(new BasicNameValuePair("id", id + ""));
		if (params.size() == 0) {
			return null;
		} else {
			try {
				httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return null;
			}
		}
		HttpClient client = getClient();
		try {
			HttpResponse response = client.execute(httpPost);
			if (response != null) {
				if (response.getStatusLine().getStatusCode() == 200) {
					String body = EntityUtils.toString(response.getEntity())
							.replaceAll("\r", "");
					// Delete responses reuse the register parser, so only code and message reach
					// the caller.
					responseInfo = getRegistResponseInfoByJson(body);
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return responseInfo;
	}

	/**
	 * 从服务器获取同步信息
	 * 
	 */
	public static ResponseGetList sendGetNoteListRequest(Context context,
			String clientId, String sign, String timeStamp, String nonce,
			String accessToken, long lastCheck, long time, long offset,
			int requestNum, String searchText) {
		// Asks note/get_list for notes as a GET query. The query always has access_token,
		// last_check, the four signing values, offset and request_num. time is added unless it is
		// -1, and content only for a non-empty searchText.
		ResponseGetList responseInfo = null;

		if (accessToken == null) {
			return null;
		}
		String url = ConfigConstant.getBasicUrl(context) + "note/get_list";
		System.setProperty("http.keepAlive", "false");

		StringBuffer sb = new StringBuffer();
		sb.append(url);
		// The separator depends on whether the URL already holds a query: "&" if it contains "?",
		// otherwise "?".
		if (url.contains("?")) {
			sb.append("&");
		} else {
			sb.append("?");
		}
		// getGetParmas returns null for a null value, and both append and string concatenation
		// render that as the text "null". A null clientId, for example, adds "&null" to the query.
		sb.append(getGetParmas("access_token", accessToken)).append("&")
				.append(getGetParmas("last_check", lastCheck + ""));
		sb.append("&" + getGetParmas("client_id", clientId));
		sb.append("&" + getGetParmas("sign", sign));
		sb.append("&" + getGetParmas("timestamp", timeStamp));
		sb.append("&" + getGetParmas("nonce", nonce));
		// -1 is the sentinel for "no time filter": with time -1L the time parameter is left out
		// entirely.
		if (time != -1L) {
			sb.append("&" + getGetParmas("time", String.valueOf(time)));
		}
		// With offset 20 and requestNum 10 this appends "&offset=20&request_num=10".
		sb.append("&"
				+ getGetParmas("offset", String.valueOf(offset))
				+ "&"
				+ getGetParmas("request_num",
						String.valueOf(requestNum)));
		if(!StringUtils.isEmpty(searchText)){
			sb.append("&"+getGetParmas("content", searchText));
		}

		// HttpGet parses the assembled string as a URI, so any character left unencoded by the
		// base URL part makes this constructor throw IllegalArgumentException, which is not caught
		// here.
		HttpGet httpGet = new HttpGet(sb.toString());
		HttpClient client = getClient();
		try {
			HttpResponse response = client.execute(httpGet);
			if (response != null) {
				if (response.getStatusLine().getStatusCode() == 200) {
					String body = EntityUtils.toString(response.getEntity())
							.replaceAll("\r", "");
					responseInfo = getResponseInfoForGetNoteList(body);
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return responseInfo;
	}

	/**
	 * Reads data.time, data.count and data.list. Each list element becomes a ServerListDiaryBean
	 * whose numeric fields are parsed from text with Long.parseLong or Integer.parseInt. One bad
	 * field in any note discards the whole result.
	 */
	private static ResponseGetList getResponseInfoForGetNoteList(String json) {
		System.out.println(json);
		try {
			ResponseGetList responseInfo = new ResponseGetList();
			JsonReader reader = new JsonReader(new StringReader(json));
			reader.beginObject();
			while (reader.hasNext()) {
				String name = reader.nextName();
				if (name.equals("code")) {
					responseInfo.setCode(reader.nextInt());
				} else if (name.equals("message")) {
					responseInfo.setMessage(reader.nextString());
				} else if (name.equals("data")) {
					reader.beginObject();
					while (reader.hasNext()) {
						String dataTagName = reader.nextName();
						if (dataTagName.equals("time")) {
							responseInfo.setTime(Long.parseLong(reader
									.nextString()));
						} else if (dataTagName.equals("count")) {
							responseInfo.setCount(Integer.parseInt(reader
									.nextString()));
						} else if (dataTagName.equals("list")) {
							// A JSON null in place of the list array makes beginArray throw, so
							// the whole response parses to null.
							List<ServerListDiaryBean> noteList = new ArrayList<ServerListDiaryBean>();
							reader.beginArray();
							while (reader.hasNext()) {
								reader.beginObject();
								ServerListDiaryBean serverDiaryBean = new ServerListDiaryBean();
								while (reader.hasNext()) {
									String tag = reader.nextName();
									if (tag.equalsIgnoreCase("id")) {
										serverDiaryBean.setNoteId(Long
												.parseLong(reader.nextString()));
									} else if (tag.equalsIgnoreCase("app_id")) {
										serverDiaryBean.setAppId(Long
												.parseLong(reader.nextString()));
									} else if (tag.equalsIgnoreCase("user_id")) {
										serverDiaryBean.setUserId(Long
												.parseLong(reader.nextString()));
									} else if (tag.equalsIgnoreCase("version")) {
										serverDiaryBean.setVersion(Long
												.parseLong(reader.nextString()));
									} else if (tag
											.equalsIgnoreCase("create_date")) {
										serverDiaryBean
												.setCreateDate(Long
														.parseLong(reader
																.nextString()));
									} else if (tag
											.equalsIgnoreCase("last_modified")) {
										serverDiaryBean
												.setLastModified(Long
														.parseLong(reader
																.nextString()));
									} else if (tag.equalsIgnoreCase("summary")) {
										serverDiaryBean.setSummary(reader
												.nextString());
									} else if (tag.equalsIgnoreCase("length")) {
										serverDiaryBean.setLength(Long
												.parseLong(reader.nextString()));
									} else if (tag
											.equalsIgnoreCase("sticker_name")) {
										serverDiaryBean.setStickerName(reader
												.nextString());
									} else if (tag.equalsIgnoreCase("weather")) {
										serverDiaryBean.setWeather(reader
												.nextString());
									} else if (tag
											.equalsIgnoreCase("wallpaper")) {
										serverDiaryBean.setWallPaper(reader
												.nextString());
									} else if (tag.equalsIgnoreCase("status")) {
										serverDiaryBean
												.setStatus(Integer
														.parseInt(reader
																.nextString()));
									} else if (tag.equalsIgnoreCase("content")) {
										// content may arrive as a boolean. nextString then throws
										// without consuming it, nextBoolean consumes it, and
										// content is set to "0". A null content makes nextBoolean
										// throw as well, which ends in the null result.
										try {
											serverDiaryBean.setContent(reader
													.nextString());
										} catch (Exception e1) {
											reader.nextBoolean();
											serverDiaryBean
													.setContent(String.valueOf(0));
										}
									} else if (tag
											.equalsIgnoreCase("resources")) {
										// Each resource is an object with key and md5. They go
										// into two separate lists, so index i in both refers to
										// the same resource only while every object has both
										// fields.
										reader.beginArray();
										List<String> resourceList = new ArrayList<String>();
										List<String> md5List = new ArrayList<String>();
										while (reader.hasNext()) {
											reader.beginObject();
											while (reader.hasNext()) {
												String resTagName = reader
														.nextName();
												if (resTagName
														.equalsIgnoreCase("key")) {
													resourceList.add(reader
															.nextString());
												} else if (resTagName
														.equalsIgnoreCase("md5")) {
													md5List.add(reader
															.nextString());
												} else {
													reader.nextString();
												}
											}
											reader.endObject();
										}
										reader.endArray();
										serverDiaryBean
												.setResourceList(resourceList);
										serverDiaryBean.setMd5List(md5List);
									} else {
										reader.nextString();
									}
								}
								reader.endObject();
								noteList.add(serverDiaryBean);
							}
							reader.endArray();
							responseInfo.setNoteList(noteList);
						} else {
							reader.nextString();
						}
					}
					reader.endObject();
				} else {
					reader.nextString();
				}
			}
			reader.endObject();
			System.out.println(responseInfo.toString());
			return responseInfo;
		} catch (Exception e) {
			// Every parse failure, at any depth, is logged here and turns into a null
			// ResponseGetList.
			Log.e(TAG, "getResponseInfoForGetNoteList:json parse error failure.");
			e.printStackTrace();			
			try {
				return null;
			} catch (Exception e1) {
				e1.printStackTrace();
				return null;
			}
		}
	}

	/**
	 * 常用Get参数编码方法
	 */
	public static String getGetParmas(String key, String value) {
		// Form-encodes key and value in UTF-8 and joins them with "=", so ("content", "a b&c")
		// gives "content=a+b%26c". Returns null if either argument is null.
		String msg = null;
		if (key == null || value == null) {
			return msg;
		} else {
			StringBuffer sb = new StringBuffer();
			try {
				sb.append(URLEncoder.encode(key, "UTF-8")).append("=")
						.append(URLEncoder.encode(value, "UTF-8"));
			} catch (Exception e) {
				e.printStackTrace();
				return msg;
			}
			msg = sb.toString();
		}
		return msg;
	}

	// 获取日记内容
	public static ResponseNoteContent getNoteContent(Context context,
			String clientId, String sign, String timeStamp, String nonce,
			String accessToken, long id) {
		// Fetches one note from note/get by id with the same signing parameters, then parses it
		// with getResponseInfoForNoteContent. Returns null for a null token, a non-200 status or a
		// network error.
		ResponseNoteContent responseInfo = null;

		if (accessToken == null) {
			return null;
		}
		String url = ConfigConstant.getBasicUrl(context) + "note/get";
		System.setProperty("http.keepAlive", "false");

		StringBuffer sb = new StringBuffer();
		sb.append(url);
		if (url.contains("?")) {
			sb.append("&");
		} else {
			sb.append("?");
		}
		// The id is sent as its decimal text, so 7L becomes "id=7".
		sb.append(getGetParmas("access_token", accessToken)).append(
				"&" + getGetParmas("id", String.valueOf(id)));
		sb.append("&" + getGetParmas("client_id", clientId));
		sb.append("&" + getGetParmas("sign", sign));
		sb.append("&" + getGetParmas("timestamp", timeStamp));
		sb.append("&" + getGetParmas("nonce", nonce));

		HttpGet httpGet = new HttpGet(sb.toString());

		HttpClient client = getClient();
		try {
			HttpResponse response = client.execute(httpGet);
			if (response != null) {
				if (response.getStatusLine().getStatusCode() == 200) {
					String body = EntityUtils.toString(response.getEntity())
							.replaceAll("\r", "");
					responseInfo = getResponseInfoForNoteContent(body);
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return responseInfo;
	}

	/**
	 * Fills an inner NoteContent created from responseInfo with the fields under data. app_id,
	 * user_id, length and status go through Integer.parseInt, so a value above 2147483647 such as
	 * "3000000000" throws and the method returns null.
	 */
	private static ResponseNoteContent getResponseInfoForNoteContent(String json) {
		System.out.println(json);
		try {
			ResponseNoteContent responseInfo = new ResponseNoteContent();
			JsonReader reader = new JsonReader(new StringReader(json));
			reader.beginObject();
			while (reader.hasNext()) {
				String name = reader.nextName();
				if (name.equals("code")) {
					responseInfo.setCode(reader.nextInt());
				} else if (name.equals("message")) {
					responseInfo.setMessage(reader.nextString());
				} else if (name.equals("data")) {
					reader.beginObject();
					ResponseNoteContent.NoteContent noteContent = responseInfo.new NoteContent();
					while (reader.hasNext()) {
						String tagName = reader.nextName();
						if (tagName.equals("id")) {
							noteContent
									.setId(Long.parseLong(reader.nextString()));
						} else if (tagName.equals("version")) {
							noteContent.setVersion(Long.parseLong(reader
									.nextString()));
						} else if (tagName.equalsIgnoreCase("app_id")) {
							noteContent.setAppId(Integer.parseInt(reader
									.nextString()));
						} else if (tagName.equalsIgnoreCase("user_id")) {
							noteContent.setUserId(Integer.parseInt(reader
									.nextString()));
						} else if (tagName.equalsIgnoreCase("create_date")) {
							noteContent.setCreateDate(Long.parseLong(reader
									.nextString()));
						} else if (tagName.equalsIgnoreCase("last_modified")) {
							noteContent.setLastModified(Long.parseLong(reader
									.nextString()));
						} else if (tagName.equalsIgnoreCase("summary")) {
							noteContent.setSummary(reader.nextString());
						} else if (tagName.equalsIgnoreCase("length")) {
							noteContent.setLength(Integer.parseInt(reader
									.nextString()));
						} else if (tagName.equalsIgnoreCase("sticker_name")) {
							noteContent.setStickerName(reader.nextString());
						} else if (tagName.equalsIgnoreCase("weather")) {
							noteContent.setWeather(reader.nextString());
						} else if (tagName.equalsIgnoreCase("status")) {
							noteContent.setStatus(Integer.parseInt(reader
									.nextString()));
						} else if (tagName.equalsIgnoreCase("content")) {
							noteContent.setContent(reader.nextString());
						} else if (tagName.equalsIgnoreCase("resources")) {
							// Unlike the list endpoint, resources here is a plain array of
							// strings, not of key/md5 objects.
							reader.beginArray();
							List<String> resList = new ArrayList<String>();
							while (reader.hasNext()) {
								resList.add(reader.nextString());
							}
							reader.endArray();
							noteContent.setResList(resList);
						} else {
							reader.nextString();
						}
					}
					reader.endObject();
				} else {
					reader.nextString();
				}
			}
			reader.endObject();
			System.out.println(responseInfo.toString());
			return responseInfo;
		} catch (Exception e) {
			e.printStackTrace();
			try {
				return null;
			} catch (Exception e1) {
				e1.printStackTrace();
				return null;
			}
		}
	}

	// 获取日记资源
	public static InputStream sendGetResources(Context context, String clientId,
			String sign, String timeStamp, String nonce, String accessToken,
			long noteId, String key) {
		// Returns the raw response stream for one resource, identified by note_id and key. The
		// caller must read and close it. On success the client is not shut down, because the
		// stream still reads from its connection.
		InputStream result = null;

		if (accessToken == null) {
			return null;
		}
		String url = ConfigConstant.getBasicUrl(context) + "resource/get";
		System.setProperty("http.keepAlive", "false");

		StringBuffer sb = new StringBuffer();
		sb.append(url);
		if (url.contains("?")) {
			sb.append("&");
		} else {
			sb.append("?");
		}
		sb.append(getGetParmas("access_token", accessToken)).append("&")
				.append(getGetParmas("note_id", noteId + ""))
				.append("&" + getGetParmas("key", key));
		sb.append("&" + getGetParmas("client_id", clientId));
		sb.append("&" + getGetParmas("sign", sign));
		sb.append("&" + getGetParmas("timestamp", timeStamp));
		sb.append("&" + getGetParmas("nonce", nonce));

		HttpGet httpGet = new HttpGet(sb.toString());
		HttpClient client = getClient();
		try {
			HttpResponse response = client.execute(httpGet);
			if (response != null) {
				// Statuses 200 and 302 are both treated as success and their entity is returned.
				if (response.getStatusLine().getStatusCode() == 200 || 
						response.getStatusLine().getStatusCode() == 302) {
					// The stream is taken before the length check, so it can be closed if the body
					// turns out to be empty.
					result = response.getEntity().getContent();//获取日记资源
					
					// getContentLength gives -1 when the length is unknown, for example for
					// chunked bodies. Only an exact 0 counts as empty, so a -1 stream is still
					// returned.
					long len = response.getEntity().getContentLength();
					if(result == null || len == 0){
						if(result != null){
							result.close();
						}
						client.getConnectionManager().shutdown();
						result = null;
					}
				}else{
					// Any other status shuts the connection manager down and returns null; 404
					// just returns earlier.
					client.getConnectionManager().shutdown();
					if(response != null && response.getStatusLine().getStatusCode() == 404){
						//文件不存在
						return null;
					}
					result = null;
				}
			}
		} catch (ClientProtocolException e) {
			Log.e("ServerNoteService", "ClientProtocolException:get resource.", e);
			result = null;
		} catch (IOException e) {
			Log.e("ServerNoteService", "IOException:get resource.", e);
			result = null;
		}
		return result;
	}

	// 上传日记
	public static ResponseAddServerDiary sendAddServerDiaryRequest(
			Context context, String clientId, String sign, String timeStamp,
			String nonce, String accessToken, long createDate, String summary,
			String content, String stickerName, String weather,
			String wallPaper) {
		// Posts a new note to note/create and parses the reply for the new id and version. An
		// empty token is rejected as well as a null one, because StringUtils.isEmpty is used here.
		ResponseAddServerDiary responseInfo = null;

		if (StringUtils.isEmpty(accessToken)) {
			return null;
		}
		String url = ConfigConstant.getBasicUrl(context) + "note/create";
		System.setProperty("http.keepAlive", "false");
		HttpPost httpPost = new HttpPost(url);

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("client_id", clientId));
		params.add(new BasicNameValuePair("sign", sign));
		params.add(new BasicNameValuePair("timestamp", timeStamp));
		params.add(new BasicNameValuePair("nonce", nonce));
		params.add(new BasicNameValuePair("access_token", accessToken));
		params.add(new BasicNameValuePair("content", content));
		params.add(new BasicNameValuePair("create_date", String
				.valueOf(createDate)));
		// String.valueOf turns a null stickerName into the text "null", while the other text
		// fields are passed as they are.
		params.add(new BasicNameValuePair("sticker_name", String
				.valueOf(stickerName)));
		params.add(new BasicNameValuePair("summary", summary));
		params.add(new BasicNameValuePair("weather", weather));
		params.add(new BasicNameValuePair("wallpaper", wallPaper));

		if (params.size() == 0) {
			return null;
		} else {
			try {
				httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return null;
			}
		}
		HttpClient client = getClient();
		try {
			HttpResponse response = client.execute(httpPost);
			if (response != null) {
				if (response.getStatusLine().getStatusCode() == 200) {
					String body = EntityUtils.toString(response.getEntity())
							.replaceAll("\r", "");
					responseInfo = getResponseInfoForAddServerDiary(body);
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return responseInfo;
	}

	public static ResponseUpdateServerDiary sendUpdateServerDiaryRequest(
			Context context, String clientId, String sign, String timeStamp,
			String nonce, String accessToken, long noteid, long version,
			long createDate, String summary, String content, String stickerName,
			String weather, String wallPaper, String resources, String md5s) {
		// Update overload taking every field directly and signing the request with client_id,
		// sign, timestamp and nonce. It shares getResponseInfoForUpdateServerDiary with the
		// ServerDiaryUpdate overload.
		ResponseUpdateServerDiary responseInfo = null;
		if (accessToken == null) {
			return null;
		}
		String url = ConfigConstant.getBasicUrl(context) + "note/update";
		System.setProperty("http.keepAlive", "false");
		HttpPost httpPost = new HttpPost(url);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("client_id", clientId));
		params.add(new BasicNameValuePair("sign", sign));
		params.add(new BasicNameValuePair("timestamp", timeStamp));
		params.add(new BasicNameValuePair("nonce", nonce));
		params.add(new BasicNameValuePair("access_token", accessToken));
		params.add(new BasicNameValuePair("id", String.valueOf(noteid)));
		params.add(new BasicNameValuePair("version", String.valueOf(version)));
		params.add(new BasicNameValuePair("create_date", String
				.valueOf(createDate)));
		params.add(new BasicNameValuePair("summary", summary));
		params.add(new BasicNameValuePair("content", content));
		params.add(new BasicNameValuePair("sticker_name", stickerName));
		params.add(new BasicNameValuePair("weather", weather));
		params.add(new BasicNameValuePair("wallpaper", wallPaper));

		// resources and md5s are added only when both are non-empty, so one without the other
		// sends neither.
		if (!StringUtils.isEmpty(resources) && !StringUtils.isEmpty(md5s)) {
			params.add(new BasicNameValuePair("resources", resources));
			params.add(new BasicNameValuePair("resources_md5", md5s));
		}

		if (params.size() == 0) {
			return null;
		} else {
			try {
				httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return null;
			}
		}
		HttpClient client = getClient();
		try {
			HttpResponse response = client.execute(httpPost);
			if (response != null) {
				if (response.getStatusLine().getStatusCode() == 200) {
					String body = EntityUtils.toString(response.getEntity())
							.replaceAll("\r", "");
					responseInfo = getResponseInfoForUpdateServerDiary(body);
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return responseInfo;
	}

	public static byte[] getBytesFromFile(File file) {
		FileInputStream is = null;
		// The buffer is sized from file.length() cast to int, so a file larger than
		// Integer.MAX_VALUE bytes does not fit. A missing file, a read failure or a short read
		// gives null.
		byte[] bytes = new byte[(int) file.length()];

		// Read in the bytes
		int offset = 0;
		int numRead = 0;
		try {
			is = new FileInputStream(file);
			// Each read fills from offset toward the end of the buffer. For a 2500-byte file,
			// reads of 1024, 1024 and 452 bring offset to 2500 and the loop stops. It also stops
			// early when read returns -1.
			while (offset < bytes.length
					&& (numRead = is.read(bytes, offset, bytes.length - offset)) >= 0) {
				offset += numRead;
			}
			// A file that shrank after its length was taken leaves the buffer partly filled, so
			// null is returned. Bytes added after the length check are not read, since the loop
			// stops at bytes.length.
			if (offset < bytes.length) {
				return null;
			}

		} catch (Exception e) {
			// Every exception, including FileNotFoundException, ends in a null return, after the
			// finally block closes the stream.
			return null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bytes;
	}

	/**
	 * Reads the whole file in 1000-byte chunks without relying on file.length(). Returns null if
	 * the file is missing or a read fails.
	 */
	public static byte[] getBytes(File f) {
		byte[] result = null;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(f);
			ByteArrayOutputStream bos = new ByteArrayOutputStream(1000);
			byte[] b = new byte[1000];
			int n;
			// read returns -1 only at end of stream, so a 2500-byte file is copied as 1000, 1000
			// and 500 bytes.
			while ((n = fis.read(b)) != -1) {
				bos.write(b, 0, n);
			}
			fis.close();
			bos.close();
			result = bos.toByteArray();
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e2) {
			e2.printStackTrace();
		} catch (OutOfMemoryError e3) {
			// OutOfMemoryError is passed on to the caller, not turned into a null result. The
			// finally block still closes the stream; closing an already closed FileInputStream has
			// no effect.
			throw e3;
		} finally {
			IOUtil.closeQuietly(fis);
		}
		return result;
	}

	public static ResponseInfo uploadResources(Context context,
			String clientId, String sign, String timeStamp, String nonce,
			String accessToken, String key, long noteId, File file,
			CustomMultiPartEntity.ProgressListener listener) {
		// Uploads one file as a multipart POST to resource/upload. There are seven text parts plus
		// a data part named after key, and the progress listener is passed to
		// CustomMultiPartEntity. The reply goes to getUploadResourceResponseInfoByJson. Unlike the
		// other requests, this one does not set http.keepAlive.
		ResponseInfo responseInfo = null;
		if (accessToken == null) {
			return null;
		}
		HttpResponse response = null;

		String url = ConfigConstant.getBasicUrl(context) + "resource/upload";
		Log.d("synService", "upload resource->key:" + key + ",noteId:" + noteId + ",file:"
				+ file.getAbsolutePath());
		HttpPost httpPost = new HttpPost(url);
		CustomMultiPartEntity mpEntity = new CustomMultiPartEntity(listener);

		try {
			mpEntity.addPart("client_id", new StringBody(clientId, Charset
					.forName("UTF-8")));
			mpEntity.addPart("sign", new StringBody(sign, Charset
					.forName("UTF-8")));
			mpEntity.addPart("timestamp", new StringBody(timeStamp, Charset
					.forName("UTF-8")));
			mpEntity.addPart("nonce", new StringBody(nonce, Charset
					.forName("UTF-8")));
			mpEntity.addPart("access_token", new StringBody(accessToken, Charset
					.forName("UTF-8")));
			mpEntity.addPart("key", new StringBody(key, Charset
					.forName("UTF-8")));
			mpEntity.addPart("note_id", new StringBody(String.valueOf(noteId),
					Charset.forName("UTF-8")));

			// The extension is everything after the last "." in the path, so "/x/photo.jpg" gives
			// "jpg". A path with no dot makes lastIndexOf return -1, so the whole path is used.
			String endFix = file.getAbsolutePath();
			endFix = endFix.substring(endFix.lastIndexOf(".") + 1,
					endFix.length());
			String mimeType = SynService.getMimeTypeByFile(endFix);
			byte[] data = null;
			try {
				// The whole file is loaded into memory. If getBytesFromFile returns null, the log
				// line's data.length throws, is caught and logged, and the null check below ends
				// the upload.
				data = getBytesFromFile(file);
				Log.d("nanoha", "uploadResources data length=" + data.length);
			} catch (Exception e) {
				Log.e("synService", "Exception:upload resources.", e);
			}
			if (data == null) {// 没有数据返回
				return null;
			}

			// key is also the part's file name, and the MIME type is the one derived from the
			// extension.
			mpEntity.addPart("data", new ByteArrayBody(data, mimeType, key));
			httpPost.setEntity(mpEntity);
		} catch (UnsupportedEncodingException e4) {
			Log.e("synservice", "upload resource:UnsupportedEncodingException",
					e4);
			return null;
		}
		// The client is created only after the entity is fully built, so a file that cannot be
		// read never opens a connection.
		HttpClient client = getClient();
		Log.d("synService", "upload resource->start,file:"
				+ file.getAbsolutePath());
		try {
			response = client.execute(httpPost);
			if (response != null) {
				if (response.getStatusLine().getStatusCode() == 200) {
					String body = EntityUtils.toString(response.getEntity())
							.replaceAll("\r", "");

					responseInfo = getUploadResourceResponseInfoByJson(body);
				} else {
					Log
							.d("synService", "upload resource:failure->file:"
									+ file.getName());
					responseInfo = null;
				}
			}
		} catch (ClientProtocolException e) {
			Log.e("synservice", "upload resource:ClientProtocolException", e);
			responseInfo = null;
		} catch (IOException e) {
			Log.e("synservice", "upload resource:IOException", e);
			responseInfo = null;
		}
		return responseInfo;
	}

	/**
	 * Same structure as the register parser: keeps code and message and discards the fields inside
	 * data, each of which must be a string or a number.
	 */
	public static ResponseInfo getUploadResourceResponseInfoByJson(String json) {
		System.out.println(json);
		try {
			ResponseInfo responseInfo = new ResponseInfo();

			JsonReader reader = new JsonReader(new StringReader(json));
			reader.beginObject();
			while(reader.hasNext()){
				String name = reader.nextName();
				if(name.equals("code")){
					responseInfo.setCode(reader.nextInt());
				}else if(name.equals("message")){
					responseInfo.setMessage(reader.nextString());					
				}else if(name.equals("data")){
					// A null or non-object data value makes beginObject throw and the result null.
					reader.beginObject();
					while(reader.hasNext()){
						reader.nextName();
						reader.nextString();
					}
					reader.endObject();
				}else{
					reader.nextString();
				}
			}
			reader.endObject();
			System.out.println(responseInfo.toString());
			return responseInfo;
		} catch (Exception e) {
			e.printStackTrace();
			try {
				return null;
			} catch (Exception e1) {
				e1.printStackTrace();
				return null;
			}
		}
	}
	
	/**
	 * 向服务器发送启动同步通道请求
	 */
	public static ResponseSynInfo startSynNotificateServer(Context context,
			String clientId, String sign, String timeStamp, String nonce,
			String accessToken, long lastCheck) {
		// Opens the note/sync channel with a GET carrying last_check and the signing values.
		// Network exceptions give null, while any non-200 status gives a placeholder object. This
		// lets callers tell a network failure from an HTTP failure.
		ResponseSynInfo responseInfo = null;
		
		if (accessToken == null) {
			return null;
		}
		String url = ConfigConstant.getBasicUrl(context) + "note/sync";
		System.setProperty("http.keepAlive", "false");

		StringBuffer sb = new StringBuffer();
		sb.append(url);
		if (url.contains("?")) {
			sb.append("&");
		} else {
			sb.append("?");
		}
		sb.append(getGetParmas("access_token", accessToken)).append("&")
				.append(getGetParmas("last_check", String.valueOf(lastCheck)));
		sb.append("&" + getGetParmas("client_id", clientId));
		sb.append("&" + getGetParmas("sign", sign));
		sb.append("&" + getGetParmas("timestamp", timeStamp));
		sb.append("&" + getGetParmas("nonce", nonce));

		HttpGet httpGet = new HttpGet(sb.toString());
		
		HttpClient client = getClient();
		try {
			HttpResponse response = client.execute(httpGet);
			if (response != null) {
				if (response.getStatusLine().getStatusCode() == 200) {
					String body = EntityUtils.toString(response.getEntity())
							.replaceAll("\r", "");
					responseInfo = getResponseSynInfo(body);
				}else{
					// Every non-200 status is reported as code 404 with time and total -1, so a
					// 500 reply also shows up as 404.
					responseInfo = new ResponseSynInfo(404, null, -1, -1);
				}
			}
		} catch (ClientProtocolException e) {
			Log.e("ServerNoteService","ClientProtocolException:get resource.",e);
			responseInfo = null;
		}catch(IOException e){
			Log.e("ServerNoteService","IOException:get resource.",e);
			responseInfo = null;
		}
		
		return responseInfo;
	}
	
	/**
	 * Reads code, message, data.time and data.total, logs the raw JSON, and returns null on any
	 * parse failure.
	 */
	private static ResponseSynInfo getResponseSynInfo(String json){
		Log.d(TAG, "getResponseSynInfo:json->"+json);
		try{
			ResponseSynInfo info = new ResponseSynInfo();
			JsonReader reader = new JsonReader(new StringReader(json));
			reader.beginObject();
			while(reader.hasNext()){
				String name = reader.nextName();
				if(name.equals("code")){
					info.setCode(reader.nextInt());
				}else if(name.equals("message")){
					info.setMessage(reader.nextString());
				}else if(name.equals("data")){
					reader.beginObject();
					while(reader.hasNext()){
						String tagName = reader.nextName();
						if(tagName.equalsIgnoreCase("time")){
							info.setTime(Long.parseLong(reader.nextString()));
						}else if(tagName.equalsIgnoreCase("total")){
							// A non-numeric text such as "abc" is consumed by nextString before
							// parseLong fails, so total becomes 0 and parsing continues. A JSON
							// null is not consumed by nextString, so the following nextName throws
							// and the whole result is null.
							try{
								info.setTotal(Long.parseLong(reader.nextString()));
							}catch(Exception e){
								info.setTotal(0);
								continue;
							}
						}else{
							reader.nextString();
						}
					}
					reader.endObject();
				}else{
					reader.nextString();
				}
			}
			reader.endObject();
			return info;
		}catch(Exception e){
			Log.e(TAG, "getResponseSynInfo:parse error.",e);
			return null;
		}
	}
}
