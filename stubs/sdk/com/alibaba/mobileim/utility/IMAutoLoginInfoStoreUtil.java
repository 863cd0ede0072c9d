// Stand-in for the Alibaba IM SDK (not served by any registry): the user id and app key of the last successful login, kept in SharedPreferences until logout.
package com.alibaba.mobileim.utility;

import android.app.Application;
import android.content.SharedPreferences;

import com.alibaba.wxlib.util.SysUtil;

public class IMAutoLoginInfoStoreUtil {
	private static final String PREFS = "ywsdk_autologin";
	private static String userId;
	private static String appKey;

	public static String getLoginUserId() {
		SharedPreferences prefs = prefs();
		return prefs == null ? userId : prefs.getString("userId", null);
	}

	public static String getAppkey() {
		SharedPreferences prefs = prefs();
		return prefs == null ? appKey : prefs.getString("appKey", null);
	}

	/** Called by the login service: after a login, or with nulls on logout. */
	public static void store(String loginUserId, String loginAppKey) {
		userId = loginUserId;
		appKey = loginAppKey;
		SharedPreferences prefs = prefs();
		if (prefs != null) {
			prefs.edit().putString("userId", loginUserId).putString("appKey", loginAppKey).apply();
		}
	}

	private static SharedPreferences prefs() {
		Application app = SysUtil.getApplication();
		return app == null ? null : app.getSharedPreferences(PREFS, 0);
	}
}
