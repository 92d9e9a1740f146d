// Stand-in for the Baidu push SDK (not served by any registry): only what the app calls.
package com.baidu.android.pushservice;

public class PushConstants {

    public static final int LOGIN_TYPE_API_KEY = 0;

    /** Broadcast sent to the app's receiver when the push channel is bound. */
    public static final String ACTION_BIND = "com.baidu.android.pushservice.action.BIND";
}
