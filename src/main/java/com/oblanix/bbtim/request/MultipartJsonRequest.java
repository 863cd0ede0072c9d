/*
 * A Volley request whose body is assembled elsewhere from two maps of named parts, files and
 * strings, and whose response is parsed as a JSON object. MultipartHurlStack reads both maps when
 * it builds the body.
 */
package com.oblanix.bbtim.request;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MultipartJsonRequest extends Request<JSONObject> {

	private final Response.Listener<JSONObject> listener;

	/**
	 * These are HashMaps, so adding the same key again replaces the earlier value.
	 */
	private Map<String, File> fileParams = new HashMap<String, File>();
	private Map<String, String> stringParams = new HashMap<String, String>();

	public MultipartJsonRequest(int method, String url,
			Response.Listener<JSONObject> listener, Response.ErrorListener errorListerner) {
		super(method, url, errorListerner);
		this.listener = listener;
	}

	@Override
	protected void deliverResponse(JSONObject response) {
		notifyListener(response);
	}

	public void addFileParam(String key, File value) {
		fileParams.put(key, value);
	}

	public void addStringParam(String key, String value) {
		stringParams.put(key, value);
	}

	/**
	 * Returns the live map rather than a copy, so changes made through it reach the body.
	 */
	public Map<String, File> getFileParams() {
		return fileParams;
	}

	public Map<String, String> getStringParams() {
		return stringParams;
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		Response<JSONObject> result = null;
		try {
			String response_json;

			// Decodes using the charset from the response's Content-Type header, or Volley's
			// default when none is given.
			response_json = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));

			// A body that is not a JSON object, or an unknown charset, becomes a ParseError for
			// the error listener.
			result = Response.success(new JSONObject(response_json),
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			result = Response.error(new ParseError(e));
		} catch (JSONException e) {
			result = Response.error(new ParseError(e));
		}

		return result;
	}

	protected void notifyListener(JSONObject response) {
		if (listener != null) {
			listener.onResponse(response);
		}
	}

	@Override
	public String getBodyContentType() {
		// the multipart entity sets its own content type
		return null;
	}

}
