// Stand-in for the AMap location SDK (not served by any registry): hands on what Android's LocationManager gives (last known fix, then updates) on the main looper.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class AMapLocationClient {
	private static final String TAG = "AmapLocationStandIn";

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<AMapLocationListener> listeners = new ArrayList<AMapLocationListener>();
	private AMapLocationClientOption option = new AMapLocationClientOption();
	private boolean started;
	private boolean listening;

	private final LocationListener updates = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			deliver(new AMapLocation(location, 0));
		}
	};

	public AMapLocationClient(Context context) {
		this.context = context;
	}

	public boolean isStarted() {
		return started;
	}

	public void setLocationOption(AMapLocationClientOption option) {
		this.option = option;
	}

	public void setLocationListener(AMapLocationListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void unRegisterLocationListener(AMapLocationListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Posts the newest last known fix of the GPS (high accuracy only) and network providers, then
	 * each update. With no fix and no usable provider it posts a fix with a non-zero error code.
	 */
	public void startLocation() {
		if (started) {
			return;
		}
		started = true;
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		List<String> providers = new ArrayList<String>();
		if (option.mode == AMapLocationClientOption.AMapLocationMode.Hight_Accuracy) {
			providers.add(LocationManager.GPS_PROVIDER);
		}
		providers.add(LocationManager.NETWORK_PROVIDER);
		Location last = null;
		int error = AMapLocation.ERROR_NO_PROVIDER;
		for (String provider : providers) {
			try {
				Location known = manager.getLastKnownLocation(provider);
				if (known != null && (last == null || known.getTime() > last.getTime())) {
					last = known;
				}
				if (manager.isProviderEnabled(provider)) {
					manager.requestLocationUpdates(provider, Math.max(option.interval, 0), 0, updates, Looper.getMainLooper());
					listening = true;
				}
			} catch (SecurityException e) {
				Log.w(TAG, provider + ": " + e);
				error = AMapLocation.ERROR_NO_PERMISSION;
			} catch (IllegalArgumentException e) {
				Log.w(TAG, provider + ": " + e);
			}
		}
		Log.i(TAG, "start providers=" + providers + " last=" + last);
		if (last != null) {
			post(new AMapLocation(last, 0));
		} else if (!listening) {
			post(new AMapLocation(new Location("amap"), error));
		}
	}

	public void stopLocation() {
		started = false;
		handler.removeCallbacksAndMessages(null);
		if (listening) {
			listening = false;
			((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(updates);
		}
	}

	public void onDestroy() {
		stopLocation();
		listeners.clear();
	}

	private void post(final AMapLocation location) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				deliver(location);
			}
		});
	}

	private void deliver(AMapLocation location) {
		if (!started) {
			return;
		}
		for (AMapLocationListener listener : new ArrayList<AMapLocationListener>(listeners)) {
			listener.onLocationChanged(location);
		}
	}
}
