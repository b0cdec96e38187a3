/*
 * Stand-in for the Rong IM 1.x client library (RongIMClient): the nested types that the app and
 * the RongIM stand-in name (conversation type, message, message content and the callbacks).
 */
package io.rong.imlib;

public class RongIMClient {

	public enum ConversationType {
		PRIVATE
	}

	/** The body of a message (io.rong.message.TextMessage is one). */
	public static abstract class MessageContent {
	}

	public static class Message {
		private final String mTargetId;
		private final MessageContent mContent;

		public Message(String targetId, MessageContent content) {
			mTargetId = targetId;
			mContent = content;
		}

		public String getTargetId() {
			return mTargetId;
		}

		public MessageContent getContent() {
			return mContent;
		}
	}

	public interface ConnectCallback {
		enum ErrorCode {
			TOKEN_INCORRECT
		}

		void onSuccess(String userId);

		void onError(ErrorCode errorCode);
	}

	public interface SendMessageCallback {
		enum ErrorCode {
			UNKNOWN
		}

		void onSuccess(int messageId);

		void onError(int messageId, ErrorCode errorCode);

		void onProgress(int messageId, int percent);
	}
}
