/*
 * Stand-in for the WeChat SDK (old com.tencent.mm.sdk.openapi package): a shared message with its
 * title, description, thumbnail and content object (a web page or a text).
 */
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {

	/** The content of a message: WXWebpageObject or WXTextObject. */
	public interface IMediaObject {
	}

	public String title;
	public String description;
	public byte[] thumbData;
	public IMediaObject mediaObject;

	public WXMediaMessage() {
	}

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
