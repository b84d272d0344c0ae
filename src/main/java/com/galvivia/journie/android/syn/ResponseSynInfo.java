/*
 * A ResponseInfo code and message, plus two longs, time and total, that the four-argument
 * constructor or the setters fill in.
 */
package com.galvivia.journie.android.syn;

import com.galvivia.journie.android.account.ResponseInfo;

public class ResponseSynInfo extends ResponseInfo {

	private long time;
	private long total;

	public ResponseSynInfo() {
		super();
	}
	/**
	 * code and message are set through the inherited setters.
	 */
	public ResponseSynInfo(int code, String message, long time, long total) {
		super();
		setCode(code);
		setMessage(message);
		this.time = time;
		this.total = total;
	}
	public long getTime() {
		return time;
	}
	public void setTime(long time) {
		this.time = time;
	}
	public long getTotal() {
		return total;
	}
	public void setTotal(long total) {
		this.total = total;
	}
}
