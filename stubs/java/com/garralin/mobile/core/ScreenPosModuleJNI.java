package com.garralin.mobile.core;

import com.garralin.mobile.standin.Heap;
import com.garralin.mobile.standin.NObject;

/**
 * Stand-in for the native map library garralin_mobile_sdk (a renderer, which cannot be had): plain
 * Java in place of the native ScreenPos methods; the state is kept behind the handle (standin.Heap).
 */
public class ScreenPosModuleJNI {
  public static void delete_ScreenPos(long jarg1) {
    Heap.free(jarg1);
  }

  public static long new_ScreenPos__SWIG_0() {
    return Heap.newScreenPos(0, 0);
  }

  public static long new_ScreenPos__SWIG_1(float jarg1, float jarg2) {
    return Heap.newScreenPos(jarg1, jarg2);
  }

  public static float ScreenPos_getX(long jarg1, ScreenPos jarg1_) {
    return Heap.screenPos(jarg1)[0];
  }

  public static float ScreenPos_getY(long jarg1, ScreenPos jarg1_) {
    return Heap.screenPos(jarg1)[1];
  }

  public static void ScreenPos_setX(long jarg1, ScreenPos jarg1_, float jarg2) {
    Heap.screenPos(jarg1)[0] = jarg2;
  }

  public static void ScreenPos_setY(long jarg1, ScreenPos jarg1_, float jarg2) {
    Heap.screenPos(jarg1)[1] = jarg2;
  }

  public static String ScreenPos_toString(long jarg1, ScreenPos jarg1_) {
    float[] p = Heap.screenPos(jarg1);
    return "ScreenPos [x=" + p[0] + ", y=" + p[1] + "]";
  }
}
