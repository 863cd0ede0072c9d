/*
 * Replaces HurlStack's transport with one shared Apache HttpClient. Volley calls performRequest,
 * which builds an Apache request for the Volley method, copies headers, applies the request's
 * timeout as the socket timeout and runs it on the shared client. POST and PUT always carry a
 * multipart body built from a MultipartJsonRequest's file and string maps, so only that request
 * type can use those methods on this stack.
 */
package com.oblanix.bbtim.request;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.HurlStack;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class MultipartHurlStack extends HurlStack {
	private static final String TAG = MultipartHurlStack.class.getSimpleName();
	private static final String HEADER_CONTENT_TYPE = "Content-Type";
	// One client with a thread-safe connection pool is shared by all requests.
	private static final HttpClient HTTP_CLIENT = createHttpClient();

	/**
	 * Borrows the params and scheme registry of a throwaway default client to build a thread-safe
	 * pooled manager, shuts down the throwaway client's own manager, then creates the client that
	 * is kept.
	 */
	private static HttpClient createHttpClient() {
		DefaultHttpClient client = new DefaultHttpClient();
		HttpParams params = client.getParams();
		ClientConnectionManager manager = new ThreadSafeClientConnManager(params,
				client.getConnectionManager().getSchemeRegistry());
		client.getConnectionManager().shutdown();
		return new DefaultHttpClient(manager, params);
	}

	@Override
	public HttpResponse performRequest(Request<?> request,
			Map<String, String> additionalHeaders) throws IOException,
			AuthFailureError {
		return executeRequest(request, additionalHeaders);
	}

	private static void applyHeaders(HttpUriRequest request,
			Map<String, String> headers) {
		// setHeader replaces an earlier value with the same name, so the later of two calls wins.
		for (String key : headers.keySet()) {
			request.setHeader(key, headers.get(key));
		}
	}

	public HttpResponse executeRequest(Request<?> request,
			Map<String, String> additionalHeaders) throws IOException,
			AuthFailureError {
		HttpUriRequest httpRequest = buildHttpRequest(request,
				additionalHeaders);

		// Order matters here: headers from the request itself are applied second and override
		// additional headers with the same name.
		applyHeaders(httpRequest, additionalHeaders);
		applyHeaders(httpRequest, request.getHeaders());

		HttpParams httpParams = httpRequest.getParams();
		int timeoutMs = request.getTimeoutMs();
		// A value of -1 leaves the socket timeout unset, and no connection timeout is set here
		// either.
		if (timeoutMs != -1)
			HttpConnectionParams.setSoTimeout(httpParams, timeoutMs);
		// All requests share one client; the request's own params override the client's.
		return HTTP_CLIENT.execute(httpRequest);

	}

	static HttpUriRequest buildHttpRequest(Request<?> request,
			Map<String, String> additionalHeaders) throws AuthFailureError {
		HttpUriRequest bRequest = null;
		switch (request.getMethod()) {
		case Request.Method.DEPRECATED_GET_OR_POST:
			// Ensure backwards compatibility. Volley assumes a request with a
			// null body is a GET.
			byte[] postBody = request.getBody();
			if (postBody != null) {
				HttpPost postRequest = new HttpPost(request.getUrl());
				// Content-Type is added only when the request names one.
				if (request.getBodyContentType() != null)
					postRequest.addHeader(HEADER_CONTENT_TYPE,
							request.getBodyContentType());
				postRequest.setEntity(new ByteArrayEntity(postBody));
				bRequest = postRequest;
			} else
				bRequest = new HttpGet(request.getUrl());
			break;
		case Request.Method.GET:
			bRequest = new HttpGet(request.getUrl());
			break;
		case Request.Method.DELETE:
			bRequest = new HttpDelete(request.getUrl());
			break;
		case Request.Method.POST:
			HttpPost postRequest = new HttpPost(request.getUrl());
			if (request.getBodyContentType() != null)
				postRequest.addHeader(HEADER_CONTENT_TYPE,
						request.getBodyContentType());
			// Unlike the legacy case, the body here never comes from request.getBody(); the
			// request is cast to MultipartJsonRequest, so any other request type fails with
			// ClassCastException.
			MultipartHurlStack.attachMultipartBody(postRequest, request);
			bRequest = postRequest;
			break;
		case Request.Method.PUT:
			HttpPut putRequest = new HttpPut(request.getUrl());
			if (request.getBodyContentType() != null)
				putRequest.addHeader(HEADER_CONTENT_TYPE,
						request.getBodyContentType());
			MultipartHurlStack.attachMultipartBody(putRequest, request);
			bRequest = putRequest;
			break;
		default:
			// HEAD, OPTIONS, TRACE and PATCH are not mapped and end up here.
			throw new IllegalStateException("Unknown request method.");
		}
		return bRequest;
	}

	private static void attachMultipartBody(
			HttpEntityEnclosingRequestBase requestBase, Request<?> request)
			throws AuthFailureError {
		HttpEntity entity = null;
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

		Map<String, File> files = ((MultipartJsonRequest) request)
				.getFileParams();
		// File parts are added before string parts, and the order within each group follows
		// HashMap iteration, which is unspecified.
		for (Map.Entry<String, File> fileEntry : files.entrySet()) {
			builder.addPart(fileEntry.getKey(), new FileBody(fileEntry
					.getValue()));
		}

		// Every string part is sent as text/plain in UTF-8.
		ContentType contentType = ContentType.create("text/plain", "UTF-8");
		Map<String, String> stringParams = ((MultipartJsonRequest) request)
				.getStringParams();
		for (Map.Entry<String, String> stringEntry : stringParams.entrySet()) {
			try {
				StringBody stringBody = new StringBody(stringEntry.getValue(),
						contentType);
				builder.addPart(stringEntry.getKey(), stringBody);
			} catch (Exception e) {
				// A string part that cannot be built is printed and left out, and the rest of the
				// body is still sent.
				e.printStackTrace();
			}
		}

		// The built entity carries the multipart Content-Type with its boundary, which is why
		// MultipartJsonRequest names no content type of its own.
		entity = builder.build();
		requestBase.setEntity(entity);
		Log.e("test", builder.toString());
	}

}
