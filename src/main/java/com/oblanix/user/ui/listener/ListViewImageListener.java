/*
 * Receives Volley image results for a row ImageView that it holds only weakly, so a pending
 * request does not keep a discarded view alive. A result is applied only while the view's tag
 * still equals the request URL, which stops a recycled row from showing another row's image. A
 * bitmap goes to the background when isBg is set, is scaled by ImageUtils.scale when the
 * four-argument constructor was used, and otherwise is set as-is; a missing bitmap or an error
 * puts the image_bg_n placeholder in the same slot.
 */
package com.oblanix.user.ui.listener;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.oblanix.user.R;
import com.oblanix.user.common.ImageUtils;

import java.lang.ref.WeakReference;

public class ListViewImageListener implements ImageLoader.ImageListener{

	WeakReference<ImageView> mImageView;
	Context mContext;
	boolean isBg = false ;
	boolean scaleToScreenWidth = false ;
	float scale;
	/**
	 * Set only in onResponse, so an error before any response skips the tag check and always draws
	 * the placeholder.
	 */
	String mRequestUrl;
	
	public ListViewImageListener(ImageView image, Context context)
	{
		mImageView = new WeakReference<ImageView>(image) ;
		mContext = context;
	}
	
	public ListViewImageListener(ImageView image, Context context, boolean isBg)
	{
		mImageView = new WeakReference<ImageView>(image) ;
		mContext = context;
		this.isBg = isBg ;
	}
	
	
	public ListViewImageListener(ImageView image, Context context, boolean isBg, float scale)
	{
		mImageView = new WeakReference<ImageView>(image) ;
		mContext = context;
		this.isBg = isBg ;
		this.scale = scale ;
		// Scaling is enabled only here, and isBg still wins in onResponse, so passing true for
		// isBg disables the scaling.
		this.scaleToScreenWidth = true ;
	}
	
	@Override
	public void onErrorResponse(VolleyError arg0) {
		
		 
		if (mImageView.get() != null) {
			// The view has been reused for another URL, so this failure must not overwrite it.
			if (mRequestUrl != null && !mRequestUrl.equals(mImageView.get().getTag()))
				return;
			if(isBg)
			{
				mImageView.get().setBackgroundResource(R.drawable.image_bg_n);
			}else{
				mImageView.get().setImageResource(R.drawable.image_bg_n);
			}
		}
		
	}

	@SuppressLint("NewApi")
	@Override
	public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
		 // Volley's ImageLoader calls this at once with a null bitmap when the image is not
		 // cached, then again when it arrives, so the null branch below shows the placeholder
		 // while loading.
		 mRequestUrl = response.getRequestUrl();
		 
		 if (mImageView.get() != null) {
			 ImageView image = mImageView.get() ;	
			 String tag = (String)image.getTag() ;
			 
			 
			 // The caller must tag the ImageView with the exact request URL as a String before
			 // loading; a different tag means the row now shows another item.
			 if(tag.equals(response.getRequestUrl()))
			 {
				 if (response.getBitmap() != null) {
						
					 
					   if(isBg)
					   {
						   ImageUtils.setBackgroundDrawable(mContext, image, new BitmapDrawable(response.getBitmap())) ;
						
					   }else if(scaleToScreenWidth ){
						   
						    Bitmap bitmap = ImageUtils.scale(response.getBitmap(), mContext, scale) ;
						   
						    image.setImageBitmap(bitmap) ; 
						}
						else{
							
							image.setImageBitmap(response.getBitmap()) ; 
						}
						
					}else{
						if(isBg)
							image.setBackgroundResource(R.drawable.image_bg_n);
						else 
							{
							
							// The placeholder is decoded into a bitmap so it goes through the same
							// setImageBitmap path as a loaded image.
							Bitmap bitmapSource = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.image_bg_n);
						    	
							image.setImageBitmap(bitmapSource);
							}
					}
			 }
			 
		 }
		 
		 
		 
	}

}
