/*
 * A worker-thread task that fetches a rounded network bitmap through the loader and posts it to
 * the given handler as the message's obj. The handler then applies it on its own thread, and a
 * null result is sent as well.
 */
package com.welretor.util.image;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

final class BitmapLoadRunnable implements Runnable {
	private final String url;
	private final int reqWidth;
	private final int reqHeight;

	private final Handler handler;
	
	private ImageLoader2 loader;

	BitmapLoadRunnable(ImageLoader2 imageLoader, String url,
			int reqWidth, int reqHeight, Handler handler) {
		this.loader = imageLoader;
		this.url = url;
		this.reqWidth = reqWidth;
		this.reqHeight = reqHeight;
		this.handler = handler;
	}

	@Override
	public final void run() {
		Bitmap b = loader.loadNetworkRoundedBitmap(url, reqWidth, reqHeight);
		// obtain reuses a pooled Message instead of allocating a new one for each load.
		final Message message = Message.obtain();
		message.obj = b;
		handler.sendMessage(message);
	}
}
