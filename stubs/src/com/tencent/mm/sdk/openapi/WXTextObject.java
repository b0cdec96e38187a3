/*
 * Stand-in for the WeChat SDK (old com.tencent.mm.sdk.openapi package): a text as the content of a
 * shared message.
 */
package com.tencent.mm.sdk.openapi;

public class WXTextObject implements WXMediaMessage.IMediaObject {
	public String text;
}
