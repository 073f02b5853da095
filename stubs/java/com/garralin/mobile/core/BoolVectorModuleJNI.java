package com.garralin.mobile.core;

import com.garralin.mobile.standin.Heap;
import com.garralin.mobile.standin.NObject;

/**
 * Stand-in for the native map library garralin_mobile_sdk (a renderer, which cannot be had): plain
 * Java in place of the native BoolVector methods; the state is kept behind the handle (standin.Heap).
 */
public class BoolVectorModuleJNI {
  public static void delete_BoolVector(long jarg1) {
    Heap.free(jarg1);
  }

  public static long new_BoolVector() {
    return Heap.newList();
  }

  public static long BoolVector_size(long jarg1, BoolVector jarg1_) {
    return Heap.list(jarg1).size();
  }

  public static long BoolVector_capacity(long jarg1, BoolVector jarg1_) {
    return Heap.list(jarg1).size();
  }

  public static void BoolVector_reserve(long jarg1, BoolVector jarg1_, long jarg2) {
    // capacity is not kept
  }

  public static boolean BoolVector_isEmpty(long jarg1, BoolVector jarg1_) {
    return Heap.list(jarg1).isEmpty();
  }

  public static void BoolVector_clear(long jarg1, BoolVector jarg1_) {
    Heap.list(jarg1).clear();
  }

  public static void BoolVector_add(long jarg1, BoolVector jarg1_, boolean jarg2) {
    Heap.list(jarg1).add(jarg2);
  }

  public static boolean BoolVector_get(long jarg1, BoolVector jarg1_, int jarg2) {
    return (Boolean) Heap.list(jarg1).get(jarg2);
  }

  public static void BoolVector_set(long jarg1, BoolVector jarg1_, int jarg2, boolean jarg3) {
    Heap.list(jarg1).set(jarg2, jarg3);
  }
}
