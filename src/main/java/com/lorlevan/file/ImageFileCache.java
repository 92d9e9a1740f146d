/*
 * Looks up a disk-cached image by url in the app's cache directory and decodes it.
 */
package com.lorlevan.file;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lorlevan.application.MyApplication;

import java.io.File;

/**
 * 按 url 读取缓存在磁盘上的图片
 */
public class ImageFileCache {

    /** 没有缓存时返回 null */
    public Bitmap getImageFile(String url) {
        // The file name is img_ plus the url's hashCode, so url must not be null.
        File file = new File(MyApplication.getContext().getCacheDir(), "img_" + url.hashCode());
        return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }
}
