/*
 * Sends a bodyless POST through a new Apache HttpClient on each call and returns the response body
 * as one string.
 */
package com.oblanix.bbtim.request;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpUtil {

	public static String postForText(String url) {
		String result = "";
		StringBuilder sb = new StringBuilder();
		HttpClient hClient = new DefaultHttpClient();
		HttpPost hPost = new HttpPost(url);
		try {
			HttpResponse resp = hClient.execute(hPost);
			HttpEntity entity = resp.getEntity();
			InputStream is = entity.getContent();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is));
			String line = null;
			while ((line = reader.readLine()) != null) {
				// readLine drops line terminators, so the lines are joined with nothing between
				// them.
				sb.append(line);
			}
			is.close();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The client is shut down on every path and the text read so far is returned, so a
			// failure gives an empty or partial string, never null.
			hClient.getConnectionManager().shutdown();
			result = sb.toString();
		}
		return result;
	}
}
