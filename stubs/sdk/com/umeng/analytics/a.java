// Stand-in for the Umeng analytics SDK (not served by any registry; names as the project calls them): records the channel.
package com.umeng.analytics;

import android.util.Log;

public class a {
	/** The value last given to b(String). */
	public static String channel;

	public static void b(String value) {
		channel = value;
		Log.i("UmengAnalyticsStandIn", "a.b(" + value + ")");
	}
}
