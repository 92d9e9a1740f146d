/*
 * In-memory image cache for Volley's ImageLoader that holds bitmaps by url and evicts the least
 * recently used ones once the total passes 10 MB.
 */
package com.lorlevan.net;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * volley 图片内存缓存，最多 10M
 */
public class BitmapCache implements ImageLoader.ImageCache {

    private LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(10 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            // Entries are sized in bytes so that the limit counts bytes: a 100x100 ARGB_8888
            // bitmap has 400 row bytes and weighs 40000.
            return bitmap.getRowBytes() * bitmap.getHeight();
        }
    };

    @Override
    public Bitmap getBitmap(String url) {
        return cache.get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        cache.put(url, bitmap);
    }
}
