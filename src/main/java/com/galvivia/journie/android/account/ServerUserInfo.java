/*
 * Holds one user's storage usage, storage total, VIP flag and VIP expiry time. OauthUtil uses the
 * four key constants as SharedPreferences keys when it saves and restores this object.
 * isVipForUser counts only the value 1 as VIP. isNoUploadDiary compares usage with total, and a
 * total read as 0 blocks uploading.
 */
package com.galvivia.journie.android.account;

/**
 * @description service user information.
 */
public class ServerUserInfo {

	
	private long usage;

	private long total;

	private int isVip;

	private long vipExpire;
	
	public final static String	SERVER_USER_INFO_USAGE = "usage";
	
	public final static String	SERVER_USER_INFO_TOTAL = "total";
	
	public final static String	SERVER_USER_INFO_IS_VIP = "is_vip";
	
	public final static String	SERVER_USER_INFO_VIP_EXPIRE = "vip_expire";

	public long getUsage() {
		return usage;
	}

	public void setUsage(long usage) {
		this.usage = usage;
	}

	public long getTotal() {
		return total;
	}

	public void setTotal(long total) {
		this.total = total;
	}

	public int getIsVip() {
		return isVip;
	}

	public void setIsVip(int isVip) {
		this.isVip = isVip;
	}

	public long getVipExpire() {
		return vipExpire;
	}

	public void setVipExpire(long vipExpire) {
		this.vipExpire = vipExpire;
	}

	public ServerUserInfo(long usage, long total, int isVip, long vipExpire) {
		super();
		this.usage = usage;
		this.total = total;
		this.isVip = isVip;
		this.vipExpire = vipExpire;
	}

	/**
	 * Leaves every field at 0, so a new object counts as not VIP and has no quota until its
	 * setters are called.
	 */
	public ServerUserInfo() {
		super();
	}

	@Override
	public String toString() {
		return "ServerUserInfo [usage=" + usage + ", total=" + total + ", isVip=" + isVip + ", vipExpire=" + vipExpire
				+ "]";
	}

}
