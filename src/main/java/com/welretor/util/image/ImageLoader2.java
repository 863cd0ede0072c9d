/*
 * Loads Bitmaps from local files, URLs and app resources, shrinks large ones, picks a pixel
 * config, caches them through BitmapHelper, and can write them to disk or draw a rounded-corner
 * copy. Most decodes take two passes: a bounds-only pass fills outWidth and outHeight, a sample
 * size is worked out from the longer side, and a second pass on a freshly opened stream decodes
 * the pixels. Cache keys are the source string, sometimes followed by a config suffix and a
 * "round", "1" or "2" tag, so a loader and the display method that reads its entry must build the
 * same string. Each display* method records the view's latest key in viewKeys. It then shows a
 * cached bitmap right away, or shows the placeholder and hands a task plus a view handler to the
 * shared executor. On failure, file and resource loaders fall back to errorBitmap and then
 * placeholderBitmap, while the network loaders return null.
 */
package com.welretor.util.image;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;

/**
 * 图片消息的处理 加载；获取；缓存；支持多种图片读取格式及压缩输出文件
 */
public class ImageLoader2 {

    /**
     * Maps each ImageView to the key most recently requested for it; each display* method writes
     * here before it looks in the cache. WeakHashMap keys let an entry disappear once its view is
     * no longer strongly reachable, and the synchronized wrapper serialises single calls from the
     * UI thread and the executor's threads.
     */
    Map<ImageView, String> viewKeys = Collections.synchronizedMap(new WeakHashMap());
    /**
     * Fetched once from the ImageManager singleton when this loader is built; every display*
     * method submits its background load task here.
     */
    private final ExecutorService executor = ImageManager.getInstance().getExecutor();
    /**
     * These constants select the Bitmap.Config used when decoding. Unknown values fall back to
     * RGB_565 in decode if-chains (ARGB_4444 when rounding) but leave keys null in switch blocks.
     */
    public static final int TYPE_ARGB_8888 = 0;
    public static final int TYPE_ARGB_4444 = 1;
    public static final int TYPE_RGB_565 = 2;
    public static final int TYPE_ALPHA_8 = 3;
    public static final String SUFFIX_ARGB_8888 = "BC_8888";
    public static final String SUFFIX_ARGB_4444 = "BC_4444";
    public static final String SUFFIX_RGB_565 = "BC_565";
    public static final String SUFFIX_ALPHA_8 = "BC_AH8";
    /**
     * Set through setPlaceholderBitmap. Every display* method shows it on a cache miss, and the
     * file and resource loaders return it on failure when errorBitmap is null.
     */
    Bitmap placeholderBitmap;// 图片占位
    /**
     * Set through setErrorBitmap. When it is non-null, the file and resource loaders return it
     * instead of placeholderBitmap after a failed decode.
     */
    Bitmap errorBitmap;

    /**
     * Builds a size-by-size copy of bitmap with corners of radius 20 pixels cut out to
     * transparency. It stores both the scaled square and the rounded result in the cache and
     * returns the rounded one. Errors, including OutOfMemoryError, are printed and not rethrown,
     * so the caller gets whatever bmr held at the time: null if the failure came before
     * createBitmap, otherwise a bitmap that may be only partly drawn.
     */
    Bitmap roundBitmap(Bitmap bitmap, int size, String key) {
        Bitmap bmr = null;

        try {
            Bitmap bitmap2 = bitmap;
            try {
                // Non-square input is stretched rather than cropped. A 300x200 source with size
                // 100 becomes 100x100, and passing false skips filtering during this resize.
                if (bitmap2.getWidth() != size || bitmap2.getHeight() != size) {
                    bitmap2 = Bitmap.createScaledBitmap(bitmap2, size, size, false);
                }
                // ARGB_4444 is used because it keeps an alpha channel; without alpha the cut-away
                // corners could not stay transparent.
                bmr = Bitmap.createBitmap(bitmap2.getWidth(), bitmap2.getHeight(), Bitmap.Config.ARGB_4444);
                Canvas canvas = new Canvas(bmr);
                final Paint paint = new Paint();
                final Rect rect = new Rect(0, 0, bitmap2.getWidth(), bitmap2.getHeight());

                final RectF rectF = new RectF(rect);

                paint.setAntiAlias(true);
                paint.setFilterBitmap(true);
                paint.setDither(true);
                // Clears the new canvas to fully transparent, so every pixel outside the rounded
                // rectangle keeps zero alpha.
                canvas.drawARGB(0, 0, 0, 0);
                // A six-digit color parses as fully opaque. The value only acts as a mask here,
                // because SRC_IN keeps the later pixels only where this shape has alpha.
                paint.setColor(Color.parseColor("#BAB399"));
                rectF.left = 0;
                rectF.top = 0;
                rectF.right = bitmap2.getWidth();
                rectF.bottom = bitmap2.getHeight();
                // Draws the rounded rectangle that acts as the mask. Its 20-pixel radius is in
                // output pixels, so the corners look relatively larger for small sizes: at size
                // 40, half of each edge is curved.
                canvas.drawRoundRect(rectF, 20, 20, paint);

                // SRC_IN multiplies each source pixel by the destination alpha. The bitmap drawn
                // next therefore survives only inside the rounded rectangle drawn above.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                canvas.drawBitmap(bitmap2, rect, rect, paint);
                // The "1" entry holds the scaled square and the "2" entry the rounded result. The
                // "2" form matches the key+"2" and url+"2" lookups in both displayUrlWithSuffix
                // overloads.
                cacheBitmap(key + "1", bitmap2);
                cacheBitmap(key + "2", bmr);

            } catch (OutOfMemoryError err) {
                err.printStackTrace();
            } catch (Exception err) {
                err.printStackTrace();
            }

        } catch (Exception err) {
            err.printStackTrace();
        }
        return bmr;
    }

    /**
     * Same rounding as roundBitmap, but thumbType picks the Config of the output canvas. The cache
     * keys are the same key+"1" and key+"2", so calling either method with the same key replaces
     * the other's entries.
     */
    Bitmap roundBitmapWithConfig(Bitmap bitmap, int size, String key, int thumbType) {
        Bitmap bmr = null;
        try {
            Bitmap bitmap2 = bitmap;
            try {
                if (bitmap2.getWidth() != size || bitmap2.getHeight() != size) {
                    bitmap2 = Bitmap.createScaledBitmap(bitmap2, size, size, false);
                }
                // Any thumbType other than ARGB_8888 or ALPHA_8 produces ARGB_4444, as in
                // roundBitmap, so the transparent corners survive.
                if (thumbType == TYPE_ARGB_4444) {
                    bmr = Bitmap.createBitmap(bitmap2.getWidth(), bitmap2.getHeight(), Bitmap.Config.ARGB_4444);
                } else if (thumbType == TYPE_ARGB_8888) {
                    bmr = Bitmap.createBitmap(bitmap2.getWidth(), bitmap2.getHeight(), Bitmap.Config.ARGB_8888);
                } else if (thumbType == TYPE_ALPHA_8) {
                    // ALPHA_8 stores only alpha, so this output keeps the rounded shape but none
                    // of the source's colors.
                    bmr = Bitmap.createBitmap(bitmap2.getWidth(), bitmap2.getHeight(), Bitmap.Config.ALPHA_8);
                } else {
                    bmr = Bitmap.createBitmap(bitmap2.getWidth(), bitmap2.getHeight(), Bitmap.Config.ARGB_4444);
                }

                Canvas canvas = new Canvas(bmr);
                final Paint paint = new Paint();
                final Rect rect = new Rect(0, 0, bitmap2.getWidth(), bitmap2.getHeight());

                final RectF rectF = new RectF(rect);

                paint.setAntiAlias(true);
                paint.setFilterBitmap(true);
                paint.setDither(true);
                canvas.drawARGB(0, 0, 0, 0);
                paint.setColor(Color.parseColor("#BAB399"));
                rectF.left = 0;
                rectF.top = 0;
                rectF.right = bitmap2.getWidth();
                rectF.bottom = bitmap2.getHeight();
                canvas.drawRoundRect(rectF, 20, 20, paint);

                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                canvas.drawBitmap(bitmap2, rect, rect, paint);
                cacheBitmap(key + "1", bitmap2);
                cacheBitmap(key + "2", bmr);

            } catch (OutOfMemoryError err) {
                err.printStackTrace();
            } catch (Exception err) {
                err.printStackTrace();
            }

        } catch (Exception err) {
            err.printStackTrace();
        }
        return bmr;
    }

