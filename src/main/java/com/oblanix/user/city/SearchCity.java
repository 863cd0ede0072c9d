/*
 * Wraps one map-SDK GeoCoder so callers can geocode a city and address, or reverse-geocode a
 * point. Results arrive later through the listener field, which passes each one straight to the
 * GeoCallback given at construction.
 */
package com.oblanix.user.city;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

public class SearchCity
{
	GeoCoder mSearch = null;
	GeoCallback mCallback;
	
	public SearchCity(GeoCallback callback)
	{
		mSearch = GeoCoder.newInstance();
		// The listener is a field initializer, so it is already assigned when the constructor body
		// registers it.
		mSearch.setOnGetGeoCodeResultListener(mGeoCoderResultListener);
		mCallback = callback;
	}
	
	public void reverseGeoCode(float lat, float lon)
	{
		// The float coordinates are widened to double for LatLng.
		LatLng ptCenter = new LatLng(lat, lon);
		// 反Geo搜索
		mSearch.reverseGeoCode(new ReverseGeoCodeOption()
				.location(ptCenter));
	}

	public void geoCode(String city, String address)
	{
		mSearch.geocode(new GeoCodeOption().city(city).address(address));
	}
	
	public interface GeoCallback
	{
		public void onGetGeoCodeResult(GeoCodeResult result);
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
	}
	
	OnGetGeoCoderResultListener mGeoCoderResultListener = new OnGetGeoCoderResultListener()
	{
		
		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result)
		{
			// The result is forwarded without any checks, and mCallback is called without a null
			// check.
			mCallback.onGetReverseGeoCodeResult(result);
		}
		
		@Override
		public void onGetGeoCodeResult(GeoCodeResult result)
		{
			mCallback.onGetGeoCodeResult(result);
		}
	};
}
