/*
 * Stand-in for the WeChat SDK (old com.tencent.mm.sdk.openapi package): the app's handle to
 * WeChat, made by WXAPIFactory.createWXAPI.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

	void unregisterApp();

	/** Hands a request to WeChat; true when WeChat took it. */
	boolean sendReq(BaseReq req);
}
