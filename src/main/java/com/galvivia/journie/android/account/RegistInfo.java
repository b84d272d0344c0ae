/*
 * Registration form data: the same email and password fields as LoginInfo, with nothing added.
 */
package com.galvivia.journie.android.account;

public class RegistInfo extends LoginInfo {

}
