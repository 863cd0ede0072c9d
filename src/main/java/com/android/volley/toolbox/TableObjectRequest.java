/*
 * A Volley request that sends the params map as the request's form parameters and turns the
 * response body into a JSONObject for the listener. Volley's base Request drives both parsing and
 * delivery.
 */
package com.android.volley.toolbox;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends params as a form body and parses the plain response body as a JSONObject.
 */
public class TableObjectRequest extends Request<JSONObject> {
	private final Listener<JSONObject> listener;
	private final Map<String, String> params;

	public TableObjectRequest(int method, String url, Map<String, String> params, Listener<JSONObject> listener,
			ErrorListener errorListener) {
		super(method, url, errorListener);
		this.listener = listener;
		this.params = params;
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		// Volley's base Request encodes this map into the body; the map given to the constructor
		// is returned as it is.
		return params;
	}

	@Override
	protected void deliverResponse(JSONObject response) {
		listener.onResponse(response);
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		try {
			// The charset comes from the Content-Type header, and UTF-8 is used when the header
			// names none.
			String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
			// The cache entry is built from the response headers.
			return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (JSONException e) {
			return Response.error(new ParseError(e));
		}
	}
}
