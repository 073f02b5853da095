package com.garralin.mobile.core;

import com.garralin.mobile.standin.Heap;
import com.garralin.mobile.standin.NObject;

/**
 * Stand-in for the native map library garralin_mobile_sdk (a renderer, which cannot be had): plain
 * Java in place of the native MapRange methods; the state is kept behind the handle (standin.Heap).
 */
public class MapRangeModuleJNI {
  public static void delete_MapRange(long jarg1) {
    Heap.free(jarg1);
  }

  public static long new_MapRange(float jarg1, float jarg2) {
    return Heap.put(new float[] { jarg1, jarg2 });
  }

  public static float MapRange_getMin(long jarg1, MapRange jarg1_) {
    return ((float[]) Heap.get(jarg1))[0];
  }

  public static float MapRange_getMax(long jarg1, MapRange jarg1_) {
    return ((float[]) Heap.get(jarg1))[1];
  }

  public static boolean MapRange_inRange(long jarg1, MapRange jarg1_, float jarg2) {
    float[] r = Heap.get(jarg1);
    return jarg2 >= r[0] && jarg2 <= r[1];
  }
}
