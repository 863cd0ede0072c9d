/*
 * Receives push SDK events and turns them into app actions or log lines. Shown notifications and
 * pass-through text messages are forwarded to a shared MessagingHandler. A clicked notification
 * with custom content opens its push URL. A successful registration sends the device token to the
 * server. Unregister and tag results are only logged, through both Android Log and the app Logger.
 * Most callbacks return early on a null context or result.
 */
package com.oblanix.messaging.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.oblanix.messaging.MessagingHandler;
import com.oblanix.user.common.Logger;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

public class XGMessageReceiver extends XGPushBaseReceiver {
    public static final String TAG = "TPushReceiver";
    Context context;
    private long timestamp;
    private static CharSequence appName = "BB.TO";
    private Intent confirmPriceIntent = new Intent("com.oblanix.user.BUY_USER_CONFIRM_PRICE");
    /**
     * One handler instance is reused by the shown, clicked and text-message callbacks, while
     * registration creates its own.
     */
    private MessagingHandler handler = new MessagingHandler();
    Notification notification;
    NotificationManager notificationManager;
    Intent intent;
    PendingIntent pendingIntent;
    Notification.Builder builder;
    /**
     * Ignores the context and writes msg to the app debug log only.
     */
    private void logPush(Context ctx, String msg) {
        Logger.logDebug(msg);
    }

    @Override
    public void onNotifactionShowedResult(Context context, XGPushShowedResult notifiShowedRlt) {
        if (context == null || notifiShowedRlt == null) {
            return;
        }
        Log.d("KM", "XG收到通知");
        // The body argument is passed as an empty string, so only the title and custom content
        // reach the handler.
        handler.onNotifictionReceive(context, notifiShowedRlt.getTitle(), "", notifiShowedRlt.getCustomContent());
    }

    @Override
    public void onUnregisterResult(Context context, int errorCode) {
        if (context == null) {
            return;
        }
        String text = "";
        // Error code 0 means success, and any other code is appended to the failure text.
        if (errorCode == 0) {
            text = "反注册成功";
        } else {
            text = "反注册失败" + errorCode;
        }
        Log.d(TAG, text);
        logPush(context, text);
    }

    @Override
    public void onSetTagResult(Context context, int errorCode, String tagName) {
        if (context == null) {
            return;
        }
        String text = "";
        if (errorCode == 0) {
            text = "\"" + tagName + "\"设置成功";
        } else {
            text = "\"" + tagName + "\"设置失败,错误码：" + errorCode;
        }
        Log.d(TAG, text);
        logPush(context, text);
    }

    @Override
    public void onDeleteTagResult(Context context, int errorCode, String tagName) {
        if (context == null) {
            return;
        }
        String text = "";
        if (errorCode == 0) {
            text = "\"" + tagName + "\"删除成功";
        } else {
            text = "\"" + tagName + "\"删除失败,错误码：" + errorCode;
        }
        Log.d(TAG, text);
        logPush(context, text);

    }

    @Override
    public void onNotifactionClickedResult(Context context, XGPushClickedResult message) {
        if (context == null || message == null) {
            return;
        }
        String text = "";
        // Action type 0 is a click in the notification bar and 2 is a clear, while any other type
        // leaves text empty.
        if (message.getActionType() == 0L) {
            // 通知在通知栏被点击
            text = "通知被打开 :" + message;
        } else if (message.getActionType() == 2L) {
            // 通知被清除
            text = "通知被清除 :" + message;
        }
        String customContent = message.getCustomContent();
        // Only a click opens the push URL, and only when the custom content is non-empty; clears
        // and empty payloads are just logged.
        if (message.getActionType() == 0L && customContent != null && customContent.length() != 0) {
            handler.openPushUrl(context, customContent);
        }
        Log.d(TAG, text);

    }

    @Override
    public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message) {
        if (context == null || message == null) {
            return;
        }
        String text = "";
        if (errorCode == 0) {
            text = message + "注册成功";
            // 在这里拿token
            String token = message.getToken();
            // The token is forwarded to the server only on error code 0, and a failed registration
            // is logged but not reported elsewhere.
            new MessagingHandler().sendTokenServer(context, token);
        } else {
            text = message + "注册失败，错误码：" + errorCode;
        }
        Log.d(TAG, text);
    }

    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {
        String text = "收到消息:" + message.toString();
        Log.d("KM", "XG收到消息");
        String content = message.getContent();
        String customContent = message.getCustomContent();
        // There is no null check in this callback, so message must be non-null for toString; the
        // handler receives custom content, title and content in that order.
        handler.onMessageReceive(context, customContent, message.getTitle(), message.getContent());
    }
}
