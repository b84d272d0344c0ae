// A plain stand-in for the WeChat SDK's media message.
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
	public interface IMediaObject {
	}

	public IMediaObject mediaObject;
	public String description;
	public byte[] thumbData;
}
