/*
 * Puts a bitmap delivered by Volley's ImageLoader into an ImageView, either as its image or as its
 * background, optionally with rounded corners. The view is held weakly, so a listener still
 * waiting on a request does not keep the view alive. When a response carries no bitmap, the
 * image_bg_n placeholder is shown in the same slot.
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
public class ImageLoadListener implements ImageLoader.ImageListener {
    /**
     * Weak so a pending request does not keep a discarded view in memory; a cleared reference
     * makes onResponse do nothing.
     */
    WeakReference<ImageView> imageRef;
    Context context;
    boolean useBackground = false;
    /**
     * Only the four-argument constructor sets this, together with cornerRadius.
     */
    boolean roundCorners = false;
    float cornerRadius;

    public ImageLoadListener(ImageView imageView, Context context) {
        this.imageRef = new WeakReference<ImageView>(imageView);
        this.context = context;
    }

    public ImageLoadListener(ImageView imageView, Context context, boolean useBackground) {
        this.imageRef = new WeakReference<ImageView>(imageView);
        this.context = context;
        this.useBackground = useBackground;
    }

    public ImageLoadListener(ImageView imageView, Context context, boolean useBackground, float cornerRadius) {
        this.imageRef = new WeakReference<ImageView>(imageView);
        this.context = context;
        this.useBackground = useBackground;
        this.cornerRadius = cornerRadius;
        this.roundCorners = true;
    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }

    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    @Override
    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
        if (imageRef.get() != null) {
            ImageView imageView = imageRef.get();
            // ImageLoader.get delivers an immediate response with a null bitmap when nothing is
            // cached. The placeholder shows until a second call brings the real bitmap.
            if (response.getBitmap() != null) {
                if (useBackground) {
                    // The background path ignores roundCorners, so corners are rounded only when
                    // the bitmap is set as the image.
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
