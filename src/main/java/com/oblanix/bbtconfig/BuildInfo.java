/*
 * Answers build and environment questions. Package-name checks decide domestic versus
 * international behavior. Manifest meta-data, read through the KMApplication context, supplies the
 * release flag, the Google Maps key and the backend host. Each meta-data getter handles a failed
 * package lookup with its own fallback. getBackendUrl combines getBackendHost with the fixed port.
 */
package com.oblanix.bbtconfig;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.util.Log;

import com.oblanix.user.KMApplication;
import com.oblanix.user.common.Logger;

public class BuildInfo {
	public static final boolean IS_DEBUG_BUILD = false;
	public static final boolean IS_PUBLISH_BUILD = true;
	
	/**
	 * A package whose name contains com.oblanix.user.itnl counts as international. Every other
	 * package counts as domestic.
	 */
	public static boolean isDomesticPackage(Context context){
		final String packageStr = context.getPackageName();
		return !packageStr.contains("com.oblanix.user.itnl");
	}
	
	/** Domestic builds let the user phone customer service. */
	public static boolean isPhoneCallEnabled(Context context){
		return isDomesticPackage(context);
	}

	public static boolean isPublishRelease() {
		// Stays true unless the meta-data read succeeds.
		boolean b = true; // default set to true
		
		try {
			Context context = KMApplication.getInstance().getApplicationContext();
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),PackageManager.GET_META_DATA);
			// Bundle.getBoolean returns false for a missing key, so a manifest without
			// APP_PUBLISH_RELEASE yields a non-release result.
			b = info.metaData.getBoolean("APP_PUBLISH_RELEASE");
			Logger.logDebug("build version : " + b);
		}  catch (NameNotFoundException e) {
			// With IS_DEBUG_BUILD false and IS_PUBLISH_BUILD true, as declared, this fallback ends
			// true. If both flags were true, the later check would win.
			b = true;
			if (BuildInfo.IS_DEBUG_BUILD) {
				b = false;
			}
			
			if (BuildInfo.IS_PUBLISH_BUILD) {
				b = true;
			}
			
			Log.e("bbtu", "can not get publish type!!!!");
		}
		return b;
	}
	
	public static String getGoogleMapsApiKey() {
        // Keeps its initial value when the package lookup throws.
        String apiId = "";
        try {
            Context context = KMApplication.getInstance().getApplicationContext();
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);

            apiId = info.metaData.getString("com.google.android.geo.API_KEY");
        } catch (NameNotFoundException e) {
            Log.e("bbtu", "can not get publish type!!!!");
        }
        return apiId;
    }

	public static final int BACKEND_PORT = 18080;
	public static final int BACKEND_WS_PORT = 18081;

	/** The backend's host name, from the manifest meta-data BACKEND_HOST. */
	public static String getBackendHost() {
		try {
			Context context = KMApplication.getInstance().getApplicationContext();
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// Bundle.getString returns null when BACKEND_HOST is absent.
			return info.metaData.getString("BACKEND_HOST");
		} catch (NameNotFoundException e) {
			Log.e("bbtu", "can not get backend host!!!!");
			return "localhost";
		}
	}

	/**
	 * Joins the http scheme, the host from getBackendHost, a colon and BACKEND_PORT 18080.
	 */
	public static String getBackendUrl() {
		return "http://" + getBackendHost() + ":" + BACKEND_PORT;
	}
}
