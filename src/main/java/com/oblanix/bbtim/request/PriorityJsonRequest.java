/*
 * A JsonObjectRequest that adds no behaviour; both constructors pass straight through.
 */
package com.oblanix.bbtim.request;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

public class PriorityJsonRequest extends JsonObjectRequest {
	
	public PriorityJsonRequest(String url, JSONObject requestBody, Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener) {
		super(url, requestBody, listener, errorListener);
	}
	
	public PriorityJsonRequest(int method, String url, JSONObject jsonRequest,
			Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		super(method, url, jsonRequest, listener, errorListener);
	}

	@Override
	public Priority getPriority() {
		// Returns the inherited priority, which for Volley's base Request is NORMAL.
		return super.getPriority();
	}
}
