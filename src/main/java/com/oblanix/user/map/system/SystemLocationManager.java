/*
 * Turns a provider choice into one or two LocationManager subscriptions that share one listener.
 * removeUpdates drops every subscription held by that listener with a single call.
 */
package com.oblanix.user.map.system;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;

/**
 * 系统定位: 按所选来源向 LocationManager 请求位置, 读数直接交给监听者 (不做滤波).
 */
public class SystemLocationManager {

	public enum UseProvider {
		GPS, NET, GPS_AND_NET
	}

	private LocationManager mLocationManager;

	public SystemLocationManager(Context context) {
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * @param minTimeFilter 滤波输出间隔 (无滤波, 不用)
	 * @param forwardProviderReadings 无滤波时读数总是直接转发
	 */
	public void requestLocationUpdates(UseProvider useProvider, long minTimeFilter, long minTimeGpsProvider,
			long minTimeNetProvider, LocationListener listener, boolean forwardProviderReadings) {
		// GPS and GPS_AND_NET pass this check and NET and GPS_AND_NET pass the next, so
		// GPS_AND_NET registers both providers. A distance filter of 0 leaves each provider's
		// minimum time as the only throttle.
		if (useProvider != UseProvider.NET) {
			mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTimeGpsProvider, 0, listener);
		}
		if (useProvider != UseProvider.GPS) {
			mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTimeNetProvider, 0, listener);
		}
	}

	public void removeUpdates(LocationListener listener) {
		mLocationManager.removeUpdates(listener);
	}
}
