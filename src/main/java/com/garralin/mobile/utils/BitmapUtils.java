/*
 * Converts between Android bitmaps and the library's native bitmaps, passing both ways through
 * JNI.
 */
package com.garralin.mobile.utils;

import com.garralin.mobile.graphics.Bitmap;

/**
 * Turns Android bitmaps into the library's bitmaps and back.
 */
public class BitmapUtils {
  public static Bitmap createBitmapFromAndroidBitmap(android.graphics.Bitmap androidBitmap) {
    // A null input gives null here, without a native call.
    if (androidBitmap == null) {
      return null;
    }
    long cPtr = BitmapUtilsModuleJNI.BitmapUtils_createBitmapFromAndroidBitmap(androidBitmap);
    // A zero pointer also gives null; otherwise the wrapper owns the new native bitmap.
    return (cPtr == 0) ? null : new Bitmap(cPtr, true);
  }

  public static android.graphics.Bitmap createAndroidBitmapFromBitmap(Bitmap bitmap) {
    return bitmap == null ? null : BitmapUtilsModuleJNI.BitmapUtils_createAndroidBitmapFromBitmap(Bitmap.getCPtr(bitmap), bitmap);
  }
}
