/*
 * Holds two analytics mode codes and a shared, mutable current mode that starts at MODE_DEFAULT.
 */
package com.oblanix.analytics;

public class AnalyticsConstants {
	public static final int MODE_DEFAULT = 0;
	public static final int MODE_CUSTOM = 1;
	
	public static int sMode = MODE_DEFAULT;
}
