/*
 * Stand-in for the Rong IM 1.x kit (RongIM): there is no chat server here. init makes the
 * instance, connect answers onSuccess at once (the user id handed back is the token itself, as no
 * server maps tokens to users), and sendMessage answers onSuccess with a new message id. A sent
 * message goes nowhere else; the last one stays readable in lastSentMessage.
 */
package io.rong.imkit;

import android.content.Context;

import io.rong.imlib.RongIMClient;

public class RongIM {

	public interface OnReceiveMessageListener {
		void onReceived(RongIMClient.Message message, int left);
	}

	/** The last message given to sendMessage (null before the first). */
	public static volatile RongIMClient.Message lastSentMessage;

	private static RongIM sInstance;
	private static int sMessageId;

	private OnReceiveMessageListener mReceiveMessageListener;

	private RongIM() {
	}

	public static synchronized void init(Context context, String appKey, int notificationIcon) {
		if (sInstance == null) {
			sInstance = new RongIM();
		}
	}

	/** Null until init has been called. */
	public static synchronized RongIM getInstance() {
		return sInstance;
	}

	public static void connect(String token, RongIMClient.ConnectCallback callback) {
		if (callback != null) {
			callback.onSuccess(token);
		}
	}

	public void setReceiveMessageListener(OnReceiveMessageListener listener) {
		// The listener is kept but never called here, because no message ever arrives, unlike Rong
		// IM, which calls it for each message received.
		mReceiveMessageListener = listener;
	}

	public RongIMClient.Message sendMessage(RongIMClient.ConversationType type, String targetId,
			RongIMClient.MessageContent content, RongIMClient.SendMessageCallback callback) {
		int id;
		synchronized (RongIM.class) {
			id = ++sMessageId;
		}
		RongIMClient.Message message = new RongIMClient.Message(targetId, content);
		lastSentMessage = message;
		if (callback != null) {
			callback.onSuccess(id);
		}
		return message;
	}
}
