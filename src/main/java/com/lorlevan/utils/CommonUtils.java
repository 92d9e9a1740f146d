/*
 * Checks whether the device has a camera, and starts the system crop screen.
 */
package com.lorlevan.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;

import com.lorlevan.activity.Question6Activity;

/**
 * 相机与裁剪
 */
public class CommonUtils {

    /** 设备是否有摄像头 */
    public static boolean isExistCamera(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    /**
     * 调用系统裁剪，结果写入 FileUtil.getHeadPhotoFileTemp()
     *
     * @param square 是否裁成正方形
     */
    public static void cutPhoto(Activity activity, Uri uri, boolean square) {
        // The result comes back to the calling activity's onActivityResult under
        // Question6Activity.ACTIVITY_MODIFY_PHOTO_REQUESTCODE, so that activity must handle that
        // code.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // Without square the aspect ratio is free, but the output is still requested at 300 by 300
        // pixels.
        if (square) {
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
        }
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        // return-data false asks for the image to be written to the EXTRA_OUTPUT file instead of
        // being carried back in the Intent, which keeps large bitmaps out of the result.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(FileUtil.getHeadPhotoFileTemp()));
        activity.startActivityForResult(intent, Question6Activity.ACTIVITY_MODIFY_PHOTO_REQUESTCODE);
    }
}
