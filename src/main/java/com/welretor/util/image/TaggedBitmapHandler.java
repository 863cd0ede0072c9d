/*
 * Handler that shows a loaded bitmap as it is, on its creating thread, only while the view's key
 * equals url followed by suffix.
 */
package com.welretor.util.image;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

final class TaggedBitmapHandler extends Handler {
	private ImageLoader2 loader;
	private final ImageView view;
	private final String url;
	private final String suffix;

	TaggedBitmapHandler(ImageLoader2 loader, ImageView view, String url,
			String suffix) {
		this.loader = loader;
		this.view = view;
		this.url = url;
		this.suffix = suffix;
	}

	@Override
	public final void handleMessage(Message message) {
		String urlTag = loader.viewKeys.get(view);
		// With url a.jpg and suffix _s the tag must be a.jpg_s, and a null suffix needs a.jpgnull.
		// Otherwise the stale result is dropped.
		if (urlTag != null && urlTag.equals(url + suffix)) {
			if (message.obj != null) {
				view.setImageBitmap((Bitmap) message.obj);
			} else {
				if (loader.errorBitmap != null)
					view.setImageBitmap(loader.errorBitmap);
				else
					view.setImageBitmap(loader.placeholderBitmap);
			}
		}
	}
}
