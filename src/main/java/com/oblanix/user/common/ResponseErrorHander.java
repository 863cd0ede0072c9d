/*
 * Reads the "error" field of a server JSON response and reacts by category. Session and access
 * errors are broadcast for another component to act on, other non-zero errors may be shown as a
 * toast, and the return value tells the caller which happened.
 */
package com.oblanix.user.common;

import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseErrorHander
{
	private static final int ERROR_MUTI_LOGIN = 4;
	private static final int ERROR_TOKEN_EXPIRE = 2;
	private static final int ERROR_TOKEN_ERR = 1;
	private static final int ERROR_FORBIDDEN = 30036;
	/**
	 * When above zero it replaces every parsed error code, so setTestHandle can force a given
	 * path; zero keeps the real codes.
	 */
	private static int mTestError = 0;

	public static final int HANDLER_NO_ERROR = 0;
	public static final int HANDLER_NORMAL = 1;
	public static final int HANDLER_CHANGE_ACTIVITY = 2;

	// 处理error，如果没有error或未处理返回HANDLER_NO_ERROR，显示了提示返回HANDLER_NORMAL，发送了广播返回HANDLER_CHANGE_ACTIVITY
	public static int handleError(JSONObject response, Context ctx, boolean isShowToast)
	{
		try
		{
			// getInt throws JSONException if "error" is missing or not a number, and the catch
			// then returns HANDLER_NO_ERROR.
			int error = response.getInt("error");
			if (mTestError > 0)
			{
				error = mTestError;
			}
			if (error != HANDLER_NO_ERROR)
			{
				String err_msg = response.optString("err_msg", "");
				switch (error)
				{
				case ERROR_MUTI_LOGIN:
				case ERROR_TOKEN_EXPIRE:
				case ERROR_TOKEN_ERR:
				case ERROR_FORBIDDEN:
					if (ctx != null)
					{
						Intent intent = new Intent("com.oblanix.user.GET_RESPONSE_ERROR");
						intent.putExtra("err_msg", err_msg);
						intent.putExtra("error", error);
						// Only receivers that hold the RESPONSE_ERROR permission get this
						// broadcast.
						ctx.sendBroadcast(intent, "com.oblanix.user.permission.RESPONSE_ERROR");
						return HANDLER_CHANGE_ACTIVITY;
					}
					// With a null ctx these codes end in HANDLER_NO_ERROR, as does any other error
					// when isShowToast is false.
					break;
				default:
					if (ctx != null && isShowToast)
					{
						ToastUtils.showMessageOnce(ctx, err_msg);
						return HANDLER_NORMAL;
					}
					break;
				}
			}
			return HANDLER_NO_ERROR;
		} catch (JSONException e)
		{
			e.printStackTrace();
			return HANDLER_NO_ERROR;
		}
	}

	public static void setTestHandle(int errorFlag)
	{
		mTestError = errorFlag;
	}
}
