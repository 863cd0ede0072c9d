// Stand-in for the AMap search SDK (not served by any registry): asks the backend replacement's /lbs endpoints over HTTP off the main thread and answers on the main looper.
package com.amap.api.services.core;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.oblanix.bbtconfig.BuildInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

public class LbsBackend {
	private static final String TAG = "AmapSearchStandIn";
	private static final Handler MAIN = new Handler(Looper.getMainLooper());
	/** The success code of the search callbacks. */
	public static final int OK = 1000;
	/** The code for a failed request (no backend, HTTP error, bad answer). */
	public static final int NETWORK_ERROR = 1802;

	public static void inBackground(Runnable work) {
		new Thread(work, "amap-lbs").start();
	}

	public static void onMain(Runnable work) {
		MAIN.post(work);
	}

	/** GET /lbs/regeo?lat=&lng= -> {"address","city","cityCode"} (only "error" outside the config's regions). */
	public static JSONObject regeo(LatLonPoint at) throws Exception {
		return get("/lbs/regeo?lat=" + at.getLatitude() + "&lng=" + at.getLongitude());
	}

	/** GET /lbs/search?keywords=&lat=&lng=&radius= (and city= when given) -> {"pois":[{"name","address","lat","lng","distance"}]}. */
	public static ArrayList<PoiItem> search(String keywords, LatLonPoint at, int radius, String city) throws Exception {
		StringBuilder query = new StringBuilder("/lbs/search?keywords=").append(encode(keywords));
		if (at != null) {
			query.append("&lat=").append(at.getLatitude()).append("&lng=").append(at.getLongitude()).append("&radius=").append(radius);
		}
		if (city != null) {
			query.append("&city=").append(encode(city));
		}
		JSONArray array = get(query.toString()).optJSONArray("pois");
		ArrayList<PoiItem> pois = new ArrayList<PoiItem>();
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);
			pois.add(new PoiItem(item.optString("name"), item.optString("address"),
					new LatLonPoint(item.optDouble("lat"), item.optDouble("lng"))));
		}
		return pois;
	}

	/** GET /lbs/route?from=lat,lng&to=lat,lng -> {"distance","duration","points":[[lat,lng],...]}. */
	public static JSONObject route(LatLonPoint from, LatLonPoint to) throws Exception {
		return get("/lbs/route?from=" + from + "&to=" + to);
	}

	private static String encode(String value) throws Exception {
		return URLEncoder.encode(value == null ? "" : value, "UTF-8");
	}

	private static JSONObject get(String pathAndQuery) throws Exception {
		URL url = new URL(BuildInfo.getBackendUrl() + pathAndQuery);
		Log.i(TAG, "GET " + url);
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(10000);
		try {
			int code = connection.getResponseCode();
			if (code != 200) {
				throw new java.io.IOException("HTTP " + code + " for " + url);
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
			return new JSONObject(out.toString("UTF-8"));
		} finally {
			connection.disconnect();
		}
	}
}
