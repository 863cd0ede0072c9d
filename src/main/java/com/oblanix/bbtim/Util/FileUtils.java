/*
 * Helpers for the app's files: reading and writing text in internal storage, building paths and
 * folders on external storage and in the cache, measuring, listing and deleting files, checking
 * MD5 digests, shrinking photos before upload, and extracting zip archives. Many methods report
 * failure through a return value (false, null, an empty string, 0 or -1) after logging, instead of
 * throwing. Extraction flows from unzipResource into unzipFile, which passes every entry name
 * through zipEntryTarget so that no file is written outside the target folder. verifyMd5 builds on
 * getFileMd5.
 */
package com.oblanix.bbtim.Util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 文件处理工具类
 */
public class FileUtils {

    /**
     * 写内部文件
     *
     * @param context
     * @param filename
     * @param message
     */
    public static void writeTextFile(Context context, String filename, String message) {
        try {
            // A null message writes an empty file instead of failing.
            if (null == message) {
                message = "";
            }
            // Without MODE_APPEND, any existing content is replaced, and MODE_PRIVATE keeps the
            // file readable only by this app. getBytes encodes with the platform default charset.
            FileOutputStream outputStream = context.openFileOutput(filename, Context.MODE_PRIVATE);
            try {
                outputStream.write(message.getBytes());
            } finally {
                outputStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取内部文件
     *
     * @param context
     * @param filename
     * @return
     */
    public static String readTextFile(Context context, String filename) {
        // A file that can't be opened returns this empty string. A read error inside readStream
        // returns null instead.
        String message = "";
        try {
            FileInputStream myInput = context.openFileInput(filename);
            message = readStream(myInput);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return message;
    }

    /**
     * text 文件读取
     *
     * @param is
     * @return
     */
    public static String readStream(InputStream is) {
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            byte[] buffer = new byte[512];
            int i = 0;
            // Copies in 512-byte chunks until read returns -1. bo.toString() then decodes the
            // bytes with the platform default charset.
            while ((i = is.read(buffer)) != -1) {
                bo.write(buffer, 0, i);
            }
            bo.close();
            is.close();

            return bo.toString();
        } catch (IOException e) {
            Log.i("FileTest", e.getMessage());
            return null;
        } finally {
            // Closes the stream even when reading failed.
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取或者建立一个file
     *
     * @return
     */
    public static File getOrCreateDirFile(String dirPath, String nameText) {
        // Creates the folder chain if it is missing, but not the file itself. The returned File
        // may not exist yet.
        File dirFile = new File(dirPath);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        // 截屏文件
        File shotFile = new File(dirPath, nameText);
        return shotFile;
    }

    /**
     * 将二进制数组输出到指定的位置。
     *
     * @param bytes      二进制数组
     * @param saveToFile 目标位置
     * @return 是否成功
     */
    public static boolean writeBytesToExternal(byte[] bytes, String path, String saveToFile) {
        boolean SDCardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        String path1 = "";
        if (SDCardExist) {
            // Builds <external root>/<path>/ and creates it if needed. The bytes then go to that
            // folder plus saveToFile, and any existing file there is replaced.
            path1 = Environment.getExternalStorageDirectory() + File.separator + path + File.separator;
        }
        File dir1 = new File(path1);
        if (!dir1.exists()) {
            dir1.mkdirs();
        }
        File file = new File(path1 + saveToFile);
        FileOutputStream fos = null;
        boolean flag = false;
        try {
            fos = new FileOutputStream(file);
            fos.write(bytes);
            // flag turns true only after the whole array is written; any exception leaves it
            // false.
            flag = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return flag;
    }

    /**
     * 文件名.后缀
     *
     * @param filePath
     * @return
     */
    public static String getFileName(String filePath) {
        if (ConvertUtils.isBlank(filePath)) {
            return "";
        }
        // lastIndexOf gives -1 when there is no separator, so the +1 yields index 0 and the whole
        // string: "a/b.txt" gives "b.txt", and "b.txt" stays "b.txt".
        return filePath.substring(filePath.lastIndexOf(File.separator) + 1);
    }

    /**
     * 获得文件名前缀
     *
     * @param filePath
     * @return
     */
    public static String getFileNameWithoutExtension(String filePath) {
        if (ConvertUtils.isBlank(filePath)) {
            return "";
        }
        int extenPosi = filePath.lastIndexOf('.');
        int filePosi = filePath.lastIndexOf(File.separator);
        // Takes the text between the last separator and the last dot, so "/x/photo.jpg" gives
        // "photo".
        return filePath.substring(filePosi + 1, extenPosi);
    }

    /**
     * 获得文件后缀
     *
     * @param filePath
     * @return
     */
    public static String getFileExtension(String filePath) {
        if (ConvertUtils.isBlank(filePath)) {
            return "";
        }
        int extenPosi = filePath.lastIndexOf('.');
        // Returns everything after the last dot, so "a.tar.gz" gives "gz". With no dot, the index
        // is -1 and the whole string comes back.
        return filePath.substring(extenPosi + 1);
    }

    /**
     * 获得文件大小
     *
     * @param filePath
     * @return
     */
    public static long getFileSize(String filePath) {
        long size = 0;
        File file = new File(filePath);
        // A missing path gives 0, the same as an empty file.
        if (file != null && file.exists()) {
            size = file.length();
        }
        return size;
    }

    /**
     * 格式化单位
     *
     * @param size
     * @return
     */
    public static String formatSizeShort(long size) {
        // Sizes are first divided into KiB, and into MiB from 1024 KiB upward. 1536 gives 1.5,
        // printed as "1.5K", and 3145728 gives 3072 and then 3, printed as "3M". Zero or negative
        // input returns the bare "0".
        if (size <= 0) {
            return "0";
        }
        DecimalFormat df = new DecimalFormat("##.##");
        float tmpResult = size / (float) 1024;
        if (tmpResult < 1024) {
            return df.format(tmpResult) + "K";
        }
        tmpResult = tmpResult / (float) 1024;
        return df.format(tmpResult) + "M";
    }

    /**
     * 格式化长度 B KB M G
     *
     * @param size
     * @return
     */
    public static String formatSizeWithUnit(long size) {
        DecimalFormat df = new DecimalFormat("#.00");
        // The thresholds are 1024, 1024² and 1024³, and "#.00" always prints two decimals: 512
        // gives "512.00B" and 1536 gives "1.50KB".
        if (size < 1024) {
            return df.format((double) size) + "B";
        } else if (size < 1048576) {
            return df.format((double) size / 1024) + "KB";
        } else if (size < 1073741824) {
            return df.format((double) size / 1048576) + "MB";
        } else {
            return df.format((double) size / 1073741824) + "G";
        }
    }

    /**
     * 取得目录文件大小
     *
     * @param dir
     * @return
     */
    public static long getDirectorySize(File dir) {
        long dirSize = 0;
        if (dir != null && dir.isDirectory()) {
            // Each subfolder adds its own entry's length() and then, through recursion, the sizes
            // of everything inside it.
            for (File file : dir.listFiles()) {
                if (file.isFile()) {
                    dirSize += file.length();
                } else if (file.isDirectory()) {
                    dirSize += file.length();
                    dirSize += getDirectorySize(file); // 递归调用继续统计
                }
            }
        }
        return dirSize;
    }

    public static byte[] readStreamBytes(InputStream is) throws IOException {
        ByteArrayOutputStream outputstream = new ByteArrayOutputStream();
        // Reads one byte per read() call until -1. The stream is left open for the caller.
        int i2 = is.read();
        while (i2 != -1) {
            outputstream.write(i2);
            i2 = is.read();
        }
        byte[] buffer = outputstream.toByteArray();
        outputstream.close();
        return buffer;
    }

    public static boolean isExternalPathExists(String paramString) {
        boolean bool = false;
        if (!paramString.equals("")) {
            File localFile = Environment.getExternalStorageDirectory();
            // paramString is appended to the root path with no separator in between, so it must
            // start with one, as in "/bbtim".
            bool = new File(localFile.toString() + paramString).exists();
        }
        return bool;
    }

    public static boolean isFileExists(String fileName) {
        File file = new File(fileName);
        return file.exists();
    }

    public static long getExternalAvailableSize() {
        String str = Environment.getExternalStorageState();
        long size = 0L;
        // Returns free space in KiB, -1 when storage isn't mounted, and 0 if StatFs fails. For
        // example, 4096-byte blocks × 1000 free blocks = 4096000 bytes, / 1024 = 4000.
        if (str.equals("mounted")) {
            try {
                File file = Environment.getExternalStorageDirectory();
                StatFs localStatFs = new StatFs(file.getPath());
                long blockSize = localStatFs.getBlockSize();
                size = blockSize * localStatFs.getAvailableBlocks()
                        / 1024L;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            size = -1L;
        }
        return size;
    }

    public static boolean createExternalDir(String fileName) {
        boolean bool = false;
        if (!fileName.equals("")) {
            File file = Environment.getExternalStorageDirectory();
            // As in isExternalPathExists, the name must start with a separator. mkdir creates only
            // the last folder, so its parent must already exist. A true result means only that a
            // non-empty name was given.
            new File(file.toString() + fileName).mkdir();
            bool = true;
        }
        return bool;
    }

    /**
     * SD卡是否存在
     *
     * @return true
     */
    public static boolean isExternalStorageMounted() {
        String str = Environment.getExternalStorageState();
        return str.equals("mounted");
    }

    /**
     * 是否二级SD卡
     *
     * @return true
     */
    public static boolean hasSecondaryStorage() {
        // The answer depends only on whether the SECONDARY_STORAGE environment variable is set.
        return System.getenv().containsKey("SECONDARY_STORAGE");
    }

    /**
     * 删除文件夹
     *
     * @param directoryName 路径
     * @return true
     */
    public static boolean deleteExternalDirectory(String directoryName) {
        boolean bool = false;
        SecurityManager sec = new SecurityManager();
        if (!directoryName.equals("")) {
            File file = Environment.getExternalStorageDirectory();
            // The name must start with a separator, because it is appended directly to the storage
            // root.
            File localFile = new File(file.toString() + directoryName);
            sec.checkDelete(localFile.toString());
            if (localFile.isDirectory()) {
                String[] names = localFile.list();
                try {
                    // Deletes each direct child and then the folder itself. File.delete removes a
                    // folder only when it is empty.
                    for (int i = 0; i < names.length; i++) {
                        File fileNow = new File(localFile.toString() + "/" + names[i].toString());
                        fileNow.delete();
                    }
                    localFile.delete();
                    Log.i("DirectoryManager deleteDirectory", directoryName);
                    bool = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return bool;
    }

    public static boolean deleteExternalFile(String fileName) {
        boolean bool = false;
        SecurityManager sec = new SecurityManager();
        if (!fileName.equals("")) {
            File file = Environment.getExternalStorageDirectory();
            File localFile = new File(file.toString() + fileName);
            sec.checkDelete(localFile.toString());
            // Only a regular file qualifies. A folder or a missing path leaves the result false.
            if (localFile.isFile()) {
                try {
                    Log.i("DirectoryManager deleteFile", fileName);
                    localFile.delete();
                    bool = true;
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
            }
        }
        return bool;
    }

    /**
     * 删除普通文件或空文件夹
     *
     * @param fileName 路径
     * @return 结果状态码
     */
    public static int checkDeletable(String fileName) {
        // Status codes: 1 means not writable, 2 a non-empty folder, 0 deleted and 3 delete failed.
        // list() is null for a regular file, so files skip the emptiness check. A result of 0
        // means the path is actually gone.
        File file = new File(fileName);
        if (!file.canWrite()) {
            return 1; // 没有足够的权限
        } else if (file.list() != null && file.list().length > 0) {
            return 2; // 要删除的文件夹不为空,
        } else {
            return file.delete() ? 0 : 3; // ok:0, failed:3
        }
    }

    /**
     * 重命名一个文件
     *
     * @param source 原路径
     * @param dest   新路径
     * @return true
     */
    public static boolean renameFile(String source, String dest) {
        File f = new File(source);
        return f.renameTo(new File(dest));
    }

    /**
     * 删除单个文件
     *
     * @param fileName
     * @return
     */
    public static boolean deleteFile(String fileName) {
        File file = new File(fileName);

        boolean bool = false;
        // Only a regular file is attempted. False means the path was not a file.
        if (file.isFile()) {
            Log.i("DirectoryManager deleteFile", fileName);
            file.delete();
            bool = true;
        }
        return bool;
    }

    /**
     * 删除目录里的内容
     *
     * @param directory 路径
     */
    public static void deleteDirectoryContents(String directory) {
        // listFilesRecursively returns regular files only, so each entry is deleted directly. The
        // folders themselves remain in place.
        List<File> fl = listFilesRecursively(directory);
        if (!fl.isEmpty()) {
            for (File temp : fl) {
                if (temp.isDirectory()) {
                    deleteDirectoryContents(temp.getAbsolutePath());
                } else {
                    temp.delete();
                }
            }
        }
    }

    /**
     * @return 获得外部存储根目录
     */
    public static String getExternalStoragePath() {
        File sdcard = Environment.getExternalStorageDirectory();
        return sdcard.getAbsolutePath();
    }

    /**
     * 获得二级存储根目录
     *
     * @return
     */
    public static String getSecondaryStoragePath() {
        // Null when the variable is not set.
        return System.getenv().get("SECONDARY_STORAGE");
    }

    /**
     * 列出子文件夹
     *
     * @param directory 路径
     * @return 返回文件夹路径
     */
    public static List<String> listSubDirectories(String directory) {
        List<String> dirlist = new ArrayList<String>();

        SecurityManager sec = new SecurityManager();
        java.io.File f = new java.io.File(directory);
        sec.checkRead(directory);

        if (f.isDirectory()) {
            File[] fl = f.listFiles();
            for (File temp : fl) {
                // Only direct children are listed, as absolute paths. Hidden folders, whose names
                // start with a dot, are skipped.
                if (temp.isDirectory() && !temp.getName().startsWith(".")) {
                    dirlist.add(temp.getAbsolutePath());
                }
            }
        }
        return dirlist;
    }

    /**
     * 列出文件夹下的所有文件
     *
     * @param directory 文件夹路径
     * @return 文件列表
     */
    public static List<File> listFilesRecursively(String directory) {
        // Returns the regular files inside directory and its subfolders. If directory is not a
        // readable directory, listFiles() returns null and the loop throws.
        List<File> ll = new ArrayList<File>();
        SecurityManager sec = new SecurityManager();
        File f = new File(directory);
        sec.checkRead(directory);

        File[] fl = f.listFiles();
        for (File temp : fl) {
            if (temp.isFile()) {
                ll.add(temp);
            } else {
                // Anything that isn't a regular file is treated as a folder and descended into.
                ll.addAll(listFilesRecursively(temp.getAbsolutePath()));
            }
        }
        return ll;
    }

    /**
     * 创建文件夹
     *
     * @param path 路径
     * @return 结果状态码
     */
    public static PathStatus createDirectory(String path) {
        File f = new File(path);
        // EXITS when anything, file or folder, already exists at the path. Otherwise mkdir creates
        // only the last level, so a missing parent gives ERROR.
        return f.exists() ? PathStatus.EXITS : f.mkdir() ?
                PathStatus.SUCCESS : PathStatus.ERROR;//文件夹不存在 : 未创建为错误
    }

    /*
     * 从路径中取出文件名
     */
    public static String getNameFromPath(String paramString) {
        // Gives the same result as getFileName but has no blank check, so a null path throws.
        return paramString.substring(1 + paramString.lastIndexOf(File.separator), paramString.length());
    }

    /**
     * 获取到缓存目录的二级目录
     *
     * @param subDir 子目录
     * @return full cache path.
     */
    public static String getCacheSubDir(Context context, String subDir) {
        String cachePath = context.getCacheDir().getAbsolutePath();
        // The path is built with "/" and ends with one, so callers can append a file name
        // directly: subDir "img" gives <cache>/img/.
        String finalPath = cachePath + "/" + subDir + "/";
        File cacheDir = new File(finalPath);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return finalPath;
    }

    public enum PathStatus {
        SUCCESS, EXITS, ERROR
    }

    /**
     * 获取文件的MD5（不解析到byte[]）
     *
     * @param updateFile
     * @return
     */
    public static String getFileMd5(File updateFile) {
        InputStream is;
        MessageDigest digest = null;
        byte[] buffer = new byte[8192];
        int len;
        try {
            // Returns null when MD5 is unavailable or the file can't be opened. A read error
            // partway through throws RuntimeException instead.
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            Log.e("MD5", "Exception while getting digest", e);
            return null;
        }

        try {
            is = new FileInputStream(updateFile);
        } catch (FileNotFoundException e) {
            Log.e("MD5", "Exception while getting FileInputStream", e);
            return null;
        }

        try {
            while ((len = is.read(buffer)) > 0) {
                digest.update(buffer, 0, len);
            }
            byte[] md5sum = digest.digest();
            BigInteger bigInt = new BigInteger(1, md5sum);
            // Signum 1 keeps the number non-negative. toString(16) drops leading zeros, so the
            // text is left-padded with spaces to 32 and the spaces are turned into '0'; a digest
            // starting with 0x0a keeps its leading "0a".
            return String.format("%32s", bigInt.toString(16)).replace(' ', '0');
        } catch (IOException e) {
            throw new RuntimeException("Unable to process file for MD5", e);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                Log.e("MD5", "Exception on closing MD5 input stream", e);
            }
        }
    }

    /**
     * Readies a photo for the multipart upload: a picture whose longer side is over 550 pixels,
     * the size BitmapUtils samples photos to, is scaled down to it and written back as JPEG.
     * Smaller pictures and files that are no picture are left as they are.
     */
    public static void prepareUploadFile(File file) {
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bitmap == null || Math.max(bitmap.getWidth(), bitmap.getHeight()) <= 550) {
            return;
        }
        // The scale keeps the aspect ratio: an 1100×825 photo gives 0.5 and becomes 550×413 after
        // rounding 412.5.
        float scale = 550f / Math.max(bitmap.getWidth(), bitmap.getHeight());
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                Math.round(bitmap.getHeight() * scale), true);
        try {
            // Overwrites the original file in place with JPEG at quality 100, whatever format it
            // had before.
            FileOutputStream out = new FileOutputStream(file);
            scaled.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
        } catch (IOException e) {
            Log.e("FileUtils", "prepareUploadFile", e);
        }
    }

    /**
     * 校验MD5
     *
     * @param md5updateFile
     * @param updateFile
     * @return
     */
    public static boolean verifyMd5(String md5updateFile, File updateFile) {
        boolean success = false;
        if (!TextUtils.isEmpty(md5updateFile) && (updateFile != null)) {
            String calculatedDigest = getFileMd5(updateFile);
            if (calculatedDigest == null) {
                Log.e("Md5", "calculatedDigest null");
            } else {
                Log.v("Md5", "Calculated digest: " + calculatedDigest);
                Log.v("Md5", "Provided digest: " + md5updateFile);
                // The comparison ignores case, so an upper-case supplied digest matches the
                // lower-case one computed here.
                success = calculatedDigest.equalsIgnoreCase(md5updateFile);
            }
        } else {
            Log.e("Md5", "MD5 string empty or updateFile null");
        }
        return success;
    }

    // 解压特定ZIP包
    public static boolean unzipFile(String filePath, String zipName) {
        InputStream is = null;
        ZipInputStream zis = null;

        boolean unzipSuccess = false;
        FileOutputStream fos = null;

        try {
            String filename;
            is = new FileInputStream(filePath + zipName);
            zis = new ZipInputStream(new BufferedInputStream(is));
            ZipEntry ze;
            byte[] buffer = new byte[1024];
            int count;

            // Entries are written in archive order. If zipEntryTarget throws for a name that
            // escapes filePath, the whole extraction ends with false, and files already written
            // stay on disk.
            while ((ze = zis.getNextEntry()) != null) {
                filename = ze.getName();
                File target = zipEntryTarget(filePath, filename);
                if (ze.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Parent folders are created, so the zip needs no directory entries.
                target.getParentFile().mkdirs();
                // Any existing file at the target is overwritten.
                fos = new FileOutputStream(target);
                while ((count = zis.read(buffer)) != -1) {
                    fos.write(buffer, 0, count);
                }
                fos.close();
                zis.closeEntry();
            }
            zis.close();
            // True only when every entry was extracted without an IOException.
            unzipSuccess = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                // Closing the ZipInputStream also closes the stream it wraps, so is is closed
                // directly only when zis was never created.
                if (zis != null) {
                    zis.close();
                } else if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return unzipSuccess;
    }

    /**
     * 解压城市资源包: dir + cityName + ".zip" into the folder dir + cityName + "/". dir ends with
     * a separator.
     */
    public static boolean unzipResource(String dir, String cityName) {
        // The folder is created first, because the zip path below steps through it with "..", and
        // the path can only resolve if the folder exists.
        new File(dir + cityName).mkdirs();
        // zipName is appended to filePath, so for dir "/data/" and cityName "x" the archive read
        // is /data/x/../x.zip, that is /data/x.zip, and its entries go into /data/x/.
        return unzipFile(dir + cityName + File.separator, ".." + File.separator + cityName + ".zip");
    }

    private static File zipEntryTarget(String filePath, String entryName) throws IOException {
        File target = new File(filePath + entryName);
        // Entry names are appended as plain text. So the base folder is filePath itself when it is
        // empty or ends in a separator, and its parent otherwise: "out/" + "a.txt" lands inside
        // out, while "out" + "a.txt" makes "outa.txt" beside it.
        File baseDir = (filePath.isEmpty() || filePath.endsWith("/") || filePath.endsWith(File.separator))
                ? new File(filePath).getAbsoluteFile()
                : new File(filePath).getAbsoluteFile().getParentFile();
        String basePath = baseDir.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        // Canonical paths resolve ".." and symbolic links, so an entry such as "../x" ends up
        // outside basePath and is rejected. The trailing separator in basePrefix stops a sibling
        // such as /data/xy from passing as inside /data/x.
        if (!targetPath.equals(basePath) && !targetPath.startsWith(basePrefix)) {
            throw new IOException("Zip entry outside target folder: " + entryName);
        }
        return target;
    }

    /**
     * 删除相应文件夹下的特定日期前的文件
     *
     * @param day          天数之前的文件删除
     * @param needDelePath 需要删除日志的文件夹路径
     */
    public static void deleteOldFiles(int day, String needDelePath) {
        File needDeleteFile = new File(needDelePath);
        if (!needDeleteFile.exists())
            return;

        File[] files = needDeleteFile.listFiles();
        // day is multiplied with long values, so the product can't overflow int: 30 days =
        // 2,592,000,000 ms, above the int maximum.
        long deadLine = System.currentTimeMillis() - (day * 24L * 60 * 60 * 1000);

        // Only direct children are checked. An old folder is removed only if it is empty, since
        // File.delete can't remove a non-empty one.
        for (File file : files) {
            if (file.lastModified() < deadLine) {
                if (!file.delete()) {
                }
            }
        }
    }

    // 文件夹总文件数
    public long countFilesRecursively(File file) {
        // 获取该目录下的文件数组
        File[] files = file.listFiles();
        // 保存目录下的文件个数
        long count = files.length;
        // 循环判断该目录下文件是否存在子文件
        for (File f : files) {
            // 若该对象为目录
            if (f.isDirectory()) {
                // 递归调用该方法统计后再加上该目录下的个数，再减去一个目录
                count += countFilesRecursively(f) - 1;
            }
        }
        // 返回统计的个数
        return count;
    }
}
