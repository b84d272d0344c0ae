/*
 * A purchase reply: code, message and URL, filled through the setters or in one call through the
 * three-argument constructor.
 */
package com.galvivia.journie.android.iap.bean;

public class ResponseIAPBuy extends ResponseIAPUrlInfo {

	public ResponseIAPBuy() {
		super();
	}

	public ResponseIAPBuy(int code, String message, String url) {
		super();
		setCode(code);
		setMessage(message);
		setUrl(url);
	}
}
