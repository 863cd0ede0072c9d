/*
 * Supplies the analytics implementation; each call returns a new Umeng-backed instance.
 */
package com.oblanix.analytics;

import com.oblanix.analytics.umeng.UmengAnalyticsFactory;

public class AnalyticsProvider {
	public static AnalyticsInterf getAnalytics() {
		return UmengAnalyticsFactory.create();
	}
}
