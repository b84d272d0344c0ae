/*
 * Sends account requests to a remote server and turns the JSON replies into response objects:
 * registering a user, sending a verification email, resetting and changing a password, getting an
 * OAuth token, reading user info, upgrading to VIP, and fetching app version data. Each public
 * method checks its required strings, builds a request to a path under ConfigConstant.getBasicUrl
 * with client_id, sign, timestamp and nonce plus its own fields, and runs it on a fresh
 * DefaultHttpClient. Most methods POST a UTF-8 form body; user info and app version use GET with a
 * query string built by getGetParmas. A 200 reply has its carriage returns stripped and goes to a
 * matching private parser that walks it with Gson's JsonReader. An empty argument, encoding error,
 * non-200 status, network exception or parse exception all make the method return null. Only the
 * TAG constant is shared between methods.
 */
package com.galvivia.journie.android.loginRegist;

import android.content.Context;
import android.util.Log;

import com.google.gson.stream.JsonReader;
import com.galvivia.journie.android.account.OauthInfo;
import com.galvivia.journie.android.account.ResponseInfo;
import com.galvivia.journie.android.account.ResponseLoginInfo;
import com.galvivia.journie.android.account.ServerUserInfo;
import com.galvivia.journie.android.util.ConfigConstant;
import com.galvivia.journie.android.util.StringUtils;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * 账户信息相关服务实现类。
 */
public class AccountServiceDaoImpl implements AccountServiceDao{

	//TAG
	private static final String	TAG = "AccountServiceDaoImpl";
	
	/**
	 * 发送新用户注册信息请求接口。
	 * 
	 * @param context				上下文环境。
	 * @param clientId				客户端ID标识。
	 * @param sign					待上传的签名参数信息。
	 * @param timeStamp				时间戳字符串。
	 * @param nonce					上传的随机参数信息。
	 * @param userName				待注册的用户名称。
	 * @param password				待注册的用户密码。
	 * @param language				注册所用语言。
	 */
	@Override
	public ResponseInfo sendRegistNewUserRequest(Context context, String clientId,
			String sign, String timeStamp, String nonce, String userName, String password, String language){
		// Starts as null so every early return below hands the caller null, the same value as a
		// failed request.
		ResponseInfo response		= null;
		
		//不允许参数信息为空
		if(StringUtils.isEmpty(clientId)){
			return response;
		}
		if(StringUtils.isEmpty(sign)){
			return response;
		}
		if(StringUtils.isEmpty(timeStamp)){
			return response;
		}
		if(StringUtils.isEmpty(nonce)){
			return response;
		}
		if(StringUtils.isEmpty(userName)){
			return response;
		}
		if(StringUtils.isEmpty(password)){
			return response;
		}
		if(StringUtils.isEmpty(language)) {
			return response;
		}
		
		//发送新用户注册请求
		String url 	= ConfigConstant.getBasicUrl(context) + "user/create";
		// This is a process-wide system property, not a setting on this request, and it stays
		// false after the method returns.
		System.setProperty("http.keepAlive", "false");
		HttpPost request = new HttpPost(url);
		
		//传递参数
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		// The five fields from client_id to nonce come first in the same order in every request
		// here; the fields after them vary by operation.
		param.add(new BasicNameValuePair("client_id", clientId));
		param.add(new BasicNameValuePair("sign", sign));
		param.add(new BasicNameValuePair("timestamp", timeStamp));
		param.add(new BasicNameValuePair("nonce", nonce));
		param.add(new BasicNameValuePair("username", userName));
		param.add(new BasicNameValuePair("password", password));
		param.add(new BasicNameValuePair("language", language));
		try {
			// The list is sent in order as an application/x-www-form-urlencoded body with UTF-8
			// percent-encoding; if UTF-8 is not supported the method returns null without sending
			// anything.
			request.setEntity(new UrlEncodedFormEntity(param, HTTP.UTF_8));
		}catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return response;
		}
		// A new client is created for each call and shut down in the finally block, so no
		// connection is reused across calls.
		HttpClient client = new DefaultHttpClient();
		//发送上传数据请求并获取返回数据
		try{
			HttpResponse result 		= client.execute(request);
			// Only status 200 is parsed; any other status leaves response null and its body is
			// never read.
			if(result != null && result.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
				String strResult 		= EntityUtils.toString(result.getEntity());
				// Carriage returns are removed from the whole body before parsing, including any
				// inside string values.
				strResult = strResult.replaceAll("\r", "");
				//解析返回的JSON格式数据
				response 				= getRegistResponseInfoByJson(strResult);
			}
		}
		catch(ClientProtocolException e){
			Log.e(TAG, "ClientProtocolException:regist new user.", e);
		}
		catch(IOException e){
			Log.e(TAG, "IOException:regist new user.", e);
		}
		finally{
			// Runs whether execute succeeded or threw, releasing the connection that this call's
			// client opened.
			client.getConnectionManager().shutdown();
		}
		
