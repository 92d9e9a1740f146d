/*
 * Shows one album picture full screen. The URL passed in the "albumUrl" extra is loaded into the
 * image view through Universal Image Loader. The view falls back to the app icon when loading
 * fails or yields no bitmap. Tapping the surrounding layout deletes the cached album list and
 * closes the screen.
 */
package com.lorlevan.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.lorlevan.R;
import com.lorlevan.base.BaseActivity;
import com.lorlevan.config.Config;
import com.lorlevan.utils.CacheManager;

/**
 * 描述：相册--查看大图
 */
public class AlbumDetailActivity extends BaseActivity {

    private RelativeLayout rl_album_detail;
    private ImageView iv_album;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_detail);
        initView();
    }

    @Override
    public void initView() {
        rl_album_detail = (RelativeLayout) findViewById(R.id.rl_album_detail);
        iv_album = (ImageView) findViewById(R.id.iv_album);
        final String url = getIntent().getStringExtra("albumUrl");
        // Before each load the view is cleared and the load waits 500 ms. Decoded images are
        // downsampled by powers of two and kept in both the memory and disc caches.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnFail(R.mipmap.icon)// 加载失败时显示
                .resetViewBeforeLoading()// 加载之前重置
                .delayBeforeLoading(500)// 加载前延时
                .cacheInMemory()// 缓存在内存中
                .cacheOnDisc()// 是否缓存在硬盘上
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .displayer(new SimpleBitmapDisplayer())
                .handler(new Handler())
                .build();// 构建完成得到对象
        ImageLoader.getInstance().displayImage(url, iv_album,options,new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                // Sets the same icon that showImageOnFail names, directly on the view as well.
                iv_album.setImageResource(R.mipmap.icon);
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                // A load that completes with a null bitmap still falls back to the icon instead of
                // leaving the reset view empty.
                if (bitmap != null) {
                    iv_album.setImageBitmap(bitmap);
                } else {
                    iv_album.setImageResource(R.mipmap.icon);
                }
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });

        /** 返回上一个页面 **/
        rl_album_detail.setOnClickListener(new View.OnClickListener() {
            // The whole layout acts as the close area. The cached album list is removed before the
            // activity finishes, so that cached copy is gone when the previous screen returns.
            @Override
            public void onClick(View view) {

                //删除缓存
                CacheManager.deleteObject(Config.CACHE_PATH_ALBUM_LIST);
                AlbumDetailActivity.this.finish();

            }
        });
    }
}
