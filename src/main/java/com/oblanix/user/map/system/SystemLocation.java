/*
 * Requests location fixes from GPS, network or both through SystemLocationManager and resolves
 * coordinates to a city name with Android's Geocoder. Callers either pass their own
 * LocationListener to the request methods and detach it with removeUpdate(listener), or call
 * RequestLocation. RequestLocation stores a BBTLocationCallback and registers the internal
 * mLocationListener, and each fix then passes through getCity into the callback's onChange. That
 * listener reads the callback field that RequestLocation sets, so RequestLocation must run before
 * fixes arrive, and a later call replaces the callback.
 */
package com.oblanix.user.map.system;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.util.Log;

import com.oblanix.user.map.BBTLocationCallback;
import com.oblanix.user.map.BaseLocation;

import java.io.IOException;
import java.util.List;

public class SystemLocation extends BaseLocation {
	private Context mContext;
	private SystemLocationManager mKalmanLocationManager;
	/**
	 * Intervals handed to SystemLocationManager; the requests below pass them in the order
	 * network, GPS, filter.
	 */
	private static final long GPS_TIME = 1000;
	private static final long NET_TIME = 5000;
	private static final long FILTER_TIME = 5000;
	
	private Geocoder mGeocoder;
	
	BBTLocationCallback mCallback ;

	public SystemLocation(Context context) {
		mKalmanLocationManager = new SystemLocationManager(context);
		mGeocoder = new Geocoder(context);
	}
	
	public void requestLocation(LocationListener locationListener){
		mKalmanLocationManager.requestLocationUpdates(
				SystemLocationManager.UseProvider.GPS_AND_NET, NET_TIME, GPS_TIME, FILTER_TIME,
				locationListener, true);
	}
	
	/**
	 * GPS only: the network and filter arguments are 0 and gpsTime fills the GPS slot.
	 */
	public void requestLocationGPS(LocationListener locationListener, long gpsTime){
		mKalmanLocationManager.requestLocationUpdates(
				SystemLocationManager.UseProvider.GPS, 0, gpsTime, 0,
				locationListener, true);
	}
	
	/**
	 * Network only: netTime fills the filter slot, the network slot keeps NET_TIME and the GPS
	 * slot is 0.
	 */
	public void requestLocationNet(LocationListener locationListener, long netTime){
		mKalmanLocationManager.requestLocationUpdates(
				SystemLocationManager.UseProvider.NET, NET_TIME, 0, netTime,
				locationListener, true);
	}
	
	public void removeUpdate(LocationListener locationListener) {
		mKalmanLocationManager.removeUpdates(locationListener);
    }
	
	
	/**
	 * Looks up the city name for the given coordinates with the Geocoder.
	 * 
	 * @param latitude latitude
	 * @param longtitude longitude
	 * @return the city name, or an empty string if none was found
	 */
	public String getCity(double latitude, double longtitude){
		
		List<Address> addList = null;
		String city = "";
		try {
			// At most one address is requested; an IOException is only printed, which leaves
			// addList null.
			addList = mGeocoder.getFromLocation(latitude, longtitude, 1);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Each returned address that has a locality adds it to the string. When the lookup throws or finds
		// nothing, the result stays "".
		if (addList != null && addList.size() > 0) {
			for (int i = 0; i < addList.size(); i++) {
				Address add = addList.get(i);
				String locality = add.getLocality();
				if (locality != null) {
					city += locality;
				}
			}
		}
		if(city != null && city.length() != 0){
			Log.d("getcity", "city:"+city);
		}
		return city;
	}

	@Override
	public void RequestLocation(int type, int time,BBTLocationCallback mCallback) {
		this.mCallback = mCallback;
		// Type 1 uses GPS and network; every other value uses network only, with the same three
		// intervals.
		if(type==1){
			mKalmanLocationManager.requestLocationUpdates(
					SystemLocationManager.UseProvider.GPS_AND_NET, NET_TIME, GPS_TIME, FILTER_TIME,
					mLocationListener, true);
		}else{
			mKalmanLocationManager.requestLocationUpdates(
					SystemLocationManager.UseProvider.NET, NET_TIME, GPS_TIME, FILTER_TIME,
					mLocationListener, true);
		}
		
	}

	@Override
	public void removeUpdate() {
		mKalmanLocationManager.removeUpdates(mLocationListener);
		
	}
	
	private LocationListener mLocationListener = new LocationListener() {

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}

		@Override
		public void onProviderEnabled(String provider) {

		}

		@Override
		public void onProviderDisabled(String provider) {

		}

		@Override
		public void onLocationChanged(Location location) {
			// getCity runs here for every fix, so each update waits on a Geocoder lookup before
			// onChange receives the city, coordinates and accuracy.
			String city_name = getCity(location.getLatitude(), location.getLongitude());
			mCallback.onChange(city_name,location.getLatitude(), location.getLongitude(), location.getAccuracy(),"");
			
			
		}
	};
}
