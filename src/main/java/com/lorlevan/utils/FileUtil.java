/*
 * Manages two head photo files in the app's external pictures directory. A camera original is read
 * for its EXIF rotation, turned upright and written as the raw file, and CommonUtils.cutPhoto
 * writes its crop result to the temp file. The class also writes bitmaps to internal storage as
 * PNG.
 */
package com.lorlevan.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;

import com.lorlevan.application.MyApplication;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 头像文件：拍照原图 raw，裁剪结果 temp
 */
public class FileUtil {

    /** 头像目录，没有外部存储时为 null */
    public static File getHeadPhotoDir() {
        File dir = MyApplication.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // mkdirs runs only when the directory is missing; if creating it fails, the method reports
        // no directory.
        if (dir == null || (!dir.exists() && !dir.mkdirs())) {
            return null;
        }
        return dir;
    }

    public static File getHeadPhotoFileRaw() {
        // Both file getters rebuild the path on each call and do not create the file.
        return new File(getHeadPhotoDir(), "head_raw.jpg");
    }

    public static File getHeadPhotoFileTemp() {
        return new File(getHeadPhotoDir(), "head_temp.jpg");
    }

    /** 照片 EXIF 里记录的旋转角度 */
    public static int readPictureDegree(String path) {
        // Unlisted orientations, mirrored ones included, and an unreadable file all count as 0.
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    /** 把图片旋转 angle 度 */
    public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
        // Returns the same bitmap for angle 0 or null, and a new one otherwise; at 90 degrees a
        // 400x300 image becomes 300x400, since rotation swaps width and height.
        if (angle == 0 || bitmap == null) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** 转正后的照片写回 raw 文件，供裁剪使用 */
    public static void saveCutBitmapForCache(Context context, Bitmap bitmap) {
        // JPEG at quality 100; a write failure is only logged.
        write(bitmap, Bitmap.CompressFormat.JPEG, getHeadPhotoFileRaw());
    }

    public static void deleteTempAndRaw() {
        // Deleting a missing file just returns false, so this has no effect when the files were
        // never made.
        getHeadPhotoFileTemp().delete();
        getHeadPhotoFileRaw().delete();
    }

    /** 保存为应用私有目录下的 png，返回路径 */
    public static String saveFile(Context context, String fileName, Bitmap bitmap) {
        File file = new File(context.getFilesDir(), fileName);
        // Returns null instead of a path when compression or the file write fails.
        return write(bitmap, Bitmap.CompressFormat.PNG, file) ? file.getPath() : null;
    }

    private static boolean write(Bitmap bitmap, Bitmap.CompressFormat format, File file) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 matters only for JPEG, because PNG is lossless and ignores it.
            return bitmap.compress(format, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
