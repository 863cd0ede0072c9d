// Stand-in for the AMap search SDK (not served by any registry): walking routes answered by the backend's /lbs/route; on failure a null result with a code other than 1000.
package com.amap.api.services.route;

import android.content.Context;
import android.util.Log;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.LbsBackend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class RouteSearch {
	public static final int WalkDefault = 0;

	public interface OnRouteSearchListener {
		void onBusRouteSearched(BusRouteResult result, int code);

		void onDriveRouteSearched(DriveRouteResult result, int code);

		void onWalkRouteSearched(WalkRouteResult result, int code);
	}

	public static class FromAndTo {
		final LatLonPoint from;
		final LatLonPoint to;

		public FromAndTo(LatLonPoint from, LatLonPoint to) {
			this.from = from;
			this.to = to;
		}
	}

	public static class WalkRouteQuery {
		final FromAndTo fromAndTo;
		/**
		 * Kept but never read: the backend is asked the same walking route whatever the mode,
		 * unlike the SDK, which sends the mode with the query.
		 */
		final int mode;

		public WalkRouteQuery(FromAndTo fromAndTo, int mode) {
			this.fromAndTo = fromAndTo;
			this.mode = mode;
		}
	}

	private OnRouteSearchListener listener;

	public RouteSearch(Context context) {
	}

	public void setRouteSearchListener(OnRouteSearchListener listener) {
		this.listener = listener;
	}

	/** The listener set at answer time hears it (callers may set it after asking). */
	public void calculateWalkRouteAsyn(final WalkRouteQuery query) {
		LbsBackend.inBackground(() -> {
			WalkRouteResult result = null;
			int code = LbsBackend.OK;
			try {
				JSONObject answer = LbsBackend.route(query.fromAndTo.from, query.fromAndTo.to);
				List<LatLonPoint> polyline = new ArrayList<LatLonPoint>();
				JSONArray points = answer.optJSONArray("points");
				for (int i = 0; points != null && i < points.length(); i++) {
					JSONArray point = points.getJSONArray(i);
					polyline.add(new LatLonPoint(point.getDouble(0), point.getDouble(1)));
				}
				List<WalkPath> paths = new ArrayList<WalkPath>();
				paths.add(new WalkPath((float) answer.optDouble("distance", 0), answer.optLong("duration", 0), polyline));
				result = new WalkRouteResult(paths, query.fromAndTo.from, query.fromAndTo.to);
			} catch (Exception e) {
				Log.w("AmapSearchStandIn", "calculateWalkRouteAsyn: " + e);
				code = LbsBackend.NETWORK_ERROR;
			}
			final WalkRouteResult found = result;
			final int answerCode = code;
			LbsBackend.onMain(() -> {
				if (listener != null) {
					listener.onWalkRouteSearched(found, answerCode);
				}
			});
		});
	}
}
