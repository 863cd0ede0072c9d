/*
 * Static helpers that decode, scale, allocate, round-crop and save bitmaps, passing their results
 * through the two cache levels held by the ImageManager singleton. Every lookup goes through
 * lookupBitmap, which checks the LRU memory cache first, then the soft cache, and promotes
 * soft-cache hits into the memory cache. cacheBitmap writes to the memory cache only when that
 * lookup misses. The allocation and scaling helpers catch OutOfMemoryError, request garbage
 * collection and finalization, then retry once, returning null if the retry also fails. The two
 * round helpers crop the centered square of the shorter side, mask it to a circle and draw a thin
 * white ring around it.
 */
package com.welretor.util.image;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapHelper {

	/**
	 * Both caches are fetched from the ImageManager singleton when this class initializes, so
	 * every helper here shares the same two instances.
	 */
	private static final BitmapCache softCache = ImageManager.getInstance().getSoftCache();
	private static final BitmapLruCache memoryCache = ImageManager.getInstance().getMemoryCache();

	public final static CompressFormat JPEG_FORMAT = Bitmap.CompressFormat.JPEG;
	public final static CompressFormat PNG_FORMAT = Bitmap.CompressFormat.PNG;

	

	protected static Bitmap createCachedBitmap(int width, int height, String key, Bitmap source)
	{
		Bitmap bmp = null;
		
		// The key is the decimal string of width + height + current milliseconds; for example,
		// width 100 and height 200 at time 1000 give "1300".
		String cacheKey = String.valueOf(width + height 
						+ System.currentTimeMillis());
		
		bmp = getCachedBitmap(cacheKey);
		if (bmp == null) {
			try {
				// The new bitmap is blank and takes only its pixel format from source.
				bmp = Bitmap.createBitmap(width, height, 
						source.getConfig());
				cacheBitmap(cacheKey, bmp);
			} catch (OutOfMemoryError e) {
				if (bmp != null && !bmp.isRecycled()) {
					bmp.recycle();
					bmp = null;
				}
				// After a failed allocation, this asks for collection and finalization so the
				// single retry below has a chance at more free heap; if that retry also fails,
				// null is returned.
				System.gc();
				System.runFinalization();
				try {
					bmp = Bitmap.createBitmap(width, height, 
							source.getConfig());
					cacheBitmap(cacheKey, bmp);
				} catch (OutOfMemoryError e2) {
					if (bmp != null && !bmp.isRecycled()) {
						bmp.recycle();
						bmp = null;
					}
					System.gc();
					System.runFinalization();
				}
			}
		}
		
		return bmp;
	}
	
	/**
	 * Opens the asset by its path relative to the assets root. Returns null when opening or
	 * reading throws IOException, or when the data cannot be decoded.
	 */
	protected static Bitmap loadAssetBitmap(Context context, String fileName)
	{
		Bitmap bitmap = null;
		AssetManager am = context.getResources().getAssets();
		try {
            InputStream is = am.open(fileName);
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
		return bitmap;
        
	}

	protected static Bitmap scaleBitmap(Bitmap source, String key,
			float scale) {
		Bitmap scaledBitmap = null;

		// The key joins scale, key and the current time; for example, 0.5, "a" and 1000 give
		// "0.5a1000".
		String cacheKey = String.valueOf(new StringBuilder(String
				.valueOf(scale)).append(key).append(
				System.currentTimeMillis()));
		
		scaledBitmap = getCachedBitmap(cacheKey);
		if (scaledBitmap == null) {
			Matrix matrix = new Matrix();
			matrix.postScale(scale, scale);
			try {
				// Scales uniformly with filtering; a 400x300 source at scale 0.5 gives a 200x150
				// bitmap.
				scaledBitmap = Bitmap.createBitmap(source, 0, 0,
						source.getWidth(),
						source.getHeight(), matrix, true);
				cacheBitmap(cacheKey, scaledBitmap);
			} catch (OutOfMemoryError e) {
				if (scaledBitmap != null && !scaledBitmap.isRecycled()) {
					scaledBitmap.recycle();
					scaledBitmap = null;
				}
				System.gc();
				System.runFinalization();

				try {
					scaledBitmap = Bitmap.createBitmap(source, 0, 0,
							source.getWidth(),
							source.getHeight(), matrix, true);
					cacheBitmap(cacheKey, scaledBitmap);
				} catch (OutOfMemoryError e2) {
					if (scaledBitmap != null
							&& !scaledBitmap.isRecycled()) {
						scaledBitmap.recycle();
						scaledBitmap = null;
					}
					System.gc();
					System.runFinalization();
				}
			}
		}
		return scaledBitmap;
	}

	/**
	 * width and height are the caller's requested size, not the bitmap's own size, and they define
	 * the crop rectangle. Returns null on OutOfMemoryError or any other exception.
	 */
	protected static Bitmap makeRoundBitmap(String key, Bitmap bitmap,
			int width, int height) {
		Bitmap outBitmap = null;
		float radius, left, right, bottom, dst_right, dst_bottom;

		try {
			// crop to a centered square whose side is the shorter edge
			if (width <= height) {
				radius = width / 2;
				left = 0f;
				right = bottom = dst_right = dst_bottom = width;
				height = width;
			} else
			{
				// Worked case: width 300 and height 200 give radius 100, left 50 and right 250, so
				// source rect (50,0,250,200) is drawn into (0,0,200,200).
				radius = height / 2;
				left = (width - height) / 2;
				right = width - left;
				bottom = dst_right = dst_bottom = height;
				width = height;
			}

			
			try {
				// A round bitmap already cached under key + "round" is returned as is, and all
				// drawing is skipped.
				if (getCachedBitmap(String.valueOf(new StringBuilder(String
						.valueOf(key)).append("round"))) != null) {
					outBitmap = getCachedBitmap(String.valueOf(new StringBuilder(
							String.valueOf(key)).append("round")));
				} else {
					// Both sides are equal after the crop step, so the order of the size arguments
					// has no effect.
					Bitmap roundBitmap = Bitmap.createBitmap(height, width,
							Bitmap.Config.ARGB_4444);

					Canvas canvas = new Canvas(roundBitmap);
					final Paint paint = new Paint();
					final Rect srcRect = new Rect((int) left, 0,
							(int) right, (int) bottom);
					final Rect dstRect = new Rect(0, 0, (int) dst_right,
							(int) dst_bottom);
					final RectF rect = new RectF(dstRect);

					paint.setAntiAlias(true);

					canvas.drawARGB(0, 0, 0, 0);
					paint.setColor(0xffffffff);
					paint.setStrokeWidth(4.0f);
					// A rounded rectangle whose corner radius is half its side is a filled circle.
					// Integer halving means an odd side such as 201 gets radius 100.
					canvas.drawRoundRect(rect, radius, radius, paint);

					// SRC_IN keeps the bitmap's pixels only where the circle was painted, so the
					// corners stay transparent.
					paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
					canvas.drawBitmap(bitmap, srcRect, dstRect, paint);

					// reset clears the transfer mode and anti-alias flag so the ring is drawn
					// normally over the masked image.
					paint.reset();

					paint.setColor(Color.WHITE);
					paint.setStyle(Style.STROKE);
					paint.setStrokeWidth(2);
					paint.setAntiAlias(true);

					// Draws a 2-pixel white ring with its radius inset by one pixel, keeping the
					// stroke inside the square.
					canvas.drawCircle(height / 2, height / 2,
							height / 2 - 1, paint);

					// The source is stored under the plain key and the round result under key +
					// "round". cacheBitmap leaves any existing entry under either key in place.
					cacheBitmap(key, bitmap);
					cacheBitmap(String.valueOf(new StringBuilder(String
							.valueOf(key)).append("round")), roundBitmap);
					outBitmap = roundBitmap;
				}

			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return outBitmap;
	}

	/**
	 * On a cache hit, the stream is not read at all. There is only one decode attempt, and an
	 * OutOfMemoryError gives null.
	 */
	protected static Bitmap decodeStreamCached(String key, InputStream is,
			Rect outPadding, BitmapFactory.Options opts) {
		Bitmap bitmap = getCachedBitmap(key);

		if (bitmap == null) {
			try {
				bitmap = BitmapFactory.decodeStream(is, outPadding, opts);
				cacheBitmap(key, bitmap);
			} catch (OutOfMemoryError e) {
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
					bitmap = null;
				}
				System.gc();

			}
		}

		return bitmap;
	}

	/**
	 * Adds only when no entry exists, so an existing entry is never replaced. The lookup may first
	 * copy a soft-cache hit into the memory cache.
	 */
	protected static void cacheBitmap(String key, Bitmap bitmap) {

		System.out.println("mMemoryCache 缓存==============================: "
				+ (memoryCache == null));
		if (getCachedBitmap(key) == null) {
			memoryCache.put(key, bitmap);
		}
	}

	protected static boolean saveBitmap(Bitmap bitmap,
			CompressFormat format, File file, int maxKb) {
		boolean ret = false;
		// A null bitmap or file returns false without touching the disk.
		if (bitmap != null && file != null) {
			try {
				// A path with no parent directory makes dir null. The exception that follows is
				// caught below, and false is returned.
				File dir = file.getParentFile();
				if (!dir.exists()) {
					dir.mkdirs();
				}
				if (!file.exists()) {
					file.createNewFile();
				}

				// If the path names an existing directory, nothing is written and false is
				// returned.
				if (file.isFile()) {
					format = (format == null) ? JPEG_FORMAT : format;
					maxKb = maxKb <= 0 ? 100 : maxKb;
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					bitmap.compress(format, 80, baos);
					// too large: retry once at the lowest quality
					if (baos.toByteArray().length / 1024 > maxKb) {
						baos.reset();
						bitmap.compress(format, 10, baos);
					}
					FileOutputStream fos = new FileOutputStream(file);
					try {
						fos.write(baos.toByteArray());
						fos.flush();
					} finally {
						fos.close();
					}
					baos.close();
					// Cached under the file's absolute path so a later lookup by that path can
					// find it.
					cacheBitmap(file.getAbsolutePath(), bitmap);
					ret = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	protected static boolean saveBitmap(Bitmap bitmap, CompressFormat format,
			String pathName, int maxKb) {
		return saveBitmap(bitmap, format, new File(pathName), maxKb);
	}

	protected static boolean saveBitmapToDir(Bitmap bitmap,
			CompressFormat format, String dir, String fileName, int maxKb) {
		// dir and fileName are joined with no separator, so dir must end with one, as in
		// "/data/img/" + "a.png".
		return saveBitmap(bitmap, format, new File(
				String.valueOf(new StringBuilder(String.valueOf(dir)).append(fileName))),
				maxKb);
	}

	/**
	 * Applies the same crop, mask and ring as makeRoundBitmap, but to an asset, at ARGB_8888 and
	 * without caching. An asset that fails to load leads to a caught exception and a null result.
	 */
	protected static Bitmap createRoundAssetBitmap(Context context,
			String fileName) {

		Bitmap outBitmap = null;
		float radius, left, right, bottom, dst_right, dst_bottom;

		try {
			Bitmap bitmap = null;
			bitmap = loadAssetBitmap(context, fileName);
			
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
					
			// crop to a centered square whose side is the shorter edge
			if (width <= height) {
				radius = width / 2;
				left = 0f;
				right = bottom = dst_right = dst_bottom = width;
				height = width;
			} else
			{
				radius = height / 2;
				left = (width - height) / 2;
				right = width - left;
				bottom = dst_right = dst_bottom = height;
				width = height;
			}

			outBitmap = Bitmap.createBitmap(width, height,
					Bitmap.Config.ARGB_8888);
			
			Canvas canvas = new Canvas(outBitmap);
			final Paint paint = new Paint();
			final Rect srcRect = new Rect((int) left, 0,
					(int) right, (int) bottom);
			final Rect dstRect = new Rect(0, 0, (int) dst_right,
					(int) dst_bottom);
			final RectF rect = new RectF(dstRect);

			paint.setAntiAlias(true);

			canvas.drawARGB(0, 0, 0, 0);
			paint.setColor(0xffffffff);
			paint.setStrokeWidth(4.0f);
			canvas.drawRoundRect(rect, radius, radius, paint);

			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(bitmap, srcRect, dstRect, paint);

			paint.reset();

			paint.setColor(Color.WHITE);
			paint.setStyle(Style.STROKE);
			paint.setStrokeWidth(2);
			paint.setAntiAlias(true);

			// width equals height here, so the center and radius both come from the square's side.
			canvas.drawCircle(width / 2, width / 2, width / 2 - 1,
					paint);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return outBitmap;
	}

	/**
	 * Delegates to lookupBitmap, so it has the same side effect of promoting soft-cache hits.
	 */
	protected static Bitmap getCachedBitmap(String key) {
		Bitmap bitmap = null;

		bitmap = lookupBitmap(key);
		return bitmap;
	}

	/**
	 * Looks in the memory cache first, then the soft cache. A soft-cache hit is copied into the
	 * memory cache. Returns null when both miss.
	 */
	protected static Bitmap lookupBitmap(String key) {
		Bitmap bitmap = null;
		synchronized (memoryCache) {
			bitmap = memoryCache.get(key);
			if (bitmap != null) {
				// re-insert to mark the entry as most recently used
				memoryCache.remove(key);
				memoryCache.put(key, bitmap);
				bitmap = memoryCache.get(key);
				return bitmap;
			}
		}

		synchronized (memoryCache) {
			// On a memory miss, the soft cache is read while the same memoryCache lock is held, so
			// promotion does not interleave with other lookups here.
			bitmap = ImageManager.getInstance().getSoftCache().take(key);
			if (bitmap != null) {
				memoryCache.put(key, bitmap);
				bitmap = memoryCache.get(key);
			}
		}
		return bitmap;
	}
	
	/**
	 * Reads only the soft cache and skips the memory cache. A null url gives null.
	 */
	public Bitmap getBitmap(String url) {
		return  url != null ? softCache.take(url) : null;
	}



}
