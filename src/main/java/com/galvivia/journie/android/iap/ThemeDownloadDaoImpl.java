/*
 * Fetches theme store data from a remote server over HTTP and turns each JSON reply into a
 * response bean. Each public request method builds an endpoint URL from
 * ConfigConstant.getBasicUrl, adds URL-encoded query parameters through getGetParmas (the buy call
 * sends a form body instead), and runs it on a fresh client from getClient. On status 200 the body
 * is read, carriage returns are stripped, and a matching private parser walks it with Gson's
 * JsonReader, reading the top-level code, message and data keys. Any other status, and any
 * protocol or I/O error, yields null. The two methods that return a stream or a raw response leave
 * the connection open for the caller to read.
 */
package com.galvivia.journie.android.iap;

import android.content.Context;
import android.util.Log;

import com.google.gson.stream.JsonReader;
import com.galvivia.journie.android.iap.bean.Banner;
import com.galvivia.journie.android.iap.bean.DownloadIAP;
import com.galvivia.journie.android.iap.bean.IAP;
import com.galvivia.journie.android.iap.bean.ResponseIAPBanner;
import com.galvivia.journie.android.iap.bean.ResponseIAPBuy;
import com.galvivia.journie.android.iap.bean.ResponseIAPGet;
import com.galvivia.journie.android.iap.bean.ResponseIAPListDownload;
import com.galvivia.journie.android.iap.bean.ResponseIAPUrlInfo;
import com.galvivia.journie.android.iap.bean.ResponseSingleIAP;
import com.galvivia.journie.android.util.ConfigConstant;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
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
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * 主题商城接口实现类
 * 本类负责与服务端交互时的数据准备，以及服务端返回json数据的解析及其转化为对象，并返回。
 */
public class ThemeDownloadDaoImpl implements ThemeDownloadDao {
	/**
	 * Log tag used by the Log.e and Log.d calls in the single-theme parser and the free-download
	 * methods.
	 */
	private static final String TAG = "ThemeDownloadDaoImpl";

