// Stand-in for the AMap search SDK (not served by any registry): place search answered by the backend's /lbs/search; on failure an empty result with a code other than 1000.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.util.Log;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.LbsBackend;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;

public class PoiSearch {
	public interface OnPoiSearchListener {
		void onPoiSearched(PoiResult result, int code);

		void onPoiItemSearched(PoiItem item, int code);
	}

	public static class Query {
		final String query;
		final String category;
		final String city;
		int pageSize = 20;

		public Query(String query, String category, String city) {
			this.query = query;
			this.category = category;
			this.city = city;
		}

		public void setPageSize(int pageSize) {
			this.pageSize = pageSize;
		}
	}

	public static class SearchBound {
		final LatLonPoint center;
		final int radius;

		public SearchBound(LatLonPoint center, int radius) {
			this.center = center;
			this.radius = radius;
		}
	}

	private Query query;
	private SearchBound bound;
	private OnPoiSearchListener listener;

	public PoiSearch(Context context, Query query) {
		this.query = query;
	}

	public void setQuery(Query query) {
		this.query = query;
	}

	public void setBound(SearchBound bound) {
		this.bound = bound;
	}

	public void setOnPoiSearchListener(OnPoiSearchListener listener) {
		this.listener = listener;
	}

	/** Asks with the query and bound set now; the listener set at answer time hears it. */
	public void searchPOIAsyn() {
		final Query q = query;
		final SearchBound b = bound;
		LbsBackend.inBackground(() -> {
			ArrayList<PoiItem> pois = new ArrayList<PoiItem>();
			int code = LbsBackend.OK;
			try {
				pois = LbsBackend.search(q.query, b == null ? null : b.center, b == null ? 0 : b.radius, q.city);
				while (pois.size() > q.pageSize) {
					pois.remove(pois.size() - 1);
				}
			} catch (Exception e) {
				Log.w("AmapSearchStandIn", "searchPOIAsyn: " + e);
				code = LbsBackend.NETWORK_ERROR;
			}
			final PoiResult result = new PoiResult(pois);
			final int answer = code;
			LbsBackend.onMain(() -> {
				if (listener != null) {
					listener.onPoiSearched(result, answer);
				}
			});
		});
	}
}
