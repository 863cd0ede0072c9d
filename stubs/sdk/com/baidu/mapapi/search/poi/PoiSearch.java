// Stand-in for the Baidu search SDK (not served by any registry): place search answered by the backend's /lbs/search.
package com.baidu.mapapi.search.poi;

import android.util.Log;

import com.baidu.mapapi.search.core.LbsBackend;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

/**
 * Results come from LbsBackend rather than Baidu's servers; an empty list reports RESULT_NOT_FOUND
 * and any exception NETWORK_ERROR.
 */
public class PoiSearch {
	private OnGetPoiSearchResultListener listener;

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		this.listener = listener;
	}

	public void destroy() {
		listener = null;
	}

	public void searchNearby(final PoiNearbySearchOption option) {
		LbsBackend.inBackground(() -> {
			final PoiResult result = new PoiResult();
			try {
				List<PoiInfo> pois = LbsBackend.search(option.keyword, option.location, option.radius, null);
				if (pois.isEmpty()) {
					result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
				} else {
					result.allPoi = pois;
				}
			} catch (Exception e) {
				Log.w("BaiduSearchStandIn", "searchNearby: " + e);
				result.error = SearchResult.ERRORNO.NETWORK_ERROR;
			}
			LbsBackend.onMain(() -> {
				if (listener != null) {
					listener.onGetPoiResult(result);
				}
			});
		});
	}
}
