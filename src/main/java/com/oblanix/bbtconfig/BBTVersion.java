/*
 * Reads the APP_PUBLISH_RELEASE boolean from the application's manifest meta-data to tell a
 * release build from a development build, and falls back to the release value when the package
 * lookup fails.
 */
package com.oblanix.bbtconfig;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.oblanix.user.KMApplication;
import com.oblanix.user.common.Logger;

public class BBTVersion {
    /**
     * 生产环境
     */
    public static final boolean VERSION_RELEASE = true;
    /**
     * 开发环境
     */
    public static final boolean VERSION_DEV = false;

    /**
     * Reads the package manager on every call; nothing is cached between calls.
     */
    public static boolean isReleaseVersion() {
        try {
            ApplicationInfo info = KMApplication.getInstance().getApplicationContext().getPackageManager()
                    .getApplicationInfo(KMApplication.getInstance().getApplicationContext().getPackageName(),
                            PackageManager.GET_META_DATA);
            // Bundle.getBoolean returns false for an absent key, so a manifest without this entry
            // reads as a development build.
            boolean version = info.metaData.getBoolean("APP_PUBLISH_RELEASE");
            Logger.logDebug("build version : " + version);
            return version;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("bbtu", "can not get publish type!!!!");
        }
        // Reached only after NameNotFoundException, so a failed lookup counts as a release build
        // (true).
        return VERSION_RELEASE;
    }
}
