package com.oblanix.user.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * The distribution channel, read from the manifest meta-data UMENG_CHANNEL.
 */
public class ChannelUtil {

	private static final String CHANNEL_KEY = "UMENG_CHANNEL";

	/**
	 * Returns "" when the meta-data is absent.
	 */
	public static String getChannel(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (info.metaData != null && info.metaData.get(CHANNEL_KEY) != null) {
				return String.valueOf(info.metaData.get(CHANNEL_KEY));
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}
}
