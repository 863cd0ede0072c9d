/*
 * Implements the analytics interface by forwarding init, resume and pause to static calls in the
 * Umeng analytics package. init passes the value from ChannelUtil.getChannel and logs the process
 * and thread ids it ran on. onResume and onPause each pass the page name first and then the
 * context.
 */
package com.oblanix.analytics.umeng;

import android.content.Context;
import android.util.Log;

import com.oblanix.analytics.AnalyticsInterf;
import com.oblanix.user.common.ChannelUtil;

public class UmengAnalytics implements AnalyticsInterf {
	@Override
	public void init(Context context) {
		com.umeng.analytics.a.b(ChannelUtil.getChannel(context));
		com.umeng.analytics.b.e(false);
		com.umeng.analytics.b.d(false);
		com.umeng.analytics.b.d(context);

		Log.d("KM", "main process:" + android.os.Process.myPid() + " thread:" + android.os.Process.myTid());
	}

	@Override
	public void onResume(Context context, String pageName) {
		com.umeng.analytics.b.a(pageName);
		com.umeng.analytics.b.b(context);
	}

	@Override
	public void onPause(Context context, String pageName) {
		com.umeng.analytics.b.b(pageName);
		com.umeng.analytics.b.a(context);
	}
}