    /**
     * Decodes the file at path url. With options o it samples down large images and always decodes
     * as RGB_565. With null options it decodes at full size. A missing file, an IOException or any
     * other Exception yields null.
     */
    private static Bitmap decodeFile(final String url, BitmapFactory.Options o) {
        Bitmap b = null;
        try {
            File f = new File(url);
            if (f != null && f.exists()) {
                // A non-null o must arrive with inJustDecodeBounds set, as loadFile does.
                // Otherwise the first decodeStream below would decode every pixel only to throw
                // the result away.
                if (o != null) {
                    FileInputStream savefs = new FileInputStream(f);
                    try {
                        b = null;
                        // Bounds-only pass: the return value is ignored and only o.outWidth and
                        // o.outHeight are filled. For an unreadable image both stay at -1, so
                        // scale stays at 1.
                        BitmapFactory.decodeStream(savefs, null, o);

                        // Scale is the longer side divided by 550, truncated. For 1100x2000 it is
                        // int(2000/550) = 3. For 600x500 it is int(600/550) = 1. For sides under
                        // 550 it stays at its starting value of 1.
                        final int REQUIRED_SIZE = 550;
                        int scale = 1;
                        if (o.outHeight >= o.outWidth) {
                            if (o.outHeight >= REQUIRED_SIZE) {
                                scale = (int) (o.outHeight / (float) REQUIRED_SIZE);
                            }
                        } else {
                            if (o.outWidth >= REQUIRED_SIZE) {
                                scale = (int) (o.outWidth / (float) REQUIRED_SIZE);
                            }
                        }
                        // inSampleSize is capped at 3. A 4000x3000 image gives int(4000/550) = 7,
                        // which is lowered to 3.
                        if (scale > 0) {
                            if (scale > 3) {
                                o.inSampleSize = 3;
                            } else {
                                o.inSampleSize = scale;
                            }
                        } else {
                            o.inSampleSize = 1;
                        }
                        o.inJustDecodeBounds = false;
                        // Any config the caller put in o is overwritten here, so this overload
                        // always yields RGB_565, which has no alpha.
                        o.inPreferredConfig = Bitmap.Config.RGB_565;
                        o.inPurgeable = true;
                        o.inInputShareable = true;
                        // A new stream is opened because savefs has already been read through by
                        // the bounds pass and cannot be rewound.
                        b = decodeFileStream(f, o);
                        System.out.println("bitmap:" + b);
                    } catch (OutOfMemoryError e) {
                        if (b != null) {
                            b.recycle();
                        }
                        b = null;
                        System.gc();
                        System.runFinalization();
                        try {
                            b = decodeFileStream(f, o);
                        } catch (OutOfMemoryError e1) {
                            b.recycle();
                            b = null;
                            System.gc();
                            System.runFinalization();
                        }
                    } finally {
                        // Closes the bounds-pass stream on every path, including the retry path
                        // above.
                        savefs.close();
                    }
                } else {
                    // With no caller options, the file is decoded in one pass at full resolution
                    // as RGB_565, with no size check.
                    BitmapFactory.Options opt = new BitmapFactory.Options();
                    opt.inPreferredConfig = Bitmap.Config.RGB_565;
                    opt.inPurgeable = true;
                    opt.inInputShareable = true;

                    FileInputStream savefs = new FileInputStream(f);
                    try {
                        b = BitmapFactory.decodeStream(savefs, null, opt);
                    } catch (OutOfMemoryError ex) {
                        b.recycle();
                        b = null;
                        System.gc();
                    }
                }
            }
        } catch (Exception err) {
            err.printStackTrace();
        }

        return b;
    }

    /**
     * Works like decodeFile(String, Options), but the target side is REQUIRED_SIZE instead of a
     * fixed 550, and thumbType picks the decode config instead of always RGB_565. The null-options
     * branch also honours thumbType.
     */
    private static Bitmap decodeSampledFile(final String url, BitmapFactory.Options o, int REQUIRED_SIZE, int thumbType) {
        Bitmap b = null;
        try {
            File f = new File(url);
            if (f != null && f.exists()) {
                if (o != null) {
                    FileInputStream savefs = new FileInputStream(f);
                    try {
                        b = null;
                        BitmapFactory.decodeStream(savefs, null, o);
                        // Scale starts at 0 here, but the check below maps 0 to inSampleSize 1.
                        // Small images therefore come out the same as in decodeFile.
                        int scale = 0;
                        // REQUIRED_SIZE 0 falls back to the 550 default, which also avoids
                        // dividing by zero. With 200, a 1000x600 image gives int(1000/200) = 5,
                        // which is capped at 3.
                        if (REQUIRED_SIZE != 0) {
                            if (o.outHeight >= o.outWidth) {
                                if (o.outHeight >= REQUIRED_SIZE) {
                                    scale = (int) (o.outHeight / ((float) REQUIRED_SIZE));
                                }
                            } else {
                                if (o.outWidth >= REQUIRED_SIZE) {
                                    scale = (int) (o.outWidth / ((float) REQUIRED_SIZE));
                                }
                            }
                        } else {
                            if (o.outHeight >= o.outWidth) {
                                if (o.outHeight >= 550) {
                                    scale = (int) (o.outHeight / (float) 550);
                                }
                            } else {
                                if (o.outWidth >= 550) {
                                    scale = (int) (o.outWidth / (float) 550);
                                }
                            }
                        }
                        if (scale > 0) {
                            if (scale > 3) {
                                o.inSampleSize = 3;
                            } else {
                                o.inSampleSize = scale;
                            }
                        } else {
                            o.inSampleSize = 1;
                        }
                        o.inJustDecodeBounds = false;
                        // Maps thumbType to a Config. A value other than the three listed decodes
                        // as RGB_565.
                        if (thumbType == TYPE_ARGB_4444) {
                            o.inPreferredConfig = Bitmap.Config.ARGB_4444;
                        } else if (thumbType == TYPE_ARGB_8888) {
                            o.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        } else if (thumbType == TYPE_ALPHA_8) {
                            o.inPreferredConfig = Bitmap.Config.ALPHA_8;
                        } else {
                            o.inPreferredConfig = Bitmap.Config.RGB_565;
                        }
                        o.inPurgeable = true;
                        o.inInputShareable = true;
                        b = decodeFileStream(f, o);
                    } catch (OutOfMemoryError e) {
                        if (b != null) {
                            b.recycle();
                        }
                        b = null;
                        System.gc();
                        System.runFinalization();
                        try {
                            b = decodeFileStream(f, o);
                        } catch (OutOfMemoryError e1) {
                            b.recycle();
                            b = null;
                            System.gc();
                            System.runFinalization();
                        }
                    } finally {
                        savefs.close();
                    }
                } else {
                    BitmapFactory.Options opt = new BitmapFactory.Options();
                    if (thumbType == TYPE_ARGB_4444) {
                        opt.inPreferredConfig = Bitmap.Config.ARGB_4444;
                    } else if (thumbType == TYPE_ARGB_8888) {
                        opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    } else if (thumbType == TYPE_ALPHA_8) {
                        opt.inPreferredConfig = Bitmap.Config.ALPHA_8;
                    } else {
                        opt.inPreferredConfig = Bitmap.Config.RGB_565;
                    }
                    opt.inPurgeable = true;
                    opt.inInputShareable = true;
                    FileInputStream savefs = new FileInputStream(f);
                    try {
                        b = BitmapFactory.decodeStream(savefs, null, opt);
                    } catch (OutOfMemoryError ex) {
                        b.recycle();
                        b = null;
                        System.gc();
                    }
                }
            }
        } catch (Exception err) {
            err.printStackTrace();
        }

        return b;
    }

