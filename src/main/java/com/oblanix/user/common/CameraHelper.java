/*
 * Launches the system gallery picker, camera and crop screens with startActivityForResult and
 * turns what they return into image files. captureImage stores the file the camera should write to
 * in the static capturedPath. getImageFile is called from the activity's result handler with the
 * same request code. It takes that path, or the path resolved from a gallery pick, and yields a
 * "thumb_" copy in the camera directory made by ImageUtils.compressImage, remembered in thumbPath.
 * cropImage asks for the cropped bitmap in the result extras, and getCroppedFile writes it to a
 * timestamped JPEG through saveBitmap.
 */
package com.oblanix.user.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import com.oblanix.bbtim.Util.BitmapUtils;
import com.oblanix.bbtim.Util.FileUtils;
import com.oblanix.user.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CameraHelper {

    /**
     * Joined to a storage root by plain string concatenation, so the leading and trailing slashes
     * are what separate it from the root and from the file name appended after it.
     */
    public final static String CAMERA_DIR = "/bbt_user/Camera/"; // 拍照后存放
    /**
     * Request codes handed to startActivityForResult; the activity must pass the returned code
     * back to getImageFile unchanged, since that method branches on these values.
     */
    public static final int REQUEST_PICK_IMAGE = 0; // 请求从相册取图
    public static final int REQUEST_CAPTURE_IMAGE = 1; // 请求拍照取图
    public static final int REQUEST_CROP_IMAGE = 3; // 请求裁剪取图

    /**
     * Static, so shared by every caller: written by captureImage before the camera starts, cleared
     * and reset by a gallery pick in getImageFile, and read there to find the source image.
     */
    private static String capturedPath;
    /**
     * Thumbnail path from the last getImageFile run that reached the thumbnail step; a run that
     * fails earlier leaves the previous value in place.
     */
    private static String thumbPath;

    /**
     * 从图库取图
     */
    public static void pickImage(Context context) {
        // 从图库取图
        Activity activity = (Activity) context;
        // Below API 19 the request uses ACTION_GET_CONTENT; from 19 on it uses ACTION_PICK on the
        // external media store. Both go through a chooser and return under REQUEST_PICK_IMAGE.
        if (Build.VERSION.SDK_INT < 19) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            activity.startActivityForResult(
                    Intent.createChooser(intent, "选择图片"),
                    REQUEST_PICK_IMAGE);
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            activity.startActivityForResult(
                    Intent.createChooser(intent, "选择图片"),
                    REQUEST_PICK_IMAGE);
        }
    }

    /**
     * 拍照取图
     */
    public static void captureImage(Context context) {
        Activity activity = (Activity) context;
        // Stays empty when external storage is not mounted, which the isBlank check below turns
        // into a toast instead of starting the camera.
        String path = "";
        // 使用拍照功能取图
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            path = Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + CAMERA_DIR;
            File file = new File(path);
            if (!file.exists()) {
                file.mkdirs(); // 创建一个空文件夹
            }
        }
        if (CommonUtils.isBlank(path)) {
            // 提示请检查SD卡是否可用
            ToastUtils.showMessageOnce(context, context.getString(R.string.failed_to_save_photo_check_sd_card));
        } else {
            // 生成图片的命名
            String filename = "bbt_"
                    + new SimpleDateFormat("yyyyMMddHHmmss")
                    .format(new Date()) + ".jpg";
            // The name is "bbt_" plus a second-resolution timestamp, so two captures within the
            // same second get the same file name.
            Uri uri = Uri.fromFile(new File(path, filename));// 将图片保存到SD卡中
            // Recorded before the launch because the camera writes to the EXTRA_OUTPUT file and
            // getImageFile finds it through this field, not through the result intent.
            capturedPath = path + filename;
            Intent intent = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            activity.startActivityForResult(intent,
                    REQUEST_CAPTURE_IMAGE);
            Logger.logDebug("拍照前path:" + capturedPath);
        }
    }



    /**
     * 创建照片路径
     */
    public static String createCameraFilePath() {
        // Built on BitmapUtils.storagePath rather than on Environment as in captureImage.
        // Locale.CHINA fixes how the timestamp digits are rendered.
        SimpleDateFormat timeStampFormat = new SimpleDateFormat(
                "yyyyMMddHHmmss", Locale.CHINA);
        // The directory is not created here; a caller that writes to this path needs it to exist
        // already.
        String filename = BitmapUtils.storagePath + CAMERA_DIR + timeStampFormat.format(new Date()) + ".jpg";
        return filename;
    }

    /**
     * 裁剪图片
     */
    public static void cropImage(Context context, Uri uri) {
        // 取图成功后调用裁剪
        Activity activity = (Activity) context;
        // Asks for a square 300 by 300 crop with return-data true, so the result arrives as a
        // Bitmap in the extras under "data", the key getCroppedFile reads.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", true);
        activity.startActivityForResult(intent, REQUEST_CROP_IMAGE);
    }

    /**
     * 处理裁剪后的图片
     */
    public static File getCroppedFile(Context context, int requestCode,
                                      int resultCode, Intent intent) {
        // 裁剪后的图片
        Bundle extras = intent.getExtras();
        // Stays null when the result has no extras or saveBitmap reports failure with an empty
        // path.
        File cropped = null;
        if (extras != null) {
            Bitmap bitmap = extras.getParcelable("data");
            String savedPath = saveBitmap(bitmap, createCameraFilePath(), 100);
            if (!CommonUtils.isBlank(savedPath)) {
                cropped = new File(savedPath);
            }
        }
        return cropped;
    }

    /**
     * Writes the bitmap as a JPEG at the given quality (0 to 100) and returns the path, or "" when
     * opening, flushing or closing the stream throws.
     */
    public static String saveBitmap(final Bitmap bm, String filePath, int quality) {
        // A null bitmap returns the path unchanged and writes nothing, so a non-blank result alone
        // does not prove that a file exists.
        if (bm == null) return filePath;
        File f = new File(filePath);
        OutputStream out = null;
        try {
            out = new FileOutputStream(f);
            bm.compress(Bitmap.CompressFormat.JPEG, quality, out);
            out.flush();
        } catch (IOException e) {
            filePath = "";
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    filePath = "";
                }
            }
        }
        return filePath;
    }

    /**
     * 处理取得的图片
     */
    public static File getImageFile(Context context, int requestCode,
                                    int resultCode, Intent intent) {
        // Returns null when the result is not RESULT_OK, a pick result carries no data, no usable
        // path is found, or compression throws.
        File imageFile = null;
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_PICK_IMAGE) {
                // 从图库取图
                if (intent != null && intent.getData() != null) {
                    context.getContentResolver();
                    String path = null;
                    // Cleared first so that an unresolvable gallery URI fails the isBlank check
                    // below instead of reusing the path of an earlier capture.
                    capturedPath = null;

                    Uri uri = intent.getData();
                    if (uri != null) {
                        Activity act = (Activity) context;
                        path = ImageUtils.getPathFromUri(uri, act);
                    }
                    if (path != null) {
                        // If the URI cannot be resolved to a path, capturedPath stays null.
                        capturedPath = path;
                    }


                } else {
                    ToastUtils.showMessageOnce(context.getApplicationContext(),"请尝试使用其他相册浏览!");
                    return imageFile;
                }
            } else if (requestCode == REQUEST_CAPTURE_IMAGE) {
                // 拍照取图
                // 使用拍照功能取图,path和filename在captureImage中设置
                Logger.logDebug("拍照后path:" + capturedPath);
            }

            // For a source named bbt_a.jpg the thumbnail is the camera directory plus
            // thumb_bbt_a.jpg, reused if it already exists and otherwise written by compressImage;
            // a source already named thumb_x.jpg that exists in the camera directory is returned
            // as is, so no thumb_thumb_ name arises.
            if (!CommonUtils.isBlank(capturedPath)) {

                String path = Environment.getExternalStorageDirectory()
                        .getAbsolutePath() + CAMERA_DIR;
                File file = new File(path);
                if (!file.exists()) {
                    file.mkdirs();
                }
                String filename = FileUtils.getFileName(capturedPath);
                String thumbPath = path + filename;
                if (filename.startsWith("thumb_")
                        && new File(thumbPath).exists()) {

                    imageFile = new File(thumbPath);
                } else {
                    // 对缩略图进行缩放
                    filename = "thumb_" + filename;
                    thumbPath = path + filename;
                    if (new File(thumbPath).exists()) {
                        imageFile = new File(thumbPath);
                    } else {
                        try {
                            ImageUtils
                                    .compressImage(context, capturedPath, thumbPath, 100);
                            imageFile = new File(thumbPath);
                        } catch (IOException e) {
                            // 压缩失败
                            e.printStackTrace();
                        }
                    }
                }
                // The local thumbPath shadows this field; it is copied here even when compression
                // threw and imageFile is null.
                CameraHelper.thumbPath = thumbPath;
            } else {
                ToastUtils.showMessageOnce(context, "图片地址错误!");
            }
        } else {
            Logger.logError("取图返回错误!");
        }
        return imageFile;
    }

    public static String getThumbPath() {
        return thumbPath;
    }

    public static String getCapturedPath() {
        return capturedPath;
    }

    /**
     * Sets the path that getImageFile uses for a REQUEST_CAPTURE_IMAGE result.
     */
    public static void setCapturedPath(String capturedPath) {
        CameraHelper.capturedPath = capturedPath;
    }

}
