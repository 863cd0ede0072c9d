/*
 * Thin wrappers around android.util.Log that log under the fixed tag "KM" or a tag the caller
 * gives. Each call is guarded by DEBUG, so setting it to false silences all of them.
 */
package com.oblanix.bbtim.Util;

import android.util.Log;

/**
 * 全局log
 */
public class LogUtils {
    /**
     * This is a compile-time constant, so when it is false the compiler drops the guarded Log
     * calls.
     */
    private static final boolean DEBUG = true;
    public static final String TAG = "KM";

    public static void  logDebug(String message) {
        if (DEBUG) {
            Log.d(TAG, message);
        }
    }

    public static void  logInfo(String message) {
        if (DEBUG) {
            Log.i(TAG, message);
        }
    }

    public static void logError(String tag, String message) {
        if (DEBUG) {
            Log.e(tag, message);
        }
    }

    public static void logDebug(String tag, String message) {
        if (DEBUG) {
            Log.d(tag, message);
        }
    }

    public static void logInfo(String tag, String message) {
        if (DEBUG) {
            Log.i(tag, message);
        }
    }

    public static void logErrorMessage(String message) {
        if (DEBUG) {
            Log.e(TAG, message);
        }
    }

}