    /**
     * Same decode as decodeFile(String, Options), applied to the file named by path + url. The two
     * strings are joined directly, so path must end with a separator: "/img/" with "a.png" gives
     * "/img/a.png".
     */
    private static Bitmap decodeFile(String path, String url, BitmapFactory.Options o) {
        Bitmap b = null;
        try {
            File f = new File(path + url);
            if (f != null && f.exists()) {
                if (o != null) {
                    FileInputStream savefs = new FileInputStream(f);
                    try {
                        b = null;
                        BitmapFactory.decodeStream(savefs, null, o);

                        final int REQUIRED_SIZE = 550;
                        int scale = 1;
                        if (o.outHeight >= o.outWidth) {
                            if (o.outHeight >= REQUIRED_SIZE) {
                                scale = (int) (o.outHeight / (float) REQUIRED_SIZE);
                            }
                        } else {
                            if (o.outWidth >= REQUIRED_SIZE) {
                                scale = (int) (o.outWidth / (float) REQUIRED_SIZE);
                            }
                        }
                        if (scale > 0) {
                            if (scale > 3) {
                                o.inSampleSize = 3;
                            } else {
                                o.inSampleSize = scale;
                            }
                        } else {
                            o.inSampleSize = 1;
                        }
                        o.inJustDecodeBounds = false;
                        o.inPreferredConfig = Bitmap.Config.RGB_565;
                        o.inPurgeable = true;
                        o.inInputShareable = true;
                        b = decodeFileStream(f, o);
                        System.out.println("bitmap:" + b);
                    } catch (OutOfMemoryError e) {
                        if (b != null) {
                            b.recycle();
                        }
                        b = null;
                        System.gc();
                        System.runFinalization();
                        try {
                            b = decodeFileStream(f, o);
                        } catch (OutOfMemoryError e1) {
                            b.recycle();
                            b = null;
                            System.gc();
                            System.runFinalization();
                        }
                    } finally {
                        savefs.close();
                    }
                } else {
                    BitmapFactory.Options opt = new BitmapFactory.Options();
                    opt.inPreferredConfig = Bitmap.Config.RGB_565;
                    opt.inPurgeable = true;
                    opt.inInputShareable = true;

                    FileInputStream savefs = new FileInputStream(f);
                    try {
                        b = BitmapFactory.decodeStream(savefs, null, opt);
                    } catch (OutOfMemoryError ex) {
                        b.recycle();
                        b = null;
                        System.gc();
                    }
                }
            }
        } catch (Exception err) {
            err.printStackTrace();
        }

        return b;
    }

    /**
     * Same sampling and config choice as decodeSampledFile(String, Options, int, int), applied to
     * the file path + url, which is joined without a separator.
     */
    private static Bitmap decodeSampledFile(String path, String url, BitmapFactory.Options o, int REQUIRED_SIZE, int thumbType) {
        Bitmap b = null;
        try {
            File f = new File(path + url);
            if (f != null && f.exists()) {
                if (o != null) {
                    FileInputStream savefs = new FileInputStream(f);
                    try {
                        b = null;
                        BitmapFactory.decodeStream(savefs, null, o);
                        int scale = 0;
                        if (REQUIRED_SIZE != 0) {
                            if (o.outHeight >= o.outWidth) {
                                if (o.outHeight >= REQUIRED_SIZE) {
                                    scale = (int) (o.outHeight / ((float) REQUIRED_SIZE));
                                }
                            } else {
                                if (o.outWidth >= REQUIRED_SIZE) {
                                    scale = (int) (o.outWidth / ((float) REQUIRED_SIZE));
                                }
                            }
                        } else {
                            if (o.outHeight >= o.outWidth) {
                                if (o.outHeight >= 550) {
                                    scale = (int) (o.outHeight / (float) 550);
                                }
                            } else {
                                if (o.outWidth >= 550) {
                                    scale = (int) (o.outWidth / (float) 550);
                                }
                            }
                        }
                        if (scale > 0) {
                            if (scale > 3) {
                                o.inSampleSize = 3;
                            } else {
                                o.inSampleSize = scale;
                            }
                        } else {
                            o.inSampleSize = 1;
                        }
                        o.inJustDecodeBounds = false;
                        if (thumbType == TYPE_ARGB_4444) {
                            o.inPreferredConfig = Bitmap.Config.ARGB_4444;
                        } else if (thumbType == TYPE_ARGB_8888) {
                            o.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        } else if (thumbType == TYPE_ALPHA_8) {
                            o.inPreferredConfig = Bitmap.Config.ALPHA_8;
                        } else {
                            o.inPreferredConfig = Bitmap.Config.RGB_565;
                        }
                        o.inPurgeable = true;
                        o.inInputShareable = true;
                        b = decodeFileStream(f, o);
                    } catch (OutOfMemoryError e) {
                        if (b != null) {
                            b.recycle();
                        }
                        b = null;
                        System.gc();
                        System.runFinalization();
                        try {
                            b = decodeFileStream(f, o);
                        } catch (OutOfMemoryError e1) {
                            b.recycle();
                            b = null;
                            System.gc();
                            System.runFinalization();
                        }
                    } finally {
                        savefs.close();
                    }
                } else {
                    BitmapFactory.Options opt = new BitmapFactory.Options();
                    if (thumbType == TYPE_ARGB_4444) {
                        opt.inPreferredConfig = Bitmap.Config.ARGB_4444;
                    } else if (thumbType == TYPE_ARGB_8888) {
                        opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    } else if (thumbType == TYPE_ALPHA_8) {
                        opt.inPreferredConfig = Bitmap.Config.ALPHA_8;
                    } else {
                        opt.inPreferredConfig = Bitmap.Config.RGB_565;
                    }
                    opt.inPurgeable = true;
                    opt.inInputShareable = true;
                    FileInputStream savefs = new FileInputStream(f);
                    try {
                        b = BitmapFactory.decodeStream(savefs, null, opt);
                    } catch (OutOfMemoryError ex) {
                        b.recycle();
                        b = null;
                        System.gc();
                    }
                }
            }
        } catch (Exception err) {
            err.printStackTrace();
        }

        return b;
    }

    /**
     * Opens a fresh stream on f for each decode and closes it in finally. IOException from opening
     * or closing goes to the caller, who catches it as a general Exception.
     */
    private static Bitmap decodeFileStream(File f, BitmapFactory.Options o) throws IOException {
        FileInputStream fs = new FileInputStream(f);
        try {
            return BitmapFactory.decodeStream(fs, null, o);
        } finally {
            fs.close();
        }
    }

    /**
     * Fetches url and decodes the response body using o. Each call makes a new request, so a
     * bounds pass followed by a full decode downloads the resource twice.
     */
    private static Bitmap decodeUrlStream(String url, BitmapFactory.Options o) throws IOException {
        // getContent returns Object. If it is not an InputStream the cast throws
        // ClassCastException, and the callers' general catch blocks absorb it.
        InputStream is = (InputStream) new URL(url).getContent();
        try {
            return BitmapFactory.decodeStream(is, null, o);
        } finally {
            is.close();
        }
    }

