/*
 * Launches the system gallery picker, the camera and the crop screen through
 * startActivityForResult, each tagged with one of the request codes, and turns their results into
 * local files. startCapture writes the target path into the static imagePath, and
 * resolvePickedFile reads it back for REQUEST_CAPTURE, so that pair must run in order within one
 * process. resolvePickedFile then makes or reuses a "thumb_" copy in the camera folder and records
 * its path in thumbPath. The crop flow gets the bitmap in the result extras, and
 * resolveCroppedFile writes it out through saveBitmap.
 */
package com.oblanix.bbtim.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import com.oblanix.bbtim.R;
import com.oblanix.bbtim.Util.ConvertUtils;
import com.oblanix.bbtim.Util.FileUtils;
import com.oblanix.bbtim.Util.LogUtils;
import com.oblanix.bbtim.Util.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Photo picker utility for selecting, capturing and cropping pictures.
 */
public class PhotoPicker {

    /** 相册 / Image pick from album */
    public static final int REQUEST_PICK = 0;
    /** 拍照 / Camera capture */
    public static final int REQUEST_CAPTURE = 1;
    /** 裁剪 / Crop */
    public static final int REQUEST_CROP = 3;

    /**
     * Resolved once at class load; generateCameraFilePath builds on it, while startCapture and
     * resolvePickedFile query the storage root again on every call.
     */
    public static final String externalDir = Environment.getExternalStorageDirectory().getPath();
    /**
     * Appended straight to the storage root, so it needs both slashes for file names to be added
     * without another separator.
     */
    public static final String CAMERA_DIR_SUFFIX = "/bbt_user/Camera/";
    /**
     * Shared between calls: startCapture sets it to the camera target, resolvePickedFile clears
     * and refills it for gallery picks, and setImagePath overwrites it from outside.
     */
    private static String imagePath;
    /**
     * Written only at the end of resolvePickedFile, and only when imagePath was not blank.
     */
    private static String thumbPath;

