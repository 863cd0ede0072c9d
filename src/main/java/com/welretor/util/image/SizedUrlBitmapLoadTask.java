/*
 * Background job that calls loader.loadFileOrUrlWithConfig with url, key, extra, width and height,
 * all fixed at construction. It posts whatever comes back, null included, to the handler, whose
 * handleMessage runs on the handler's own thread.
 */
package com.welretor.util.image;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

final class SizedUrlBitmapLoadTask implements Runnable {
	private ImageLoader2 loader;
	private final String url;
	private final String key;
	private final String extra;
	private final int width;

	private final int height;
	private final Handler handler;

	SizedUrlBitmapLoadTask(ImageLoader2 loader, final String url,
			final String key,final String extra,final int width, final int height,
			final Handler handler) {
		this.loader = loader;
		this.url = url;
		this.key = key;
		this.extra = extra;
		this.width = width;
		this.height = height;
		this.handler = handler;
	}

	@Override
	public final void run() {
		Bitmap bitmap = null;
		bitmap = loader.loadFileOrUrlWithConfig(url, key, extra, width, height);
		Message message = Message.obtain();
		message.obj = bitmap;
		handler.sendMessage(message);
	}
}
