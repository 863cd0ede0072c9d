/*
 * Reads the "error" code of a server JSON response and, when it is nonzero, either sends a
 * permission-protected broadcast for the four token, login and forbidden codes or shows the
 * "err_msg" text as a toast, returning a RESULT_ constant that says which happened. A positive
 * value set with setErrorOverride replaces the server's code on every later call until it is set
 * to zero or below.
 */
package com.oblanix.user.common;

import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseErrorHandler {

    public final static int RESULT_NONE = 0; // 默认：什么都没处理
    public final static int RESULT_TOAST = 1; // 使用Toast提示错误
    public final static int RESULT_BROADCAST = 2; // 使用广播方式通知错误

    private static final int ERROR_TOKEN_INVALID = 1;
    private static final int ERROR_TOKEN_EXPIRED = 2;
    private static final int ERROR_MULTI_LOGIN = 4;
    private static final int ERROR_FORBIDDEN = 30036;

    private static int errorOverride = 0;


    /**
     * 错误处理
     *
     * @param responseJson 服务器返回的数据
     * @param context      为空时不做任何处理
     * @param showToast    是否显示错误的提示
     * @return 返回处理结果 @see RESULT_NONE RESULT_TOAST RESULT_BROADCAST
     */
    public static int handleError(JSONObject responseJson, Context context, boolean showToast) {
        int result = RESULT_NONE;
        try {
            // A missing or non-numeric "error" throws JSONException, caught below, so the method
            // returns RESULT_NONE.
            int code = responseJson.getInt("error");
            if (errorOverride > 0) {
                code = errorOverride;
            }

            if (code != 0) {
                final String errMsg = responseJson.optString("err_msg", "");

                switch (code) {
                    case ERROR_TOKEN_INVALID:
                    case ERROR_TOKEN_EXPIRED:
                    case ERROR_MULTI_LOGIN:
                    case ERROR_FORBIDDEN:
                        // 这些错误码通过广播统一处理
                        if (context != null) {
                            result = RESULT_BROADCAST;
                            // Only receivers holding the permission named in sendBroadcast get
                            // this intent; it carries the message and the code after any override.
                            Intent intent = new Intent("com.oblanix.user.GET_RESPONSE_ERROR");
                            intent.putExtra("err_msg", errMsg);
                            intent.putExtra("error", code);
                            context.sendBroadcast(intent, "com.oblanix.user.permission.RESPONSE_ERROR");
                        }
                        break;
                    default:
                        // With a null context or showToast false, an ordinary error yields
                        // RESULT_NONE and nothing is shown.
                        if (null != context && showToast) {
                            result = RESULT_TOAST;
                            ToastUtils.showMessageOnce(context, errMsg);
                        }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 强制写入一个错误码，用于以后的handle
     *
     * @param errorCode 错误码
     */
    public static void setErrorOverride(int errorCode) {
        errorOverride = errorCode;
    }

}
