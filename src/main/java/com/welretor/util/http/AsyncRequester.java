/*
 * Submits each request as an HttpRequestTask to the executor obtained from ImageManager, and
 * getInstance returns a new requester on every call.
 */
package com.welretor.util.http;

import com.welretor.util.image.ImageManager;

import java.util.Set;

public class AsyncRequester {

	public static AsyncRequester getInstance() {
		return new AsyncRequester();
	}

	public void execute(final String url,final String method,final Set params,final AsyncListener listener) {
		ImageManager imkit =  ImageManager.getInstance();
	
		imkit.getExecutor().submit(new HttpRequestTask(this, method, url, params, listener));
	}

	

}
