/*
 * Like LoadTask but with no requested size: it loads resource id through loader.loadResource and
 * sends the bitmap, null included, to the handler as message.obj.
 */
package com.welretor.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

final class ResourceLoadTask implements Runnable {
	private ImageLoader2 loader;
	private final Context context;
	private final int id;
	private final Handler handler;

	ResourceLoadTask(ImageLoader2 loader, Context context, int id,
			Handler handler) {
		this.loader = loader;
		this.context = context;
		this.id = id;
		this.handler = handler;
	}

	@Override
	public final void run() {
		Bitmap bitmap = loader.loadResource(context, id);
		Message message = Message.obtain();
		message.obj = bitmap;
		handler.sendMessage(message);
	}
}
