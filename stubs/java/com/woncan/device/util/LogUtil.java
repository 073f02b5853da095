package com.woncan.device.util;

import android.util.Log;

/**
 * Stand-in for the GNSS receiver SDK (com.woncan, not served): its log helper.
 */
public class LogUtil {

    public static void i(String msg) {
        Log.i("woncan", String.valueOf(msg));
    }
}
