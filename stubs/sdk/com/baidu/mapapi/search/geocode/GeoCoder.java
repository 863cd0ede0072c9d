// Stand-in for the Baidu search SDK (not served by any registry): geocoding answered by the backend's /lbs/search (forward) and /lbs/regeo plus /lbs/search near the point (reverse).
package com.baidu.mapapi.search.geocode;

import android.util.Log;

import com.baidu.mapapi.search.core.LbsBackend;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class GeoCoder {
	private static final String TAG = "BaiduSearchStandIn";
	private static final int NEARBY_RADIUS = 1000;

	private OnGetGeoCoderResultListener listener;
	private boolean destroyed;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public void geocode(final GeoCodeOption option) {
		LbsBackend.inBackground(() -> {
			final GeoCodeResult result = new GeoCodeResult();
			try {
				List<PoiInfo> pois = LbsBackend.search(option.address, null, 0, option.city);
				// Only the error is set and the places found are dropped, unlike the SDK, whose
				// result also carries the geocoded location.
				result.error = pois.isEmpty() ? SearchResult.ERRORNO.RESULT_NOT_FOUND : SearchResult.ERRORNO.NO_ERROR;
			} catch (Exception e) {
				Log.w(TAG, "geocode: " + e);
				result.error = SearchResult.ERRORNO.NETWORK_ERROR;
			}
			LbsBackend.onMain(() -> {
				if (!destroyed && listener != null) {
					listener.onGetGeoCodeResult(result);
				}
			});
		});
	}

	public void reverseGeoCode(final ReverseGeoCodeOption option) {
		LbsBackend.inBackground(() -> {
			final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
			result.location = option.location;
			try {
				JSONObject answer = LbsBackend.regeo(option.location);
				result.address = answer.optString("address", null);
				result.error = result.address == null || result.address.isEmpty()
						? SearchResult.ERRORNO.RESULT_NOT_FOUND : SearchResult.ERRORNO.NO_ERROR;
				try {
					result.poiList = LbsBackend.search("", option.location, NEARBY_RADIUS, null);
				} catch (Exception e) {
					Log.w(TAG, "nearby places: " + e);
					result.poiList = new ArrayList<PoiInfo>();
				}
			} catch (Exception e) {
				Log.w(TAG, "reverseGeoCode: " + e);
				result.error = SearchResult.ERRORNO.NETWORK_ERROR;
			}
			LbsBackend.onMain(() -> {
				if (!destroyed && listener != null) {
					listener.onGetReverseGeoCodeResult(result);
				}
			});
		});
	}

	public void destroy() {
		destroyed = true;
		listener = null;
	}
}
