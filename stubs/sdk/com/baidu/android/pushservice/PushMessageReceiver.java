// Stand-in for the Baidu push SDK (not served by any registry): only what the app calls.
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Base of the app's push receiver: turns the bind broadcast into onBind. */
public abstract class PushMessageReceiver extends BroadcastReceiver {

    public abstract void onBind(Context context, int errorCode, String channelId);

    @Override
    public void onReceive(Context context, Intent intent) {
        if (PushConstants.ACTION_BIND.equals(intent.getAction())) {
            onBind(context, intent.getIntExtra("error_code", -1), intent.getStringExtra("channel_id"));
        }
    }
}
