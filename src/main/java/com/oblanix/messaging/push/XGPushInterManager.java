/*
 * Implements InterManager on the push SDK. startService writes the debug flag and credentials,
 * then registers the device and forwards the outcome to an optional RegisterPushCallback.
 * stopService and getPushStatus both read the SDK's service status.
 */
package com.oblanix.messaging.push;

import android.content.Context;

import com.oblanix.messaging.InterManager;
import com.oblanix.user.KMApplication;
import com.oblanix.user.common.Logger;
import com.oblanix.user.common.ToastUtils;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

/**
 * 信鸽推送工具类
 */
public class XGPushInterManager implements InterManager {

    @Override
    public void startService(final Context context, final RegisterPushCallback callback) {
        Logger.logDebug("注册前 pushtoken status: "+XGPushManager.getServiceStatus(context));
        XGPushConfig.enableDebug(context, false);
        XGPushConfig.setAccessId(context, 0L);
        XGPushConfig.setAccessKey(context, "YOUR_XG_ACCESS_KEY");
        XGPushManager.registerPush(context, new XGIOperateCallback() {
            // On success the data is stored as the app's push token, so context must be the
            // KMApplication instance and data a String or the casts throw; callback may be null.
            @Override
            public void onSuccess(Object data, int flag) {
                ((KMApplication) context).setPushToken((String) data);
                Logger.logDebug("pushtoken注册成功:"+data);
                if (callback != null) {
                    callback.RegisterPushSuccess(data, flag);
                }
            }

            // On failure the SDK message is shown once as a toast, and then the optional callback
            // is told.
            @Override
            public void onFail(Object data, int errCode, String msg) {
                Logger.logError("pushtoken 注册失败:"+data);
                ToastUtils.showMessageOnce(context, msg);
                if (callback != null) {
                    callback.RegisterPushError();
                }
            }
        });
        XGPushManager.getServiceStatus(context);
    }

    @Override
    public void stopService(Context context) {
        // Unregisters only when the SDK reports status 0, and any other status leaves registration
        // untouched.
        if (XGPushManager.getServiceStatus(context) == 0) {
            XGPushManager.unregisterPush(context);
        }
    }

    @Override
    public int getPushStatus(Context context) {
        return XGPushManager.getServiceStatus(context);
    }
}
