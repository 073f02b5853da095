package com.garralin.mobile.core;

import com.garralin.mobile.standin.Heap;
import com.garralin.mobile.standin.NObject;

/**
 * Stand-in for the native map library garralin_mobile_sdk (a renderer, which cannot be had): plain
 * Java in place of the native ScreenBounds methods; the state is kept behind the handle (standin.Heap).
 */
public class ScreenBoundsModuleJNI {
  public static void delete_ScreenBounds(long jarg1) {
    Heap.free(jarg1);
  }

  public static long new_ScreenBounds(long jarg1, ScreenPos jarg1_, long jarg2, ScreenPos jarg2_) {
    float[] a = Heap.screenPos(jarg1), b = Heap.screenPos(jarg2);
    return Heap.put(new float[][] { { Math.min(a[0], b[0]), Math.min(a[1], b[1]) }, { Math.max(a[0], b[0]), Math.max(a[1], b[1]) } });
  }

  public static long ScreenBounds_getMin(long jarg1, ScreenBounds jarg1_) {
    float[][] b = Heap.get(jarg1);
    return Heap.newScreenPos(b[0][0], b[0][1]);
  }

  public static long ScreenBounds_getMax(long jarg1, ScreenBounds jarg1_) {
    float[][] b = Heap.get(jarg1);
    return Heap.newScreenPos(b[1][0], b[1][1]);
  }

  public static float ScreenBounds_getWidth(long jarg1, ScreenBounds jarg1_) {
    float[][] b = Heap.get(jarg1);
    return b[1][0] - b[0][0];
  }

  public static float ScreenBounds_getHeight(long jarg1, ScreenBounds jarg1_) {
    float[][] b = Heap.get(jarg1);
    return b[1][1] - b[0][1];
  }
}
