/*
 * A Volley GET request that writes the whole response body to a file path fixed at construction
 * and delivers that path to the success listener. Progress reports are forwarded to a listener
 * that can be set after construction.
 */
package com.oblanix.bbtim.request;

import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class DownloadRequest extends Request<String> implements ProgressListener {
	private final Response.Listener<String> listener;
	private final String filePath;
	/**
	 * Optional, and null until setProgressListener is called.
	 */
	private ProgressListener progressListener;
	
	public DownloadRequest(String url, String filePath,
			Response.Listener<String> listener, Response.ErrorListener errorListerner) {
		super(Method.GET, url, errorListerner);
		this.filePath = filePath;
		this.listener = listener;
	}

	@Override
	protected void deliverResponse(String response) {
		// Volley calls this on its delivery thread, the main thread by default, with the path
		// returned from parseNetworkResponse.
		notifyListener(response);
	}
	
	public void setProgressListener(ProgressListener listener) {
		progressListener = listener;
	}

	protected void notifyListener(String filePath) {
		if (listener != null) {
			listener.onResponse(filePath);
		}
	}

	/**
	 * Volley calls this on a network thread, so the file is written there. A failed write is
	 * delivered to the error listener.
	 */
	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		
        String result = null;
        try {
        	// Save file
        	byte[] data = response.data;
            // The body is already fully in memory here, and an existing file at the path is
            // overwritten.
            FileOutputStream out = new FileOutputStream(filePath); 
            try {
                out.write(data); 
            } finally {
                out.close(); 
            }
            
            result = filePath;
        } catch (UnsupportedEncodingException e) {
        	result = new String(response.data);
		} catch (FileNotFoundException e) {
			// A missing directory or an unwritable path lands here and is sent to the error
			// listener.
			e.printStackTrace();
			return Response.error(new VolleyError(e));
		} catch (IOException e) {
			e.printStackTrace();
			return Response.error(new VolleyError(e));
		} finally {
			// Turns a null result into an empty string before the success response is built.
			if (TextUtils.isEmpty(result))
				result = "";
		}
        
        // The cache headers parsed from the response let Volley's cache keep this entry.
        return Response.success(result,
                HttpHeaderParser.parseCacheHeaders(response));
	}
    
    @Override
    public void onProgress(long transferredBytes, long totalSize) {
    	if (progressListener != null)
    		progressListener.onProgress(transferredBytes, totalSize);
    }
}
