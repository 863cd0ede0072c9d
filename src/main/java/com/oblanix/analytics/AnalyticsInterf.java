package com.oblanix.analytics;

import android.content.Context;

/**
 * An analytics backend: set up once at app start, then told of each page's resume and pause.
 */
public interface AnalyticsInterf {
	void init(Context context);

	void onResume(Context context, String pageName);

	void onPause(Context context, String pageName);
}
