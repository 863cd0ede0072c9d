/*
 * Relative storage directories under one root; the two Android paths are built from resourceDir at
 * class load, so later changes to it don't reach them.
 */
package com.oblanix.user.config;

public class StoragePaths {
    public static String logDir = "/bbt_user/Log";
    public static String cacheDir = "/bbt_user/Cache";
    public static String resourceDir = "/bbt_user/Resource";

    public static String androidResourceDir = resourceDir + "/android_user";
    public static String imageBgDir = resourceDir + "/android_user/img/bg";
}
