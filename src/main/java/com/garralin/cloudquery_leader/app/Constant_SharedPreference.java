/*
 * Stores one boolean per request id, with the id as the key, in a private preferences file of its
 * own. An id never marked reads as false.
 */
package com.garralin.cloudquery_leader.app;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers, per cloud query request, whether its history images have been opened.
 */
public class Constant_SharedPreference {
    private static final String FILE = "history_img_clicked";

    public static void setHistoryImgClicked(Context context, String requestId) {
        // apply writes to disk in the background, but the value is visible at once to
        // isHistoryImgClicked.
        prefs(context).edit().putBoolean(requestId, true).apply();
    }

    public static boolean isHistoryImgClicked(Context context, String requestId) {
        return prefs(context).getBoolean(requestId, false);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }
}
