/*
 * Ends the app by flushing Umeng analytics and then killing its own process.
 */
package com.intel.yxapp.utils;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * 强制程序退出
 */
public class CommitSuicideTool {

	public static void DoCommitSuicide(Context mContext) {
		// Must come first, because nothing after killProcess runs.
		MobclickAgent.onKillProcess(mContext);
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
