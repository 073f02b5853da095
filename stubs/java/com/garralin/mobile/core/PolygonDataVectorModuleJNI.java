package com.garralin.mobile.core;

import com.garralin.mobile.standin.Heap;
import com.garralin.mobile.standin.NObject;

/**
 * Stand-in for the native map library garralin_mobile_sdk (a renderer, which cannot be had): plain
 * Java in place of the native PolygonDataVector methods; the state is kept behind the handle (standin.Heap).
 */
public class PolygonDataVectorModuleJNI {
  public static void delete_PolygonDataVector(long jarg1) {
    Heap.free(jarg1);
  }

  public static long PolygonDataVector_size(long jarg1, PolygonDataVector jarg1_) {
    return Heap.list(jarg1).size();
  }

  public static boolean PolygonDataVector_isEmpty(long jarg1, PolygonDataVector jarg1_) {
    return Heap.list(jarg1).isEmpty();
  }
}
