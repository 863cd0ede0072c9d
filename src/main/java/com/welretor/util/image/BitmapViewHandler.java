/*
 * Shows a loaded bitmap on the thread that created this Handler, after
 * BitmapHelper.makeRoundBitmap reshapes it to the stored width and height.
 */
package com.welretor.util.image;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

final class BitmapViewHandler extends Handler {
	private ImageLoader2 loader;
	private final ImageView view;
	private final String url;
	private final int width;
	private final int height;

	BitmapViewHandler(ImageLoader2 loader, ImageView view, String url,
			int width, int height) {
		this.loader = loader;
		this.view = view;
		this.url = url;
		this.width = width;
		this.height = height;
	}

	@Override
	public final void handleMessage(Message message) {
		String urlTag = loader.viewKeys.get(view);
		// The view's current key must still equal url. If the view was given another url
		// meanwhile, the late result is dropped so it cannot replace the newer image.
		if (urlTag != null && urlTag.equals(url)) {
			if (message.obj != null) {
				view.setImageBitmap(BitmapHelper.makeRoundBitmap(url,
						(Bitmap) message.obj, width, height));
			} else {
				if (loader.errorBitmap != null)
					view.setImageBitmap(loader.errorBitmap);
				else
					view.setImageBitmap(loader.placeholderBitmap);
			}
		}
	}
}
