// A plain stand-in for the WeChat SDK's show-message request (type 4, as WXEntryActivity reads it).
package com.tencent.mm.sdk.openapi;

public class ShowMessageFromWX {
	public static class Req extends BaseReq {
		public WXMediaMessage message;

		public int getType() {
			return 4;
		}
	}
}
