/*
 * A user's name and password, readable through getters.
 */
package com.galvivia.journie.android.loginRegist;

public class User {

	private String name;
	private String pwd;

	public String getName() {
		return name;
	}
	public String getPwd() {
		return pwd;
	}
}
