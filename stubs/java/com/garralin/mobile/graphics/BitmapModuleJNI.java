package com.garralin.mobile.graphics;

import com.garralin.mobile.core.BinaryData;
import com.garralin.mobile.standin.Heap;
import com.garralin.mobile.standin.NObject;

/**
 * Stand-in for the native map library garralin_mobile_sdk (a renderer, which cannot be had): plain
 * Java in place of the native Bitmap methods; the state is kept behind the handle (standin.Heap).
 */
public class BitmapModuleJNI {
  public static void delete_Bitmap(long jarg1) {
    Heap.free(jarg1);
  }

  public static long Bitmap_createFromCompressed(long jarg1, BinaryData jarg1_) {
    byte[] data = Heap.get(jarg1);
    android.graphics.Bitmap image = data == null ? null : android.graphics.BitmapFactory.decodeByteArray(data, 0, data.length);
    return image == null ? 0 : Heap.put(new NObject("Bitmap").set("image", image));
  }

  public static long Bitmap_getWidth(long jarg1, Bitmap jarg1_) {
    android.graphics.Bitmap image = (android.graphics.Bitmap) NObject.of(jarg1).get("image");
    return image == null ? 0 : image.getWidth();
  }

  public static long Bitmap_getHeight(long jarg1, Bitmap jarg1_) {
    android.graphics.Bitmap image = (android.graphics.Bitmap) NObject.of(jarg1).get("image");
    return image == null ? 0 : image.getHeight();
  }
}
