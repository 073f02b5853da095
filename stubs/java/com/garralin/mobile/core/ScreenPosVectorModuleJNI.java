package com.garralin.mobile.core;

import com.garralin.mobile.standin.Heap;
import com.garralin.mobile.standin.NObject;

/**
 * Stand-in for the native map library garralin_mobile_sdk (a renderer, which cannot be had): plain
 * Java in place of the native ScreenPosVector methods; the state is kept behind the handle (standin.Heap).
 */
public class ScreenPosVectorModuleJNI {
  public static void delete_ScreenPosVector(long jarg1) {
    Heap.free(jarg1);
  }

  public static long new_ScreenPosVector() {
    return Heap.newList();
  }

  public static long ScreenPosVector_size(long jarg1, ScreenPosVector jarg1_) {
    return Heap.list(jarg1).size();
  }

  public static long ScreenPosVector_capacity(long jarg1, ScreenPosVector jarg1_) {
    return Heap.list(jarg1).size();
  }

  public static void ScreenPosVector_reserve(long jarg1, ScreenPosVector jarg1_, long jarg2) {
    // capacity is not kept
  }

  public static boolean ScreenPosVector_isEmpty(long jarg1, ScreenPosVector jarg1_) {
    return Heap.list(jarg1).isEmpty();
  }

  public static void ScreenPosVector_clear(long jarg1, ScreenPosVector jarg1_) {
    Heap.list(jarg1).clear();
  }

  public static void ScreenPosVector_add(long jarg1, ScreenPosVector jarg1_, long jarg2, ScreenPos jarg2_) {
    Heap.list(jarg1).add(Heap.copy(Heap.get(jarg2)));
  }

  public static long ScreenPosVector_get(long jarg1, ScreenPosVector jarg1_, int jarg2) {
    return Heap.put(Heap.copy(Heap.list(jarg1).get(jarg2)));
  }

  public static void ScreenPosVector_set(long jarg1, ScreenPosVector jarg1_, int jarg2, long jarg3, ScreenPos jarg3_) {
    Heap.list(jarg1).set(jarg2, Heap.copy(Heap.get(jarg3)));
  }
}
