/*
 * On the handler's thread, sets the loaded bitmap on the view only if the loader still maps this
 * view to this request's key. A null result falls back to the error bitmap, then the placeholder.
 */
package com.welretor.util.image;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

final class ImageViewHandler extends Handler {
	private final ImageView imageView;
	private final int key;

	private ImageLoader2 loader;

	ImageViewHandler(ImageLoader2 imageLoader,
			ImageView imageView, int key) {
		this.loader = imageLoader;
		this.imageView = imageView;
		this.key = key;
	}

	@Override
	public final void handleMessage(Message msg) {
		String currentImageUrl = loader.viewKeys.get(
				imageView);
		// The int key is compared as its decimal string, so a view reassigned to a newer key keeps
		// its newer image.
		if (currentImageUrl != null && currentImageUrl.equals(String.valueOf(key))) {
			if (msg.obj != null) {
				imageView.setImageBitmap((Bitmap) msg.obj);
			} else if (loader.errorBitmap != null) {
				imageView.setImageBitmap(loader.errorBitmap);
			} else {
				imageView.setImageBitmap(loader.placeholderBitmap);
			}
		}
	}
}
