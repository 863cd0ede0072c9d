/*
 * Handles a load result on the handler's thread by checking that the loader still maps the view to
 * this key. If it does, the bitmap is rounded to the requested size before display; a null result
 * shows the error bitmap or placeholder instead.
 */
package com.welretor.util.image;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

final class ScaledImageViewHandler extends Handler {
	private final ImageView imageView;
	private final String key;
	private final int reqWidth;
	private final int reqHeight;

	private ImageLoader2 loader;

	ScaledImageViewHandler(ImageLoader2 imageLoader,
			ImageView imageView, String key, int reqWidth,
			int reqHeight) {
		this.loader = imageLoader;
		this.imageView = imageView;
		this.key = key;
		this.reqWidth = reqWidth;
		this.reqHeight = reqHeight;
	}

	@Override
	public final void handleMessage(Message msg) {
		String currentImageUrl = loader.viewKeys.get(
				imageView);
		if (currentImageUrl != null && currentImageUrl.equals(key)) {
			if (msg.obj != null) {
				// makeRoundBitmap may return a bitmap cached under key + "round", or null on
				// failure, which clears the view's image.
				imageView.setImageBitmap(
						BitmapHelper.makeRoundBitmap(
						key, (Bitmap) msg.obj, reqWidth, reqHeight));
			} else if (loader.errorBitmap != null) {
				imageView.setImageBitmap(loader.errorBitmap);
			} else {
				imageView.setImageBitmap(loader.placeholderBitmap);
			}
		}
	}
}
