/*
 * Holds the email and password pair used to sign in; RegistInfo reuses the same two fields for
 * registration.
 */
package com.galvivia.journie.android.account;

public class LoginInfo {

	private String email;
	private String pwd;

	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getPwd() {
		return pwd;
	}
	public void setPwd(String pwd) {
		this.pwd = pwd;
	}
}
