package com.garralin.mobile.graphics;

import com.garralin.mobile.standin.Heap;
import com.garralin.mobile.standin.NObject;

/**
 * Stand-in for the native map library garralin_mobile_sdk (a renderer, which cannot be had): plain
 * Java in place of the native Color methods; the state is kept behind the handle (standin.Heap).
 */
public class ColorModuleJNI {
  public static void delete_Color(long jarg1) {
    Heap.free(jarg1);
  }

  public static long new_Color__SWIG_0() {
    return Heap.put(0xFF000000);
  }

  public static long new_Color__SWIG_1(int jarg1) {
    return Heap.put(jarg1);
  }

  public static long new_Color__SWIG_2(short jarg1, short jarg2, short jarg3, short jarg4) {
    return Heap.put(((jarg4 & 0xFF) << 24) | ((jarg1 & 0xFF) << 16) | ((jarg2 & 0xFF) << 8) | (jarg3 & 0xFF));
  }

  public static int Color_getARGB(long jarg1, Color jarg1_) {
    return (Integer) Heap.get(jarg1);
  }

  public static boolean Color_isEqualInternal(long jarg1, Color jarg1_, long jarg2, Color jarg2_) {
    return Heap.get(jarg1).equals(Heap.get(jarg2));
  }
}
