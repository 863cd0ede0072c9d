/*
 * Wraps the push SDK. startService reads the service status, configures the SDK and registers the
 * device, then passes the outcome to a RegisterPushCallback. stopService and getPushStatus both
 * read the same service status. The context given to startService must be the KMApplication
 * instance, because the success handler casts it to store the token.
 */
package com.oblanix.user.push;

import android.content.Context;

import com.oblanix.user.KMApplication;
import com.oblanix.user.common.Logger;
import com.oblanix.user.common.ToastUtils;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

public class BBTPush {
	
	public interface RegisterPushCallback
	{
		public void RegisterPushSuccess(Object data, int flag);
		public void RegisterPushError();
	}
	
	public static void startService(final Context AppContext, final RegisterPushCallback callback) {
		
	
		final int XGstatus = XGPushManager.getServiceStatus(AppContext);
		Logger.logDebug("注册前 pushtoken status: " + XGstatus);
		
		XGPushConfig.getToken(AppContext);

		XGPushConfig.enableDebug(AppContext, false);
		// true为调试期间开启调试；false为上线后，应调用此函数关闭调试
		
		XGPushConfig.setAccessId(AppContext, 0L);
		//应用的Access Id
		
		XGPushConfig.setAccessKey(AppContext, "YOUR_XG_ACCESS_KEY");
		//应用的Access Key

		XGPushManager.registerPush(AppContext, new XGIOperateCallback() {
			@Override
			public void onSuccess(Object data, int flag) {
				 ( (KMApplication)AppContext).setPushToken((String) data);
				Logger.logDebug("pushtoken注册成功:" + (String) data);
				callback.RegisterPushSuccess(data,flag);
			}
			@Override
			public void onFail(Object data, int errCode, String msg) {
				Logger.logError("pushtoken 注册失败:" + data);
				// The SDK's error message is shown to the user before the callback is told.
				ToastUtils.showMessageOnce(AppContext, msg);
				callback.RegisterPushError();
			}
		});
		XGPushManager.getServiceStatus(AppContext);
	}

	public static void stopService(Context AppContext) {
		final int status = XGPushManager.getServiceStatus(AppContext);
		// Unregisters only when the status is 0; any other status leaves the registration in
		// place.
		if (status==0)
			XGPushManager.unregisterPush(AppContext);
	}
	
	public static int getPushStatus(Context AppContext)
	{		
		return XGPushManager.getServiceStatus(AppContext);
	}
}
