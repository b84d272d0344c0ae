/*
 * A server reply to sign-in: ResponseInfo's code and message plus the OauthInfo of the account.
 */
package com.galvivia.journie.android.account;

public class ResponseLoginInfo extends ResponseInfo {

	private OauthInfo info;

	public OauthInfo getInfo() {
		return info;
	}
	public void setInfo(OauthInfo info) {
		this.info = info;
	}
}
