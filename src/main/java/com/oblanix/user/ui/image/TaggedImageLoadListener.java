/*
 * Like ImageLoadListener, it puts a Volley bitmap or the image_bg_n placeholder into an ImageView,
 * as image or background, optionally with rounded corners. It also checks the view's tag, so a
 * view reused for another URL does not take results meant for an earlier request. onResponse
 * records the request URL, and onErrorResponse uses it to apply the same tag check.
 */
package com.oblanix.user.ui.image;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.oblanix.user.R;
import com.oblanix.user.common.ImageUtils;
import com.oblanix.user.common.AppUtils;

import java.lang.ref.WeakReference;

/**
 * listener for Image loading
 */
public class TaggedImageLoadListener implements ImageLoader.ImageListener {
    WeakReference<ImageView> imageRef;
    Context context;
    boolean useBackground = false;
    boolean roundCorners = false;
    float cornerRadius;
    /**
     * Set on every onResponse. ImageLoader.get sends an immediate onResponse before the request
     * runs, so this is normally set by the time an error arrives.
     */
    String requestUrl;

    public TaggedImageLoadListener(ImageView imageView, Context context) {
        this.imageRef = new WeakReference<ImageView>(imageView);
        this.context = context;
    }

    public TaggedImageLoadListener(ImageView imageView, Context context, boolean useBackground) {
        this.imageRef = new WeakReference<ImageView>(imageView);
        this.context = context;
        this.useBackground = useBackground;
    }

    public TaggedImageLoadListener(ImageView imageView, Context context, boolean useBackground, float cornerRadius) {
        this.imageRef = new WeakReference<ImageView>(imageView);
        this.context = context;
        this.useBackground = useBackground;
        this.cornerRadius = cornerRadius;
        this.roundCorners = true;
    }

    /**
     * An error shows the placeholder only if the view is still tagged with the URL this listener requested.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        if (imageRef.get() != null && (requestUrl == null || requestUrl.equals(imageRef.get().getTag()))) {
            if (useBackground) {
                imageRef.get().setBackgroundResource(R.drawable.image_bg_n);
            } else {
                imageRef.get().setImageResource(R.drawable.image_bg_n);
            }
        }
    }

    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    @Override
    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
        // Recorded before the view check, so a later error can still compare against it even if
        // this response was ignored.
        requestUrl = response.getRequestUrl();
        if (imageRef.get() != null) {
            ImageView imageView = imageRef.get();
            String imageUrl = (String) imageView.getTag();
            // For example, a view first tagged with URL A and then retagged with URL B ignores the
            // late response for A and keeps showing B's content.
            if (imageUrl.equals(response.getRequestUrl())) {
                // A null bitmap is the immediate response for an uncached image, so the
                // placeholder shows until the real bitmap arrives for the same tag.
                if (response.getBitmap() != null) {
                    if (useBackground) {
                        ImageUtils.setBackground(context, imageView, new BitmapDrawable(response.getBitmap()));
                    } else {
                        if (roundCorners) {
                            imageView.setImageBitmap(AppUtils.getRoundedCornerBitmap( response.getBitmap(),context, cornerRadius));
                        }else {
                            imageView.setImageBitmap(response.getBitmap());
                        }
                    }
                } else {
                    if (useBackground) {
                        imageView.setBackgroundResource(R.drawable.image_bg_n);
                    } else {
                        imageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.image_bg_n));
                    }
                }
            }
        }
    }
}