	/**
	 * 请求主题商城项目列表数据
	 *
	 * @param clientId       ，客户端软件应用id
	 * @param sign           ，签名
	 * @param timeStamp      ，时间戳
	 * @param nonce          ，随机数
	 * @param context        ，调用的应用上下文
	 * @param accessToken    ，用户身份令牌
	 * @param deviceWidth    ，设备宽度
	 * @param language       ，手机系统语言
	 * @param type           ，类型
	 * @param device         ，作为android参数传递的设备信息
	 * @return
	 */
	@Override
	public ResponseIAPListDownload sendIAPDownloadRequest(String clientId, String sign, String timeStamp, String nonce, Context context, String accessToken, String deviceWidth, String language, int type, String device) {
		// Builds the list query by hand so the base URL can already carry a query string: if it
		// contains "?", parameters are joined with "&", otherwise a "?" starts them. Values come
		// from getGetParmas, which returns null for a null value, and StringBuffer then appends
		// the literal text "null", so every parameter except accessToken must be non-null.
		String url = ConfigConstant.getBasicUrl(context) + "iap/iap_list";
		System.setProperty("http.keepAlive", "false");
		StringBuffer buff = new StringBuffer();
		buff.append(url);
		if (url.contains("?")) {
			buff.append("&");
		} else {
			buff.append("?");
		}
		// The access token is the only optional parameter here; when it is absent the key is left
		// out, and the trailing "&" still separates device_width from whatever came before.
		if (accessToken != null) {
			buff.append(getGetParmas("access_token", accessToken) + "&");
		}

		buff.append(getGetParmas("device_width", deviceWidth)).append("&");
		buff.append(getGetParmas("language", language)).append("&");
		// The int type becomes text by concatenation, so type 2 is sent as "type=2".
		buff.append(getGetParmas("type", type + ""));
		buff.append("&" + getGetParmas("client_id", clientId));
		buff.append("&" + getGetParmas("sign", sign));
		buff.append("&" + getGetParmas("timestamp", timeStamp));
		buff.append("&" + getGetParmas("nonce", nonce));
		// The device string goes out under the key "android", unlike the banner request, which
		// sends it as "device".
		buff.append("&" + getGetParmas("android", device));

		// HttpGet parses the string as a URI and throws IllegalArgumentException if it is
		// malformed; encoding the values keeps the query valid, so only a bad base URL can trigger
		// this.
		HttpGet get = new HttpGet(buff.toString());
		HttpResponse response = null;
		HttpClient client = getClient();
		try {

			// The client from getClient gives up after 20 seconds when connecting or waiting for
			// data, and the IOException then ends up in the catch below.
			response = client.execute(get);

			if (response != null) {
				int code = response.getStatusLine().getStatusCode();
				// Only 200 is parsed; any other status drops through to the null return without
				// reading the body.
				if (code == 200) {// 成功
					HttpEntity entity = response.getEntity();
					String json = EntityUtils.toString(entity);
					// Removes every carriage return from the body, including any inside string
					// values, before parsing.
					json = json.replaceAll("\r", "");
					return getResponseInfoForIAPDownloadList(json);
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Shutting down the manager closes the single connection this method's own client
			// opened; no other call shares it.
			client.getConnectionManager().shutdown();
		}
		return null;
	}


	/**
	 * 转化手机主题商城列表json数据
	 *
	 * @param json
	 * @return
	 */
	private static ResponseIAPListDownload getResponseInfoForIAPDownloadList(String json) {
		// Parses a body shaped like {"code":..,"message":..,"data":[{..},..]}. The response object
		// is created before reading, so if parsing stops partway the caller still gets whatever
		// fields were already set.
		System.out.println(json);
		ResponseIAPListDownload response = null;
		JsonReader reader = null;
		try {
			response = new ResponseIAPListDownload();
			reader = new JsonReader(new StringReader(json));
			reader.beginObject();
			while (reader.hasNext()) {
				String tagName = reader.nextName();
				if (tagName.equals("code")) {
					// nextInt accepts both 0 and "0", because Gson parses a quoted number when an
					// int is requested.
					response.setCode(reader.nextInt());
				} else if (tagName.equals("message")) {
					response.setMessage(reader.nextString());
				} else if (tagName.equals("data")) {
					// Each element of the data array becomes one IAP, added in the order the
					// server sent them.
					List<IAP> list = new ArrayList<IAP>();
					reader.beginArray();
					while (reader.hasNext()) {

						reader.beginObject();
						IAP item = new IAP();
						while (reader.hasNext()) {
							String iapTag = reader.nextName();
							if (iapTag.equals("id")) {
								// Reading with nextString accepts both a JSON number and a quoted
								// number, since Gson returns a number token as its text; a
								// non-numeric value throws NumberFormatException, and the outer
								// catch then returns a response with no list set.
								item.setId(Integer.parseInt(reader.nextString()));
							} else if (iapTag.equals("android_iap_id")) {
								item.setIapID(reader.nextString());
							} else if (iapTag.equals("name")) {
								item.setName(reader.nextString());
							} else if (iapTag.equals("android_version")) {
								item.setVersion(reader.nextString());
							} else if (iapTag.equals("icon")) {
								item.setIconUrl(reader.nextString());
							} else if (iapTag.equals("preview")) {
								// The preview value must be an array of strings; each entry is one
								// preview image URL, kept in order.
								List<String> subList = new ArrayList<String>();
								reader.beginArray();
								while (reader.hasNext()) {
									subList.add(reader.nextString());
								}
								reader.endArray();
								item.setShowPageImgUrlList(subList);

							} else if (iapTag.equals("android_size")) {
								item.setSize(Integer
										.parseInt(reader.nextString()));
							} else if (iapTag.equals("price")) {
								item.setPrice(reader.nextString());
							} else if (iapTag.equals("is_own")) {//是否拥有
								// is_own is parsed as an int the same way as id, e.g. "1" becomes
								// 1.
								item.setIsOwn(Integer.parseInt(reader.nextString()));
							} else if (iapTag.equals("url")) {
								item.setUrl(reader.nextString());
							} else {
								// Keys that are not recognised are consumed with nextString, which
								// only works for string or number values; an unknown key holding
								// an object, array, boolean or null throws and ends parsing
								// through the outer catch.
								reader.nextString();
							}
						}
						list.add(item);
						reader.endObject();

					}
					reader.endArray();
					response.setIapList(list);
				} else {
					// Top-level keys other than code, message and data are skipped the same way
					// and carry the same limit on value types.
					reader.nextString();
				}
			}
			reader.endObject();

			return response;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only after an exception; the partly filled response is returned instead of null.
		return response;
	}

	/**
	 * 获取自定义的http请求客户端
	 *
	 * @return 返回http请求客户端
	 */
	private static HttpClient getClient() {
		// Builds a new client for every request, registering plain sockets on port 80 for http and
		// SSL sockets on port 443 for https.
		SchemeRegistry supportedSchemes = new SchemeRegistry();
		// 支持http
		supportedSchemes.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		// 支持httpS
		supportedSchemes.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

		// 创建http请求参数对象
		HttpParams params = new BasicHttpParams();

		// 设置连接超时时长
		HttpConnectionParams.setConnectionTimeout(params, 20000);
		// Both timeouts are in milliseconds: 20000 means 20 seconds to connect and 20 seconds of
		// silence on the socket before a read fails.
		HttpConnectionParams.setSoTimeout(params, 20000);

		//设置最大连接数
		ConnPerRouteBean maxConPerRoute = new ConnPerRouteBean(30);
		// Connection limits are stored in the shared params object that is also handed to the
		// manager and client below.
		params.setParameter(ConnManagerPNames.MAX_TOTAL_CONNECTIONS, 30);
		params.setParameter(ConnManagerPNames.MAX_CONNECTIONS_PER_ROUTE, maxConPerRoute);

		// 关闭100-continue检查
		params.setParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
		// 设置HTTP协议版本
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);

		// 通过连接管理器创建实例
		ClientConnectionManager connMrg = new SingleClientConnManager(params, supportedSchemes);
		// The client is bound to a SingleClientConnManager, which holds one connection, so a
		// client handles one request at a time; callers close it through
		// getConnectionManager().shutdown().
		return new DefaultHttpClient(connMrg, params);
	}


	/**
	 * Sends a purchase request as a POST whose form body carries the token, theme id and the four
	 * signing values, and parses the reply for the URL to open.
	 */
	@Override
	public ResponseIAPBuy sendIAPBuyRequest(String clientId, String sign, String timeStamp, String nonce, Context context, String accessToken, int id) {
		String url = ConfigConstant.getBasicUrl(context)
				+ "iap/buy";

		System.setProperty("http.keepAlive", "false");
		HttpPost post = new HttpPost(url);

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Form values are added in a fixed order; id is converted to text, so id 7 is sent as
		// "id=7".
		params.add(new BasicNameValuePair("access_token", accessToken));
		params.add(new BasicNameValuePair("id",id + ""));
		params.add(new BasicNameValuePair("client_id",clientId));
		params.add(new BasicNameValuePair("sign",sign));
		params.add(new BasicNameValuePair("timestamp",timeStamp));
		params.add(new BasicNameValuePair("nonce",nonce));
		try {
			// The form is encoded as UTF-8; if that fails, null is returned before any network
			// call.
			post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			return null;
		}
		HttpResponse response = null;
		HttpClient client = getClient();
		try {
			response = client.execute(post);

			if (response != null) {
				int code = response.getStatusLine().getStatusCode();
				if (code == 200) {// 成功
					HttpEntity entity = response.getEntity();
					String json = EntityUtils.toString(entity);
					json=json.replaceAll("\r", "");
					// A 200 reply goes to the buy parser, which keeps only code, message and
					// data.url.
					return getIAPBuyResponseInfoByJson(json);
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 主题购买结果返回，需包含一个url，用以跳转。
	 *
	 * @param json
	 * @return
	 */
	private ResponseIAPBuy getIAPBuyResponseInfoByJson(String json) {
		// Expects data to be an object; only its url value is kept, and any other key inside data
		// must hold a string or number, since it is consumed with nextString.
		System.out.println(json);
		ResponseIAPBuy response = null;
		JsonReader reader = null;
		try {
			response = new ResponseIAPBuy();
			reader = new JsonReader(new StringReader(json));
			reader.beginObject();
			while (reader.hasNext()) {
				String tagName = reader.nextName();
				if (tagName.equals("code")) {
					response.setCode(reader.nextInt());
				} else if (tagName.equals("message")) {
					response.setMessage(reader.nextString());
				} else if (tagName.equals("data")) {
					reader.beginObject();
					while (reader.hasNext()) {
						String iapTag = reader.nextName();
						if (iapTag.equals("url")) {
							response.setUrl(reader.nextString());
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
			return response;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns the partly filled response if parsing threw.
		return response;
	}

	/**
	 * 发送去取已经拥有的主题请求
	 * @param clientId , 客户端软件应用id
	 * @param sign, 签名
	 * @param timeStamp , 时间戳
	 * @param nonce , 随机数
	 * @param context，调用的应用上下文
	 * @param accessToken，用户身份令牌
	 * @param language ，手机系统语言
	 * @return
	 */
	@Override
	public ResponseIAPGet sendIAPGetRequest(String clientId, String sign, String timeStamp, String nonce, Context context, String accessToken, String language) {
		// Requests the themes the user already owns; unlike the list request, the access token is
		// always appended, so it must not be null here.
		String url = ConfigConstant.getBasicUrl(context)
				+ "iap/get";
		System.setProperty("http.keepAlive", "false");
		StringBuffer buff = new StringBuffer();
		buff.append(url);
		if (url.contains("?")) {
			buff.append("&");
		} else {
			buff.append("?");
		}

		buff.append(getGetParmas("access_token", accessToken)).append("&");
		buff.append(getGetParmas("language", language));
		buff.append("&" + getGetParmas("client_id", clientId));
		buff.append("&" + getGetParmas("sign", sign));
		buff.append("&" + getGetParmas("timestamp", timeStamp));
		buff.append("&" + getGetParmas("nonce", nonce));

		HttpGet get = new HttpGet(buff.toString());
		HttpResponse response = null;
		HttpClient client = getClient();
		try {
			response = client.execute(get);

			if (response != null) {
				int code = response.getStatusLine().getStatusCode();
				if (code == 200) {// 成功
					HttpEntity entity = response.getEntity();
					String json = EntityUtils.toString(entity);
					json = json.replaceAll("\r", "");
					return getResponseInfoForIAPGet(json);
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Parses a data object whose keys are group names, each holding an array of theme entries. For
	 * example {"data":{"paid":[{"id":"3","name":"Ink"}]}} yields a map with key "paid" holding one
	 * DownloadIAP with id 3 and description "Ink". Keys inside an entry are matched ignoring case.
	 */
	private ResponseIAPGet getResponseInfoForIAPGet(String json) {
		System.out.println(json);
		ResponseIAPGet response = null;
		JsonReader reader = null;
		try {
			response = new ResponseIAPGet();
			reader = new JsonReader(new StringReader(json));
			reader.beginObject();
			while (reader.hasNext()) {
				String tagName = reader.nextName();
				if (tagName.equals("code")) {
					response.setCode(reader.nextInt());
				} else if (tagName.equals("message")) {
					response.setMessage(reader.nextString());
				} else if (tagName.equals("data")) {

					// A HashMap keeps no order, so groups come back in hash order rather than
					// server order; a repeated group name replaces the earlier list with the later
					// one.
					Map<String, List<DownloadIAP>> iapmap = new HashMap<String, List<DownloadIAP>>();

					reader.beginObject();
					while (reader.hasNext()) {
						String groupName = reader.nextName();
						List<DownloadIAP> list = new ArrayList<DownloadIAP>();
						reader.beginArray();
						while (reader.hasNext()) {
							reader.beginObject();
							DownloadIAP iap = new DownloadIAP();
							while (reader.hasNext()) {
								String iapTag = reader.nextName();
								if (iapTag.equalsIgnoreCase("id")) {
									iap.setId(Integer.parseInt(reader.nextString()));
								} else if (iapTag.equalsIgnoreCase("url")) {
									iap.setUrl(reader.nextString());
								} else if (iapTag.equalsIgnoreCase("icon")) {
									iap.setIcon(reader.nextString());
								} else if (iapTag.equalsIgnoreCase("name")) {
									// The name value is stored as the entry's description.
									iap.setDescription(reader.nextString());
								} else {
									reader.nextString();
								}
							}
							reader.endObject();
							list.add(iap);
						}
						reader.endArray();
						iapmap.put(groupName, list);
					}

					// The map is attached before the data object is closed, so a failure on
					// endObject still leaves the groups on the returned response.
					response.setIapMap(iapmap);
					reader.endObject();

				} else {
					reader.nextString();
				}
			}
			reader.endObject();
			return response;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * 获取首发弹窗banner数据
	 *
	 * @param clientId
	 * @param sign
	 * @param timeStamp
	 * @param nonce
	 * @param context
	 * @param language
	 * @param deviceWidth
	 * @param device
	 * @return
	 */
	@Override
	public ResponseIAPBanner sendIAPBannerListGetRequest(String clientId, String sign, String timeStamp, String nonce, Context context, String language, String deviceWidth, String device) {
		// Requests the banner items for the launch pop-up; access token is not sent, and the
		// device string goes under the key "device".
		String url = ConfigConstant.getBasicUrl(context)
				+ "iap/banner";
		System.setProperty("http.keepAlive", "false");
		StringBuffer buff = new StringBuffer();
		buff.append(url);
		if (url.contains("?")) {
			buff.append("&");
		} else {
			buff.append("?");
		}

		buff.append(getGetParmas("device_width", deviceWidth)).append("&");
		buff.append(getGetParmas("language", language));
		buff.append("&" + getGetParmas("client_id", clientId));
		buff.append("&" + getGetParmas("sign", sign));
		buff.append("&" + getGetParmas("timestamp", timeStamp));
		buff.append("&" + getGetParmas("nonce", nonce));
		buff.append("&" + getGetParmas("device", device));

		HttpGet get = new HttpGet(buff.toString());
		HttpResponse response = null;
		HttpClient client = getClient();
		try {
			response = client.execute(get);

			if (response != null) {
				int code = response.getStatusLine().getStatusCode();
				if (code == 200) {// 成功
					HttpEntity entity = response.getEntity();
					String json = EntityUtils.toString(entity);
					json = json.replaceAll("\r", "");
					return getResponseInfoForIAPBanner(json);
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
		}
		return null;
	}

	/**
	 * 解析首发弹窗Bannerjson
	 *
	 * @param json
	 * @return
	 */
	private ResponseIAPBanner getResponseInfoForIAPBanner(String json) {
		// Parses data as an object holding switchtime and an items array of banners. Unlike the
		// other parsers, unknown keys at every level are passed to skipValue, which skips any
		// value type, nested objects and nulls included.
		System.out.println(json);
		ResponseIAPBanner response = null;
		JsonReader reader = null;
		try {
			response = new ResponseIAPBanner();
			reader = new JsonReader(new StringReader(json));
			reader.beginObject();
			while (reader.hasNext()) {
				String tagName = reader.nextName();
				if (tagName.equals("code")) {
					response.setCode(reader.nextInt());
				} else if (tagName.equals("message")) {
					response.setMessage(reader.nextString());
				} else if (tagName.equals("data")) {
					reader.beginObject();
					while (reader.hasNext()) {
						String iapTag = reader.nextName();
						// switchtime is kept as text, and its key, like the banner keys, is
						// matched ignoring case.
						if (iapTag.equalsIgnoreCase("switchtime")) {
							response.setSwitchTime(reader.nextString());
						} else if (iapTag.equalsIgnoreCase("items")) {
							List<Banner> bannerList = new ArrayList<Banner>();
							reader.beginArray();
							while (reader.hasNext()) {
								reader.beginObject();
								Banner banner = new Banner();
								while (reader.hasNext()) {
									String groupName = reader.nextName();
									if (groupName.equalsIgnoreCase("pics")) {
										banner.setPics(reader.nextString());
									} else if (groupName.equalsIgnoreCase("action")) {
										// action and id must parse as ints; "2" becomes 2, while a
										// non-numeric value throws and ends parsing through the
										// outer catch, leaving the list unset.
										banner.setAction(Integer.parseInt(reader.nextString()));
									} else if (groupName.equalsIgnoreCase("url")) {
										banner.setUrl(reader.nextString());
									} else if (groupName.equalsIgnoreCase("id")) {
										banner.setId(Integer.parseInt(reader.nextString()));
									} else {
										reader.skipValue();
									}
								}
								bannerList.add(banner);
								reader.endObject();
							}
							reader.endArray();
							response.setPicList(bannerList);

						} else {
							reader.skipValue();
						}
					}
					reader.endObject();
				} else {
					reader.skipValue();
				}
			}
			reader.endObject();
			return response;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * Downloads a banner image and returns the body stream of a 200 reply, or null for any other
	 * status or error.
	 */
	@Override
	public InputStream getBannerBitmap(Context context, String url) {

		HttpGet get = new HttpGet(url);
		HttpResponse response;
		// This client gets the timeouts and scheme settings built in getClient.
		HttpClient client = getClient();
		try {
			response = client.execute(get);
			if (response != null) {
				int code = response.getStatusLine().getStatusCode();
				if (code == 200) {
					HttpEntity httpEntity = response.getEntity();
					// The stream reads straight from the open connection and the client is not
					// shut down here, so the caller must read and close the stream to release the
					// connection.
					InputStream content = httpEntity.getContent(); //将响应实体转换成流信息
					return content;
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 通过主题ID获取此主题的信息
	 *
	 * @param clientId
	 * @param sign
	 * @param timeStamp
	 * @param nonce
	 * @param context
	 * @param id
	 * @param language
	 * @param deviceWidth
	 * @return
	 */
	@Override
	public ResponseSingleIAP getIAPInfoByThemeId(String clientId, String sign, String timeStamp, String nonce,
												 Context context, int id, String language, String deviceWidth) {
		// Fetches one theme by numeric id, sending id first, then language, device width and the
		// signing values.
		String url = ConfigConstant.getBasicUrl(context)
				+ "iap/iap_get";//获取单个主题信息
		System.setProperty("http.keepAlive", "false");
		StringBuffer buff = new StringBuffer();
		buff.append(url);
		if (url.contains("?")) {
			buff.append("&");
		} else {
			buff.append("?");
		}

		buff.append(getGetParmas("id", id + ""));
		buff.append("&").append(getGetParmas("language", language));
		buff.append("&").append(getGetParmas("device_width", deviceWidth));
		buff.append("&").append(getGetParmas("client_id", clientId));
		buff.append("&").append(getGetParmas("sign", sign));
		buff.append("&").append(getGetParmas("timestamp", timeStamp));
		buff.append("&").append(getGetParmas("nonce", nonce));

		HttpGet get = new HttpGet(buff.toString());
		HttpResponse response = null;
		HttpClient client = getClient();
		try {
			response = client.execute(get);

			if (response != null) {
				int code = response.getStatusLine().getStatusCode();
				if (code == 200) {// 成功
					HttpEntity entity = response.getEntity();
					String json = EntityUtils.toString(entity);
					json = json.replaceAll("\r", "");
					return getResponseInfoForSingleIAP(json);
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
		}
		return null;
	}

	/**
	 * 获取单个iap的对象
	 *
	 * @param json
	 * @return
	 */
	private ResponseSingleIAP getResponseInfoForSingleIAP(String json) {
		// Parses data as a single theme object with the same keys as a list entry, producing one
		// IAP on the response.
		System.out.println(json);
		ResponseSingleIAP response = null;
		JsonReader reader = null;
		try {
			response = new ResponseSingleIAP();
			reader = new JsonReader(new StringReader(json));
			reader.beginObject();
			while (reader.hasNext()) {
				String tagName = reader.nextName();
				if (tagName.equals("code")) {
					response.setCode(reader.nextInt());
				} else if (tagName.equals("message")) {
					response.setMessage(reader.nextString());
				} else if (tagName.equals("data")) {
					reader.beginObject();
					IAP iap = new IAP();
					while (reader.hasNext()) {
						String iapTag = reader.nextName();
						if (iapTag.equals("id")) {
							iap.setId(Integer.parseInt(reader.nextString()));
						} else if (iapTag.equals("android_iap_id")) {
							iap.setIapID(reader.nextString());
						} else if (iapTag.equals("name")) {
							iap.setName(reader.nextString());
						} else if (iapTag.equals("android_version")) {
							iap.setVersion(reader.nextString());
						} else if (iapTag.equals("icon")) {
							iap.setIconUrl(reader.nextString());
						} else if (iapTag.equals("preview")) {
							List<String> subList = new ArrayList<String>();
							reader.beginArray();
							while (reader.hasNext()) {
								subList.add(reader.nextString());
							}
							reader.endArray();
							iap.setShowPageImgUrlList(subList);

						} else if (iapTag.equals("android_size")) {
							// If android_size is JSON null, nextString throws without consuming
							// it, and nextNull then consumes the null so parsing moves on to the
							// next key.
							try {
								iap.setSize(Integer.parseInt(reader.nextString()));
							} catch (Exception e) {
								Log.e(TAG, "getResponseInfoForSingleIAP:number format transfer error for android_size");
								reader.nextNull(); // 值为null时跳过
							}
						} else if (iapTag.equals("price")) {
							iap.setPrice(reader.nextString());
						} else if (iapTag.equals("is_own")) {
							// is_own is recovered from a JSON null in the same way as
							// android_size.
							try {
								iap.setIsOwn(Integer.parseInt(reader.nextString()));
							} catch (Exception e) {
								Log.e(TAG, "getResponseInfoForSingleIAP:number format transfer error for is_own");
								reader.nextNull(); // 值为null时跳过
							}
						} else if (iapTag.equals("url")) {
							iap.setUrl(reader.nextString());
						} else {
							reader.nextString();
						}
					}
					// The IAP is attached before the data object is closed, so it is present even
					// if a later step throws.
					response.setIap(iap);
					reader.endObject();
				} else {
					reader.nextString();
				}
			}
			reader.endObject();
			return response;
		} catch (Exception e) {
			// 解析失败时返回已解析的部分
		}
		// Any parse error is swallowed silently and the partly filled response is returned.
		return response;
	}

	/**
	 * 获取收费iap的流
	 *
	 * @param context
	 * @param type
	 * @param url
	 * @param userID
	 * @return
	 */
	@Override
	public HttpResponse retrieveIAPCharge(Context context, int type, String url, String userID) {
		// Downloads a paid theme from the given URL and returns the whole 200 response; its entity
		// is still unread and the connection open, so the caller must consume the entity to
		// release it.
		System.setProperty("http.keepAlive", "false");
		HttpGet get = new HttpGet(url);
		HttpClient client = getClient();
		HttpResponse response = null;
		try {
			response = client.execute(get);
			if (response != null) {
				int code = response.getStatusLine().getStatusCode();
				if (code == 200) {
					// Returns on 200 only; other statuses return null without reading the entity.
					return response;
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public ResponseIAPGet sendIAPRetrieveChargeRequest(String clientId, String sign, String timeStamp, String nonce, Context context, String accessToken, String language) {
		// Restores previously bought themes from "iap/restore"; the reply has the same grouped
		// shape as the owned-themes request, so it is parsed by the same method and returns a
		// ResponseIAPGet.
		String url = ConfigConstant.getBasicUrl(context)
				+ "iap/restore";
		System.setProperty("http.keepAlive", "false");
		StringBuffer buff = new StringBuffer();
		buff.append(url);
		if (url.contains("?")) {
			buff.append("&");
		} else {
			buff.append("?");
		}

		// The access token is appended without a null check, so it must be supplied.
		buff.append(getGetParmas("access_token", accessToken));
		buff.append("&").append(getGetParmas("language", language));
		buff.append("&").append(getGetParmas("client_id", clientId));
		buff.append("&").append(getGetParmas("sign", sign));
		buff.append("&").append(getGetParmas("timestamp", timeStamp));
		buff.append("&").append(getGetParmas("nonce", nonce));

		HttpGet get = new HttpGet(buff.toString());
		HttpResponse response = null;
		HttpClient client = getClient();
		try {
			response = client.execute(get);

			if (response != null) {
				int code = response.getStatusLine().getStatusCode();
				if (code == 200) {// 成功
					HttpEntity entity = response.getEntity();
					String json = EntityUtils.toString(entity);
					json = json.replaceAll("\r", "");
					return getResponseInfoForIAPGet(json);
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 将http get参数编码为 name=value 形式
	 * @param parmaName
	 * @param value
	 * @return
	 */
	private static String getGetParmas(String parmaName, String value) {
		// Returns "name=value" with both parts URL-encoded as UTF-8, e.g. ("language", "zh CN")
		// gives "language=zh+CN", since URLEncoder turns a space into "+". A null name or value,
		// or an encoding failure, returns null instead.
		if (parmaName == null || value == null) {
			return null;
		}
		StringBuffer buff = new StringBuffer();
		try {
			buff.append(URLEncoder.encode(parmaName, "UTF-8"))
					.append("=")
					.append(URLEncoder
							.encode(value,
									"UTF-8"));
		}catch (Exception e){
			e.printStackTrace();
			return null;
		}
		return buff.toString();
	}

	/**
	 * 获取免费主题的下载地址
	 * @param clientId , 客户端软件应用id
	 * @param sign, 签名
	 * @param timeStamp , 时间戳
	 * @param nonce , 随机数
	 * @param context，调用的应用上下文
	 * @param iapId
	 * @param deviceWidth ，设备宽度
	 * @param device，作为android参数传递的设备信息
	 * @return
	 */
	@Override
	public ResponseIAPUrlInfo getDownUrlForFreeIAP(String clientId, String sign, String timeStamp, String nonce,
												   Context context, String iapId, String deviceWidth, String device) {

		// Asks for the download URL of a free theme; here the theme id is passed as a String and
		// the device string is sent under "android".
		String url = ConfigConstant.getBasicUrl(context)
				+ "iap/iap_free";
		System.setProperty("http.keepAlive", "false");
		StringBuffer buff = new StringBuffer();
		buff.append(url);
		if (url.contains("?")) {
			buff.append("&");
		} else {
			buff.append("?");
		}

		buff.append(getGetParmas("id", iapId));
		buff.append("&").append(getGetParmas("device_width", deviceWidth));
		buff.append("&").append(getGetParmas("client_id", clientId));
		buff.append("&").append(getGetParmas("sign", sign));
		buff.append("&").append(getGetParmas("timestamp", timeStamp));
		buff.append("&").append(getGetParmas("nonce", nonce));
		buff.append("&" + getGetParmas("android", device));

		HttpGet get = new HttpGet(buff.toString());
		HttpResponse response = null;
		HttpClient client = getClient();
		try {
			response = client.execute(get);

			if (response != null) {
				int code = response.getStatusLine().getStatusCode();
				if (code == 200) {// 成功
					HttpEntity entity = response.getEntity();
					String json = EntityUtils.toString(entity);
					json = json.replaceAll("\r", "");
					return getResponseUrlInfo(json);
				}
			}
		} catch (ClientProtocolException e) {
			// Errors are logged with the tag rather than printed, and the method still returns
			// null.
			Log.e(TAG, "getDownUrlForFreeIAP:ClientProtocolException");
		} catch (IOException e) {
			Log.e(TAG, "getDownUrlForFreeIAP:IOException");
		} finally {
			// The client is shut down after the body has been read into a string, so closing it
			// loses nothing.
			client.getConnectionManager().shutdown();
		}
		return null;
	}

	private ResponseIAPUrlInfo getResponseUrlInfo(String json) {
		// Logs the full raw body at debug level before parsing.
		Log.d(TAG, "getResponseUrlInfo:json->" + json);
		ResponseIAPUrlInfo response = null;
		JsonReader reader = null;
		try {
			response = new ResponseIAPUrlInfo();
			reader = new JsonReader(new StringReader(json));
			reader.beginObject();
			while (reader.hasNext()) {
				String tagName = reader.nextName();
				if (tagName.equals("code")) {
					response.setCode(reader.nextInt());
				} else if (tagName.equals("message")) {
					response.setMessage(reader.nextString());
				} else if (tagName.equals("data")) {
					reader.beginObject();
					while (reader.hasNext()) {
						String dataTag = reader.nextName();
						// Only data.url is kept, matched ignoring case; other data keys must hold
						// a string or number.
						if (dataTag.equalsIgnoreCase("url")) {
							response.setUrl(reader.nextString());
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
			return response;
		} catch (Exception e) {
			Log.e(TAG, "getResponseUrlInfo:parse error.", e);
			// Unlike the other parsers, a parse failure discards the partial result, so callers
			// get null both for network errors and for unparseable bodies.
			response = null;
		}
		return response;
	}

}
