// Stand-in for the AMap location SDK (not served by any registry): hands on what Android's LocationManager gives (last known fix, then updates) on the main looper, each fix with the city and address of the backend replacement's /lbs/regeo.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.LbsBackend;

import org.json.JSONObject;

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
	/** Fixes sent to geocoding and the newest of them handed on (or dropped by a stop), counted on the main looper. */
	private int geocoding;
	private int geocoded;

	private final LocationListener updates = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			geocode(new AMapLocation(location, 0));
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
			geocode(new AMapLocation(last, 0));
		} else if (!listening) {
			post(new AMapLocation(new Location("amap"), error));
		}
	}

	public void stopLocation() {
		started = false;
		geocoded = geocoding;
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

	/**
	 * Asks the backend's reverse geocoding for the fix's city and address off the main thread, then
	 * hands the fix on on the main looper unless a newer one went first or the client stopped meanwhile.
	 */
	private void geocode(final AMapLocation location) {
		final int n = ++geocoding;
		LbsBackend.inBackground(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject answer = LbsBackend.regeo(new LatLonPoint(location.getLatitude(), location.getLongitude()));
					location.city = answer.optString("city", null);
					location.address = answer.optString("address", null);
				} catch (Exception e) {
					Log.w(TAG, "regeo: " + e);
				}
				LbsBackend.onMain(new Runnable() {
					@Override
					public void run() {
						if (n > geocoded) {
							geocoded = n;
							deliver(location);
						}
					}
				});
			}
		});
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
