/*
 * Routes the app's HTTP calls through Volley using three lazily built queues held in static fields
 * for the whole process. The default queue carries GET string and JSON calls, JSON and form posts,
 * gzip map posts and file downloads. A queue built on CustomHttpStack carries multipart uploads,
 * and a secondary queue feeds only the image loader. Form and map posts first add app_version,
 * device_id and language to the caller's map. Tags on requests let cancelRequestsByTag drop one
 * caller's work, while cancelAllRequests tears the default queue down so the next call builds a
 * new one.
 */
package com.oblanix.user.network;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.TableObjectRequest;
import com.android.volley.toolbox.Volley;
import com.oblanix.bbtim.request.BitmapDiskCache;
import com.oblanix.user.KMApplication;
import com.oblanix.user.common.AppUtils;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class VolleyRequestUtil {
    /**
     * Null until the first default request and again after cancelAllRequests; the other two queues
     * are never reset.
     */
    private static RequestQueue defaultQueue;
    private static RequestQueue stackQueue;
    private static RequestQueue secondaryQueue;

    private static ImageLoader imageLoader;
    private Context appContext;
    private static int redColor=0xff1100;
    /**
     * Synchronized so concurrent first calls cannot build two queues; the queue is built from the
     * application context, not a caller's context.
     */
    private static synchronized RequestQueue getDefaultQueue(){
        if(defaultQueue==null){
            defaultQueue=Volley.newRequestQueue(KMApplication.getInstance().getApplicationContext());
        }

        return defaultQueue;
    }
    private static synchronized RequestQueue getStackQueue() {
        if(stackQueue==null){
            stackQueue=Volley.newRequestQueue(KMApplication.getInstance().getApplicationContext(),new CustomHttpStack());
        }
        return stackQueue;
    }
    private static synchronized RequestQueue getSecondaryQueue(){
        if(secondaryQueue==null){
            secondaryQueue=Volley.newRequestQueue(KMApplication.getInstance().getApplicationContext());

        }
        return secondaryQueue;
    }

    public static int getDefaultCacheSize() {
        // Max heap in KB divided by eight: a 256 MB heap gives 262144 KB and a result of 32768.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

        return maxMemory / 8;
    }
    /**
     * Only the first caller's context matters, supplying the cache directory; later calls reuse
     * the loader and ignore context.
     */
    private static synchronized ImageLoader getImageLoader(Context context){
        if(imageLoader==null) {
            int cacheSize=getDefaultCacheSize();
            imageLoader = new ImageLoader(getSecondaryQueue(), new BitmapDiskCache(context.getCacheDir(),cacheSize));
        }

        return imageLoader;
    }

    public static void getString(Context context, Uri.Builder builder, com.android.volley.Response.Listener<String> listener, com.android.volley.Response.ErrorListener errorListener){
        StringRequest stringRequest=new StringRequest(Request.Method.GET,builder.toString(),listener,errorListener);
        // One retry; Volley grows the timeout by the 1.0 multiplier, so a 3000 ms first try would
        // be retried with 6000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(KMApplication.DEFAULT_TIMEOUT_MS, 1, 1.0f));
        getDefaultQueue().add(stringRequest);
    }
    public static void getJson(Context context, Uri.Builder builder, com.android.volley.Response.Listener<JSONObject> listener, com.android.volley.Response.ErrorListener errorListener){
        // The cast picks the constructor taking a JSON body; passing null sends a GET with no
        // body.
        JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(Request.Method.GET,builder.toString(),(JSONObject) null,listener,errorListener);
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(KMApplication.DEFAULT_TIMEOUT_MS, 1, 1.0f));
        getDefaultQueue().add(jsonObjectRequest);
    }

    /**
     * Unlike the form and map posts, this adds no app_version, device_id or language fields and
     * uses a fixed 3000 ms timeout.
     */
    public static void postJson(String tag,Context context, String url, JSONObject params,Response.Listener<JSONObject> responseListener,Response.ErrorListener errorListener){
        JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(Request.Method.POST,url,params,responseListener,errorListener);
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(3000, 1, 1.0f));
        jsonObjectRequest.setTag(tag);
        getDefaultQueue().add(jsonObjectRequest);
    }
    public static void postForm(String tag,Context context, String url, Map<String, String> params,Response.Listener<JSONObject> responseListener,Response.ErrorListener errorListener){
        // Writes into the caller's map, overwriting those keys if present; an unmodifiable map
        // throws UnsupportedOperationException here before anything is queued.
        params.put("app_version", AppUtils.getAppVersion(context));
        params.put("device_id", AppUtils.getDeviceId(context));
        params.put("language", AppUtils.getLanguage());
        TableObjectRequest request=new TableObjectRequest(Request.Method.POST,url,params,responseListener,errorListener);
        request.setTag(tag);
        request.setRetryPolicy(new DefaultRetryPolicy(3000, 1, 1.0f));
        getDefaultQueue().add(request);
    }
    /**
     * Same as postForm, but the caller supplies the timeout and retry policy.
     */
    public static void postFormWithPolicy(String tag, Context context, DefaultRetryPolicy defaultRetryPolicy, String url, Map<String, String> params,Response.Listener<JSONObject> responseListener,Response.ErrorListener errorListener){
        params.put("app_version", AppUtils.getAppVersion(context));
        params.put("device_id", AppUtils.getDeviceId(context));
        params.put("language", AppUtils.getLanguage());
        TableObjectRequest request=new TableObjectRequest(Request.Method.POST,url,params,responseListener,errorListener);
        request.setTag(tag);
        request.setRetryPolicy(defaultRetryPolicy);
        getDefaultQueue().add(request);
    }
    public static void postMapWithPolicy(String tag, Context context, DefaultRetryPolicy defaultRetryPolicy, String url, Map<String, String> params,Response.Listener<JSONObject> responseListener,Response.ErrorListener errorListener){
        // Passes the application context to AppUtils instead of the given one.
        params.put("app_version",AppUtils.getAppVersion(context.getApplicationContext()));
        params.put("device_id",AppUtils.getDeviceId(context.getApplicationContext()));
        params.put("language",AppUtils.getLanguage());
        GzipJsonRequest request=new GzipJsonRequest(Request.Method.POST,url,params,responseListener,errorListener);
        request.setTag(tag);
        request.setRetryPolicy(defaultRetryPolicy);
        getDefaultQueue().add(request);
    }
    public static void postMap(String tag,Context context, String url, Map<String, String> params,Response.Listener<JSONObject> responseListener,Response.ErrorListener errorListener){
        params.put("app_version",AppUtils.getAppVersion(context));
        params.put("device_id", AppUtils.getDeviceId(context));
        params.put("language",AppUtils.getLanguage());

        GzipJsonRequest request=new GzipJsonRequest(Request.Method.POST,url,params,responseListener,errorListener);
        request.setRetryPolicy(new DefaultRetryPolicy(KMApplication.DEFAULT_TIMEOUT_MS, 1, 1.0f));
        request.setTag(tag);
        getDefaultQueue().add(request);
    }
    public static void uploadFiles(String tag,Context context, Map<String,File> params,Map<String,String> strParams,String url,Response.Listener<JSONObject> responseListener,Response.ErrorListener errorListener){

        MultipartRequest request=new MultipartRequest(Request.Method.POST, url, responseListener, errorListener);
        Iterator<Map.Entry<String, File>> iter=params.entrySet().iterator();
        Map.Entry<String,File> entry;
        // Files, then plain fields, are added in the maps' iteration order; both maps must be
        // non-null.
        while (iter.hasNext()){
            entry=iter.next();
            request.addFile(entry.getKey(),entry.getValue());
        }

        Iterator<Map.Entry<String,String>> iterStr=strParams.entrySet().iterator();
        Map.Entry<String,String> strEntry;
        while (iterStr.hasNext()){
            strEntry=iterStr.next();
            request.addParam(strEntry.getKey(),strEntry.getValue());
        }
        request.setRetryPolicy(new DefaultRetryPolicy(8000, 1, 1.0f));
        request.setTag(tag);
        // Uploads go to the CustomHttpStack queue with an 8000 ms timeout, so cancelRequestsByTag,
        // which only touches the default queue, does not cancel them.
        getStackQueue().add(request);
    }

    public static void loadImage(Context context,String url, ImageLoader.ImageListener imageListener) {
        getImageLoader(context).get(url, imageListener);

    }
    /**
     * Cancels every request on the default queue, stops its dispatch threads and drops it; the
     * stack and image queues keep running, and context is not used.
     */
    public static void cancelAllRequests(Context context){
        if(defaultQueue!=null){
            defaultQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return true;
                }
            });
            defaultQueue.stop();
            defaultQueue=null;
        }

    }
    public static void cancelRequestsByTag(String tag){
        // Does nothing if no default request was ever made, and leaves the other queues alone.
        if(defaultQueue!=null){
            Log.d("VolleyRequestUtil","cancel request:"+tag);
            defaultQueue.cancelAll(tag);
        }
    }
    public static void clearCache(){
        if(defaultQueue!=null){
            // Empties only the default queue's response cache; the image loader's cache is
            // untouched.
            defaultQueue.getCache().clear();
        }
    }

    public static void postString(Context context ,String tag,String url, Response.Listener<String> responseListener, Response.ErrorListener errorListener) {
        // Sets no retry policy or tag here beyond what FileDownloadRequest is given, and runs on
        // the default queue.
        FileDownloadRequest request=new FileDownloadRequest(tag,url,responseListener,errorListener);
        getDefaultQueue().add(request);
    }
}
