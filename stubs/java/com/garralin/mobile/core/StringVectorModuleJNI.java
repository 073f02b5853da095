package com.garralin.mobile.core;

import com.garralin.mobile.standin.Heap;
import com.garralin.mobile.standin.NObject;

/**
 * Stand-in for the native map library garralin_mobile_sdk (a renderer, which cannot be had): plain
 * Java in place of the native StringVector methods; the state is kept behind the handle (standin.Heap).
 */
public class StringVectorModuleJNI {
  public static void delete_StringVector(long jarg1) {
    Heap.free(jarg1);
  }

  public static long new_StringVector() {
    return Heap.newList();
  }

  public static long StringVector_size(long jarg1, StringVector jarg1_) {
    return Heap.list(jarg1).size();
  }

  public static long StringVector_capacity(long jarg1, StringVector jarg1_) {
    return Heap.list(jarg1).size();
  }

  public static void StringVector_reserve(long jarg1, StringVector jarg1_, long jarg2) {
    // capacity is not kept
  }

  public static boolean StringVector_isEmpty(long jarg1, StringVector jarg1_) {
    return Heap.list(jarg1).isEmpty();
  }

  public static void StringVector_clear(long jarg1, StringVector jarg1_) {
    Heap.list(jarg1).clear();
  }

  public static void StringVector_add(long jarg1, StringVector jarg1_, String jarg2) {
    Heap.list(jarg1).add(jarg2);
  }

  public static String StringVector_get(long jarg1, StringVector jarg1_, int jarg2) {
    return (String) Heap.list(jarg1).get(jarg2);
  }

  public static void StringVector_set(long jarg1, StringVector jarg1_, int jarg2, String jarg3) {
    Heap.list(jarg1).set(jarg2, jarg3);
  }
}
