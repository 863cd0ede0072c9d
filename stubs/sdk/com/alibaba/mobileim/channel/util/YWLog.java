// Stand-in for the Alibaba IM SDK (not served by any registry): logging through android.util.Log.
package com.alibaba.mobileim.channel.util;

import android.util.Log;

public class YWLog {
	public static void i(String tag, String message) {
		Log.i(tag, message);
	}
}
