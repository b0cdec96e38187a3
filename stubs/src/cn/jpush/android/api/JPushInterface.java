/*
 * Stand-in for the JPush SDK: the push service isn't reachable here, so init, debug mode and the
 * page hooks do nothing, setAlias answers its callback at once with success (0), and the action
 * names are the ones that the app's receiver (JpushReceiver) compares.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;

/**
 * Unlike the JPush SDK, no call here registers the device or reaches a push server, so setAlias
 * never reports a nonzero failure code.
 */
public class JPushInterface {

	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";

	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	/** Sets the alias; the callback gets (0, alias, no tags) on the main thread. */
	public static void setAlias(Context context, final String alias, final TagAliasCallback callback) {
		if (callback == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.gotResult(0, alias, Collections.<String>emptySet());
			}
		});
	}
}
