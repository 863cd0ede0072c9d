/*
 * Decodes image files at reduced resolution and offers small resource helpers. Synchronous callers
 * use decodeSampledBitmap directly. loadImageAsync starts a BitmapLoader thread, whose run()
 * decodes the file and posts an ImageSetter to the Activity's UI thread, which sets the bitmap on
 * the view. The context passed to loadImageAsync must be an Activity, because the loader casts it
 * to one.
 */
package com.oblanix.bbtim.Util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.widget.ImageView;

/**
 * 位图来加载图像
 */
public class BitmapUtils {
    /**
     * Resolved once, when the class is first loaded, from the primary external storage root.
     */
    public static final String storagePath = Environment.getExternalStorageDirectory().getPath();
    public static int requestCodeFirst = 100;
    public static int requestCodeSecond = 101;

    public BitmapUtils(){
    }

    //加载图像的一种方法：使用BitMap，获取图像的宽度和高度
    public static Bitmap decodeSampledBitmap(String filePath){
        // 获取图片宽度、高度

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;//设置为true,不会直接返回Bitmap(返回null)，但是heigh和width会返回值
        // This first pass fills only outWidth and outHeight; no pixels are allocated yet.
        BitmapFactory.decodeFile(filePath, options);
        int imageHeight = options.outHeight;
        int imageWidth = options.outWidth;
        // When the header can't be read, for a missing file or a non-image, the width is zero or
        // below. This check also guards the division on the next line.
        if (imageWidth <= 0) {
            return null;
        }
        int scale = imageHeight * 100 / imageWidth;
        int sampleSize =1;
        // 以较长边的550像素为基准计算采样率


        if(imageHeight >= imageWidth){
            if(imageHeight >= 550){
                // The longer side is divided by 550 and truncated: a 2000×1500 image gives 3.63,
                // so 3, and an 1100×800 image gives 2.
                sampleSize = (int) (imageHeight / 550f);
            }
        }else {
            if(imageWidth >= 550){
               sampleSize = (int) (imageWidth / 550f);
            }
        }

        // 采样率限制在1到3之间
        if(sampleSize <= 0){
            sampleSize = 1;
        }else if(sampleSize > 3){
            sampleSize = 3;
        }

        options.inSampleSize = sampleSize;//降低采样率
        // The second pass reuses the same options object to decode the pixels at the chosen sample
        // size.
        options.inJustDecodeBounds = false;
        options.inPurgeable = true;//同时设置才会有效
        options.inInputShareable = true;//当系统内存不够时候图片自动被回收
        options.inPreferredConfig = Bitmap.Config.ARGB_4444;//设置了它，加载进来的图片就失真了，但不同设备显示效果是统一的
        return BitmapFactory.decodeFile(filePath, options);

    }

    //使用加载器
    public void loadImageAsync(Context context, ImageView imageView, String path){
        BitmapLoader bitmapLoader = new BitmapLoader(context, imageView, path);
        bitmapLoader.start();
    }

    class BitmapLoader extends Thread{
        ImageView imageView;
        String path;
        Context context;

        public BitmapLoader(Context context, ImageView imageView, String path){
            this.imageView = imageView;
            this.path = path;
            this.context = context;
        }

        /**
         * Decodes on this worker thread, then applies the result, which may be null, on the UI
         * thread, because views may only be changed there.
         */
        public void run(){
            //加载位图，使用在上面写的加载位图的方法
            final Bitmap image = decodeSampledBitmap(path);

            //在主 UI线程中显示位图的对象是被调用的 runOn UiThread ();
            ((Activity)context).runOnUiThread(new ImageSetter(imageView, image));

        }
    }

    class ImageSetter extends  Thread{
        ImageView imageView;
        Bitmap bitmap;

        public ImageSetter(ImageView imageView, Bitmap bitmap){
            //下面的构造方法被实例化 ImageSetter 将信息传递给类
            this.imageView = imageView;
            this.bitmap = bitmap;
        }

        public  void  run(){
            //设置位图
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * 像素转换
     */
    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 +
        // 0.5 = 5.
        return (int) (dp * density + 0.5f);
    }

    /**
     * 按资源id取字符串
     */
    public static String getResourceString(Context context, int stringId) {
        return context.getResources().getString(stringId);
    }

    /**
     * 按资源名取字符串
     */
    public static String getStringByName(Context context, String name) {
        String packName = context.getPackageName();
        // getIdentifier returns 0 for an unknown name, and getString then throws
        // Resources.NotFoundException.
        return context.getString(context.getResources().getIdentifier(name, "string", packName));
    }
}
