/*
 * Static entry point for the app's network traffic. JSON posts and image loads go through one
 * lazily created default queue, multipart uploads go through a second queue built on
 * MultipartHurlStack, and cancelAll tears down the default queue and the image loader bound to it
 * so both are rebuilt on next use.
 */
package com.oblanix.bbtim.request;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;

public class RequestManager {
	private Context context;

	/**
	 * Each of these is created on first use by the getters below, never eagerly.
	 */
	private static RequestQueue defaultQueue;
	private static RequestQueue multipartQueue;
	private static ImageLoader imageLoader;
	/**
	 * Set on JSON posts, though cancelAll matches every request regardless of tag.
	 */
	private static int REQUEST_TAG = 0x00FF1100;

	private static RequestQueue getDefaultQueue(Context c) {
		if (defaultQueue == null) {
			defaultQueue = Volley.newRequestQueue(c);
		}
		return defaultQueue;
	}

	private static RequestQueue getMultipartQueue(Context c) {
		if (multipartQueue == null) {
			multipartQueue = Volley.newRequestQueue(c,
					new MultipartHurlStack());
		}
		return multipartQueue;
	}

	public static int getImageCacheSize() {
		// Max available VM memory, in kilobytes.
		final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		// Use 1/8th of it for the image cache.
		final int cacheSize = maxMemory / 8;
		// With a 64 MiB heap, maxMemory is 65536 and the result is 8192.
		return cacheSize;
	}

	private static ImageLoader getImageLoader(Context c) {
		if (imageLoader == null) {
			// This size becomes the maximum size that BitmapDiskCache passes to Volley's cache in
			// the app's cache directory.
			int cacheSize = getImageCacheSize();

			// The loader is dropped by cancelAll and rebuilt here on the new default queue.
			imageLoader = new ImageLoader(getDefaultQueue(c),
					new BitmapDiskCache(c.getCacheDir(), cacheSize));
		}

		return imageLoader;
	}

	public static void postJson(Context c, String url, JSONObject requestBody,
			Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		JsonObjectRequest jRequest = new JsonObjectRequest(Request.Method.POST, url,
				requestBody, listener, errorListener);
		// A 3000 ms first timeout, one retry and a backoff multiplier of 1 give the retry 3000 +
		// 3000 * 1 = 6000 ms.
		jRequest.setRetryPolicy(new DefaultRetryPolicy(3000, 1, 1));
		jRequest.setTag(REQUEST_TAG);
		RequestManager.getDefaultQueue(c).add(jRequest);
	}

	public static void postJsonWithPolicy(DefaultRetryPolicy policy, Context c,
			String url, JSONObject requestBody,
			Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		JsonObjectRequest jRequest = new JsonObjectRequest(Request.Method.POST, url,
				requestBody, listener, errorListener);
		jRequest.setRetryPolicy(policy);
		jRequest.setTag(REQUEST_TAG);
		RequestManager.getDefaultQueue(c).add(jRequest);
	}

	public static void postMultipart(Context c,
			Map<String, File> fileParams, Map<String, String> stringParams,
			String url, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListerner) {

		// The maps' entries are copied into the request's own maps, so later changes to the
		// caller's maps do not reach the request.
		MultipartJsonRequest rMultipartRequest = new MultipartJsonRequest(
				Request.Method.POST, url, listener, errorListerner);
		for (Map.Entry<String, File> fileEntry : fileParams.entrySet()) {
			rMultipartRequest.addFileParam(fileEntry.getKey(),
					fileEntry.getValue());
		}
		for (Map.Entry<String, String> stringEntry : stringParams.entrySet()) {
			rMultipartRequest.addStringParam(stringEntry.getKey(),
					stringEntry.getValue());
		}
		// An 8000 ms first timeout and one retry at 16000 ms; this request gets no tag.
		rMultipartRequest.setRetryPolicy(new DefaultRetryPolicy(8000, 1, 1));
		RequestManager.getMultipartQueue(c).add(rMultipartRequest);
	}

	public static void loadImage(Context c, String url,
			ImageLoader.ImageListener listener) {
		// Volley's ImageLoader requires this call to be made on the main thread.
		getImageLoader(c).get(url, listener);
	}

	/**
	 * Cancels everything on the default queue, stops it and drops it and the image loader, so the
	 * next call builds a new queue. The multipart queue is untouched.
	 */
	public static void cancelAll(Context c) {
		if (defaultQueue != null) {
			// A filter that accepts every request also cancels untagged requests.
			defaultQueue.cancelAll(new RequestQueue.RequestFilter() {

				@Override
				public boolean apply(Request<?> request) {
					return true;
				}

			});
			// The queue is stopped before it is dropped so that its dispatcher threads end.
			defaultQueue.stop();
			defaultQueue = null;
			imageLoader = null;
		}
	}
}
