/*
 * Receives an HTTP outcome: the body on success, otherwise a status code or an exception.
 */
package com.welretor.util.http;

public interface AsyncListener {

	void onComplete(String body);

	void onException(int statusCode);

	void onException(Exception e);
}
