/*
 * A server reply that carries a URL in addition to ResponseInfo's code and message.
 */
package com.galvivia.journie.android.iap.bean;

import com.galvivia.journie.android.account.ResponseInfo;

public class ResponseIAPUrlInfo extends ResponseInfo {

	private String url;

	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
}
