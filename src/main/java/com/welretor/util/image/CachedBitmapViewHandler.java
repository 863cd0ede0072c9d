/*
 * Handler that sets a loaded bitmap on the view unchanged, on its creating thread, while the view
 * is still keyed to url.
 */
package com.welretor.util.image;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

final class CachedBitmapViewHandler extends Handler {
	private ImageLoader2 loader;
	private final ImageView view;
	private final String url;

	CachedBitmapViewHandler(ImageLoader2 loader, ImageView view, String url) {
		this.loader = loader;
		this.view = view;
		this.url = url;
	}

	@Override
	public final void handleMessage(Message message) {
		String urlTag = loader.viewKeys.get(view);
		if (urlTag != null && urlTag.equals(url)) {
			if (message.obj != null) {
				view.setImageBitmap((Bitmap) message.obj);
			} else {
				// A null bitmap shows errorBitmap, or placeholderBitmap when no error image is
				// set.
				if (loader.errorBitmap != null)
					view.setImageBitmap(loader.errorBitmap);
				else
					view.setImageBitmap(loader.placeholderBitmap);
			}
		}
	}
}
