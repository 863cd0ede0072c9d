package com.oblanix.messaging;

import android.content.Context;

import com.oblanix.messaging.push.RegisterPushCallback;

/**
 * 消息推送Manager
 */
public interface InterManager {
	/**
	 * 注册推送服务
	 */
	void startService(Context context,RegisterPushCallback callback);

	/**
	 * 停止推送服务
	 */
	void stopService(Context context);

	/**
	 * 获取推送当前服务的状态
	 */
	int getPushStatus(Context context);
}
