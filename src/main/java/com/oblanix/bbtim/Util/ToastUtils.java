/*
 * Shows toast messages, either as a new toast on each call or through one shared toast that
 * showToastOnce reuses and keeps from repeating too quickly. The static fields hold that shared
 * toast, the last text shown and the time of the last call. setToastGravity and showToastById work
 * on that same instance.
 */
package com.oblanix.bbtim.Util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * 提示工具类
 */
public class ToastUtils {
    private static String lastMessage;
    private static Toast toast;
    private static long lastToastTime = 0;
    private static long currentToastTime = 0;

    /**
     * 展示提示
     */
    public static void showToast(Context context, String message, int length) {
        // A fresh toast is made on every call. A null context is ignored without any message.
        if (context != null) {
            Toast.makeText(context, message, length).show();
        }
    }

    /**
     * 展示提示
     */
    public static void showToastResource(Context context, int messageId, int length) {
        if (context != null) {
            String text = context.getResources().getString(messageId);
            Toast.makeText(context, text, length).show();
        }
    }

    /**
     * 设置提示位置
     */
    public static void setToastGravity(int gravity) {
        // Acts only on the toast made by showToastOnce(). Before its first call, toast is null
        // and nothing is set.
        if (toast != null) {
            toast.setGravity(gravity, 0, 0);
        }
    }

    /**
     * 展示提示
     */
    public static void showToastOnce(Context context, String message) {
        if (!TextUtils.isEmpty(message)) {
            if (toast == null) {
                // makeText is static, so calling it through the null reference is allowed. It uses
                // the application context, so the static toast doesn't keep an Activity alive.
                toast = toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT);
                toast.show();
                lastMessage = message;
                lastToastTime = System.currentTimeMillis();
            } else {
                currentToastTime = System.currentTimeMillis();
                if (message.equals(lastMessage)) {
                    // A repeat within 2000 ms of the previous call is not shown again.
                    if (currentToastTime - lastToastTime > 2000) {
                        toast.show();
                    }
                } else {
                    lastMessage = message;
                    toast.setText(message);
                    toast.show();
                }
                // The timestamp moves forward on every call, even a suppressed one, so a message
                // repeated every second never appears again until a gap of more than 2 seconds.
                lastToastTime = currentToastTime;
            }
        }
    }

    /**
     * 通过id取text值
     * @param context
     * @param resId
     */
    public static void showToastById(Context context, int resId) {
        try {
            String message = context.getString(resId);
            showToastOnce(context, message);
        } catch (Exception e) {
            // If the string lookup fails, the id number itself is shown as the text.
            showToastOnce(context, resId + "");
        }
    }
}
