/*
 * Shows a loaded bitmap after loader.roundBitmapWithConfig processes it with the view's measured
 * width, the url and the stored width, provided the view is still keyed to url.
 */
package com.welretor.util.image;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

final class MeasuredBitmapViewHandler extends Handler {
	private ImageLoader2 loader;
	private final ImageView view;
	private final String url;
	private final int width;

	MeasuredBitmapViewHandler(ImageLoader2 loader, ImageView view, String url,
			int width) {
		this.loader = loader;
		this.view = view;
		this.url = url;
		this.width = width;
	}

	@Override
	public final void handleMessage(Message message) {
		String urlTag = loader.viewKeys.get(view);
		if (urlTag != null && urlTag.equals(url)) {
			if (message.obj != null) {
				// The measured width is read on delivery, not at request time, and it is 0 before
				// the view has been measured.
				view.setImageBitmap(loader.roundBitmapWithConfig(
						(Bitmap) message.obj, view.getMeasuredWidth(), url,
						width));
			} else {
				if (loader.errorBitmap != null)
					view.setImageBitmap(loader.errorBitmap);
				else
					view.setImageBitmap(loader.placeholderBitmap);
			}
		}
	}
}
