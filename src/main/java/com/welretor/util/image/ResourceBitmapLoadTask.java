/*
 * Background job that calls loader.loadNetworkBitmap(url) and sends the bitmap, or null, to the
 * handler in a Message taken from the pool.
 */
package com.welretor.util.image;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

final class ResourceBitmapLoadTask implements Runnable {
	private ImageLoader2 loader;
	private final String url;
	private final Handler handler;

	ResourceBitmapLoadTask(ImageLoader2 loader, final String url, final Handler handler) {
		this.loader = loader;
		this.url = url;
		this.handler = handler;
	}

	@Override
	public final void run() {
		Bitmap bitmap = null;
		bitmap = loader.loadNetworkBitmap(url);
		Message message = Message.obtain();
		message.obj = bitmap;
		handler.sendMessage(message);
	}
}
