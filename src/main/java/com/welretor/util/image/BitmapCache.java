package com.welretor.util.image;

import android.graphics.Bitmap;

import java.lang.ref.ReferenceQueue;
import java.util.Hashtable;

/**
 * Process-wide map from key to a CacheReference registered on queue. Entries whose bitmap has been
 * collected are purged lazily.
 */
public class BitmapCache {
	private static BitmapCache instance;
	// 缓存对应到引用的map
	private Hashtable cache = new Hashtable();
	private ReferenceQueue queue = new ReferenceQueue();

	private BitmapCache() {
	}

	protected static BitmapCache getInstance() {
		if (instance == null)
			instance = new BitmapCache();
		return instance;
	}

	private void clearQueue() {
		CacheReference cr = null;
		// Each reference the collector has enqueued removes its key, unless a later put replaced
		// it. Dead entries stay until the next put or clear.
		while ((cr = (CacheReference) queue.poll()) != null) {
			if (cache.get(cr.key) == cr)
				cache.remove(cr.key);
		}
	}

	/**
	 * Reading removes the entry, so each bitmap can be taken once. Returns null when the key is
	 * absent or the bitmap was already collected.
	 */
	protected Bitmap take(String key) {
		Bitmap rt = null;
		if (cache.containsKey(key)) {
			CacheReference cr = null;
			cr = (CacheReference) cache.get(key);
			rt = cr.get();
			cache.remove(key);
		}
		return rt;
	}

	protected void put(String key, Bitmap value) {
		// Purge first so the map does not fill with dead references. A repeated key replaces the
		// old entry.
		clearQueue();
		CacheReference cr = new CacheReference(this, value, queue, key);
		cache.put(key, cr);
	}

	protected void clear() {
		clearQueue();
		cache.clear();
		// After dropping all entries, asks the VM to collect and finalize so released bitmaps can
		// be reclaimed sooner.
		System.gc();
		System.runFinalization();
		Runtime.getRuntime().runFinalization();
	}
}
