/*
 * Stand-in for the WeChat SDK (old com.tencent.mm.sdk.openapi package): there is no WeChat app
 * here, so the IWXAPI it makes takes every request (sendReq answers true) and keeps the last one
 * in lastReq, where a test can read what would have been shared.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

	/** The last request given to any IWXAPI's sendReq (null before the first). */
	public static volatile BaseReq lastReq;

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public void unregisterApp() {
			}

			@Override
			public boolean sendReq(BaseReq req) {
				lastReq = req;
				return true;
			}
		};
	}
}
