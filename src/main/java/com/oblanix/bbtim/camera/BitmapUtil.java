/*
 * Helpers that turn picture files and content uris into paths, sampled-down bitmaps, JPEG files
 * and PNG bytes. compressToFile chains decodeFile, which brings the longer side down to MAX_SIDE
 * or less, with saveBitmap.
 */
package com.oblanix.bbtim.camera;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具: decoding, compressing and saving pictures.
 */
public class BitmapUtil {

    /** Decoded pictures are sampled down until their longer side is at most this. */
    private static final int MAX_SIDE = 1280;

    /**
     * The file path of a content or file uri, or null when it has none.
     */
    public static String getPathFromUri(Uri uri, Activity activity) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        // A content uri is looked up in the MediaStore data column; a missing cursor or an empty
        // result leaves path null.
        Cursor cursor = activity.getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }

    /**
     * Decodes src sampled down and writes it to dest as JPEG.
     */
    public static void compressToFile(Context context, String src, String dest, int quality) throws IOException {
        Bitmap bitmap = decodeFile(new File(src));
        if (bitmap == null) {
            throw new IOException("cannot decode " + src);
        }
        saveBitmap(dest, bitmap, quality);
    }

    public static byte[] toBytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    public static void saveBitmap(String path, Bitmap bitmap, int quality) throws IOException {
        FileOutputStream out = new FileOutputStream(path);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } finally {
            // The stream is closed even when compress throws.
            out.close();
        }
    }

    public static void setBackground(Context context, ImageView view, Drawable drawable) {
        view.setBackground(drawable);
    }

    /**
     * Null when the file cannot be decoded.
     */
    public static Bitmap decodeFile(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This bounds-only pass fills outWidth and outHeight without allocating pixels. For a file
        // that cannot be decoded they are -1, so the loop does not run and the second decode
        // returns null.
        BitmapFactory.decodeFile(file.getPath(), options);
        int sampleSize = 1;
        // Doubles the sample size until the longer side fits: for 4000x3000 the longer side checks
        // as 4000, then 2000, then 1000, so sampleSize 4 decodes about 1000x750.
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE) {
            sampleSize *= 2;
        }
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(file.getPath(), options);
    }

    public static String createFileName() {
        // Two calls in the same millisecond give the same name.
        return String.valueOf(System.currentTimeMillis());
    }
}
