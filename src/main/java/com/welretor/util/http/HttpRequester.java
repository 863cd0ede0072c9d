/*
 * Sends one blocking GET or POST through a new Apache HttpClient and reports the outcome to the
 * listener on the calling thread. Params is a set of map entries: File values become multipart
 * parts, and other values become query fields for GET or text parts for POST. A 200 body reaches
 * onComplete as UTF-8 text, while any other status or any exception reaches onException.
 */
package com.welretor.util.http;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpRequester {

	private static HttpRequester instance;
	/**
	 * Creates the shared instance lazily on the first call.
	 */
	public static HttpRequester getInstance(){
		if(instance == null){
			instance = new HttpRequester();
		}
		return instance;
	}

	@SuppressWarnings("unchecked")
	public void sendRequest(String url,String method,Set params,AsyncListener listener) {
		// 设置multipartEntity 根据传进来的参数添加http请求字段
		MultipartEntity multipartEntity = new MultipartEntity();
		StringBuffer string = new StringBuffer();
		HttpClient client = new DefaultHttpClient();

		try {

			if(HttpGet.METHOD_NAME.equals(method)){
				StringBuffer urlEx = new StringBuffer();
				if(params != null){
					Iterator<Entry<String,Object>> it= params.iterator();
					while(it.hasNext()){
						Entry<String, Object> entry = it.next();
						// A non-File value is URL-encoded as UTF-8 and the key is appended as is.
						// A null value throws here and reaches the listener through the catch.
						if(entry.getValue().getClass()!=File.class){
							urlEx.append(entry.getKey()+"="+URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8")+"&");
						}
					}
					String paramsEx = urlEx.toString();
					if(paramsEx!=null){
						// Cuts the trailing &, so entries a=1 and b=x y build a=1&b=x+y.
						if(paramsEx.contains("&")){
							paramsEx = paramsEx.substring(0, paramsEx.length()-1);
						}
					}
					// When there are no non-File entries, the url gets no query.
					if(paramsEx!=null&&"".equals(paramsEx)==false){
						url= url+"?"+paramsEx;
					}
				}
			}

			HttpPost httpPost = new HttpPost(url);

			// For POST, each non-File value becomes a UTF-8 text part named by its key.
			if(HttpPost.METHOD_NAME.equals(method) && params!=null ){

				Iterator<?> it = params.iterator();
				while(it.hasNext()){
					Entry<String, Object> entry = (Entry<String, Object>) it.next();
					if(entry.getValue().getClass()!=File.class){
						StringBody s = new StringBody(String.valueOf(entry.getValue()), Charset.forName("UTF-8"));
						multipartEntity.addPart(entry.getKey(), s);
					}
				}
			}
			if(params!=null){
				Iterator<?> it = params.iterator();
				while(it.hasNext()){
					Entry<String, Object> entry = (Entry<String, Object>) it.next();
					if(entry.getValue().getClass()==File.class){
						multipartEntity.addPart("Filedata", new FileBody((File)entry.getValue(),"image/*"));
					}
				}
			}

			httpPost.setEntity(multipartEntity);
			// 设置超时
			client.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 60000);
			client.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, 60000);

			HttpResponse response = client.execute(HttpGet.METHOD_NAME.equals(method) ? new HttpGet(url) : httpPost);
			HttpEntity resEntity = response.getEntity();

			StatusLine statusLine = response.getStatusLine();
			statusLine.getProtocolVersion();
			int code = statusLine.getStatusCode();

			if(code == HttpStatus.SC_OK){
				string.append(EntityUtils.toString(resEntity,HTTP.UTF_8));

				listener.onComplete(string.toString());

			}else{
				listener.onException(code);
			}

		}catch ( Exception e) {
			e.printStackTrace();
			listener.onException(e);

		}finally {
			// Runs on success and on failure, so no client is reused across calls.
			client.getConnectionManager().shutdown();
		}
	}

}
