/*
 * Shows the result of a Volley image load in an ImageView, as its image or its background, with a
 * placeholder drawable on error or when no bitmap is ready. An update happens only while the view
 * is still reachable and its tag equals the request URL.
 */
package com.oblanix.bbtim.request;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.oblanix.bbtim.R;
import com.oblanix.bbtim.camera.BitmapUtil;

import java.lang.ref.WeakReference;

public class ImageViewListener implements ImageLoader.ImageListener {

	/**
	 * Weak, so a pending load does not keep the view alive.
	 */
	WeakReference<ImageView> viewRef;
	Context context;
	boolean useBackground = false;
	boolean isLoaded = false;
	String requestUrl;
	
	public ImageViewListener(ImageView view, Context c){
		viewRef = new WeakReference<ImageView>(view);
		context = c;
	}
	
	public ImageViewListener(ImageView view, Context c, boolean b){
		viewRef = new WeakReference<ImageView>(view);
		context = c;
		useBackground = b;
	}
	
	@Override
	public void onErrorResponse(VolleyError error) {
		// requestUrl is null when no response arrived first, and the placeholder is then shown
		// without the tag check.
		if(viewRef.get() != null && (requestUrl == null || requestUrl.equals(viewRef.get().getTag()))){
			if(useBackground)
				viewRef.get().setBackgroundResource(R.drawable.im_img_cache);
			else
				viewRef.get().setImageResource(R.drawable.im_img_cache);
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
		requestUrl = response.getRequestUrl();
		if(viewRef.get() != null){
			final ImageView view = viewRef.get();
			// The view's tag must be a non-null String set to the URL before loading, or this line
			// throws.
			if(((String) view.getTag()).equals(response.getRequestUrl())){
				if(response.getBitmap() != null){
					if(useBackground)
						BitmapUtil.setBackground(context, view, new BitmapDrawable(response.getBitmap()));
					else
						view.setImageBitmap(response.getBitmap());
				} else {
					if(useBackground)
						view.setBackgroundResource(R.drawable.im_img_cache);
					else
						view.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.im_img_cache));
				}
			}
		}
	}

}