    /**
     * Opens the system picker to choose an image from the gallery.
     */
    public static void startPickImage(Context context) {
        // The context must be an Activity, or this cast throws ClassCastException before any
        // intent is sent.
        Activity activity = (Activity) context;
        // Below API 19 it uses ACTION_GET_CONTENT, otherwise ACTION_PICK on the external images
        // URI; both results come back under REQUEST_PICK.
        if (Build.VERSION.SDK_INT < 19) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            activity.startActivityForResult(Intent.createChooser(intent, ""),
                    REQUEST_PICK);
        } else {
            Intent innerIntent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            innerIntent.setType("image/*");
            activity.startActivityForResult(
                    Intent.createChooser(innerIntent, ""), REQUEST_PICK);
        }
    }

    /**
     * Jump to the camera for imaging
     */
    public static void startCapture(Context context) {
        Activity activity = (Activity) context;
        String folderStr = "";
        // folderStr stays empty unless storage is mounted, and the blank check below then shows a
        // toast and returns before any intent is built.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            folderStr = Environment.getExternalStorageDirectory().getAbsolutePath() + CAMERA_DIR_SUFFIX;
            File folder = new File(folderStr);
            if (!folder.exists()) {
                folder.mkdirs();
            }
        }
        if (ConvertUtils.isBlank(folderStr)) {
            ToastUtils.showToastOnce(context, context.getString(R.string.failed_to_get_locate_photo));
            return;
        }
        SimpleDateFormat fmt = new SimpleDateFormat("");
        String fileNameStr = fmt.format(new Date())
                + ".jpg";
        // The same folder and name go into the EXTRA_OUTPUT URI and imagePath, so
        // resolvePickedFile later reads the file the camera wrote.
        Uri imageUri = Uri.fromFile(new File(folderStr, fileNameStr));
        imagePath = folderStr + fileNameStr;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        activity.startActivityForResult(intent, REQUEST_CAPTURE);
        LogUtils.logDebug(imagePath + "");
    }

    /**
     * Builds the path without creating the folder; resolveCroppedFile relies on it to name the
     * cropped JPEG.
     */
    public static String generateCameraFilePath() {
        SimpleDateFormat fmt = new SimpleDateFormat("", Locale.CHINA);
        String fileName = fmt.format(new java.util.Date()) +
                ".jpg";
        String file = externalDir
                + CAMERA_DIR_SUFFIX + fileName;
        return file;
    }

    /**
     * Asks for a 1:1 crop scaled to 300 by 300 with return-data set, so the bitmap comes back in
     * the result extras under "data", where resolveCroppedFile reads it.
     */
    public static void startCrop(Context context, Uri uri) {
        Activity activity = (Activity) context;
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", true);
        activity.startActivityForResult(intent, REQUEST_CROP);
    }

    /**
     * data must not be null, since getExtras is called on it; with no extras it returns null,
     * otherwise a File for whatever path saveBitmap returned.
     */
    public static File resolveCroppedFile(Context context, int requestCode, int resultCode, Intent data) {
        Bundle extras = data.getExtras();
        File file = null;
        if (extras != null) {
            Bitmap photo = extras.getParcelable("data");
            String path = generateCameraFilePath();
            path = saveBitmap(photo, path, 100);
            file = new File(path);
        }
        return file;
    }

    /**
     * Returns filePath when the bitmap is null (nothing is written) or when the JPEG was written
     * at the given quality; on IOException it returns an empty string instead.
     */
    public static String saveBitmap(Bitmap resultBitmap, String filePath, int quality) {
        if (resultBitmap != null) {
            File file = new File(filePath);
            try {
                OutputStream outputStream = new FileOutputStream(file);
                resultBitmap.compress(Bitmap.CompressFormat.JPEG, quality,
                        outputStream);
                outputStream.flush();
                outputStream.close();
            } catch (IOException e) {
                filePath = "";
            }
        }
        return filePath;
    }

    /**
     * Returns null when the result is not RESULT_OK, when a pick has no data URI, or when
     * imagePath ends up blank; otherwise it returns the thumbnail file, or null if making it
     * failed.
     */
    public static File resolvePickedFile(Context context, int requestCode, int resultCode, Intent data) {
        File file = null;
        if (resultCode != Activity.RESULT_OK) {
            LogUtils.logErrorMessage("");
            return file;
        }
        if (requestCode == REQUEST_PICK) {
            if (data == null || data.getData() == null) {
                ToastUtils.showToastOnce(context.getApplicationContext(),
                        "请尝试使用其他相册浏览!");
                return file;
            }

            context.getContentResolver();
            Uri picUri = data.getData();
            String fullPicPath = null;
            // Cleared first so a URI that cannot be turned into a path leaves it null and hits the
            // error toast, instead of reusing an earlier capture path.
            imagePath = null;
            if (picUri != null) {
                fullPicPath = BitmapUtil.getPathFromUri(picUri,
                        (Activity) context);
            }
            if (fullPicPath != null) {
                imagePath = fullPicPath;
            }
        } else if (requestCode == REQUEST_CAPTURE) {
            // Depends on imagePath set by startCapture; if it was not set in this process, the
            // blank check below shows the error toast.
            LogUtils.logDebug("" + imagePath);
        }

        if (!ConvertUtils.isBlank(imagePath)) {
            String thumbFolder = Environment
                    .getExternalStorageDirectory().getAbsolutePath()
                    + CAMERA_DIR_SUFFIX;
            File thumbFolderFile = new File(thumbFolder);
            if (!thumbFolderFile.exists()) {
                thumbFolderFile.mkdirs();
            }
            // Example: source "a.jpg" gives thumbFolder + "thumb_a.jpg", which is reused if
            // present and otherwise compressed from the source.
            String oldPicPath = imagePath;
            String oldPicName = FileUtils.getFileName(oldPicPath);
            String thumbPicName = thumbFolder + oldPicName;
            // A name that already starts with "thumb_" is first looked up as-is in the thumb
            // folder; only if that is missing does it try "thumb_thumb_..." and compress to it.
            if (oldPicName.startsWith("thumb_")) {
                if (new File(thumbPicName).exists()) {
                    file = new File(thumbPicName);
                } else {
                    thumbPicName = thumbFolder + "thumb_" + oldPicName;
                    if (new File(thumbPicName).exists()) {
                        file = new File(thumbPicName);
                    } else {
                        try {
                            BitmapUtil.compressToFile(context,
                                    oldPicPath, thumbPicName, 100);
                            // Reached only if compressToFile returned without throwing; on
                            // IOException file stays null.
                            file = new File(thumbPicName);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                thumbPicName = thumbFolder + "thumb_" + oldPicName;
                if (new File(thumbPicName).exists()) {
                    file = new File(thumbPicName);
                } else {
                    try {
                        BitmapUtil.compressToFile(context,
                                oldPicPath, thumbPicName, 100);
                        file = new File(thumbPicName);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Set even when compression failed, so getThumbPath may name a file that does not
            // exist.
            thumbPath = thumbPicName;
        } else {
            ToastUtils.showToastOnce(context, "图片地址错误!");
        }
        return file;
    }

    public static String getThumbPath() {
        return thumbPath;
    }

    public static String getImagePath() {
        return imagePath;
    }

    public static void setImagePath(String imagePath) {
        PhotoPicker.imagePath = imagePath;
    }
}