		//返回
		return response;
	}
	/**
	 * 根据返回的JSON格式数据解析出相应的注册新用户请求信息。
	 * 
	 * @param json		返回的原始JSON格式数据。
	 * @return			注册新用户请求响应信息。
	 */
	private ResponseInfo getRegistResponseInfoByJson(String json){
		// Logs the full reply body at debug level before parsing.
		Log.d(TAG, "regist response:json->" + json);
		ResponseInfo response	= null;
		try{
			//处理
			response 			= new ResponseInfo();
			// The reply must be a single JSON object; a body that starts with anything else makes
			// beginObject throw, and the catch turns that into null.
			JsonReader jsonReader	= new JsonReader(new StringReader(json));
			jsonReader.beginObject();
			while(jsonReader.hasNext()){
				String name		= jsonReader.nextName();
				// code is read as an int, so a code sent as a quoted number still parses but a
				// non-numeric value throws.
				if(name.equals("code")){
					response.setCode(jsonReader.nextInt());
				}
				else if(name.equals("message")){
					response.setMessage(jsonReader.nextString());
				}
				else if(name.equals("data")){
					// Both branches below read and discard the value, so nothing inside data is
					// kept; a nested object, array, boolean or JSON null there makes nextString
					// throw and the whole result null.
					jsonReader.beginObject();
					while(jsonReader.hasNext()){
						String dataName 	= jsonReader.nextName();
						if(dataName.equalsIgnoreCase("id")){
							jsonReader.nextString();
						}
						else{
							jsonReader.nextString();
						}
					}
					jsonReader.endObject();
				}
				else{
					// Top-level keys other than code, message and data must hold a string or
					// number value, since nextString is used instead of skipValue.
					jsonReader.nextString();
				}
			}
			jsonReader.endObject();
			
			Log.d(TAG, "regist response:" + response.toString());
		}
		catch(Exception e){
			// Drops the partly filled object so callers get null for a malformed reply, the same
			// as for a network failure.
			response	= null;
			Log.e(TAG, "Exception:parse error for regist response.", e);
		}
		
		//返回
		return response;
	}
	
	
	/**
	 * 发送验证邮箱激活请求接口。
	 * 
	 * @param context				上下文环境。
	 * @param clientId				客户端ID标识。
	 * @param sign					待上传的签名参数信息。
	 * @param timeStamp				时间戳字符串。
	 * @param nonce					上传的随机参数信息。
	 * @param userName				待注册的用户名称。
	 * @param type					后台邮箱验证使用的类型。
	 */
	@Override
	public ResponseInfo sendVerifyEmailRequest(Context context, String clientId,
			String sign, String timeStamp, String nonce, String userName, int type){
		// Same null-on-failure pattern as the registration request; the int type is not checked
		// and is always sent.
		ResponseInfo response		= null;
		
		//不允许参数为空
		if(StringUtils.isEmpty(clientId)){
			return response;
		}
		if(StringUtils.isEmpty(sign)){
			return response;
		}
		if(StringUtils.isEmpty(timeStamp)){
			return response;
		}
		if(StringUtils.isEmpty(nonce)){
			return response;
		}
		if(StringUtils.isEmpty(userName)){
			return response;
		}
		
		//请求信息
		String url 	= ConfigConstant.getBasicUrl(context) + "user/send_verify_email";
		System.setProperty("http.keepAlive", "false");
		HttpPost request = new HttpPost(url);
		
		//传递参数
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("client_id", clientId));
		param.add(new BasicNameValuePair("sign", sign));
		param.add(new BasicNameValuePair("timestamp", timeStamp));
		param.add(new BasicNameValuePair("nonce", nonce));
		param.add(new BasicNameValuePair("username", userName));
		// The int is sent as its decimal text, for example 2 becomes "2".
		param.add(new BasicNameValuePair("type", String.valueOf(type)));
		try {
			request.setEntity(new UrlEncodedFormEntity(param, HTTP.UTF_8));
		}catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return response;
		}
		HttpClient client = new DefaultHttpClient();
		//发送上传数据请求并获取返回数据
		try{
			HttpResponse result 		= client.execute(request);
			// As with registration, only a 200 reply reaches the parser.
			if(result != null && result.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
				String strResult 		= EntityUtils.toString(result.getEntity());
				strResult = strResult.replaceAll("\r", "");
				//解析返回的JSON格式数据
				response 				= getVerifyEmailResponse(strResult);
			}
		}
		catch(ClientProtocolException e){
			Log.e(TAG, "ClientProtocolException:verify email request.", e);
		}
		catch(IOException e){
			Log.e(TAG, "IOException:verify email request.", e);
		}
		finally{
			client.getConnectionManager().shutdown();
		}
		
		//返回
		return response;
	}
	/**
	 * 根据返回的JSON格式信息解析出验证邮箱的响应结果。
	 * 
	 * @param json		返回的原始JSON格式数据。
	 * @return			验证邮箱响应结果。
	 */
	private ResponseInfo getVerifyEmailResponse(String json){
		// The reply is expected to carry only code and message at top level; there is no data
		// branch here.
		Log.d(TAG, "verify email:json->" + json);
		ResponseInfo response		= null;
		try{
			//处理
			response 				= new ResponseInfo();
			JsonReader jsonReader	= new JsonReader(new StringReader(json));
			jsonReader.beginObject();
			while(jsonReader.hasNext()){
				String name			= jsonReader.nextName();
				if(name.equals("code")){
					response.setCode(jsonReader.nextInt());
				}
				else if(name.equals("message")){
					response.setMessage(jsonReader.nextString());
				}
				else{
					// An unknown top-level key holding an object, array, boolean or JSON null
					// makes nextString throw, and the result becomes null.
					jsonReader.nextString();
				}
			}
			jsonReader.endObject();
			
			Log.d(TAG, "verify email response:" + response.toString());
		}
		catch(Exception e){
			// Any parse exception turns the result into null.
			response = null;
			Log.e(TAG, "Exception:parse error for verify email.", e);
		}
		
		//返回
		return response;
	}
	
	
	/**
	 * 发送重置密码请求接口。
	 * 
	 * @param context				上下文环境。
	 * @param clientId				客户端ID标识。
	 * @param sign					待上传的签名参数信息。
	 * @param timeStamp				时间戳字符串。
	 * @param nonce					上传的随机参数信息。
	 * @param userName				待注册的用户名称。
	 * @param language				重置密码所用语言。
	 */
	@Override
	public ResponseInfo sendResetPasswordRequest(Context context, String clientId,
			String sign, String timeStamp, String nonce, String userName, String language){
		// Five fields are required; language is not checked, so a null or empty language is still
		// added to the form.
		ResponseInfo response		= null;
		
		//不允许参数信息为空
		if(StringUtils.isEmpty(clientId)){
			return response;
		}
		if(StringUtils.isEmpty(sign)){
			return response;
		}
		if(StringUtils.isEmpty(timeStamp)){
			return response;
		}
		if(StringUtils.isEmpty(nonce)){
			return response;
		}
		if(StringUtils.isEmpty(userName)){
			return response;
		}
		
		//构建请求
		String url 	= ConfigConstant.getBasicUrl(context) + "user/reset_password_request";
		System.setProperty("http.keepAlive", "false");
		HttpPost request = new HttpPost(url);
		
		//传递参数
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("client_id", clientId));
		param.add(new BasicNameValuePair("sign", sign));
		param.add(new BasicNameValuePair("timestamp", timeStamp));
		param.add(new BasicNameValuePair("nonce", nonce));
		param.add(new BasicNameValuePair("username", userName));
		// language is added even when it is empty.
		param.add(new BasicNameValuePair("language", language));
		try {
			request.setEntity(new UrlEncodedFormEntity(param, HTTP.UTF_8));
		}catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return response;
		}
		HttpClient client = new DefaultHttpClient();
		//发送上传数据请求并获取返回数据
		try{
			HttpResponse result 		= client.execute(request);
			if(result != null && result.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
				String strResult 		= EntityUtils.toString(result.getEntity());
				strResult = strResult.replaceAll("\r", "");
				//解析返回的JSON格式数据
				response 				= getResetPasswordResponse(strResult);
			}
		}
		catch(ClientProtocolException e){
			Log.e(TAG, "ClientProtocolException:reset password.", e);
		}
		catch(IOException e){
			Log.e(TAG, "IOException:reset password.", e);
		}
		finally{
			client.getConnectionManager().shutdown();
		}
		
		//返回
		return response;
	}
	/**
	 * 根据返回的JSON格式信息解析出重置密码的响应结果。
	 * 
	 * @param json		返回的原始JSON格式数据。
	 * @return			重置密码响应结果。
	 */
	private ResponseInfo getResetPasswordResponse(String json){
		// Unlike the parsers before it, this one uses skipValue for unknown keys, so extra
		// top-level values of any type do not break parsing.
		Log.d(TAG, "reset password:json->" + json);
		ResponseInfo response		= null;
		try{
			//处理
			response 				= new ResponseInfo();
			JsonReader jsonReader	= new JsonReader(new StringReader(json));
			jsonReader.beginObject();
			while(jsonReader.hasNext()){
				String name			= jsonReader.nextName();
				if(name.equals("code")){
					response.setCode(jsonReader.nextInt());
				}
				else if(name.equals("message")){
					response.setMessage(jsonReader.nextString());
				}
				else if(name.equalsIgnoreCase("data")){
					jsonReader.beginObject();
					while(jsonReader.hasNext()){
						// Every member of data is read and discarded; each value must be a string
						// or number or nextString throws.
						jsonReader.nextName();
						jsonReader.nextString();
					}
					jsonReader.endObject();
				}
				else{
					// skipValue consumes a whole nested value, however deep, so the loop stays
					// aligned on the next name.
					jsonReader.skipValue();
				}
			}
			jsonReader.endObject();
			
			Log.d(TAG, "reset password response:" + response.toString());
		}
		catch(Exception e){
			// Any parse exception turns the result into null.
			response = null;
			Log.e(TAG, "Exception:parse error for reset password.", e);
		}
		
		//返回
		return response;
	}
	
	/**
	 * 发送修改密码请求接口。
	 * 
	 * @param userName				待注册的用户名称。
	 * @param oldPassword			用户原来的密码。
	 * @param newPassword			新设置的密码。
	 */
	@Override
	public ResponseInfo sendChangePasswordRequest(Context context, String clientId,
			String sign, String timeStamp, String nonce, String userName,
			String oldPassword, String newPassword){
		// All seven fields are required; an empty old or new password stops the method before
		// anything is sent.
		ResponseInfo response		= null;
		
		//不允许参数信息为空
		if(StringUtils.isEmpty(clientId)){
			return response;
		}
		if(StringUtils.isEmpty(sign)){
			return response;
		}
		if(StringUtils.isEmpty(timeStamp)){
			return response;
		}
		if(StringUtils.isEmpty(nonce)){
			return response;
		}
		if(StringUtils.isEmpty(userName)){
			return response;
		}
		if(StringUtils.isEmpty(oldPassword)){
			return response;
		}
		if(StringUtils.isEmpty(newPassword)){
			return response;
		}
		
		//构建请求
		String url 	= ConfigConstant.getBasicUrl(context) + "user/change_password";
		System.setProperty("http.keepAlive", "false");
		HttpPost request = new HttpPost(url);
		
		//传递参数
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("client_id", clientId));
		param.add(new BasicNameValuePair("sign", sign));
		param.add(new BasicNameValuePair("timestamp", timeStamp));
		param.add(new BasicNameValuePair("nonce", nonce));
		param.add(new BasicNameValuePair("username", userName));
		// Both passwords go in the form body; a caller's sign value must be built from whatever
		// fields the server expects.
		param.add(new BasicNameValuePair("old_password", oldPassword));
		param.add(new BasicNameValuePair("new_password", newPassword));
		try {
			request.setEntity(new UrlEncodedFormEntity(param, HTTP.UTF_8));
		}catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return response;
		}
		HttpClient client = new DefaultHttpClient();
		//发送上传数据请求并获取返回数据
		try{
			HttpResponse result 		= client.execute(request);
			if(result != null && result.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
				String strResult 		= EntityUtils.toString(result.getEntity());
				strResult = strResult.replaceAll("\r", "");
				//解析返回的JSON格式数据
				response 				= getChangePasswordResponse(strResult);
			}
		}
		catch(ClientProtocolException e){
			Log.e(TAG, "ClientProtocolException:change password.", e);
		}
		catch(IOException e){
			Log.e(TAG, "IOException:change password.", e);
		}
		finally{
			client.getConnectionManager().shutdown();
		}
		
		//返回
		return response;
	}
	/**
	 * 根据返回的JSON格式数据解析出响应结果。
	 * 
	 * @param json				返回的JSON格式数据。
	 * @return					讲解析得到的响应结果。
	 */
	private ResponseInfo getChangePasswordResponse(String json){
		// Only code and message are kept from the reply.
		Log.d(TAG, "change password:json->" + json);
		ResponseInfo response		= null;
		try{
			//处理
			response 				= new ResponseInfo();
			JsonReader jsonReader	= new JsonReader(new StringReader(json));
			jsonReader.beginObject();
			while(jsonReader.hasNext()){
				String name			= jsonReader.nextName();
				if(name.equals("code")){
					response.setCode(jsonReader.nextInt());
				}
				else if(name.equals("message")){
					response.setMessage(jsonReader.nextString());
				}
				else{
					// Extra top-level keys must hold a string or number, or the parse fails and
					// returns null.
					jsonReader.nextString();
				}
			}
			jsonReader.endObject();
			
			Log.d(TAG, "change password response:" + response.toString());
		}
		catch(Exception e){
			response = null;
			Log.e(TAG, "Exception:parse error for change password.", e);
		}
		
		//返回
		return response;
	}
	
	
	/**
	 * 发送用户登录请求接口。
	 * 
	 * @param clientId					客户端Id。
	 * @param sign						要传输上传的签名信息。
	 * @param timeStamp					时间戳信息。
	 * @param nonce						随机数字符串。
	 * @param grantType					获取auth token时所使用的类型。
	 * @param userName					要获取auth token的用户账号名称。
	 * @param password					要获取auth token的用户账号密码。
	 * @param refreshToken				刷新auth token使用的刷新token。
	 */
	@Override
	public ResponseLoginInfo sendVerifyUserRequest(Context context, String clientId,
			String sign, String timeStamp, String nonce, String grantType,
			String userName, String password, String refreshToken){
		// Returns a ResponseLoginInfo whose info field holds the token data parsed from the reply.
		ResponseLoginInfo response		= null;
		
		//不允许参数信息为空
		if(StringUtils.isEmpty(clientId)){
			return response;
		}
		if(StringUtils.isEmpty(sign)){
			return response;
		}
		if(StringUtils.isEmpty(timeStamp)){
			return response;
		}
		if(StringUtils.isEmpty(nonce)){
			return response;
		}
		if(StringUtils.isEmpty(grantType)){
			return response;
		}
		// The grant type decides which extra fields are required: password needs both userName and
		// password, refresh_token needs refreshToken, and any other non-empty value needs nothing
		// more.
		if(grantType.equalsIgnoreCase("password")){
			if(StringUtils.isEmpty(password)){
				return response;
			}
			if(StringUtils.isEmpty(userName)){
				return response;
			}
		}
		else if(grantType.equalsIgnoreCase("refresh_token")){
			// A refresh request with an empty refreshToken returns null before any network work.
			if(StringUtils.isEmpty(refreshToken)){
				return response;
			}
		}
		
		//构建请求
		String url 	= ConfigConstant.getBasicUrl(context) + "oauth2/access_token";
		// Posts to the OAuth token endpoint under the base URL.
		System.setProperty("http.keepAlive", "false");
		HttpPost request = new HttpPost(url);
		
		//传递参数
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("client_id", clientId));
		param.add(new BasicNameValuePair("sign", sign));
		param.add(new BasicNameValuePair("timestamp", timeStamp));
		param.add(new BasicNameValuePair("nonce", nonce));
		param.add(new BasicNameValuePair("grant_type", grantType));
		// The extra fields match the checks above; for an unrecognised grant type only the five
		// common fields and grant_type are sent.
		if(grantType.equalsIgnoreCase("password")){
			param.add(new BasicNameValuePair("username", userName));
			param.add(new BasicNameValuePair("password", password));
		}
		else if(grantType.equalsIgnoreCase("refresh_token")){
			param.add(new BasicNameValuePair("refresh_token", refreshToken));
		}
		try {
			request.setEntity(new UrlEncodedFormEntity(param, HTTP.UTF_8));
		}catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return response;
		}
		// Only this request sets a connection timeout: 120000 ms, two minutes, to open the
		// connection; the other requests use the client's defaults.
		HttpClient client = new DefaultHttpClient();
		//设置连接超时时间
		client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 120000);
		
		//发送上传数据请求并获取返回数据
		try{
			// A 200 reply is parsed into token data; any other status gives null.
			HttpResponse result 		= client.execute(request);
			if(result != null && result.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
				String strResult 		= EntityUtils.toString(result.getEntity());
				strResult = strResult.replaceAll("\r", "");
				//解析返回的JSON格式数据
				response 				= getVerifyUserResponse(strResult);
			}
		}
		catch(ClientProtocolException e){
			Log.e(TAG, "ClientProtocolException:verify user", e);
		}
		catch(IOException e){
			Log.e(TAG, "IOException:verify user", e);
		}
		finally{
			client.getConnectionManager().shutdown();
		}
		
		//返回
		return response;
	}
	/**
	 * 根据返回的JSON格式数据解析出响应结果。
	 * 
	 * @param json				返回的JSON格式数据。
	 * @return					讲解析得到的响应结果。
	 */
	private ResponseLoginInfo getVerifyUserResponse(String json) {
		// Unlike the other parsers, the raw body is not logged here.
		Log.d(TAG, "verify user info : json received.");
		ResponseLoginInfo response	= null;
		
		//处理数据，解析出响应结果并保存
		try{
			// Both objects are created up front, but info is only attached when a data object is
			// present.
			response				= new ResponseLoginInfo();
			// Collects the fields read from data before being attached to the response once the
			// object closes.
			OauthInfo authInfo		= new OauthInfo();
			JsonReader jsonReader	= new JsonReader(new StringReader(json));
			jsonReader.beginObject();
			while(jsonReader.hasNext()){
				String name			= jsonReader.nextName();
				if(name.equals("code")){
					response.setCode(jsonReader.nextInt());
				}
				else if(name.equals("message")){
					response.setMessage(jsonReader.nextString());
				}
				else if(name.equals("data")){
					jsonReader.beginObject();					
					while(jsonReader.hasNext()){
						String tagName		= jsonReader.nextName();
						if(tagName.equals("access_token")){
							authInfo.setAccessToken(jsonReader.nextString());
						}
						else if(tagName.equals("expire_date")){
							//根据expire_in秒数更正为expire_date
							long tempDate = Long.parseLong(jsonReader.nextString());
							// expire_date is read as a number of seconds of lifetime and turned
							// into an absolute time in milliseconds from the device clock.
							long currentDate = Calendar.getInstance().getTimeInMillis();
							// Integer division keeps six sevenths of the lifetime so the token
							// counts as expired early: 3600 s gives 3600/7 = 514, times 6 = 3084
							// s, so 3,084,000 ms is added to now.
							long desDate = currentDate + (tempDate/7*6)*1000; //只取有效时长的6/7，提前刷新
							authInfo.setExpireDate(desDate + "");
						}
						else if(tagName.equals("refresh_token")){
							authInfo.setRefreshToken(jsonReader.nextString());
						}
						else if(tagName.equals("user_id")){
							// user_id and app_id must be integer text; Long.parseLong and
							// Integer.parseInt throw on anything else, and the catch then returns
							// null.
							authInfo.setUserId(Integer.parseInt(jsonReader.nextString()));
						}
						else if(tagName.equals("app_id")){
							authInfo.setAppId(Integer.parseInt(jsonReader.nextString()));
						}
						else{
							// Other keys inside data must hold a string or number or nextString
							// throws.
							jsonReader.nextString();
						}
					}
					jsonReader.endObject();
					// Attached only after the whole data object is read, so a failure inside data
					// never leaves a partial info on a returned response.
					response.setInfo(authInfo);
				}
				else{
					// Unknown top-level keys must hold a string or number.
					jsonReader.nextString();
				}
			}
			Log.d(TAG, "verify user info response:info->" + response.toString());
		}
		catch(Exception e){
			// Parse failures return null, and only a message is logged, without the exception.
			response = null;
			Log.e(TAG, "verify user info response parse error.");
		}
		
		//返回
		return response;
	}
	
	/**
	 * 获取用户的已使用空间与总空间信息。
	 * 
	 * @param context				上下文环境。
	 * @param clientId				客户端ID。
	 * @param sign					签名数据。
	 * @param timeStamp				时间戳。
	 * @param nonce					给定的随机数字符串。
	 * @param accessToken			访问的Auth Token信息。
	 */
	@Override
	public ResponseUserInfo sendGetUserInfoRequest(Context context,
			String clientId, String sign, String timeStamp, String nonce,  String accessToken) {
		// The access token is sent in the query string, not in a form body.
		ResponseUserInfo response	= null;
		
		//不允许参数为空
		if(StringUtils.isEmpty(clientId)){
			return response;
		}
		if(StringUtils.isEmpty(sign)){
			return response;
		}
		if(StringUtils.isEmpty(timeStamp)){
			return response;
		}
		if(StringUtils.isEmpty(nonce)){
			return response;
		}
		if(StringUtils.isEmpty(accessToken)){
			return response;
		}
		
		//接口
		String surl	= ConfigConstant.getBasicUrl(context) + "user/info";
		//GET请求
		System.setProperty("http.keepAlive", "false");
		// Picks the right separator for the base URL: ".../user/info" becomes ".../user/info?",
		// while a URL that already has a query gets "&" so its parameters are kept.
		if(surl.contains("?")){
			surl += "&";
		}else{
			surl += "?";
		}
		// Each pair is URL-encoded by getGetParmas and joined with "&", giving for example
		// "?client_id=a&sign=b&timestamp=c&nonce=d&access_token=e".
		StringBuffer sb = new StringBuffer();
		sb.append(surl).append(getGetParmas("client_id", clientId)).append("&")
				.append(getGetParmas("sign", sign)).append("&").append(getGetParmas("timestamp", timeStamp)).append("&")
				.append(getGetParmas("nonce", nonce)).append("&").append(getGetParmas("access_token", accessToken));
		// The URL is passed as built; all escaping has already been done pair by pair.
		HttpGet request = new HttpGet(sb.toString());
		
		HttpClient client = new DefaultHttpClient();
		//发送上传数据请求并获取返回数据
		try{
			HttpResponse result 		= client.execute(request);
			if(result != null && result.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
				String strResult 		= EntityUtils.toString(result.getEntity());
				strResult = strResult.replaceAll("\r", "");
				//解析返回的JSON格式数据
				response 				= getResponseInfoForQueryUserInfo(strResult);
			}
		}
		catch(ClientProtocolException e){
			Log.e(TAG, "ClientProtocolException:get user info.", e);
		}
		catch(IOException e){
			Log.e(TAG, "IOException:get user info.", e);
		}
		finally{
			client.getConnectionManager().shutdown();
		}
		
		//返回
		return response;
	}
	/**
	 * 解析获取到的JSON格式数据获取用户的已使用空间信息。
	 * 
	 * @param json						获取到的JSON格式数据。
	 * @return							获取到的用户空间信息。
	 */
	private ResponseUserInfo getResponseInfoForQueryUserInfo(String json) {
		// Fills a ServerUserInfo from the data object and attaches it to the response.
		Log.d(TAG, "query user info:json->" + json);
		ResponseUserInfo response	= null;
		try{
			//处理获取到的JSON信息
			response				= new ResponseUserInfo();
			// Created before parsing and attached only when a data object is present, so
			// getUserInfo stays unset for a reply without data.
			ServerUserInfo userInfo	= new ServerUserInfo();
			JsonReader jsonReader	= new JsonReader(new StringReader(json));
			jsonReader.beginObject();
			while(jsonReader.hasNext()){
				String name			= jsonReader.nextName();
				if(name.equals("code")){
					response.setCode(jsonReader.nextInt());
				}
				else if(name.equals("message")){
					response.setMessage(jsonReader.nextString());
				}
				else if(name.equals("data")){
					jsonReader.beginObject();					
					while(jsonReader.hasNext()){
						String tagName		= jsonReader.nextName();
						if(tagName.equals("usage")){
							// usage and total are parsed with Long.parseLong; a non-numeric value
							// throws and the whole result becomes null.
							userInfo.setUsage(Long.parseLong(jsonReader.nextString()));
						}
						else if(tagName.equals("total")){
							userInfo.setTotal(Long.parseLong(jsonReader.nextString()));
						}
						else if(tagName.equals("is_vip")){
							// is_vip is parsed as an int and vip_expire as a long, each from
							// string or number JSON values.
							userInfo.setIsVip(Integer.parseInt(jsonReader.nextString()));
						}
						else if(tagName.equals("vip_expire")){
							userInfo.setVipExpire(Long.parseLong(jsonReader.nextString()));
						}
						else{
							jsonReader.nextString();
						}
					}
					jsonReader.endObject();
					// Attached after the data object closes.
					response.setUserInfo(userInfo);
				}
				else{
					// Unknown top-level keys must hold a string or number.
					jsonReader.nextString();
				}
			}
			Log.d(TAG, "parse get user info:response->" + response.toString());
		}
		catch(Exception e){
			response	= null;
			Log.e(TAG, "parse get user info:Exception", e);
		}
		
		//返回
		return response;
	}

	/**
	 * 发送用户升级VIP请求信息。
	 * 
	 * @param clientId					客户端ID。
	 * @param sign						签名数据。
	 * @param timeStamp					时间戳。
	 * @param nonce						随机数字符串。
	 * @param accessToken				用于访问的auth Token字符串。
	 * @param month						自Vip之后的时间历时长，单位：月。
	 */
	@Override
	public ResponseUpgradeInfo sendUpgradeVIPRequest(Context context, String clientId,
			String sign, String timeStamp, String nonce, String accessToken, String month) {
		// month is sent as the caller's string without a numeric check; only emptiness is tested.
		ResponseUpgradeInfo response	= null;
		
		//参数不允许为空
		if(StringUtils.isEmpty(clientId)){
			return response;
		}
		if(StringUtils.isEmpty(sign)){
			return response;
		}
		if(StringUtils.isEmpty(timeStamp)){
			return response;
		}
		if(StringUtils.isEmpty(nonce)){
			return response;
		}
		if(StringUtils.isEmpty(accessToken)){
			return response;
		}
		if(StringUtils.isEmpty(month)){
			return response;
		}
		
		//构建请求
		String url 	= ConfigConstant.getBasicUrl(context) + "user/upgrade";
		System.setProperty("http.keepAlive", "false");
		HttpPost request = new HttpPost(url);
		
		//传递参数
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("client_id", clientId));
		param.add(new BasicNameValuePair("sign", sign));
		param.add(new BasicNameValuePair("timestamp", timeStamp));
		param.add(new BasicNameValuePair("nonce", nonce));
		param.add(new BasicNameValuePair("access_token", accessToken));
		// month goes into the form as given.
		param.add(new BasicNameValuePair("month", month));
		try {
			request.setEntity(new UrlEncodedFormEntity(param, HTTP.UTF_8));
		}catch (UnsupportedEncodingException e) {
			Log.e(TAG, "UnsupportedEncodingException:sendUpgradeVIPRequest", e);
			return response;
		}
		// This method creates its client without a finally block that calls shutdown.
		HttpClient client = new DefaultHttpClient();
		//发送上传数据请求并获取返回数据
		try{
			// A 200 reply is parsed into the upgrade result; other statuses give null.
			HttpResponse result 		= client.execute(request);
			if(result != null && result.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
				String strResult 		= EntityUtils.toString(result.getEntity());
				strResult = strResult.replaceAll("\r", "");
				//解析返回的JSON格式数据
				response 				= getUpgradeVIPResponse(strResult);
			}
		}
		catch(ClientProtocolException e){
			Log.e(TAG, "ClientProtocolException:user upgrade vip.", e);
		}
		catch(IOException e){
			Log.e(TAG, "IOException:user upgrade vip.", e);
		}
		
		//返回
		return response;
	}
	/**
	 * 根据服务器返回的json格式数据解析出响应的结果信息。
	 * 
	 * @param json					服务器端返回的json格式数据。
	 * @return						解析得到的响应结果信息。
	 */
	private ResponseUpgradeInfo getUpgradeVIPResponse(String json) {
		// The data fields are copied straight onto the response, with no separate info object.
		Log.d(TAG, "upgrade vip:json->" + json);
		ResponseUpgradeInfo response		= null;
		try{
			//处理
			response			= new ResponseUpgradeInfo();
			JsonReader jsonReader	= new JsonReader(new StringReader(json));
			jsonReader.beginObject();
			while(jsonReader.hasNext()){
				String name			= jsonReader.nextName();
				if(name.equals("code")){
					response.setCode(jsonReader.nextInt());
				}
				else if(name.equals("message")){
					response.setMessage(jsonReader.nextString());
				}
				else if(name.equals("data")){
					jsonReader.beginObject();					
					// Only vip_expire, usage, total and is_vip have branches; this inner loop has
					// no branch that consumes other values.
					while(jsonReader.hasNext()){
						String tagName		= jsonReader.nextName();
						// Values must be numeric text; parse errors turn the whole result into
						// null.
						if(tagName.equals("vip_expire")){
							response.setVipExpire(Long.parseLong(jsonReader.nextString()));
						}
						else if(tagName.equals("usage")){
							response.setUsage(Long.parseLong(jsonReader.nextString()));
						}
						else if(tagName.equals("total")){
							response.setTotal(Long.parseLong(jsonReader.nextString()));
						}
						else if(tagName.equals("is_vip")){
							response.setIsVip(Integer.parseInt(jsonReader.nextString()));
						}
					}
					jsonReader.endObject();
				}
			}
			// endObject checks that the top-level object closes cleanly; extra content before the
			// close throws and yields null.
			jsonReader.endObject();
			Log.d(TAG, "upgrade vip:parse response->" + response.toString());
		}
		catch(Exception e){
			response = null;
			Log.e(TAG, "upgrade vip:parse error.", e);
		}
		
		//返回
		return response;
	}
	
	

	/**
	 * 发送获取APP版本信息请求。
	 * 
	 * @param clientId				客户端ID。
	 * @param sign					签名数据。
	 * @param timeStamp				时间戳。
	 * @param nonce					随机数字符串。
	 * @param language				语言。
	 * @param device				设备。
	 */
	@Override
	public ResponseAppVersion sendGetAPPVersionInfoRequest(Context context,
			String clientId, String sign, String timeStamp, String nonce,
			String language, String device) {
		// Both language and device are required as well as the four common fields.
		ResponseAppVersion response	= null;
		
		//不允许参数为空
		if(StringUtils.isEmpty(clientId)){
			return response;
		}
		if(StringUtils.isEmpty(sign)){
			return response;
		}
		if(StringUtils.isEmpty(timeStamp)){
			return response;
		}
		if(StringUtils.isEmpty(nonce)){
			return response;
		}
		if(StringUtils.isEmpty(language)){
			return response;
		}
		if(StringUtils.isEmpty(device)){
			return response;
		}
		
		//构建请求
		String surl	= ConfigConstant.getBasicUrl(context)+ "parameters/version";
		System.setProperty("http.keepAlive", "false");
		// Same separator choice as the user info request.
		if(surl.contains("?")){
			surl += "&";
		}else{
			surl += "?";
		}
		StringBuffer sb = new StringBuffer();
		// language is sent under the name lang, and device is added last.
		sb.append(surl).append(getGetParmas("client_id", clientId)).append("&")
				.append(getGetParmas("sign", sign)).append("&").append(getGetParmas("timestamp", timeStamp)).append("&")
				.append(getGetParmas("nonce", nonce)).append("&").append(getGetParmas("lang", language)).append("&")
				.append(getGetParmas("device", device));
		HttpGet request = new HttpGet(sb.toString());
		
		HttpClient client = new DefaultHttpClient();
		//发送上传数据请求并获取返回数据
		try{
			HttpResponse result 		= client.execute(request);
			if(result != null && result.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
				String strResult 		= EntityUtils.toString(result.getEntity());
				strResult = strResult.replaceAll("\r", "");
				//解析返回的JSON格式数据
				response 				= getResponseInfoForAppVersion(strResult);
			}
		}
		catch(ClientProtocolException e){
			Log.e(TAG, "ClientProtocolException:get app version.", e);
		}
		catch(IOException e){
			Log.e(TAG, "IOException:get app version.", e);
		}
		finally{
			client.getConnectionManager().shutdown();
		}
		
		//返回
		return response;
	}
	/**
	 * 解析返回的获取APP版本信息请求返回的JSON格式数据。
	 * 
	 * @param json						返回的JSON格式数据。
	 * @return							解析得到的APP版本信息响应结果。
	 */
	private ResponseAppVersion getResponseInfoForAppVersion(String json){
		// Reads version, text, a pics array and an alert map from data; anything else is skipped
		// with skipValue.
		Log.d(TAG, "get app version:json->" + json);
		ResponseAppVersion response	= null;
		try{
			//处理
			response			= new ResponseAppVersion();
			JsonReader jsonReader	= new JsonReader(new StringReader(json));
			jsonReader.beginObject();
			while(jsonReader.hasNext()){
				String name			= jsonReader.nextName();
				if(name.equals("code")){
					response.setCode(jsonReader.nextInt());
				}
				else if(name.equals("message")){
					response.setMessage(jsonReader.nextString());
				}
				else if(name.equals("data")){
					jsonReader.beginObject();					
					while(jsonReader.hasNext()){
						String tagName		= jsonReader.nextName();
						if(tagName.equals("version")){
							response.setVersion(jsonReader.nextString());
						}
						else if(tagName.equalsIgnoreCase("pics")){
							// pics must be an array of strings or numbers; an empty array gives an
							// empty list.
							jsonReader.beginArray();
							List<String> picList = new ArrayList<String>();
							while(jsonReader.hasNext()){
								picList.add(jsonReader.nextString());
							}
							// The list is stored before endArray runs, but a failure at endArray
							// still makes the method return null.
							response.setPicList(picList);
							jsonReader.endArray();
						}
						else if(tagName.equalsIgnoreCase("text")){
							response.setText(jsonReader.nextString());
						}
						else if(tagName.equalsIgnoreCase("alert")){
							// alert is read as a flat object of string values into a HashMap; a
							// repeated key keeps its last value.
							jsonReader.beginObject();
							String key;
							// HashMap does not keep the order the keys had in the reply.
							Map<String, String> map = new HashMap<String, String>();
							while(jsonReader.hasNext()){
								key = jsonReader.nextName();
								map.put(key, jsonReader.nextString());
							}
							response.setAlertContentMap(map);
							jsonReader.endObject();
						}
						else{
							// Skips unknown members of data of any type.
							jsonReader.skipValue();
						}
					}
					jsonReader.endObject();
				}
				else{
					// Skips unknown top-level values of any type, so only code, message and data
					// matter here.
					jsonReader.skipValue();
				}
			}
			jsonReader.endObject();
			Log.d(TAG, "get app version:parse response->" + response.toString());
		}
		catch(Exception e){
			response = null;
			Log.e(TAG, "get app version:parse error.", e);
		}
		
		//返回
		return response;
	}
    
	
	/**
	 * 根据给定的参数名称与参数值内容，返回相应的GET请求参数形式。
	 * 
	 * @param name					待添加的参数名称。
	 * @param value					待添加的参数值内容。
	 */
	private static String getGetParmas(String name, String value){
		// Returns null if either argument is null or encoding fails.
		String param	= null;
		// A null name or value skips encoding and gives null, which a StringBuffer append writes
		// as the text null.
		if(name != null && value != null){
			StringBuffer sb = new StringBuffer();
			try{
				// Both name and value are URL-encoded as UTF-8, so a space becomes + and & becomes
				// %26 and cannot split the query.
				sb.append(URLEncoder.encode(name, "UTF-8")).append("=")
						.append(URLEncoder.encode(value, "UTF-8"));
			}catch(Exception e){
				e.printStackTrace();
				// On an encoding exception the partial buffer is dropped and null is returned.
				return param;
			}
			param = sb.toString();
		}
		return param;
	}
}
