/*
 * Thin facade over a LocationProvider: the constructor always creates an AMap-based provider,
 * start and stop pass straight through, and release destroys it. Calls go start, optionally stop
 * and start again, then release once.
 */
package com.oblanix.map;

import android.content.Context;

import com.oblanix.map.impl.AmapLocationProvider;
import com.oblanix.user.map.BBTLocationCallback;

/**
 * 定位提供器，可以在应用的任意Activity中调用startLocation和stopLocation
 * 进行开始和停止的调用。
 *
 */
public class LocationHelper {
    private LocationProvider provider;

    public LocationHelper(Context context) {
        provider = new AmapLocationProvider(context);
    }

    /**
     * 开始定位
     * @param tag
     * @param mode
     * @param interval
     * @param locationCallback
     */
    public void startLocation(String tag, int mode, int interval, BBTLocationCallback locationCallback) {
        provider.startLocation(tag, mode, interval, locationCallback);
    }

    /**
     * 返回当前的LocationProvider
     * @return
     */
    public LocationProvider getProvider() {
        return provider;
    }


    /**
     * 关闭定位，该方法通知provider不需要定位，
     */
    public void stopLocation() {
        provider.stopLocation();
    }

    /**
     * provider is nulled after destroy, so a second release does nothing. startLocation,
     * stopLocation and getProvider must not be used afterwards, because provider is then null.
     */
    public void release() {
        if (provider != null) {
            provider.destroy();
            provider = null;
        }
    }
}
