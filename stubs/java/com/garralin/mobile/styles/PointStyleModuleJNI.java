package com.garralin.mobile.styles;

import com.garralin.mobile.graphics.Bitmap;
import com.garralin.mobile.standin.Heap;
import com.garralin.mobile.standin.NObject;

/**
 * Stand-in for the native map library garralin_mobile_sdk (a renderer, which cannot be had): plain
 * Java in place of the native PointStyle methods; the state is kept behind the handle (standin.Heap).
 */
public class PointStyleModuleJNI {
  public static void delete_PointStyle(long jarg1) {
    Heap.free(jarg1);
  }

  public static String PointStyle_swigGetClassName(long jarg1, PointStyle jarg1_) {
    return NObject.of(jarg1).className;
  }

  public static Object PointStyle_swigGetDirectorObject(long jarg1, PointStyle jarg1_) {
    return NObject.of(jarg1).peer;
  }

  public static float PointStyle_getSize(long jarg1, PointStyle jarg1_) {
    return NObject.of(jarg1).getFloat("size", 20);
  }

  public static long PointStyle_getBitmap(long jarg1, PointStyle jarg1_) {
    return NObject.of(jarg1).getLong("bitmap");
  }
}
