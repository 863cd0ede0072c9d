// Stand-in for the Baidu location SDK (not served by any registry): hands on what Android's LocationManager gives (last known fix, then updates) on the main looper, with the city and address of the backend replacement's /lbs/regeo when the option asks for the address.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.LbsBackend;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private static final String TAG = "BaiduLocationStandIn";

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;
	private boolean listening;
	/** Fixes sent to geocoding and the newest of them handed on (or dropped by a stop), counted on the main looper. */
	private int geocoding;
	private int geocoded;

	private final LocationListener updates = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			BDLocation fix = new BDLocation(location.getLatitude(), location.getLongitude(), location.getAccuracy());
			if (option.needAddress) {
				geocode(fix);
			} else {
				deliver(fix);
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context;
	}

	public boolean isStarted() {
		return started;
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	/**
	 * Posts the newest last known fix of the GPS (when setOpenGps(true)) and network providers,
	 * then each update. With no fix and no enabled provider it posts a failed fix whose
	 * coordinates are Double.MIN_VALUE. A scan span under 1000 ms asks for one fix only.
	 */
	public void start() {
		if (started) {
			return;
		}
		started = true;
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		List<String> providers = new ArrayList<String>();
		if (option.openGps) {
			providers.add(LocationManager.GPS_PROVIDER);
		}
		providers.add(LocationManager.NETWORK_PROVIDER);
		Location last = null;
		boolean enabled = false;
		for (String provider : providers) {
			try {
				Location known = manager.getLastKnownLocation(provider);
				if (known != null && (last == null || known.getTime() > last.getTime())) {
					last = known;
				}
				if (manager.isProviderEnabled(provider)) {
					manager.requestLocationUpdates(provider, Math.max(option.scanSpan, 0), 0, updates, Looper.getMainLooper());
					listening = true;
					enabled = true;
				}
			} catch (SecurityException e) {
				Log.w(TAG, provider + ": " + e);
			} catch (IllegalArgumentException e) {
				Log.w(TAG, provider + ": " + e);
			}
		}
		Log.i(TAG, "start providers=" + providers + " last=" + last);
		if (last != null) {
			BDLocation fix = new BDLocation(last.getLatitude(), last.getLongitude(), last.getAccuracy());
			if (option.needAddress) {
				geocode(fix);
			} else {
				post(fix);
			}
		} else if (!enabled) {
			post(new BDLocation(Double.MIN_VALUE, Double.MIN_VALUE, 0f));
		}
	}

	public void stop() {
		started = false;
		geocoded = geocoding;
		handler.removeCallbacksAndMessages(null);
		removeUpdates();
	}

	private void removeUpdates() {
		if (listening) {
			listening = false;
			((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(updates);
		}
	}

	/**
	 * Asks the backend's reverse geocoding for the fix's city and address off the main thread, then
	 * hands the fix on on the main looper unless a newer one went first or the client stopped meanwhile.
	 */
	private void geocode(final BDLocation location) {
		final int n = ++geocoding;
		LbsBackend.inBackground(() -> {
			try {
				JSONObject answer = LbsBackend.regeo(new LatLng(location.getLatitude(), location.getLongitude()));
				location.city = answer.optString("city", null);
				location.addrStr = answer.optString("address", null);
			} catch (Exception e) {
				Log.w(TAG, "regeo: " + e);
			}
			LbsBackend.onMain(() -> {
				if (n > geocoded) {
					geocoded = n;
					deliver(location);
				}
			});
		});
	}

	private void post(final BDLocation location) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				deliver(location);
			}
		});
	}

	private void deliver(BDLocation location) {
		if (!started) {
			return;
		}
		if (option.scanSpan < 1000) {
			removeUpdates();
		}
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
			listener.onReceiveLocation(location);
		}
	}
}
