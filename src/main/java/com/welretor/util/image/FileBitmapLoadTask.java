/*
 * Background job that calls loader.loadFile(url, key) and sends the result, null included, in a
 * pooled Message for delivery on the handler's thread.
 */
package com.welretor.util.image;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

final class FileBitmapLoadTask implements Runnable {
	private ImageLoader2 loader;
	private final String url;
	private final String key;
	private final Handler handler;

	FileBitmapLoadTask(ImageLoader2 loader, final String url,
			final String key, final Handler handler) {
		this.loader = loader;
		this.url = url;
		this.key = key;
		this.handler = handler;
	}

	@Override
	public final void run() {
		Bitmap bitmap = loader.loadFile(url, key);
		Message message = Message.obtain();
		message.obj = bitmap;
		handler.sendMessage(message);
	}
}
