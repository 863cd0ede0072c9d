/*
 * Shared limits: a retry count, two page sizes as strings, and a mutable last-sync time starting
 * at zero.
 */
package com.oblanix.user.config;

public class LimitConfig {
    public static final int MAX_RETRY_COUNT = 2;

    public static final String PAGE_SIZE_SMALL = "10";
    public static final String PAGE_SIZE_LARGE = "50";

    public static long lastSyncTime = 0;
}
