package com.welretor.util.image;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Sized in KB to match the budget computed in ImageManager.
 */
@SuppressLint("NewApi")
public class BitmapLruCache extends LruCache<String, Bitmap> {
	public boolean recycleEnabled = false;
	private ImageManager owner;

	public BitmapLruCache(ImageManager holder, int sizeInKb) {

		super(sizeInKb );
		this.owner = holder;
	}

	@Override
    protected int sizeOf(String key, Bitmap value) {
        return this.sizeInKb(key, value);
    }
	
    /**
     * A bitmap under 1024 bytes counts as 0 KB.
     */
    protected int sizeInKb(String key, Bitmap bitmap) {
        return bitmap.getByteCount() / 1024;
    }

	public void setRecycleEnabled(boolean recycleEnabled){
		synchronized (this) {
			this.recycleEnabled = recycleEnabled;			
		}
	}
	
	/**
	 * Only evictions are written to the soft cache, and this happens before any recycle. Explicit
	 * removal or replacement is not persisted. The bitmap is recycled only when recycleEnabled is
	 * set.
	 */
	protected void onEntryRemoved(boolean evicted, String key,
			Bitmap oldValue, Bitmap newValue) {
		super.entryRemoved(evicted, key, oldValue, newValue);
		if (evicted) {
			// evicted entries move to the soft cache
			owner.softCache.put(key, oldValue);
			if(oldValue != null && !oldValue.isRecycled() && recycleEnabled)
			{
				oldValue.recycle();
			}
		}
	}

	@Override
	protected void entryRemoved(boolean evicted, String key,
			Bitmap oldValue, Bitmap newValue) {
		onEntryRemoved(evicted, key, oldValue, newValue);
	}

}
