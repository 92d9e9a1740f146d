/*
 * Static connectivity checks: whether an active network is connected, and whether Wi-Fi is
 * switched on.
 */
package com.lorlevan.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

/**
 * 网络状态
 */
public class NetUtil {

    /** 是否有可用的网络连接 */
    public static boolean checkNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network gives null, so a missing service and no network both report false.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** wifi 是否打开 */
    public static boolean isWifiEnabled(Context context) {
        // Wi-Fi being enabled does not mean it is connected; checkNetworkAvailable answers that.
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wm != null && wm.isWifiEnabled();
    }
}
