/*
 * Location source backed by AMap's location client. startLocation configures mode and interval,
 * registers this object as listener and starts the client, and each successful fix goes both to
 * the caller's callback and, as a LocationInfo, to the application. stopLocation pauses updates
 * but keeps the client, and destroy releases it.
 */
package com.oblanix.map.impl;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.oblanix.user.map.BBTLocationCallback;
import com.oblanix.map.LocationInfo;
import com.oblanix.map.LocationProvider;
import com.oblanix.user.KMApplication;

/**
 * 高德地图实现
 * 
 */
public class AmapLocationProvider extends LocationProvider implements
		AMapLocationListener {
	private BBTLocationCallback callback;
	private Context context;

	private AMapLocationClient client;
	private static final String TAG = "AmapLocation";

	public AmapLocationProvider(Context c) {
		context = c;
		client = new AMapLocationClient(context);
	}

	@Override
	public void startLocation(String tag, int mode, int interval,
			BBTLocationCallback callback) {
		if(client.isStarted()){
			
		}
		if(client==null){
		   client = new AMapLocationClient(context);
		}
		AMapLocationClientOption options = new AMapLocationClientOption();
		// MODE_HIGH_ACCURACY selects high-accuracy mode; any other value, MODE_BATTERY_SAVING or
		// not, selects battery saving.
		if (mode == MODE_HIGH_ACCURACY) {
			options.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		} else {
			options.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
		}
		// interval is in milliseconds, as LocationProvider documents.
		options.setInterval(interval);
		client.setLocationOption(options);
		client.setLocationListener(this);
		client.startLocation();
		this.callback = callback;
	}

	@Override
	public void stopLocation() {
		// Removes this listener and stops the client but keeps it, so startLocation can run again
		// later.
		client.unRegisterLocationListener(this);
		client.stopLocation();
	}

	@Override
	public void destroy() {
		client.onDestroy();
		client = null;
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		if (amapLocation != null) {
			// Only error code 0 is forwarded; failed fixes are dropped without notice.
			if (amapLocation.getErrorCode() == 0) {
				amapLocation.getCountry();
				callback.onChange(amapLocation.getCity(),
						amapLocation.getLatitude(), amapLocation.getLongitude(),
						amapLocation.getAccuracy(), amapLocation.getAddress());
				// Also publishes the fix application-wide as a LocationInfo, whose checked getters
				// treat it as expired after 60 s.
				KMApplication.getInstance().updateLocation(
						new LocationInfo(amapLocation.getCity(), amapLocation
								.getLatitude(), amapLocation.getLongitude(),
								amapLocation.getAccuracy(), amapLocation
										.getAddress()));

			}
		}
	}

	@Override
	public void locateOnce(double lat, double lng, BBTLocationCallback callback) {

	}
}
