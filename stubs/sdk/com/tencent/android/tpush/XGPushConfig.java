// Stand-in for the Tencent XG push SDK (not served by any registry): records the configuration; the token is the one XGPushManager made for this app.
package com.tencent.android.tpush;

import android.content.Context;
import android.util.Log;

public class XGPushConfig {
	public static boolean debug;
	public static long accessId;
	public static String accessKey;

	public static void enableDebug(Context context, boolean enable) {
		debug = enable;
	}

	/** Null until registerPush has made one. */
	public static String getToken(Context context) {
		return XGPushManager.storedToken(context);
	}

	public static void setAccessId(Context context, long id) {
		accessId = id;
		Log.i(XGPushManager.TAG, "accessId=" + id);
	}

	public static void setAccessKey(Context context, String key) {
		accessKey = key;
	}
}
