package com.garralin.mobile.core;

import com.garralin.mobile.standin.Heap;
import com.garralin.mobile.standin.NObject;

/**
 * Stand-in for the native map library garralin_mobile_sdk (a renderer, which cannot be had): plain
 * Java in place of the native IntVector methods; the state is kept behind the handle (standin.Heap).
 */
public class IntVectorModuleJNI {
  public static void delete_IntVector(long jarg1) {
    Heap.free(jarg1);
  }

  public static long new_IntVector() {
    return Heap.newList();
  }

  public static long IntVector_size(long jarg1, IntVector jarg1_) {
    return Heap.list(jarg1).size();
  }

  public static long IntVector_capacity(long jarg1, IntVector jarg1_) {
    return Heap.list(jarg1).size();
  }

  public static void IntVector_reserve(long jarg1, IntVector jarg1_, long jarg2) {
    // capacity is not kept
  }

  public static boolean IntVector_isEmpty(long jarg1, IntVector jarg1_) {
    return Heap.list(jarg1).isEmpty();
  }

  public static void IntVector_clear(long jarg1, IntVector jarg1_) {
    Heap.list(jarg1).clear();
  }

  public static void IntVector_add(long jarg1, IntVector jarg1_, int jarg2) {
    Heap.list(jarg1).add(jarg2);
  }

  public static int IntVector_get(long jarg1, IntVector jarg1_, int jarg2) {
    return (Integer) Heap.list(jarg1).get(jarg2);
  }

  public static void IntVector_set(long jarg1, IntVector jarg1_, int jarg2, int jarg3) {
    Heap.list(jarg1).set(jarg2, jarg3);
  }
}
