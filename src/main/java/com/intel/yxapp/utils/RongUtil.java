/*
 * Sends a text message to one user as a private RongIM conversation. If the stored connection
 * status says the client is not connected, it asks the application to connect. When the network is
 * available, it then sends after a fixed 2-second delay without checking the status again. With no
 * network the message is dropped. Send results are only written to the debug log.
 */
package com.intel.yxapp.utils;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.intel.yxapp.AirbnbAPP;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.message.TextMessage;

public class RongUtil {
	
	public static void sendTextMessage(final String message, final String id,Context context) {	
		
		// 判断融云是否连接，如果未连接，先进行连接，2秒后再发送
				if (!SharedPreTool.getRongConnectStatus(context)) {
					if (NetUtil.isNetworkAvailable(context)) {
						AirbnbAPP.getInstance().doRongLogic();
						// new Handler() binds to the calling thread's Looper, so this method must
						// be called from a thread that has one, such as the main thread.
						new Handler().postDelayed(new Runnable() {	
							@Override
							public void run() {
								final TextMessage txtMsg = TextMessage.obtain(message);
								sendMessage(txtMsg, id);
							}
						}, 2000);
					}
			}else{
				final TextMessage txtMsg = TextMessage.obtain(message);
				sendMessage(txtMsg, id);
			}
	}
	/**
	 *
	 * 方法名称 : sendMessage
	 * 方法功能描述 : 发送信息给融云服务器，注意content是TextMessage的
	 */

	private static void sendMessage(RongIMClient.MessageContent content, String mTargetId){
		RongIM mRongIM=RongIM.getInstance();
		// When RongIM has no instance the message is dropped without any callback or log.
		if(mRongIM != null) {
			mRongIM.sendMessage(RongIMClient.ConversationType.PRIVATE,/*message个体类型*/ mTargetId,content,new RongIMClient.SendMessageCallback() {
                        /**
                         * 消息发送成功的回调
                         * @param integer 消息id
                         */
						@Override
                        public void onSuccess(int integer) {
							Log.d("RongUtil:", "success: " + integer);
				}

                        /**
                         * 消息发送失败的回调
                         * @param integer 消息id
                         * @param errorCode 发送失败的错误码
                         */
						@Override
                        public void onError(int integer, RongIMClient.SendMessageCallback.ErrorCode errorCode) {
							Log.d("RongUtil:", "error: " + integer);
				}

                        /**
                         * 消息发送的进度回调
                         * @param integer 消息 id
                         * @param i 进度
                         */
						@Override
                        public void onProgress(int integer, int i) {
							Log.d("RongUtil:", "on progress: " + integer + ", " + i + "%");
				}
            });
		}
	}
}
