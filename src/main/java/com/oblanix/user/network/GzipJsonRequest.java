/*
 * Fetches a JSON object from a server that compresses its reply with gzip. getHeaders asks for
 * gzip. parseNetworkResponse inflates the body, reads it line by line and parses the text into a
 * JSONObject. deliverResponse then passes that object to the listener via deliverJson. Form
 * parameters given to either constructor are handed back by getParams for Volley to encode.
 */
package com.oblanix.user.network;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class GzipJsonRequest extends Request<JSONObject> {
private Listener<JSONObject> listener;
	
	/**
	 * Also feeds CONTENT_TYPE below, which becomes application/json; charset=utf-8.
	 */
	private static final String CHARSET = "utf-8";
	/** Content type for request. */
	private static final String CONTENT_TYPE = String.format(
			"application/json; charset=%s", CHARSET);
	private final Map<String, String> params;

	@Override
	protected void deliverResponse(JSONObject response) {
		deliverJson(response);
	}

	public GzipJsonRequest(String url, Map<String, String> params, Listener<JSONObject> listener,
			ErrorListener errorListener) {
		super(Request.Method.GET, url, errorListener);
		this.listener = listener;
		this.params = params;
	}
	public GzipJsonRequest(int method,String url, Map<String, String> params, Listener<JSONObject> listener,
			ErrorListener errorListener) {
		super(method, url, errorListener);
		this.listener = listener;
		this.params = params;
	}
	protected void deliverJson(JSONObject response) {
		listener.onResponse(response);
	}
	
	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		return params;
	}
	
	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		Map<String, String> headers = new HashMap<String, String>();
		headers.putAll(super.getHeaders());
		// Added after the parent's headers, so it replaces any Accept-Encoding they already carry.
		headers.put("Accept-Encoding", "gzip,deflate");
		return headers;
	}
	
	@Override
	protected Response<JSONObject> parseNetworkResponse(
			NetworkResponse response) {
		InputStreamReader reader = null;
		GZIPInputStream gstr= null;
		StringBuilder sb = new StringBuilder();
		try {
			// The body must be gzip data; a plain reply makes this constructor or the reads throw
			// IOException, which is returned as a ParseError.
			gstr = new GZIPInputStream(new ByteArrayInputStream(
					response.data));
			reader = new InputStreamReader(gstr);

			BufferedReader bufReader = new BufferedReader(reader, 1024 * 16);
			String strLine = null;
			while ((strLine = bufReader.readLine()) != null) {
				// readLine drops line endings, so a \n is put back after each line, and the JSON
				// parser treats it as whitespace.
				sb.append(strLine).append("\n");
			}
			reader.close();
			bufReader.close();
			gstr.close();
			JSONObject json = new JSONObject(sb.toString());
			return Response.success(json, HttpHeaderParser.parseCacheHeaders(response));
		} catch (IOException e) {
			// Both read and parse failures reach the error listener as a ParseError without the
			// cause.
			return Response.error(new ParseError());
		} catch (JSONException e) {
			return Response.error(new ParseError());
		}
	}
}
