/*
 * Holds an app's icon, name, package name and version strings. Icon, name and version can only be
 * set here, while the package name and the version code can also be read back.
 */
package com.galvivia.journie.android.theme;

import android.graphics.drawable.Drawable;

public class AppInfoData {

	private Drawable appIcon;
	private String appName;
	private String appPackageName;
	private String appVersion;
	private String appVersionCode;

	public void setAppIcon(Drawable appIcon) {
		this.appIcon = appIcon;
	}
	public void setAppName(String appName) {
		this.appName = appName;
	}
	public String getAppPackageName() {
		return appPackageName;
	}
	public void setAppPackageName(String appPackageName) {
		this.appPackageName = appPackageName;
	}
	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}
	public String getAppVersionCode() {
		return appVersionCode;
	}
	public void setAppVersionCode(String appVersionCode) {
		this.appVersionCode = appVersionCode;
	}
}
