/*
 * Keeps a single Volley RequestQueue for the whole process and creates it on first use.
 */
package com.intel.yxapp.utils;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class VolleyUtils {
	private static RequestQueue mRequestQueue;

	// 整个进程共用一个请求队列
	public static synchronized RequestQueue getRequestQueue(Context context) {
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
		}
		return mRequestQueue;
	}
}
