package com.garralin.mobile.core;

import com.garralin.mobile.standin.Heap;
import com.garralin.mobile.standin.NObject;

/**
 * Stand-in for the native map library garralin_mobile_sdk (a renderer, which cannot be had): plain
 * Java in place of the native MapPosVector methods; the state is kept behind the handle (standin.Heap).
 */
public class MapPosVectorModuleJNI {
  public static void delete_MapPosVector(long jarg1) {
    Heap.free(jarg1);
  }

  public static long new_MapPosVector() {
    return Heap.newList();
  }

  public static long MapPosVector_size(long jarg1, MapPosVector jarg1_) {
    return Heap.list(jarg1).size();
  }

  public static long MapPosVector_capacity(long jarg1, MapPosVector jarg1_) {
    return Heap.list(jarg1).size();
  }

  public static void MapPosVector_reserve(long jarg1, MapPosVector jarg1_, long jarg2) {
    // capacity is not kept
  }

  public static boolean MapPosVector_isEmpty(long jarg1, MapPosVector jarg1_) {
    return Heap.list(jarg1).isEmpty();
  }

  public static void MapPosVector_clear(long jarg1, MapPosVector jarg1_) {
    Heap.list(jarg1).clear();
  }

  public static void MapPosVector_add(long jarg1, MapPosVector jarg1_, long jarg2, MapPos jarg2_) {
    Heap.list(jarg1).add(Heap.copy(Heap.get(jarg2)));
  }

  public static long MapPosVector_get(long jarg1, MapPosVector jarg1_, int jarg2) {
    return Heap.put(Heap.copy(Heap.list(jarg1).get(jarg2)));
  }

  public static void MapPosVector_set(long jarg1, MapPosVector jarg1_, int jarg2, long jarg3, MapPos jarg3_) {
    Heap.list(jarg1).set(jarg2, Heap.copy(Heap.get(jarg3)));
  }
}
