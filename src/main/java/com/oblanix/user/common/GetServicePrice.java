package com.oblanix.user.common;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.oblanix.user.KMApplication;
import com.oblanix.user.R;

import org.json.JSONObject;

/**
 * Asks the server for the service price of a map point. tag picks the service: 1 take from the
 * point, 2 buy at the point, both delivered to the current location; 3 send from the current
 * location to the point.
 */
public class GetServicePrice {

	private static final String TAG = "GetServicePrice";

	private Context context;
	private ServicePrice callback;

	public GetServicePrice(Context context, ServicePrice callback) {
		this.context = context;
		this.callback = callback;
	}

	/**
	 * orderCustomId is sent as order_custom_id. A missing or zero coordinate reports erroLatLon
	 * and sends nothing.
	 */
	public void getServicePrice(int tag, String orderCustomId, String lat, String lon, String curLat, String curLon) {
		if (!isValid(lat) || !isValid(lon) || !isValid(curLat) || !isValid(curLon)) {
			callback.erroLatLon();
			return;
		}
		callback.getPriceStart();
		KMApplication app = KMApplication.getInstance();
		switch (tag) {
		case 1:
			app.getTakeData(TAG, context, orderCustomId, false, lat, lon, curLat, curLon, successListener(), errorListener());
			break;
		case 3:
			app.getSendData(TAG, context, orderCustomId, curLat, curLon, lat, lon, successListener(), errorListener());
			break;
		default:
			app.getBuyData(TAG, context, orderCustomId, "1", "", lat, lon, curLat, curLon, successListener(), errorListener());
			break;
		}
	}

	private static boolean isValid(String coordinate) {
		if (TextUtils.isEmpty(coordinate)) {
			return false;
		}
		try {
			return Double.parseDouble(coordinate) != 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * A failed round reports an empty price, so the caller is ready for the next one.
	 */
	private Response.Listener<JSONObject> successListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				JSONObject data = response.optJSONObject("data");
				if (response.optInt("error", -1) == 0 && data != null) {
					callback.getPrice(data.optString("service_price", ""));
				} else {
					ResponseErrorHandler.handleError(response, context, true);
					callback.getPrice("");
				}
			}
		};
	}

	private Response.ErrorListener errorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				ToastUtils.showMessageOnce(context, context.getString(R.string.network_error1));
				callback.getPrice("");
			}
		};
	}

	public interface ServicePrice {
		void getPrice(String servicePrice);

		void getPriceStart();

		void erroLatLon();
	}
}
