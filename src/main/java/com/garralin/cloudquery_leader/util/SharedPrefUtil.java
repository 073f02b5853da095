package com.garralin.cloudquery_leader.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App-wide string settings, opened once by init (the Application) and read or written by key.
 */
public class SharedPrefUtil {

    private static final String FILE_NAME = "shared_pref_util";

    private static SharedPreferences preferences;

    public static void init(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /** "" when the key is unset */
    public static String getString(String key) {
        return preferences.getString(key, "");
    }

    public static void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
