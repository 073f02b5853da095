/*
 * Reports whether the device has an active, connected network, read through ConnectivityManager; a
 * null context or an unavailable service counts as offline.
 */
package com.garralin.cloudquery_leader.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectUtil {

    /** 当前是否有可用的网络连接 */
    public static boolean isNetworkConnected(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // With no active network, getActiveNetworkInfo gives null, which also reads as offline.
        return info != null && info.isConnected();
    }
}
