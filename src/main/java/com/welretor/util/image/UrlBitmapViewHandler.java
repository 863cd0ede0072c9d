/*
 * Applies a loaded bitmap to its ImageView only while the loader's viewKeys still maps that view
 * to this url. A bitmap first goes through loader.roundBitmap with the view's measured width and
 * the url. A null bitmap falls back to errorBitmap, then to placeholderBitmap.
 */
package com.welretor.util.image;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

final class UrlBitmapViewHandler extends Handler {
	private ImageLoader2 loader;
	private final ImageView view;
	private final String url;

	UrlBitmapViewHandler(ImageLoader2 loader, ImageView view, String url) {
		this.loader = loader;
		this.view = view;
		this.url = url;
	}

	@Override
	public final void handleMessage(Message message) {
		String urlTag = loader.viewKeys.get(view);
		if (urlTag != null && urlTag.equals(url)) {
			if (message.obj != null) {
				// Measured width is 0 if the view has not been measured yet.
				view.setImageBitmap(loader.roundBitmap((Bitmap) message.obj,
						view.getMeasuredWidth(), url));
			} else {
				if (loader.errorBitmap != null)
					view.setImageBitmap(loader.errorBitmap);
				else
					view.setImageBitmap(loader.placeholderBitmap);
			}
		}
	}
}
