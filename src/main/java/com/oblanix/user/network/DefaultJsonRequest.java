/*
 * Thin subclass of Volley's JsonObjectRequest that adds no behavior: both constructors pass
 * straight through, and getPriority returns the parent's value.
 */
package com.oblanix.user.network;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

public class DefaultJsonRequest extends JsonObjectRequest {

	/**
	 * With no method given, Volley sends GET when jsonRequest is null and POST otherwise.
	 */
	public DefaultJsonRequest(String url, JSONObject jsonRequest,
			Listener<JSONObject> listener, ErrorListener errorListener) {
		super(url, jsonRequest, listener, errorListener);
	}
	
	public DefaultJsonRequest(int method, String url, JSONObject jsonRequest,
			Listener<JSONObject> listener, ErrorListener errorListener) {
		super(method, url, jsonRequest, listener, errorListener);
	}
	
	@Override
	public Priority getPriority() {
		return super.getPriority();
	}
	
}
