/*
 * A Volley request that gathers named files and string fields and sends them as a multipart body
 * through CustomHttpStack, then parses the reply as a JSON object. Callers add parts with addFile
 * and addParam before queueing the request. getFiles and getStringParams return the live maps,
 * which addMultipartEntity reads when the request is sent. A successful parse is passed to the
 * success listener, if one was given.
 */
package com.oblanix.user.network;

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

public class MultipartRequest extends Request {

	/**
	 * Keys are multipart part names, so adding a second file under the same key replaces the
	 * first.
	 */
	private Map<String, File> files = new HashMap<String, File>();
	
	private Map<String, String> params = new HashMap<String, String>();
	
	private final Response.Listener<JSONObject> listener;

	@Override
	protected void deliverResponse(Object arg0) {
		notifyListener((JSONObject)arg0);
	}
	
	public MultipartRequest(int method, String url, Response.Listener<JSONObject> successListener,Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		listener = successListener;
	}

	/**
	 * 添加文件参数
	 */
	
	public void addFile(String key, File file) {
		files.put(key, file);
	}
	
	/**
	 * 添加普通参数
	 */
	public void addParam(String key, String value) {
		params.put(key, value);
	}
	
	/**
	 * 获取文件参数
	 */
	public Map<String, File> getFiles() {
		return files;
	}
	
	/**
	 * 获取普通参数
	 */
	public Map<String, String> getStringParams() {
		return params;
	}
	/**
	 * Returning null stops CustomHttpStack from setting a Content-Type header, which leaves the
	 * multipart entity to carry the type.
	 */
	@Override
	public String getBodyContentType() {
		return null;
	}
	@Override
	protected Response<JSONObject> parseNetworkResponse(
			NetworkResponse response) {
		try {
            // The body is decoded with the charset named in the response headers. An unknown
            // charset, or text that is not a JSON object, becomes a ParseError instead of a
            // success.
            String jsonString = new String(response.data,
            		HttpHeaderParser.parseCharset(response.headers));
            return Response.success(new JSONObject(jsonString),
            		HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
	}
	
	protected void notifyListener(JSONObject jsonObject) {
        // A null success listener is allowed; the parsed response is then simply dropped.
        if (listener != null) {
        	listener.onResponse(jsonObject);
        }
    }
	
}
