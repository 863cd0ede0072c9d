// Stand-in for the Alibaba IM SDK (not served by any registry): init and one YWIMKit per user id and app key.
package com.alibaba.mobileim;

import android.app.Application;
import android.util.Log;

import com.alibaba.wxlib.util.SysUtil;

import java.util.HashMap;
import java.util.Map;

public class YWAPI {
	private static final Map<String, YWIMKit> KITS = new HashMap<String, YWIMKit>();
	/** The app key given to init. */
	public static String initAppKey;

	public static void init(Application application, String appKey) {
		SysUtil.setApplication(application);
		initAppKey = appKey;
		Log.i(YWIMKit.TAG, "init appKey=" + appKey);
	}

	public static YWIMKit getIMKitInstance(String userId, String appKey) {
		String key = userId + "\n" + appKey;
		YWIMKit kit = KITS.get(key);
		if (kit == null) {
			kit = new YWIMKit(userId, appKey);
			KITS.put(key, kit);
		}
		return kit;
	}
}
