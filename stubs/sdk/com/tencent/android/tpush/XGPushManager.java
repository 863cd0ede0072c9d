// Stand-in for the Tencent XG push SDK (not served by any registry): registration answers onSuccess on the main looper with a token made once per app (a UUID kept in SharedPreferences); no push server.
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class XGPushManager {
	static final String TAG = "XGPushStandIn";
	private static final String PREFS = "xg_push_stand_in";
	/** getServiceStatus while registered; 0 otherwise. */
	public static final int STATUS_RUNNING = 1;
	/** Every call made, as "registerPush" / "unregisterPush", oldest first. */
	public static final List<String> calls = new ArrayList<String>();
	private static int status;

	public static void registerPush(Context context, final XGIOperateCallback callback) {
		calls.add("registerPush");
		SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS, 0);
		String token = prefs.getString("token", null);
		if (token == null) {
			token = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString("token", token).apply();
		}
		status = STATUS_RUNNING;
		Log.i(TAG, "registerPush token=" + token);
		final String answer = token;
		if (callback != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					callback.onSuccess(answer, 0);
				}
			});
		}
	}

	public static void unregisterPush(Context context) {
		calls.add("unregisterPush");
		status = 0;
		Log.i(TAG, "unregisterPush");
	}

	public static int getServiceStatus(Context context) {
		return status;
	}

	static String storedToken(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREFS, 0).getString("token", null);
	}
}
