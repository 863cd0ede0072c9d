package com.oblanix.messaging;

import android.content.Context;

/**
 * 消息推送的Handle
 */
public interface InterHandle {
	/**
	 * 
	 * @describe 消息推送
	 */
	void onMessageReceive(Context context, String message, String title,
			String description);

	/**
	 * 
	 * @describe 通知到达
	 */
	void onNotifictionReceive(Context context, String message, String title,
			String description);

	/**
	 * 
	 * @describe 推送服务器的Token
	 */
	void sendTokenServer(Context context, String token);

}
