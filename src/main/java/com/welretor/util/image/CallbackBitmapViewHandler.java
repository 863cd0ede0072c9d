/*
 * Delivers a loaded bitmap to an ImageView on the handler's thread. It acts only if the loader's
 * viewKeys still maps that view to this url, so a view since reused for another image is left
 * alone. loadBitmapAfter runs first. A null bitmap shows the loader's errorBitmap, or
 * placeholderBitmap when there is none.
 */
package com.welretor.util.image;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

final class CallbackBitmapViewHandler extends Handler {
	private ImageLoader2 loader;
	private final ImageView view;
	private final String url;
	private final BitmapManager.BitmapManangerCallback callback;

	CallbackBitmapViewHandler(ImageLoader2 loader, ImageView view, String url,
			BitmapManager.BitmapManangerCallback callback) {
		this.loader = loader;
		this.view = view;
		this.url = url;
		this.callback = callback;
	}

	@Override
	public final void handleMessage(Message message) {
		String urlTag = loader.viewKeys.get(view);
		if (urlTag != null && urlTag.equals(url)) {
			if (callback != null)
				callback.loadBitmapAfter(view);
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
