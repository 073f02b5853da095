package com.garralin.mobile.utils;

import com.garralin.mobile.graphics.Bitmap;
import com.garralin.mobile.standin.Heap;
import com.garralin.mobile.standin.NObject;

/**
 * Stand-in for the native map library garralin_mobile_sdk (a renderer, which cannot be had): plain
 * Java in place of the native BitmapUtils methods. A library bitmap keeps an Android bitmap.
 */
public class BitmapUtilsModuleJNI {
  public static long BitmapUtils_createBitmapFromAndroidBitmap(android.graphics.Bitmap androidBitmap) {
    return Heap.put(new NObject("Bitmap").set("image", androidBitmap.copy(android.graphics.Bitmap.Config.ARGB_8888, false)));
  }

  public static android.graphics.Bitmap BitmapUtils_createAndroidBitmapFromBitmap(long jarg1, Bitmap jarg1_) {
    android.graphics.Bitmap image = (android.graphics.Bitmap) NObject.of(jarg1).get("image");
    return image == null ? null : image.copy(android.graphics.Bitmap.Config.ARGB_8888, true);
  }
}
