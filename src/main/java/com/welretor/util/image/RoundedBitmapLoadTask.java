/*
 * Background job that calls loader.loadFileWithConfig(url, width, height) and sends the result as
 * message.obj. A null result still sends a message, so the handler can show its fallback image.
 */
package com.welretor.util.image;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

final class RoundedBitmapLoadTask implements Runnable {
	private ImageLoader2 loader;
	private final String url;

	private final int width;

	private final int height;
	private final Handler handler;

	RoundedBitmapLoadTask(ImageLoader2 loader, final String url,
			final int width, final int height, final Handler handler) {
		this.loader = loader;
		this.url = url;
		this.width = width;
		this.height = height;
		this.handler = handler;
	}

	@Override
	public final void run() {
		Bitmap bitmap = null;
		bitmap = loader.loadFileWithConfig(url, width, height);
		Message message = Message.obtain();
		message.obj = bitmap;
		handler.sendMessage(message);
	}
}
