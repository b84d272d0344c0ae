/*
 * Sends a GET with the shared client from MyHttpPost and returns the response body stream on HTTP
 * 200, or null for any other status.
 */
package com.galvivia.journie.android.util;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

/**
 * http操作工具类
 */
public class HttpUtil {

	/**
	 * 获取网络天气信息
	 *
	 * @param url
	 *            网址
	 * @return 返回输入流，请求失败时返回null
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public static InputStream getWeather(String url)
			throws ClientProtocolException, IOException {
		url = url.replaceAll(" ", "");
		url = ConfigConstant.toServer(url);
		HttpGet mHttpGet = new HttpGet(url);
		HttpClient mHttpClient = MyHttpPost.getClient();
		HttpResponse response = mHttpClient.execute(mHttpGet);
		if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
			// The caller owns the returned stream and should close it after reading.
			return response.getEntity().getContent();
		} else {
			return null;
		}
	}

}
