/*
 * Lets Volley send requests through one shared Apache HttpClient instead of HttpURLConnection.
 * performRequest hands each Volley request to executeRequest. executeRequest has buildHttpRequest
 * turn the method code into a GET, POST, PUT or DELETE, copies the extra headers and then the
 * request's own headers, sets the read timeout and runs it on the shared client. For POST and PUT,
 * addMultipartEntity builds the body: a MultipartRequest's files and string fields become a
 * browser-compatible multipart entity, and any other request's raw body is sent as plain bytes.
 */
package com.oblanix.user.network;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.HurlStack;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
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

public class CustomHttpStack extends HurlStack {

	private static final String TAG = CustomHttpStack.class.getSimpleName();
	
	private static final String CONTENT_TYPE_HEADER = "Content-Type";
	// One client with a thread-safe connection pool is shared by all requests.
	private static final HttpClient HTTP_CLIENT = new DefaultHttpClient(new ThreadSafeClientConnManager());
	
	@Override
	public HttpResponse performRequest(Request<?> request,
			Map<String, String> additionalHeaders) throws IOException,
			AuthFailureError {
		return executeRequest(request, additionalHeaders);
	}

	private static void setHeaders(HttpUriRequest httpRequest,
			Map<String, String> headers) {
		// setHeader replaces any earlier header with the same name, so on a clash the value from a
		// later setHeaders call wins.
		for (String key : headers.keySet()) {
			httpRequest.setHeader(key, headers.get(key));
		}
	}
	
	public HttpResponse executeRequest(Request<?> request,
			Map<String, String> additionalHeaders) throws IOException,
			AuthFailureError {
		HttpUriRequest httpRequest = buildHttpRequest(request, additionalHeaders);
		// Request headers are applied after the additional headers, so a header in both maps ends
		// up with the request's value. Either map can also replace the Content-Type added in
		// buildHttpRequest.
		setHeaders(httpRequest, additionalHeaders);
		setHeaders(httpRequest, request.getHeaders());
		HttpParams httpParams = httpRequest.getParams();
		int timeoutMs = request.getTimeoutMs();
		// Only the socket read timeout is taken from the request; the connect timeout is not set
		// here, and -1 leaves the read timeout untouched.
		if (timeoutMs != -1) {
			HttpConnectionParams.setSoTimeout(httpParams, timeoutMs);
		}
		return HTTP_CLIENT.execute(httpRequest);
	}
	
	static HttpUriRequest buildHttpRequest(Request<?> request,
			Map<String, String> additionalHeaders) throws AuthFailureError {
		switch (request.getMethod()) {
		// Volley's deprecated GET-or-POST code becomes a POST with a byte body when the request
		// has a body, and a plain GET when getBody returns null.
		case -1:
			byte[] postBody = request.getBody();
			if (postBody != null) {
				HttpPost httpPost = new HttpPost(request.getUrl());
				if (request.getBodyContentType() != null) {
					httpPost.addHeader(CONTENT_TYPE_HEADER,
							request.getBodyContentType());
				}
				httpPost.setEntity(new ByteArrayEntity(postBody));
				return httpPost;
			} else {
				return (HttpUriRequest) new HttpGet(request.getUrl());
			}
		case 1:
			// For a MultipartRequest, getBodyContentType returns null, so no header is added here
			// and the multipart entity supplies the content type.
			HttpPost httpPost = new HttpPost(request.getUrl());
			if (request.getBodyContentType() != null) {
				httpPost.addHeader(CONTENT_TYPE_HEADER, request.getBodyContentType());
			}
			addMultipartEntity(httpPost, request);
			return (HttpUriRequest) httpPost;
		case 0:
			return (HttpUriRequest) new HttpGet(request.getUrl());
		case 3:
			return (HttpUriRequest) new HttpDelete(request.getUrl());
		case 2:
			HttpPut httpPut = new HttpPut(request.getUrl());
			if (request.getBodyContentType() != null) {
				httpPut.addHeader(CONTENT_TYPE_HEADER,
						request.getBodyContentType());
			}
			addMultipartEntity(httpPut, request);
			return (HttpUriRequest) httpPut;

		// Any method code other than these five is rejected before anything is sent.
		default:
			throw new IllegalStateException("Unknown request method.");
		}
	}
	
	/**  
     *  
     * 添加Multipart实体  
     */   
    private static void addMultipartEntity(HttpEntityEnclosingRequestBase request, Request<?> req)   
            throws AuthFailureError {   
        // 创建MultipartEntityBuilder  
        MultipartEntityBuilder builder = MultipartEntityBuilder.create();   
        // 设置浏览器兼容模式  
        builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);   
          
        // 添加文件类型的参数 
        if (!(req instanceof MultipartRequest)) {
        	// A request that is not multipart keeps its raw bytes, and the builder above is
        	// discarded. A null body leaves the POST or PUT with no entity at all.
        	byte[] body = req.getBody();
        	if (body != null) {
        		request.setEntity(new ByteArrayEntity(body));
        	}
        	return;
        }
        MultipartRequest multiPartReq = (MultipartRequest)req; 
        // Each file becomes a part named by its map key. The maps are HashMaps, so the order of
        // the parts is not fixed.
        for (Map.Entry<String, File> entry : multiPartReq.getFiles().entrySet()) {
        	builder.addPart(entry.getKey(), new FileBody(entry.getValue()));
		}
        
        // 添加String类型的参数  
        ContentType contentType = ContentType.create("text/plain", "UTF-8"); 
        for (Map.Entry<String, String> entry : multiPartReq.getStringParams().entrySet()) {
        	 try {
				// String fields are sent as text/plain UTF-8 parts. If one part fails, its stack
				// trace is printed and the remaining fields are still added.
				builder.addPart(entry.getKey(), new StringBody(entry.getValue(), contentType));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
       
        // Built only after every file and string part has been added, so the entity holds all of
        // them.
        request.setEntity(builder.build());   
        Log.e("test", builder.toString());
    }    
	
}
