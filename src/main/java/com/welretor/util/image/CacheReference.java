/*
 * A soft reference to a cached bitmap that keeps its key, so the key is still at hand after the
 * bitmap is cleared and the reference is queued.
 */
package com.welretor.util.image;

import android.graphics.Bitmap;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;

final class CacheReference extends SoftReference<Bitmap> {
	final String key;

	CacheReference(BitmapCache owner, Bitmap value, ReferenceQueue queue,
			String key) {
		super(value, queue);
		this.key = key;
	}
}
