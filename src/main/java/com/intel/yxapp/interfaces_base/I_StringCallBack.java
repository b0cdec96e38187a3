/*
 * Callback pair: getResult maps a response string, getError handles a VolleyError.
 */
package com.intel.yxapp.interfaces_base;

import com.android.volley.VolleyError;

public interface I_StringCallBack {
	String getResult(String response);
	Void getError(VolleyError error);
}
