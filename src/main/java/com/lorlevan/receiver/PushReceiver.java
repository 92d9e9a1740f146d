/*
 * Push receiver that keeps the channel id from a successful bind in a static field.
 */
package com.lorlevan.receiver;

import android.content.Context;

import com.baidu.android.pushservice.PushMessageReceiver;

/**
 * 推送绑定成功后保存通道号，登录和注册时上报给服务器
 */
public class PushReceiver extends PushMessageReceiver {

    /**
     * Stays null until a bind succeeds; a failed bind leaves the previous value in place.
     */
    public static String channalId;

    @Override
    public void onBind(Context context, int errorCode, String channelId) {
        if (errorCode == 0) {
            channalId = channelId;
        }
    }
}
