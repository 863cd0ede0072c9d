// Stand-in for the Umeng analytics SDK (not served by any registry; names as the project calls them): records each call.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class b {
	/** Every call, oldest first, e.g. "e(boolean):false", "a(String):PAGE", "b(Context):ACTIVITY_CLASS". */
	public static final List<String> calls = new ArrayList<String>();

	private static void record(String call) {
		calls.add(call);
		Log.i("UmengAnalyticsStandIn", "b." + call);
	}

	public static void e(boolean value) {
		record("e(boolean):" + value);
	}

	public static void d(boolean value) {
		record("d(boolean):" + value);
	}

	public static void d(Context context) {
		record("d(Context):" + context.getClass().getName());
	}

	public static void a(String page) {
		record("a(String):" + page);
	}

	public static void b(Context context) {
		record("b(Context):" + context.getClass().getName());
	}

	public static void b(String page) {
		record("b(String):" + page);
	}

	public static void a(Context context) {
		record("a(Context):" + context.getClass().getName());
	}
}
