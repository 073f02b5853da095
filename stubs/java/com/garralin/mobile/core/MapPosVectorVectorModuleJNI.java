package com.garralin.mobile.core;

import com.garralin.mobile.standin.Heap;
import com.garralin.mobile.standin.NObject;

/**
 * Stand-in for the native map library garralin_mobile_sdk (a renderer, which cannot be had): plain
 * Java in place of the native MapPosVectorVector methods; the state is kept behind the handle (standin.Heap).
 */
public class MapPosVectorVectorModuleJNI {
  public static void delete_MapPosVectorVector(long jarg1) {
    Heap.free(jarg1);
  }

  public static long new_MapPosVectorVector() {
    return Heap.newList();
  }

  public static long MapPosVectorVector_size(long jarg1, MapPosVectorVector jarg1_) {
    return Heap.list(jarg1).size();
  }

  public static long MapPosVectorVector_capacity(long jarg1, MapPosVectorVector jarg1_) {
    return Heap.list(jarg1).size();
  }

  public static void MapPosVectorVector_reserve(long jarg1, MapPosVectorVector jarg1_, long jarg2) {
    // capacity is not kept
  }

  public static boolean MapPosVectorVector_isEmpty(long jarg1, MapPosVectorVector jarg1_) {
    return Heap.list(jarg1).isEmpty();
  }

  public static void MapPosVectorVector_clear(long jarg1, MapPosVectorVector jarg1_) {
    Heap.list(jarg1).clear();
  }

  public static void MapPosVectorVector_add(long jarg1, MapPosVectorVector jarg1_, long jarg2, MapPosVector jarg2_) {
    Heap.list(jarg1).add(Heap.copy(Heap.get(jarg2)));
  }

  public static long MapPosVectorVector_get(long jarg1, MapPosVectorVector jarg1_, int jarg2) {
    return Heap.put(Heap.copy(Heap.list(jarg1).get(jarg2)));
  }

  public static void MapPosVectorVector_set(long jarg1, MapPosVectorVector jarg1_, int jarg2, long jarg3, MapPosVector jarg3_) {
    Heap.list(jarg1).set(jarg2, Heap.copy(Heap.get(jarg3)));
  }
}
