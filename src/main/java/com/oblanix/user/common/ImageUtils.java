package com.oblanix.user.common;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.oblanix.bbtim.Util.BitmapUtils;
import com.oblanix.user.KMApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Image helpers: resized-image URLs, drawable setters, local bitmaps and file names.
 */
public class ImageUtils {

	// ---- resized-image URLs ----

	/**
	 * The image server serves a copy of url scaled to size pixels wide when "@<size>w_1l.jpg" is
	 * appended, e.g. ".../a.jpeg" and "200" give ".../a.jpeg@200w_1l.jpg". An empty url is
	 * returned as is.
	 */
	public static String getThumbnailUrl(KMApplication app, String url, String size) {
		if (TextUtils.isEmpty(url)) {
			return url;
		}
		return url + "@" + size + "w_1l.jpg";
	}

	public static String getImageUrl(KMApplication app, String url, String size) {
		return getThumbnailUrl(app, url, size);
	}

	public static String getResizedImageUrl(KMApplication app, String url, String size) {
		return getThumbnailUrl(app, url, size);
	}

	public static String getResizedUrl(KMApplication app, String url, String size) {
		return getThumbnailUrl(app, url, size);
	}

	public static String getScaleImageUrl(KMApplication app, String url, String size) {
		return getThumbnailUrl(app, url, size);
	}

	public static String getSizedImageUrl(KMApplication app, String url, String size) {
		return getThumbnailUrl(app, url, size);
	}

	public static String buildThumbnailUrl(KMApplication app, String url, String size) {
		return getThumbnailUrl(app, url, size);
	}

	// ---- drawable setters ----

	public static void setBackground(Context context, View view, BitmapDrawable drawable) {
		view.setBackground(drawable);
	}

	public static void setBackgroundDrawable(Context context, ImageView view, BitmapDrawable drawable) {
		view.setBackground(drawable);
	}

	public static void setImageDrawable(Context context, ImageView view, BitmapDrawable drawable) {
		view.setImageDrawable(drawable);
	}

	public static void setImageSrc(Context context, ImageView view, BitmapDrawable drawable) {
		view.setImageDrawable(drawable);
	}

	// ---- files and bitmaps ----

	/**
	 * A sampled decode of the file; null if it cannot be decoded.
	 */
	public static Bitmap getBitmapByFile(File file) {
		return BitmapUtils.decodeSampledBitmap(file.getPath());
	}

	public static Bitmap getImageBitmap(File file) {
		return getBitmapByFile(file);
	}

	/**
	 * The file path behind a gallery or file URI, or null if it cannot be found.
	 */
	public static String getPathFromUri(Uri uri, Activity activity) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = activity.getContentResolver().query(uri, projection, null, null, null);
		if (cursor == null) {
			return null;
		}
		String path = null;
		try {
			if (cursor.moveToFirst()) {
				path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
		} finally {
			cursor.close();
		}
		return path;
	}

	/**
	 * Writes a sampled copy of srcPath to dstPath as JPEG at the given quality (0-100).
	 */
	public static void compressImage(Context context, String srcPath, String dstPath, int quality) throws IOException {
		Bitmap bitmap = BitmapUtils.decodeSampledBitmap(srcPath);
		if (bitmap == null) {
			throw new IOException("cannot decode " + srcPath);
		}
		FileOutputStream out = new FileOutputStream(dstPath);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			out.flush();
		} finally {
			out.close();
		}
	}

	/**
	 * Scales the bitmap to the screen width times scale, keeping its aspect ratio.
	 */
	public static Bitmap scale(Bitmap bitmap, Context context, float scale) {
		int width = (int) (context.getResources().getDisplayMetrics().widthPixels * scale);
		int height = width * bitmap.getHeight() / bitmap.getWidth();
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/**
	 * A name from the current time to the millisecond, e.g. "20160125175838674".
	 */
	public static String getTempFileName() {
		return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
	}

	public static String getTimeString() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}
}
