/*
 * Stand-in for the Umeng analytics SDK (MobclickAgent): no statistics are collected here, so
 * every call does nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onPageStart(String pageName) {
	}

	public static void onPageEnd(String pageName) {
	}

	public static void onKillProcess(Context context) {
	}
}
