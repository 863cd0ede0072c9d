/*
 * Fetches a URL's body as text with a blocking Apache HttpClient POST that sends no body.
 */
package com.oblanix.user.network;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpUtils {
	/**
	 * @param url
	 *            传入的地址信息
	 * @return 服务器响应信息
	 */
	public static String fetchText(String url) {
		StringBuilder result = new StringBuilder();
		//使用HttpClient传递数据
		HttpClient httpclient = new DefaultHttpClient();
		// 使用post方式传递
		HttpPost post = new HttpPost(url);
		try {
			// 获得响应信息
			HttpResponse response = httpclient.execute(post);
			// Lines are joined with no separator, so a two-line reply of a then b comes back as
			// ab.
			InputStream content = response.getEntity().getContent();
			BufferedReader br = new BufferedReader(new InputStreamReader(
					content));
			String line = null;
			while ((line = br.readLine()) != null) {
				result.append(line);
			}
			content.close();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs on every path, closing the client's connections.
			httpclient.getConnectionManager().shutdown();
		}
		return result.toString();
	}
}
