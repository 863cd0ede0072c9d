/*
 * Downloads a URL with GET, saves the raw response body to a file, then reports the saved path.
 * Volley calls parseNetworkResponse on a worker thread to write the file, then deliverResponse,
 * which forwards the result to the success listener through notifySuccess. Byte progress passes
 * through onProgress to an optional listener set with setProgressListener.
 */
package com.oblanix.user.network;

import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class FileDownloadRequest extends Request<String>implements ProgressListener {

	private final Listener<String> successListener;

	private final String filePath;

	/**
	 * Null until setProgressListener runs, and onProgress drops updates while it is.
	 */
	private ProgressListener progressListener;

	@Override
	protected void deliverResponse(String response) {
		notifySuccess(response);
	}

    public FileDownloadRequest(String url, String filePath, Listener<String> successListener, ErrorListener listener) {
    	super(Request.Method.GET, url, listener);
    	this.filePath = filePath;
    	this.successListener = successListener;
    }
    
    public void setProgressListener(ProgressListener progressListener) {
		this.progressListener = progressListener;
	}
    
    protected void notifySuccess(String response) {
		// A null success listener means the download finishes silently.
		if (successListener != null) {
			successListener.onResponse(response);
		}
	}
    
	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		String result = null;
		try {
			byte[] data = response.data;
			// The whole body is already in memory and is written in one call; any file already at
			// filePath is replaced.
			FileOutputStream outStream = new FileOutputStream(filePath);
			try {
				outStream.write(data);
			} finally {
				outStream.close();
			}
			// The delivered value is the path, not the content, so listeners read the file
			// themselves.
			result = filePath;
		} catch(UnsupportedEncodingException e) {
			result = new String(response.data);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return Response.error(new VolleyError(e));
		} catch (IOException e) {
			e.printStackTrace();
			return Response.error(new VolleyError(e));
		}finally{
			// A null or empty result becomes "" here; a failed write is delivered as an error.
			if(TextUtils.isEmpty(result)){
				result = "";
			}
		}
		return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
	}

	
	@Override
	public void onProgress(long transferredBytes, long totalSize) {
	  if(progressListener != null){
		  progressListener.onProgress(transferredBytes, totalSize);
	  }
	}
}
