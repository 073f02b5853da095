package com.garralin.mobile.utils;

/**
 * Log of the map library: messages go to the Android log under the tag "garralin_mobile_sdk".
 */
public class Log {
  private static final String TAG = "garralin_mobile_sdk";

  public static void error(String text) {
    android.util.Log.e(TAG, text);
  }
}
