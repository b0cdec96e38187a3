/*
 * Stand-in for the WeChat SDK (old com.tencent.mm.sdk.openapi package): a request to WeChat.
 */
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {
	/** The caller's id for this request. */
	public String transaction;
}
