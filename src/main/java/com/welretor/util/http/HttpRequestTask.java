/*
 * Runnable that forwards one request to the shared HttpRequester on the executor thread; the
 * requester argument it receives is not kept.
 */
package com.welretor.util.http;

import java.util.Set;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;

final class HttpRequestTask implements Runnable {
	
	private final Set params;
	private final String url;
	private final AsyncListener listener;
	private final String method;

	HttpRequestTask(AsyncRequester requester,final String method, final String url,final Set params,final AsyncListener listener) {
		this.method = method;
		this.url = url;
		this.params = params;
		this.listener = listener;
	}
	@Override
	public final void run() {
        // Only the method names POST and GET are dispatched. Any other value does nothing and the
        // listener is never called, and a null method throws NullPointerException.
        if(method.equals(HttpPost.METHOD_NAME)) {
        	HttpRequester.getInstance().sendRequest(url, method, params,listener);
        	System.out.println(url+"地址");
        } else if(method.equals(HttpGet.METHOD_NAME)) {
        	HttpRequester.getInstance().sendRequest(url, method, params,listener);
        }
    }
}
