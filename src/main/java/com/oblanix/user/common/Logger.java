/*
 * Thin wrappers over android.util.Log. The overloads without a tag use LOG_TAG, and those with a
 * tag use the caller's. Every call is gated by DEBUG_ENABLED, so setting it to false silences all
 * output from these methods.
 */
package com.oblanix.user.common;

import android.util.Log;

public class Logger {
	public static final String LOG_TAG = "KM";

	private static final boolean DEBUG_ENABLED = true;

	public static void logDebug(String logMsg) {
		if (DEBUG_ENABLED) {
			Log.d(LOG_TAG, logMsg);
		}
	}

	public static void logInfo(String logMsg) {
		if (DEBUG_ENABLED) {
			Log.i(LOG_TAG, logMsg);
		}
	}

	public static void logError(String TAG, String logMsg) {
		if (DEBUG_ENABLED) {
			Log.e(TAG, logMsg);
		}
	}

	public static void logDebug(String TAG, String logMsg) {
		if (DEBUG_ENABLED) {
			Log.d(TAG, logMsg);
		}
	}

	public static void logInfo(String TAG, String logMsg) {
		if (DEBUG_ENABLED) {
			Log.i(TAG, logMsg);
		}
	}
	
	public static void logError(String logMsg) {
		if (DEBUG_ENABLED) {
			Log.e(LOG_TAG, logMsg);
		}
	}
}
