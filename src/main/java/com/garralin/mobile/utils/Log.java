package com.garralin.mobile.utils;

/**
 * Log of the map library: messages go to the Android log under the tag "garralin_mobile_sdk".
 */
public class Log {
  private static final String TAG = "garralin_mobile_sdk";
  private static boolean showError = true;
  private static boolean showWarn = true;
  private static boolean showInfo = false;
  private static boolean showDebug = false;

  public static void error(String text) {
    if (showError) {
      android.util.Log.e(TAG, text);
    }
  }

  public static void warn(String text) {
    if (showWarn) {
      android.util.Log.w(TAG, text);
    }
  }

  public static void info(String text) {
    if (showInfo) {
      android.util.Log.i(TAG, text);
    }
  }

  public static void debug(String text) {
    if (showDebug) {
      android.util.Log.d(TAG, text);
    }
  }

  public static void setShowError(boolean enabled) {
    showError = enabled;
  }

  public static void setShowWarn(boolean enabled) {
    showWarn = enabled;
  }

  public static void setShowInfo(boolean enabled) {
    showInfo = enabled;
  }

  public static void setShowDebug(boolean enabled) {
    showDebug = enabled;
  }
}