    /**
     * Writes bitmap as a JPEG at quality 100 to path + name and returns that joined path, or null
     * after printing any exception. Because the strings are joined directly, path needs a trailing
     * separator. JPEG has no alpha channel, so transparent pixels are not kept.
     */
    @SuppressLint("NewApi")
    private static String saveBitmap(Bitmap bitmap, String path, String name) {
        FileOutputStream fos = null;

        try {

            File dir = new File(path);
            // Creates any missing parent directories first, so the FileOutputStream below does not
            // fail on a new path.
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(path + name);
            // createNewFile does nothing when the file exists. The FileOutputStream opened below
            // truncates it, so an existing file is overwritten.
            file.createNewFile();
            file.canExecute();
            // Passing false for ownerOnly applies execute, read and write permission to every
            // user, not just the owner.
            file.setExecutable(true, false);
            file.setReadable(true, false);
            file.setWritable(true, false);
            fos = new FileOutputStream(file);

            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            return path + name;
        } catch (Exception err) {
            err.printStackTrace();
            return null;
        } finally {
            // Closes the output stream on both the success path and the failure path. A failure
            // while closing is printed and does not change the returned value.
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException err) {
                err.printStackTrace();
            }
        }
    }

    /**
     * Returns the bitmap cached under url or downloads, samples and decodes it as RGB_565 using
     * the same 550 rule as decodeFile. On a miss it caches the result under the bare url. Failures
     * give null rather than errorBitmap.
     */
    Bitmap loadNetworkBitmap(String url) {
        Bitmap b = null;
        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            // The cache key is the bare url, the same key displayUrl, displayFile and loadFile
            // use. A bitmap cached by any of them is returned here unchanged.
            b = BitmapHelper.getCachedBitmap(url);
            try {
                if (b == null) {
                    // First network request: a bounds-only decode that fills o.outWidth and
                    // o.outHeight because inJustDecodeBounds was set above.
                    decodeUrlStream(url, o);
                    // A side under 550 leaves scale at 0, which becomes inSampleSize 1. A
                    // 2200-wide landscape image gives int(2200/550) = 4, which is capped at 3.
                    final int REQUIRED_SIZE = 550;
                    int scale = 0;
                    if (o.outHeight >= o.outWidth) {
                        if (o.outHeight >= REQUIRED_SIZE) {
                            scale = (int) (o.outHeight / (float) REQUIRED_SIZE);
                        }
                    } else {
                        if (o.outWidth >= REQUIRED_SIZE) {
                            scale = (int) (o.outWidth / (float) REQUIRED_SIZE);
                        }
                    }
                    if (scale > 0) {
                        if (scale > 3) {
                            o.inSampleSize = 3;
                        } else {
                            o.inSampleSize = scale;
                        }
                    } else {
                        o.inSampleSize = 1;
                    }
                    o.inJustDecodeBounds = false;
                    o.inPreferredConfig = Bitmap.Config.RGB_565;
                    o.inPurgeable = true;
                    o.inInputShareable = true;

                    // Second network request, this time decoding pixels with the sample size and
                    // config chosen above.
                    b = decodeUrlStream(url, o);
                    cacheBitmap(url, b);
                }
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }

        } catch (Exception err) {
            err.printStackTrace();
            b = null;
        }
        return b;
    }

    /**
     * Network counterpart of loadFileWithConfig. The cache key is url plus a config suffix,
     * reqSize sets the sampling target (0 means 550), and thumbType sets the Config. Any exception
     * returns null.
     */
    final Bitmap loadNetworkBitmapWithConfig(String url, int reqSize, int thumbType) {
        Bitmap b = null;
        BitmapFactory.Options o = null;
        String key = null;
        try {

            o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            // Builds the key from url and thumbType: url "u" with TYPE_ARGB_4444 gives "uBC_4444".
            // Only the four listed types set key.
            switch (thumbType) {
                case TYPE_ARGB_4444:
                    key = url + SUFFIX_ARGB_4444;
                    break;
                case TYPE_ARGB_8888:
                    key = url + SUFFIX_ARGB_8888;
                    break;
                case TYPE_RGB_565:
                    key = url + SUFFIX_RGB_565;
                    break;
                case TYPE_ALPHA_8:
                    key = url + SUFFIX_ALPHA_8;
                    break;
            }
            b = BitmapHelper.getCachedBitmap(key);
        } catch (Exception err) {
            err.printStackTrace();
            return null;
        }
        if (b != null) {
            return b;
        }
        try {
            try {
                // Bounds-only request reusing o, whose inJustDecodeBounds was set before the cache
                // lookup.
                decodeUrlStream(url, o);
                int scale = 0;
                // With reqSize 300, a 900x1200 image gives int(1200/300) = 4, which is capped to
                // inSampleSize 3. With reqSize 0 the 550 rule applies instead.
                if (reqSize != 0) {
                    if (o.outHeight >= o.outWidth) {
                        if (o.outHeight >= reqSize) {
                            scale = (int) (o.outHeight / ((float) reqSize));
                        }
                    } else {
                        if (o.outWidth >= reqSize) {
                            scale = (int) (o.outWidth / ((float) reqSize));
                        }
                    }
                } else {
                    if (o.outHeight >= o.outWidth) {
                        if (o.outHeight >= 550) {
                            scale = (int) (o.outHeight / (float) 550);
                        }
                    } else {
                        if (o.outWidth >= 550) {
                            scale = (int) (o.outWidth / (float) 550);
                        }
                    }
                }
                if (scale > 0) {
                    if (scale > 3) {
                        o.inSampleSize = 3;
                    } else {
                        o.inSampleSize = scale;
                    }
                } else {
                    o.inSampleSize = 1;
                }
                o.inJustDecodeBounds = false;
                if (thumbType == TYPE_ARGB_4444) {
                    o.inPreferredConfig = Bitmap.Config.ARGB_4444;
                } else if (thumbType == TYPE_ARGB_8888) {
                    o.inPreferredConfig = Bitmap.Config.ARGB_8888;
                } else if (thumbType == TYPE_ALPHA_8) {
                    o.inPreferredConfig = Bitmap.Config.ALPHA_8;
                } else {
                    o.inPreferredConfig = Bitmap.Config.RGB_565;
                }
                o.inPurgeable = true;
                o.inInputShareable = true;
                b = decodeUrlStream(url, o);
                // Caches under the suffixed key, so a later call with the same url and thumbType
                // returns at the lookup above.
                cacheBitmap(key, b);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        } catch (Exception err) {
            err.printStackTrace();
            return null;
        }
        return b;
    }

    /**
     * Decodes exactly as loadNetworkBitmapWithConfig does and applies no corner rounding. It
     * differs only in reading and writing the cache under key + "round".
     */
    final Bitmap loadNetworkRoundedBitmap(String url, int reqSize, int thumbType) {
        Bitmap b = null;
        BitmapFactory.Options o = null;
        String key = null;
        try {

            o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            switch (thumbType) {
                case TYPE_ARGB_4444:
                    key = url + SUFFIX_ARGB_4444;
                    break;
                case TYPE_ARGB_8888:
                    key = url + SUFFIX_ARGB_8888;
                    break;
                case TYPE_RGB_565:
                    key = url + SUFFIX_RGB_565;
                    break;
                case TYPE_ALPHA_8:
                    key = url + SUFFIX_ALPHA_8;
                    break;
            }
            // For url "u" and TYPE_RGB_565 the key is "uBC_565round", the same form
            // displayFileRounded builds for a file.
            b = BitmapHelper.getCachedBitmap(key + "round");
        } catch (Exception err) {
            err.printStackTrace();
            return null;
        }
        if (b != null) {
            return b;
        }
        try {
            try {
                decodeUrlStream(url, o);
                int scale = 0;
                if (reqSize != 0) {
                    if (o.outHeight >= o.outWidth) {
                        if (o.outHeight >= reqSize) {
                            scale = (int) (o.outHeight / ((float) reqSize));
                        }
                    } else {
                        if (o.outWidth >= reqSize) {
                            scale = (int) (o.outWidth / ((float) reqSize));
                        }
                    }
                } else {
                    if (o.outHeight >= o.outWidth) {
                        if (o.outHeight >= 550) {
                            scale = (int) (o.outHeight / (float) 550);
                        }
                    } else {
                        if (o.outWidth >= 550) {
                            scale = (int) (o.outWidth / (float) 550);
                        }
                    }
                }
                if (scale > 0) {
                    if (scale > 3) {
                        o.inSampleSize = 3;
                    } else {
                        o.inSampleSize = scale;
                    }
                } else {
                    o.inSampleSize = 1;
                }
                o.inJustDecodeBounds = false;
                if (thumbType == TYPE_ARGB_4444) {
                    o.inPreferredConfig = Bitmap.Config.ARGB_4444;
                } else if (thumbType == TYPE_ARGB_8888) {
                    o.inPreferredConfig = Bitmap.Config.ARGB_8888;
                } else if (thumbType == TYPE_ALPHA_8) {
                    o.inPreferredConfig = Bitmap.Config.ALPHA_8;
                } else {
                    o.inPreferredConfig = Bitmap.Config.RGB_565;
                }
                o.inPurgeable = true;
                o.inInputShareable = true;
                b = decodeUrlStream(url, o);
                cacheBitmap(key + "round", b);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        } catch (Exception err) {
            err.printStackTrace();
            return null;
        }
        return b;
    }

    /**
     * Forwards its arguments, in reordered form, to BitmapHelper.createCachedBitmap and returns
     * that result.
     */
    public Bitmap roundBitmapById(int size, int thumbType, String key, Bitmap bitmap) {
        return BitmapHelper.createCachedBitmap(size, thumbType, key, bitmap);
    }

    /**
     * Decodes a raw resource as RGB_565 at full size, with no sampling. The result is cached under
     * the id's decimal string: id 42 uses key "42". On failure the method returns errorBitmap, or
     * placeholderBitmap if that is null.
     */
    public Bitmap loadResource(Context context, int id) {
        Bitmap b = null;
        try {
            final String key = String.valueOf(id);
            b = BitmapHelper.getCachedBitmap(key);
            if (b != null) {
                return b;
            }
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inPreferredConfig = Bitmap.Config.RGB_565;
            //此属性使系统能够更及时的(当不再需要时不用一直持有图片)回收Bitmap内存。
            opt.inPurgeable = true;
            opt.inInputShareable = true;
            try {
                // Opens the resource as a raw stream and decodes it in one pass; this path never
                // takes a bounds pass.
                b = BitmapFactory.decodeStream(context.getResources().openRawResource(id), null, opt);
            } catch (OutOfMemoryError ex) {
                if (b != null) {
                    b.recycle();
                }
                b = null;
                System.gc();
                System.runFinalization();
                try {
                    b = BitmapFactory.decodeStream(context.getResources().openRawResource(id), null, opt);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    b.recycle();
                    b = null;
                    System.gc();
                    System.runFinalization();
                }
            }
            // Only a successful decode is cached; a null result falls through to the error and
            // placeholder fallback below.
            if (b != null) {
                cacheBitmap(key, b);
                return b;
            }
        } catch (Exception err) {
            err.printStackTrace();
        }

        if (errorBitmap != null) {
            b = errorBitmap;
        } else {
            b = placeholderBitmap;
        }
        return b;
    }

    /**
     * Like loadResource, but thumbType chooses the Config. The cache key is still the bare id
     * string, shared with loadResource and displayResource, so a bitmap cached by any of them is
     * returned whatever thumbType and reqSize are.
     */
    public Bitmap loadResourceWithConfig(Context context, int id, int reqSize, int thumbType) {
        Bitmap b = null;
        try {
            final String key = String.valueOf(id);
            b = BitmapHelper.getCachedBitmap(key);
            if (b != null) {
                return b;
            }
            BitmapFactory.Options opt = new BitmapFactory.Options();
            if (thumbType == TYPE_ARGB_4444) {
                opt.inPreferredConfig = Bitmap.Config.ARGB_4444;
            } else if (thumbType == TYPE_ARGB_8888) {
                opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
            } else if (thumbType == TYPE_ALPHA_8) {
                opt.inPreferredConfig = Bitmap.Config.ALPHA_8;
            } else {
                opt.inPreferredConfig = Bitmap.Config.RGB_565;
            }
            //此属性使系统能够更及时的(当不再需要时不用一直持有图片)回收Bitmap内存。
            opt.inPurgeable = true;
            opt.inInputShareable = true;
            try {
                b = BitmapFactory.decodeStream(context.getResources().openRawResource(id), null, opt);
            } catch (OutOfMemoryError ex) {
                if (b != null) {
                    b.recycle();
                }
                b = null;
                System.gc();
                System.runFinalization();
                try {
                    b = BitmapFactory.decodeStream(context.getResources().openRawResource(id), null, opt);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    b.recycle();
                    b = null;
                    System.gc();
                    System.runFinalization();
                }
            }
            if (b != null) {
                cacheBitmap(key, b);
                return b;
            }
        } catch (Exception err) {
            err.printStackTrace();
        }

        if (errorBitmap != null) {
            b = errorBitmap;
        } else {
            b = placeholderBitmap;
        }
        return b;
    }

    /**
     * Forwards to BitmapHelper.scaleBitmap with the same arguments.
     */
    public Bitmap decorateBitmap(Bitmap bitmap, String key, float size) {
        return BitmapHelper.scaleBitmap(bitmap, key, size);
    }

    /**
     * Returns the bitmap cached under the file path url, or decodes it with decodeFile's 550
     * sampling and caches it. If the cache has no entry and decoding fails, it returns
     * errorBitmap, then placeholderBitmap.
     */
    public Bitmap loadFile(String url) {
        Bitmap b = null;
        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inPreferredConfig = Bitmap.Config.RGB_565;
            //此属性使系统能够更及时的(当不再需要时不用一直持有图片)回收Bitmap内存。
            o.inPurgeable = true;
            //此属性使系统分配能够共享的新的像素缓冲区，除非另有变动。
            o.inInputShareable = true;
            // Setting inJustDecodeBounds is what makes decodeFile run its bounds pass. The config
            // and flags set above are replaced inside decodeFile before the real decode.
            o.inJustDecodeBounds = true;

            b = BitmapHelper.getCachedBitmap(url);
            if (b != null) {
                return b;
            }
            b = decodeFile(url, o);
            if (b != null) {
                cacheBitmap(url, b);
                return b;
            }
        } catch (Exception err) {
            err.printStackTrace();
        }
        if (errorBitmap != null) {
            b = errorBitmap;
        } else {
            b = placeholderBitmap;
        }
        return b;
    }

    /**
     * Cached, sampled file decode where thumbType sets both the Config and the key suffix. If the
     * cache has no entry and decoding fails, it returns errorBitmap, then placeholderBitmap.
     */
    public Bitmap loadFileWithConfig(String url, int reqSize, int thumbType) {
        Bitmap b = null;
        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            String key = null;
            // Unlike the switch-based methods, the final else maps any unlisted thumbType to
            // RGB_565 with the "BC_565" suffix, so key is never null here. File "/a.png" with
            // TYPE_ARGB_8888 gives "/a.pngBC_8888".
            if (thumbType == TYPE_ARGB_4444) {
                o.inPreferredConfig = Bitmap.Config.ARGB_4444;
                key = url + SUFFIX_ARGB_4444;
            } else if (thumbType == TYPE_ARGB_8888) {
                o.inPreferredConfig = Bitmap.Config.ARGB_8888;
                key = url + SUFFIX_ARGB_8888;
            } else if (thumbType == TYPE_ALPHA_8) {
                o.inPreferredConfig = Bitmap.Config.ALPHA_8;
                key = url + SUFFIX_ALPHA_8;
            } else {
                o.inPreferredConfig = Bitmap.Config.RGB_565;
                key = url + SUFFIX_RGB_565;
            }
            //此属性使系统能够更及时的(当不再需要时不用一直持有图片)回收Bitmap内存。
            o.inPurgeable = true;
            //此属性使系统分配能够共享的新的像素缓冲区，除非另有变动。
            o.inInputShareable = true;
            o.inJustDecodeBounds = true;
            b = BitmapHelper.getCachedBitmap(key);
            if (b != null) {
                return b;
            }
            // The config chosen above is set again inside decodeSampledFile from the same
            // thumbType, so both always agree.
            b = decodeSampledFile(url, o, reqSize, thumbType);
            if (b != null) {
                cacheBitmap(key, b);
                return b;
            }
        } catch (Exception err) {
            err.printStackTrace();
        }
        if (errorBitmap != null) {
            b = errorBitmap;
        } else {
            b = placeholderBitmap;
        }
        return b;
    }

    /**
     * Same as loadFile(String), but the file is path + url and the cache key is that joined
     * string.
     */
    public Bitmap loadFile(String path, String url) {
        final String key = path + url;
        Bitmap b = null;
        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inPreferredConfig = Bitmap.Config.RGB_565;
            //此属性使系统能够更及时的(当不再需要时不用一直持有图片)回收Bitmap内存。
            o.inPurgeable = true;
            //此属性使系统分配能够共享的新的像素缓冲区，除非另有变动。
            o.inInputShareable = true;
            o.inJustDecodeBounds = true;
            b = BitmapHelper.getCachedBitmap(key);
            if (b != null) {
                return b;
            }
            b = decodeFile(path, url, o);
            if (b != null) {
                cacheBitmap(key, b);
                return b;
            }
        } catch (Exception err) {
            err.printStackTrace();
        }
        if (errorBitmap != null) {
            b = errorBitmap;
        } else {
            b = placeholderBitmap;
        }
        return b;
    }

    /**
     * Same as loadFileWithConfig(String, int, int), but for the file path + url. The cache key is
     * the joined path plus the config suffix.
     */
    public Bitmap loadFileWithConfig(String path, String url, int reqSize, int thumbType) {
        final String orginKey = path + url;
        Bitmap b = null;
        try {

            BitmapFactory.Options o = new BitmapFactory.Options();
            String key = null;
            if (thumbType == TYPE_ARGB_4444) {
                o.inPreferredConfig = Bitmap.Config.ARGB_4444;
                key = orginKey + SUFFIX_ARGB_4444;
            } else if (thumbType == TYPE_ARGB_8888) {
                o.inPreferredConfig = Bitmap.Config.ARGB_8888;
                key = orginKey + SUFFIX_ARGB_8888;
            } else if (thumbType == TYPE_ALPHA_8) {
                o.inPreferredConfig = Bitmap.Config.ALPHA_8;
                key = orginKey + SUFFIX_ALPHA_8;
            } else {
                o.inPreferredConfig = Bitmap.Config.RGB_565;
                key = orginKey + SUFFIX_RGB_565;
            }
            //此属性使系统能够更及时的(当不再需要时不用一直持有图片)回收Bitmap内存。
            o.inPurgeable = true;
            //此属性使系统分配能够共享的新的像素缓冲区，除非另有变动。
            o.inInputShareable = true;
            o.inJustDecodeBounds = true;
            b = BitmapHelper.getCachedBitmap(key);
            if (b != null) {
                return b;
            }
            b = decodeSampledFile(path, url, o, reqSize, thumbType);
            if (b != null) {
                cacheBitmap(key, b);
                return b;
            }
        } catch (Exception err) {
            err.printStackTrace();
        }
        if (errorBitmap != null) {
            b = errorBitmap;
        } else {
            b = placeholderBitmap;
        }
        return b;
    }

    /**
     * Looks first in the cache under url, then in the local file path + filename, then downloads
     * from url. A download is sampled by the 550 rule, decoded as RGB_565, written to path +
     * filename as JPEG and cached under url. Any exception returns null.
     */
    public Bitmap loadFileOrUrl(String url, String path, String filename) {
        Bitmap b = null;

        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;

            // The cache key is the url, not the local file path, so the same image loaded through
            // loadFile(path, url) is stored under a different key.
            b = BitmapHelper.getCachedBitmap(url);
            if (b != null) {
                return b;
            }
            // A bitmap read from the local copy is returned without being cached under url, so
            // each call that misses the cache decodes the file again.
            b = decodeFile(path, filename, o);
            if (b != null) {
                return b;
            }

            // o is shared with the decodeFile call above. When the file does not exist decodeFile
            // leaves o unchanged, so inJustDecodeBounds is still true and this request only reads
            // bounds.
            decodeUrlStream(url, o);
            final int REQUIRED_SIZE = 550;
            int scale = 0;
            if (o.outHeight >= o.outWidth) {
                if (o.outHeight >= REQUIRED_SIZE) {
                    scale = (int) (o.outHeight / (float) REQUIRED_SIZE);
                }
            } else {
                if (o.outWidth >= REQUIRED_SIZE) {
                    scale = (int) (o.outWidth / (float) REQUIRED_SIZE);
                }
            }
            if (scale > 0) {
                if (scale > 3) {
                    o.inSampleSize = 3;
                } else {
                    o.inSampleSize = scale;
                }
            } else {
                o.inSampleSize = 1;
            }
            o.inJustDecodeBounds = false;
            o.inPreferredConfig = Bitmap.Config.RGB_565;
            //此属性使系统能够更及时的(当不再需要时不用一直持有图片)回收Bitmap内存。
            o.inPurgeable = true;
            //此属性使系统分配能够共享的新的像素缓冲区，除非另有变动。
            o.inInputShareable = true;
            b = decodeUrlStream(url, o);
            // The saved path is not checked. The bitmap is cached even if writing the file failed,
            // and a later call still finds it through the cache.
            saveBitmap(b, path, filename);
            cacheBitmap(url, b);

        } catch (Exception err) {
            err.printStackTrace();
            b = null;
        }
        return b;
    }

    /**
     * Same cache, then local file, then network order as loadFileOrUrl, with reqSize as the
     * sampling target (0 means 550) and thumbType choosing the Config and the key suffix. The
     * local-file result is returned without caching, and any exception returns null.
     */
    public Bitmap loadFileOrUrlWithConfig(String url, String path, String filename, int reqSize, int thumbType) {
        Bitmap b = null;
        try {

            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            String key = null;
            switch (thumbType) {
                case TYPE_ARGB_4444:
                    key = url + SUFFIX_ARGB_4444;
                    break;
                case TYPE_ARGB_8888:
                    key = url + SUFFIX_ARGB_8888;
                    break;
                case TYPE_RGB_565:
                    key = url + SUFFIX_RGB_565;
                    break;
                case TYPE_ALPHA_8:
                    key = url + SUFFIX_ALPHA_8;
                    break;
            }
            b = BitmapHelper.getCachedBitmap(key);
            if (b != null) {
                return b;
            }
            // The path + filename copy is decoded with the same reqSize and thumbType as a fresh
            // download would be.
            b = decodeSampledFile(path, filename, o, reqSize, thumbType);
            if (b != null) {
                return b;
            }

            // Bounds-only request. o has not yet been changed by decodeSampledFile if the local
            // file is missing, so inJustDecodeBounds is still true.
            decodeUrlStream(url, o);
            int scale = 0;
            if (reqSize != 0) {
                if (o.outHeight >= o.outWidth) {
                    if (o.outHeight >= reqSize) {
                        scale = (int) (o.outHeight / ((float) reqSize));
                    }
                } else {
                    if (o.outWidth >= reqSize) {
                        scale = (int) (o.outWidth / ((float) reqSize));
                    }
                }
            } else {
                if (o.outHeight >= o.outWidth) {
                    if (o.outHeight >= 550) {
                        scale = (int) (o.outHeight / (float) 550);
                    }
                } else {
                    if (o.outWidth >= 550) {
                        scale = (int) (o.outWidth / (float) 550);
                    }
                }
            }
            if (scale > 0) {
                if (scale > 3) {
                    o.inSampleSize = 3;
                } else {
                    o.inSampleSize = scale;
                }
            } else {
                o.inSampleSize = 1;
            }
            o.inJustDecodeBounds = false;
            if (thumbType == TYPE_ARGB_4444) {
                o.inPreferredConfig = Bitmap.Config.ARGB_4444;
            } else if (thumbType == TYPE_ARGB_8888) {
                o.inPreferredConfig = Bitmap.Config.ARGB_8888;
            } else if (thumbType == TYPE_ALPHA_8) {
                o.inPreferredConfig = Bitmap.Config.ALPHA_8;
            } else {
                o.inPreferredConfig = Bitmap.Config.RGB_565;
            }
            //此属性使系统能够更及时的(当不再需要时不用一直持有图片)回收Bitmap内存。
            o.inPurgeable = true;
            //此属性使系统分配能够共享的新的像素缓冲区，除非另有变动。
            o.inInputShareable = true;
            b = decodeUrlStream(url, o);
            // Writes the downloaded image to path + filename as JPEG, so the next miss on the
            // suffixed key is served from the local copy instead of the network.
            saveBitmap(b, path, filename);
            cacheBitmap(key, b);
        } catch (Exception err) {
            err.printStackTrace();
            b = null;
        }
        return b;
    }

    /**
     * Passes reqWidth, reqHeight, key and bitmap to BitmapHelper.createCachedBitmap. Then it saves
     * the result as JPEG to path + filename and returns that path, or null if either step gave no
     * result.
     */
    public String saveProcessedBitmap(int reqWidth, int reqHeight, String key,
            Bitmap bitmap, final String path, String filename) {
        Bitmap bm = BitmapHelper.createCachedBitmap(reqWidth, reqHeight, key, bitmap);
        if (bm == null) {
            return null;
        }
        return saveBitmap(bm, path, filename);
    }

    /**
     * Scales through BitmapHelper.scaleBitmap, then saves the result as JPEG to path + filename.
     * It returns the saved path, or null if scaling gave no bitmap or saving failed.
     */
    public String saveProcessedBitmap(Bitmap bitmap, final String key,
            float size, final String path, String filename) {
        Bitmap bm = BitmapHelper.scaleBitmap(bitmap, key, size);
        if (bm == null) {
            return null;
        }
        return saveBitmap(bm, path, filename);
    }

    /**
     * Shows the resource bitmap cached under the id string, or the placeholder while a LoadTask
     * built with reqWidth and reqHeight runs on the executor. It sets the view directly, so it
     * must run on the main thread.
     */
    public void displayResource(final Context context, final int id, final int reqWidth, final int reqHeight, ImageView iv) {
        final String key = String.valueOf(id);
        // Recording the key before the lookup means that the view's newest request is in viewKeys
        // by the time any background task for it completes.
        viewKeys.put(iv, key);
        Bitmap bitmap = BitmapHelper.getCachedBitmap(key);
        if (bitmap != null) {
            iv.setImageBitmap(bitmap);
        } else {
            // Replaces whatever the view showed before, so a view reused for a new item does not
            // keep its old image while the task runs.
            iv.setImageBitmap(placeholderBitmap);
            ImageViewHandler vc = new ImageViewHandler(this, iv, id);
            executor.submit(new LoadTask(this, context, id, reqWidth, reqHeight, vc));
        }
    }

    /**
     * Same cache-or-placeholder flow as the sized overload, but it submits a ResourceLoadTask that
     * takes no size arguments.
     */
    public void displayResource(final Context context, final int id, ImageView iv) {
        final String key = String.valueOf(id);
        viewKeys.put(iv, key);
        Bitmap bitmap = BitmapHelper.getCachedBitmap(key);
        if (bitmap != null) {
            iv.setImageBitmap(bitmap);
        } else {
            iv.setImageBitmap(placeholderBitmap);
            ImageViewHandler vc = new ImageViewHandler(this, iv, id);
            executor.submit(new ResourceLoadTask(this, context, id, vc));
        }
    }

    /**
     * Set this before any display* call, or the first cache miss shows a null bitmap in the view.
     */
    public void setPlaceholderBitmap(Bitmap bitmap) {
        placeholderBitmap = bitmap;
    }

    /**
     * Looks up url plus a config suffix, or shows the placeholder and submits a
     * RoundedBitmapLoadTask. viewKeys and the handler receive the bare url, while the cache lookup
     * uses the suffixed form.
     */
    public void displayFileWithConfig(final String url, final int reqSize, final int thumbType, ImageView iv) {
        viewKeys.put(iv, url);
        String key = null;
        // Only the suffix is stored here and joined to url in the lookup below: "/a.png" with
        // TYPE_RGB_565 gives "/a.pngBC_565".
        switch (thumbType) {
            case TYPE_ARGB_4444:
                key = SUFFIX_ARGB_4444;
                break;
            case TYPE_ARGB_8888:
                key = SUFFIX_ARGB_8888;
                break;
            case TYPE_RGB_565:
                key = SUFFIX_RGB_565;
                break;
            case TYPE_ALPHA_8:
                key = SUFFIX_ALPHA_8;
                break;
        }
        Bitmap bitmap = BitmapHelper.getCachedBitmap(url + key);
        if (bitmap != null) {
            iv.setImageBitmap(bitmap);
        } else {
            iv.setImageBitmap(placeholderBitmap);
            CachedBitmapViewHandler vc = new CachedBitmapViewHandler(this, iv, url);
            executor.submit(new RoundedBitmapLoadTask(this, url, reqSize, thumbType, vc));
        }
    }

    /**
     * Every cache write in this class goes through this method, which forwards to
     * BitmapHelper.cacheBitmap.
     */
    @SuppressLint("NewApi")
    public void cacheBitmap(String key, Bitmap bitmap) {
        BitmapHelper.cacheBitmap(key, bitmap);

    }

    /**
     * Shows the bitmap cached under the bare url, or the placeholder while a BitmapLoadTask runs.
     * It shares both its key and its task type with displayUrl.
     */
    public void displayFile(final String url, ImageView photos) {
        viewKeys.put(photos, url);
        Bitmap bitmap = BitmapHelper.getCachedBitmap(url);
        if (bitmap != null) {
            photos.setImageBitmap(bitmap);
        } else {
            photos.setImageBitmap(placeholderBitmap);
            PlainBitmapViewHandler cb = new PlainBitmapViewHandler(this, photos, url);
            executor.submit(new BitmapLoadTask(this, url, cb));
        }

    }

    /**
     * Same suffixed-key lookup as the other displayFileWithConfig, but with the view as the second
     * argument. On a cache miss it submits a ScaledBitmapLoadTask with an
     * UncachedBitmapViewHandler.
     */
    public void displayFileWithConfig(String url, final ImageView iv, final int reqSize, int thumbType) {
        viewKeys.put(iv, url);
        String key = null;
        switch (thumbType) {
            case TYPE_ARGB_4444:
                key = url + SUFFIX_ARGB_4444;
                break;
            case TYPE_ARGB_8888:
                key = url + SUFFIX_ARGB_8888;
                break;
            case TYPE_RGB_565:
                key = url + SUFFIX_RGB_565;
                break;
            case TYPE_ALPHA_8:
                key = url + SUFFIX_ALPHA_8;
                break;
        }
        Bitmap bitmap = BitmapHelper.getCachedBitmap(key);
        if (bitmap != null) {
            iv.setImageBitmap(bitmap);
        } else {
            iv.setImageBitmap(placeholderBitmap);
            UncachedBitmapViewHandler vh = new UncachedBitmapViewHandler(this, iv, url);
            executor.submit(new ScaledBitmapLoadTask(this, url, reqSize, thumbType, vh));
        }
    }

    /**
     * Looks up the suffixed key plus "round", or shows the placeholder and submits a
     * BitmapLoadRunnable. Its ScaledImageViewHandler receives reqWidth and reqHeight, while
     * reqSize and thumbType go to the task.
     */
    public void displayFileRounded(String file, final ImageView iv,
            final int reqWidth, final int reqHeight, int reqSize, int thumbType) {
        viewKeys.put(iv, file);
        String key = null;
        switch (thumbType) {
            case TYPE_ARGB_4444:
                key = file + SUFFIX_ARGB_4444;
                break;
            case TYPE_ARGB_8888:
                key = file + SUFFIX_ARGB_8888;
                break;
            case TYPE_RGB_565:
                key = file + SUFFIX_RGB_565;
                break;
            case TYPE_ALPHA_8:
                key = file + SUFFIX_ALPHA_8;
                break;
        }
        // "/a.pngBC_4444round" for file "/a.png" with TYPE_ARGB_4444; loadNetworkRoundedBitmap
        // writes entries of this same form.
        Bitmap bitmap = BitmapHelper.getCachedBitmap(key + "round");
        if (bitmap != null) {
            iv.setImageBitmap(bitmap);
        } else {
            iv.setImageBitmap(placeholderBitmap);
            ScaledImageViewHandler vh = new ScaledImageViewHandler(this, iv, file, reqWidth, reqHeight);
            executor.submit(new BitmapLoadRunnable(this, file, reqSize, thumbType, vh));
        }
    }

    /**
     * Joins path and name without a separator for both the view key and the cache key. On a cache
     * miss it submits a FileBitmapLoadTask that receives path and name separately.
     */
    public void displayFileWithSuffix(final String path, final String name, final ImageView iv) {
        String url = path + name;
        viewKeys.put(iv, url);
        Bitmap bitmap = BitmapHelper.getCachedBitmap(url);
        if (bitmap != null) {
            iv.setImageBitmap(bitmap);
        } else {
            iv.setImageBitmap(placeholderBitmap);
            TaggedBitmapHandler vh = new TaggedBitmapHandler(this, iv, path, name);
            executor.submit(new FileBitmapLoadTask(this, path, name, vh));
        }
    }

    /**
     * Like the overload above, but the cache key gets a config suffix. viewKeys holds only path +
     * name, so for the same file it differs from the cache key.
     */
    public void displayFileWithSuffix(final String path, final String name, final int reqSize, int thumbType, final ImageView iv) {
        String url = path + name;
        viewKeys.put(iv, url);
        String key = null;
        switch (thumbType) {
            case TYPE_ARGB_4444:
                key = SUFFIX_ARGB_4444;
                break;
            case TYPE_ARGB_8888:
                key = SUFFIX_ARGB_8888;
                break;
            case TYPE_RGB_565:
                key = SUFFIX_RGB_565;
                break;
            case TYPE_ALPHA_8:
                key = SUFFIX_ALPHA_8;
                break;
        }
        // "/img/" + "a.png" + "BC_8888" gives "/img/a.pngBC_8888". An unlisted thumbType leaves
        // the suffix null, which Java string concatenation turns into the text "null".
        Bitmap bitmap = BitmapHelper.getCachedBitmap(path + name + key);
        if (bitmap != null) {
            iv.setImageBitmap(bitmap);
        } else {
            iv.setImageBitmap(placeholderBitmap);
            TaggedBitmapViewHandler vh = new TaggedBitmapViewHandler(this, iv, path, name);
            executor.submit(new SizedFileBitmapLoadTask(this, path, name, reqSize, thumbType, vh));
        }
    }

    /**
     * Cache-or-placeholder front end for loadFileOrUrl-style loading. It uses the bare url as the
     * key and submits an UrlBitmapLoadTask given path and filename.
     */
    public void displayFileOrUrl(final String url, final String path, final String filename, ImageView iv) {
        viewKeys.put(iv, url);
        Bitmap bitmap = BitmapHelper.getCachedBitmap(url);
        if (bitmap != null) {
            iv.setImageBitmap(bitmap);
        } else {
            iv.setImageBitmap(placeholderBitmap);
            PlainBitmapViewHandler vh = new PlainBitmapViewHandler(this, iv, url);
            executor.submit(new UrlBitmapLoadTask(this, url, path, filename, vh));
        }
    }

    /**
     * Suffixed-key variant that submits a SizedUrlBitmapLoadTask carrying reqSize and thumbType.
     * It reuses the plain handler type from the unsized overload.
     */
    public void displayFileOrUrl(final String url, final String path, final String filename, int reqSize, int thumbType, ImageView iv) {
        viewKeys.put(iv, url);
        String key = null;
        switch (thumbType) {
            case TYPE_ARGB_4444:
                key = url + SUFFIX_ARGB_4444;
                break;
            case TYPE_ARGB_8888:
                key = url + SUFFIX_ARGB_8888;
                break;
            case TYPE_RGB_565:
                key = url + SUFFIX_RGB_565;
                break;
            case TYPE_ALPHA_8:
                key = url + SUFFIX_ALPHA_8;
                break;
        }
        Bitmap bitmap = BitmapHelper.getCachedBitmap(key);
        if (bitmap != null) {
            iv.setImageBitmap(bitmap);
        } else {
            iv.setImageBitmap(placeholderBitmap);
            PlainBitmapViewHandler cb = new PlainBitmapViewHandler(this, iv, url);
            executor.submit(new SizedUrlBitmapLoadTask(this, url, path, filename, reqSize, thumbType, cb));
        }
    }

    /**
     * Same as the overload above, plus an optional callback. On a cache hit, loadBitmapAfter runs
     * before the image is set. On a miss, loadBitmapBefor runs before the placeholder is set, and
     * the callback also goes to the handler. A null callback is skipped.
     */
    public void displayFileOrUrl(final String url, final String path, final String filename,
            int reqSize, int thumbType, ImageView iv, final BitmapManager.BitmapManangerCallback callback) {
        viewKeys.put(iv, url);
        String key = null;
        switch (thumbType) {
            case TYPE_ARGB_4444:
                key = url + SUFFIX_ARGB_4444;
                break;
            case TYPE_ARGB_8888:
                key = url + SUFFIX_ARGB_8888;
                break;
            case TYPE_RGB_565:
                key = url + SUFFIX_RGB_565;
                break;
            case TYPE_ALPHA_8:
                key = url + SUFFIX_ALPHA_8;
                break;
        }
        Bitmap bitmap = BitmapHelper.getCachedBitmap(key);
        if (bitmap != null) {
            if (callback != null) {
                callback.loadBitmapAfter(iv);
            }
            iv.setImageBitmap(bitmap);
        } else {
            if (callback != null) {
                callback.loadBitmapBefor(iv);
            }
            iv.setImageBitmap(placeholderBitmap);
            CallbackBitmapViewHandler cb = new CallbackBitmapViewHandler(this, iv, url, callback);
            executor.submit(new SizedUrlBitmapLoadTask(this, url, path, filename, reqSize, thumbType, cb));
        }
    }

    /**
     * Forwards to BitmapHelper.saveBitmap and returns its result. This overload and the next
     * differ only in taking a File or a path string.
     */
    public boolean saveBitmapToFile(Bitmap bitmap, Bitmap.CompressFormat format,
            File file, int quality) {
        return BitmapHelper.saveBitmap(bitmap, format, file, quality);
    }

    public boolean saveBitmapToFile(Bitmap bitmap, Bitmap.CompressFormat format,
            String path, int quality) {
        return BitmapHelper.saveBitmap(bitmap, format, path, quality);
    }

    /**
     * Forwards to BitmapHelper.saveBitmapToDir, which receives the directory and file name
     * separately.
     */
    public boolean saveBitmapToFile(Bitmap bitmap, Bitmap.CompressFormat format,
            String path, String filename, int quality) {
        return BitmapHelper.saveBitmapToDir(bitmap, format, path, filename,
                quality);
    }

    /**
     * Non-null errorBitmap takes priority over placeholderBitmap as the failure result of the file
     * and resource loaders. The display* methods still show the placeholder while loading.
     */
    public void setErrorBitmap(Bitmap bmp) {
        errorBitmap = bmp;
    }

    /**
     * Same key, handler type and task type as displayFile, so a url and a local path go through
     * one code path, and they share cache entries when the strings are equal.
     */
    public void displayUrl(final String url, ImageView iv) {
        viewKeys.put(iv, url);
        Bitmap bitmap = BitmapHelper.getCachedBitmap(url);
        if (bitmap != null) {
            iv.setImageBitmap(bitmap);
        } else {
            iv.setImageBitmap(placeholderBitmap);
            PlainBitmapViewHandler vh = new PlainBitmapViewHandler(this, iv, url);
            executor.submit(new BitmapLoadTask(this, url, vh));
        }
    }

    /**
     * Looks up url + "round" without a config suffix, or shows the placeholder and submits a
     * ResourceBitmapLoadTask. The BitmapViewHandler receives width and height.
     */
    public void displayUrlRounded(final String url, ImageView iv, int width, int height) {
        viewKeys.put(iv, url);
        Bitmap bitmap = BitmapHelper.getCachedBitmap(url + "round");
        if (bitmap != null) {
            iv.setImageBitmap(bitmap);
        } else {
            iv.setImageBitmap(placeholderBitmap);
            BitmapViewHandler vh = new BitmapViewHandler(this, iv, url, width, height);
            executor.submit(new ResourceBitmapLoadTask(this, url, vh));
        }
    }

    /**
     * Looks up the suffixed key plus "2", the tag roundBitmap and roundBitmapWithConfig use for
     * their rounded result. On a miss it submits a SizedUrlBitmapLoadTask with width as the size,
     * and the handler also receives thumbType.
     */
    public void displayUrlWithSuffix(final String url, final String path, final String filename, final int width, int thumbType, final ImageView iv) {
        viewKeys.put(iv, url);
        String key = null;
        switch (thumbType) {
            case TYPE_ARGB_4444:
                key = url + SUFFIX_ARGB_4444;
                break;
            case TYPE_ARGB_8888:
                key = url + SUFFIX_ARGB_8888;
                break;
            case TYPE_RGB_565:
                key = url + SUFFIX_RGB_565;
                break;
            case TYPE_ALPHA_8:
                key = url + SUFFIX_ALPHA_8;
                break;
        }
        // For url "u" and TYPE_ARGB_4444 the lookup key is "uBC_44442": the suffix followed
        // directly by the tag.
        Bitmap bitmap = BitmapHelper.getCachedBitmap(key + "2");
        if (bitmap != null) {
            iv.setImageBitmap(bitmap);
        } else {
            iv.setImageBitmap(placeholderBitmap);
            MeasuredBitmapViewHandler vh = new MeasuredBitmapViewHandler(this, iv, url, thumbType);
            executor.submit(new SizedUrlBitmapLoadTask(this, url, path, filename, width, thumbType, vh));
        }
    }

    /**
     * Looks up url + "2" with no config suffix, or shows the placeholder and submits an
     * UrlBitmapLoadTask given path and filename.
     */
    public void displayUrlWithSuffix(final String url, final String path, final String filename, final ImageView iv) {
        viewKeys.put(iv, url);
        Bitmap bitmap = BitmapHelper.getCachedBitmap(url + "2");
        if (bitmap != null) {
            iv.setImageBitmap(bitmap);
        } else {
            iv.setImageBitmap(placeholderBitmap);
            UrlBitmapViewHandler vh = new UrlBitmapViewHandler(this, iv, url);
            executor.submit(new UrlBitmapLoadTask(this, url, path, filename, vh));
        }
    }
}
