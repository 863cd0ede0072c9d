/*
 * Backs Volley's ImageLoader with two stores: the size-limited DiskBasedCache holding encoded
 * bytes, and one image file per URL under the external storage directory. putBitmap writes both;
 * getBitmap reads the cache first and falls back to the file, which toFileName names the same way
 * for reads and writes.
 */
package com.oblanix.bbtim.request;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;

import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.ImageLoader;
import com.oblanix.bbtim.camera.BitmapUtil;

import java.io.File;
import java.io.IOException;

public class BitmapDiskCache extends DiskBasedCache implements ImageLoader.ImageCache{
	
	/**
	 * These paths are relative to the external storage root; only cacheDirPath is read in this
	 * class.
	 */
	public static String cacheDirPath = "/bbt_user/Cache";
	public static String resourceDirPath = "/bbt_user/Resource";
	public static String androidUserDirPath = "/bbt_user/Resource/android_user";
	public static String bgImageDirPath = resourceDirPath+"/android_user/img/bg";
	public static String logDirPath = "/bbt_user/Log";

	public BitmapDiskCache(File rootDirectory, int maxCacheSizeInBytes) {
		super(rootDirectory, maxCacheSizeInBytes);
	}

	public BitmapDiskCache(File rootDirectory) {
		super(rootDirectory);
	}
	

	@Override
	public Bitmap getBitmap(String url) {
		// first look up cache
		Entry cachedImage = get(url);
		Bitmap result = null;
		// A cache miss falls through to the external file, while a cache hit whose bytes fail to
		// decode still yields null.
		if (cachedImage == null) {
			// then look up disk 
			result = loadFromDisk(url);
			if(result == null)
				return null;
		} else 
			result = BitmapFactory.decodeByteArray(cachedImage.data, 0, cachedImage.data.length);
		
		return result;
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		// put to cache first
		Entry cachedImage = new Entry();
		cachedImage.data = BitmapUtil.toBytes(bitmap);
		put(url, cachedImage);
		//save to disk
		saveToDisk(bitmap, url);
	}

	/**
	 * Width and height are each scaled to target_width, so a 200x100 bitmap with target 50 gets
	 * factors 0.25 and 0.5 and comes out 50x50.
	 */
	public Bitmap scaleBitmap(Bitmap target, int target_width){
        int org_width = target.getWidth();
        int org_height = target.getHeight();
        
        Matrix matrix = new Matrix();
        matrix.postScale(target_width / (float)org_width, target_width / (float)org_height); 
        Bitmap resizedBitmap = Bitmap.createBitmap(target, 0, 0, org_width, org_height, matrix, false);
        return resizedBitmap;
	}

	public Bitmap loadFromDisk(String url){
		Bitmap result = null;
		String filePath = Environment.getExternalStorageDirectory().getAbsolutePath()+cacheDirPath;
		filePath = filePath + "/" + this.toFileName(url);

		// A decode that runs out of memory is swallowed and reported as null, the same as a
		// missing file.
		try {
			File imageFile = new File(filePath);
			if (imageFile.exists())
				result = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
		} catch (OutOfMemoryError e) {
			// use too much memory
		}
		return result;
	}
	
	public void saveToDisk(Bitmap bitmap, String url){
		String filePath = Environment.getExternalStorageDirectory().getAbsolutePath()+cacheDirPath;
		File cacheDir = new File(filePath);
		
		if(! cacheDir.exists())
			cacheDir.mkdirs();
		
		filePath = filePath + "/" + this.toFileName(url);
		File file = new File(filePath);
		
		// already saved in disk, return
		if(file.exists())
			return;
		
		// else , save to disk
		try {
			// A failed write is only printed; by this point putBitmap has already stored the copy
			// in the Volley cache.
			BitmapUtil.saveBitmap(filePath, bitmap, 85);
		} catch (IOException e) {
			// save fail
			e.printStackTrace();
		}
	}
	
	public String toFileName(String url){
		// drop the scheme and host, keep the path
		int pos = url.indexOf('/', 2 + url.indexOf("//"));
		url = url.substring(pos+1);
		
		return url.replace('/', '_');
	}

}
