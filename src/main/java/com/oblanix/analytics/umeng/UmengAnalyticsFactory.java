/*
 * Creates a fresh UmengAnalytics on each call, typed as AnalyticsInterf.
 */
package com.oblanix.analytics.umeng;

import com.oblanix.analytics.AnalyticsInterf;

public class UmengAnalyticsFactory {
	public static AnalyticsInterf create() {
		return new UmengAnalytics();
	}
}
