// Stand-in for the Baidu push SDK (not served by any registry): only what the app calls.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Binds this install to a push channel: the channel id is made once and kept, and the app's
 * receiver is told of it by the bind broadcast, as the push service would do.
 */
public class PushManager {

    public static void startWork(Context context, int loginType, String apiKey) {
        SharedPreferences sp = context.getSharedPreferences("push_stand_in", Context.MODE_PRIVATE);
        String channelId = sp.getString("channel_id", null);
        if (channelId == null) {
            channelId = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("channel_id", channelId).commit();
        }
        Intent bind = new Intent(PushConstants.ACTION_BIND);
        bind.setPackage(context.getPackageName());
        bind.putExtra("error_code", 0);
        bind.putExtra("channel_id", channelId);
        context.sendBroadcast(bind);
    }
}
