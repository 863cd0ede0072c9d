/*
 * Two process-wide static flags, each starting false.
 */
package com.oblanix.user.config;

public class ConfigFlags {

    public static boolean configLoaded = false;
    public static boolean resourceLoaded = false;
}
