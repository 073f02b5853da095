package com.garralin.mobile.styles;

import com.garralin.mobile.graphics.Bitmap;
import com.garralin.mobile.standin.Heap;
import com.garralin.mobile.standin.NObject;

/**
 * Stand-in for the native map library garralin_mobile_sdk (a renderer, which cannot be had): plain
 * Java in place of the native MarkerStyle methods; the state is kept behind the handle (standin.Heap).
 */
public class MarkerStyleModuleJNI {
  public static void delete_MarkerStyle(long jarg1) {
    Heap.free(jarg1);
  }

  public static String MarkerStyle_swigGetClassName(long jarg1, MarkerStyle jarg1_) {
    return NObject.of(jarg1).className;
  }

  public static Object MarkerStyle_swigGetDirectorObject(long jarg1, MarkerStyle jarg1_) {
    return NObject.of(jarg1).peer;
  }

  public static float MarkerStyle_getSize(long jarg1, MarkerStyle jarg1_) {
    return NObject.of(jarg1).getFloat("size", 20);
  }

  public static long MarkerStyle_getBitmap(long jarg1, MarkerStyle jarg1_) {
    return NObject.of(jarg1).getLong("bitmap");
  }
}
