// Stand-in for the Umeng share SDK (not served by any registry): logging through android.util.Log.
package com.umeng.socialize.utils;

public class Log {
	public static void e(String message) {
		android.util.Log.e("umengsocialize", message);
	}
}
