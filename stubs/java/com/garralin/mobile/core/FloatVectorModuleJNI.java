package com.garralin.mobile.core;

import com.garralin.mobile.standin.Heap;
import com.garralin.mobile.standin.NObject;

/**
 * Stand-in for the native map library garralin_mobile_sdk (a renderer, which cannot be had): plain
 * Java in place of the native FloatVector methods; the state is kept behind the handle (standin.Heap).
 */
public class FloatVectorModuleJNI {
  public static void delete_FloatVector(long jarg1) {
    Heap.free(jarg1);
  }

  public static long new_FloatVector() {
    return Heap.newList();
  }

  public static long FloatVector_size(long jarg1, FloatVector jarg1_) {
    return Heap.list(jarg1).size();
  }

  public static long FloatVector_capacity(long jarg1, FloatVector jarg1_) {
    return Heap.list(jarg1).size();
  }

  public static void FloatVector_reserve(long jarg1, FloatVector jarg1_, long jarg2) {
    // capacity is not kept
  }

  public static boolean FloatVector_isEmpty(long jarg1, FloatVector jarg1_) {
    return Heap.list(jarg1).isEmpty();
  }

  public static void FloatVector_clear(long jarg1, FloatVector jarg1_) {
    Heap.list(jarg1).clear();
  }

  public static void FloatVector_add(long jarg1, FloatVector jarg1_, float jarg2) {
    Heap.list(jarg1).add(jarg2);
  }

  public static float FloatVector_get(long jarg1, FloatVector jarg1_, int jarg2) {
    return (Float) Heap.list(jarg1).get(jarg2);
  }

  public static void FloatVector_set(long jarg1, FloatVector jarg1_, int jarg2, float jarg3) {
    Heap.list(jarg1).set(jarg2, jarg3);
  }
}
