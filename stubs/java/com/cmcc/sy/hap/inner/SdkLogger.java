package com.cmcc.sy.hap.inner;

import android.util.Log;

/**
 * Stand-in for the CMCC positioning SDK (com.cmcc.sy.hap, not served): its log.
 */
public class SdkLogger {
    private static final String TAG = "cmccSdk";

    public static void logInfo(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void logSuccess(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void logDebug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
