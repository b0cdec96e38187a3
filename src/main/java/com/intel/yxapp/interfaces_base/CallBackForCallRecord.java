/*
 * StringCallBack subclass that keeps its parent's results: the response comes back unchanged and
 * errors yield null.
 */
package com.intel.yxapp.interfaces_base;

import com.android.volley.VolleyError;

public class CallBackForCallRecord extends StringCallBack {
	@Override
	public String getResult(String response) {
		return response;
	}
	@Override
	public Void getError(VolleyError error) {
		return null;

	}

}
