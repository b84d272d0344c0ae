/*
 * Reply to adding a diary on the server: the code and message plus the new entry's id and version
 * number, both longs.
 */
package com.galvivia.journie.android.loginRegist;

import com.galvivia.journie.android.account.ResponseInfo;

public class ResponseAddServerDiary extends ResponseInfo {

	private long id;
	private long version;

	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public long getVersion() {
		return version;
	}
	public void setVersion(long version) {
		this.version = version;
	}
}
