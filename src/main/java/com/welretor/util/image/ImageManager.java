/*
 * The singleton is created lazily with double-checked locking on a volatile field, so concurrent
 * first calls share one instance. The memory cache limit is one eighth of the maximum heap in KB;
 * for example, a 256 MB heap gives 262144 / 8 = 32768 KB. This matches the KB units the LRU cache
 * uses to size its entries.
 */
package com.welretor.util.image;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Process-wide holder for the soft-reference cache, the memory cache and a five-thread executor.
 */
public class ImageManager {
	
	private static volatile ImageManager instance;
	BitmapCache softCache = BitmapCache.getInstance();
	private ExecutorService executor = Executors.newFixedThreadPool(5);
	@SuppressLint("NewApi")
	private BitmapLruCache memoryCache = 
			new BitmapLruCache(
					this, (int) (Runtime.getRuntime().maxMemory() / 1024) / 8);

	private ImageManager() {
	}
	
	@SuppressWarnings("deprecation")
	protected static int bytesPerPixel(Bitmap.Config config) {
        // Configs not listed here keep the default of 8 bits; ARGB_8888 gives 32 / 8 = 4 bytes.
        int bitsPerPixel = 8;
        switch(config) {
        case ALPHA_8:
                bitsPerPixel = 8;
                break;
        case ARGB_4444:
                bitsPerPixel = 16;
                break;
        case ARGB_8888:
                bitsPerPixel = 32;
                break;
        case RGB_565:
                bitsPerPixel = 16;
                break;
     }
     return bitsPerPixel / 8;

	}
	
	public static ImageManager getInstance(){
        if(instance == null) {
            synchronized (ImageManager.class) {
                if(instance == null) {
                    instance = new ImageManager();
                }
            }
        }

        return instance;
    }
	
	protected BitmapLruCache getMemoryCache(){
		return this.memoryCache;
	}
	
	public ExecutorService getExecutor(){
		return this.executor;
	}
	
	protected BitmapCache getSoftCache(){
		return this.softCache;
	}
	
	protected void shutdownExecutor(){
		try {
			if (this.executor != null) {
				this.executor.shutdown();
				// shutdownNow, called right after shutdown, also interrupts running tasks and
				// drops queued ones.
				this.executor.shutdownNow();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
				
	}
	
	protected void releaseExecutor(){
		try {
			// After this, getExecutor returns null until nothing reassigns the field.
			if(this.executor != null)
				this.executor = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
