/*
 * Encodes an image as one-line Base64, either by compressing a Bitmap or by copying the bytes of a
 * file unchanged.
 */
package com.lorlevan.utils;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;

/**
 * 图片转 base64，用于上传
 */
public class ReadImgToBinary {

    /**
     * 有 bitmap 时按 imgFormat（png/jpg）压缩 bitmap，否则读取 path 文件
     */
    public static String imgToBase64(String path, Bitmap bitmap, String imgFormat) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (bitmap != null) {
                // Only png, in any letter case, selects PNG; jpg or any other value, null
                // included, gives JPEG at quality 100.
                bitmap.compress("png".equalsIgnoreCase(imgFormat) ? Bitmap.CompressFormat.PNG
                        : Bitmap.CompressFormat.JPEG, 100, out);
            } else {
                FileInputStream in = new FileInputStream(path);
                byte[] buffer = new byte[4096];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                in.close();
            }
            // NO_WRAP keeps the output free of line breaks, so it fits in a single form field.
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            // Any failure, such as a missing file or both image arguments null, yields null.
            e.printStackTrace();
            return null;
        }
    }
}
