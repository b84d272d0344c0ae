/*
 * Reply with the account's upgrade status: VIP expiry, usage and total as longs, and the VIP flag
 * as an int.
 */
package com.galvivia.journie.android.loginRegist;

import com.galvivia.journie.android.account.ResponseInfo;

public class ResponseUpgradeInfo extends ResponseInfo {

	private long vipExpire;
	private long usage;
	private long total;
	private int isVip;

	public void setVipExpire(long vipExpire) {
		this.vipExpire = vipExpire;
	}
	public void setUsage(long usage) {
		this.usage = usage;
	}
	public void setTotal(long total) {
		this.total = total;
	}
	public void setIsVip(int isVip) {
		this.isVip = isVip;
	}
}
