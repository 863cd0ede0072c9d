/*
 * Fetches ads for one position through the application object's request and reports the result to
 * a single callback, then shows an ad image full-screen as a popup or a dialog. loadAds stores the
 * callback and hands the application a success and an error listener built here. The success
 * listener records the fetch time, parses a zero-error response into loadedAds and calls the
 * callback. loadedAds and loadCallback are state shared between the load and the show methods. A
 * tap on the image opens the first loaded item's URL, so showing should follow a successful load.
 */
package com.oblanix.user.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.PopupWindow;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.oblanix.user.KMApplication;
import com.oblanix.user.R;
import com.oblanix.user.common.ImageUtils;
import com.oblanix.user.network.Entity.Ads;
import com.oblanix.user.ui.activity.NewHomeActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class AdsSync {
	final public static int AD_TYPE_1 = 1;
	final public static int AD_TYPE_2 = 2;
	final public static int AD_TYPE_3 = 3;
	
	final private static int DEFAULT_AD_TYPE = 6;
	private Ads loadedAds;
	/**
	 * For each answered request, one of these two methods is called, except that a null success
	 * response calls neither.
	 */
	public interface AdsLoadCallBack{
		void adsLoadSuccess(Ads ads);
		void adsLoadError();
	}
	/**
	 * Read when a reply arrives, not when the request is made, so a later loadAds call redirects
	 * replies to earlier requests that are still pending.
	 */
	private AdsLoadCallBack loadCallback;
	
	/**
	 * The position that this instance's loadAds calls send.
	 */
	private String adPosition;
	private boolean loading;
	private final Context context;
	
	
	public AdsSync(String pos, Context _context)
	{
	    adPosition = pos;
 		loading = false;
		context = _context;
 	}
	
	/**
	 * 加载需要显示的广告
	 */
	public void loadAds(AdsLoadCallBack callback)
	{
		loadCallback =  callback;
		KMApplication app = KMApplication.getInstance();
		long lastAdsPopupTime = app.getLastAdsPopupTime();
		long currentTime = System.currentTimeMillis();

        int hs=(int) ((currentTime-lastAdsPopupTime)/(3600*1000));
        int ss=(int) ((currentTime-lastAdsPopupTime)/(1000));

           // The application object makes the request; the listeners built below carry its reply
           // back into this instance.
           app.ads(adPosition, context, createSuccessListener(),
                                          createErrorListener());
	}
	
	/**
	 * @description 请求服务器成功响应
	 */
	public Response.Listener<JSONObject> createSuccessListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {				
				handleResponse(response);
			}
			
			public void handleResponse(JSONObject response)
			{
				// A null response ends here without reaching the callback.
				if(null!=response)
				{       
				        
					    // The fetch time is stored before the error code is checked, so answers
					    // that carry an error also count as fetches.
					    KMApplication.getInstance().setLastAdsGetTime(System.currentTimeMillis());
					    try {  
					    	// A missing "error" field or a non-zero value is reported to the
					    	// callback as a load error.
					    	int errorno = response.getInt("error");
                            if(0==errorno)
                            {
                            	// Kept for the show methods, whose click handlers open the URL of
                            	// this object's first item.
                            	loadedAds = Ads.parse(response);
						    	if(null!= loadCallback)
						    	    loadCallback.adsLoadSuccess(loadedAds);  
						    }
                            else if(null!= loadCallback)
                            	loadCallback.adsLoadError();
					    }catch(JSONException e){
						    e.printStackTrace();	                      
						    if(null!= loadCallback)
						    	loadCallback.adsLoadError();
					    }
				}
			}
		};
	}

	public Response.ErrorListener createErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				error.getMessage();
				if(null!= loadCallback)
					loadCallback.adsLoadError();
			}
		};
	}

	//图片广告，
	public void showPopupAds(final Context context, final Bitmap img )
	{
		// context must be a NewHomeActivity whose layout contains lay_home, because the popup is
		// anchored to that view.
		NewHomeActivity mainActivity = (NewHomeActivity)context;
		LayoutInflater  layoutInflater  = (LayoutInflater)mainActivity.getSystemService(mainActivity.LAYOUT_INFLATER_SERVICE);
		View popupAdView = layoutInflater.inflate(R.layout.pop_ads, null);
		// Full-screen and focusable, so the popup takes touch and back-key input until it is
		// dismissed.
		PopupWindow popupWindow = new PopupWindow(popupAdView,LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT,
				true);			
		popupWindow.showAtLocation((View) mainActivity.findViewById(R.id.lay_home),
				Gravity.CENTER, 0, 0);

		ImageUtils.setBackground(this.context,popupAdView.findViewById(R.id.ads_content), new BitmapDrawable(img));

		popupAdView.findViewById(R.id.ads_content).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();		
				// Needs loadedAds from a successful load with at least one item; the URL goes to
				// whichever app handles ACTION_VIEW for it.
				String url = loadedAds.getItems()[0].getUrl();
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				context.startActivity(intent);	
			}
		});
		
		popupAdView.findViewById(R.id.ads_close).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();	
			}
		});

	}

	public void showDialogAds(final Context context, final Bitmap img)
	{
		// Uses the same pop_ads layout as the popup, but inside a translucent dialog without a
		// title.
		final Dialog dialog = new Dialog(context,android.R.style.Theme_Translucent_NoTitleBar);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.pop_ads);
	
		dialog.findViewById(R.id.ads_close).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();	
			}
		});		
		View view = dialog.findViewById(R.id.ads_content);

		ImageUtils.setBackground(this.context, view, new BitmapDrawable(img));

		dialog.findViewById(R.id.ads_content).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();	
				String url = loadedAds.getItems()[0].getUrl();
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				context.startActivity(intent);	
			}
		});
		// Applied after setContentView and before show, so the dialog window wraps the ad view's
		// size.
		dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
		dialog.show();

	}	


}
