/*
 * Runnable that asks the loader for resource id at the requested width and height, then sends the
 * bitmap to the handler as message.obj. A null result is sent as is, and the receiving handler
 * treats it as a failed load. Sending through the handler moves the result onto that handler's
 * looper thread.
 */
package com.welretor.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

final class LoadTask implements Runnable {
	private ImageLoader2 loader;
	private final Context context;
	private final int id;
	private final int reqWidth;
	private final int reqHeight;
	private final Handler handler;

	LoadTask(ImageLoader2 loader, Context context, int id, int reqWidth,
			int reqHeight, Handler handler) {
		this.loader = loader;
		this.context = context;
		this.id = id;
		this.reqWidth = reqWidth;
		this.reqHeight = reqHeight;
		this.handler = handler;
	}

	@Override
	public final void run() {
		Bitmap bitmap = loader.loadResourceWithConfig(context, id, reqWidth,
				reqHeight);
		// obtain reuses pooled messages rather than allocating one per load.
		Message message = Message.obtain();
		message.obj = bitmap;
		handler.sendMessage(message);
	}
}
