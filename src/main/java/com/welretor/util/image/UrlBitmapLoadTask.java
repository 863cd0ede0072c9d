/*
 * Background job that calls loader.loadFileOrUrl(url, key, extra) and passes the bitmap, or null,
 * to the handler in a pooled Message. The handler then handles it on its own thread.
 */
package com.welretor.util.image;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

final class UrlBitmapLoadTask implements Runnable {
	private ImageLoader2 loader;
	private final String url;
	private final String key;

	private final String extra;

	private final Handler handler;

	UrlBitmapLoadTask(ImageLoader2 loader, final String url,
			final String key, final String extra, final Handler handler) {
		this.loader = loader;
		this.url = url;
		this.key = key;
		this.extra = extra;
		this.handler = handler;
	}

	@Override
	public final void run() {
		Bitmap bitmap = null;
		bitmap = loader.loadFileOrUrl(url, key, extra);
		Message message = Message.obtain();
		message.obj = bitmap;
		handler.sendMessage(message);
	}
}
