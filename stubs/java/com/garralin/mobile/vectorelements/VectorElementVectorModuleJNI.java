package com.garralin.mobile.vectorelements;

import com.garralin.mobile.standin.Heap;
import com.garralin.mobile.standin.NObject;

/**
 * Stand-in for the native map library garralin_mobile_sdk (a renderer, which cannot be had): plain
 * Java in place of the native VectorElementVector methods; the state is kept behind the handle (standin.Heap).
 */
public class VectorElementVectorModuleJNI {
  public static void delete_VectorElementVector(long jarg1) {
    Heap.free(jarg1);
  }

  public static long new_VectorElementVector() {
    return Heap.newList();
  }

  public static long VectorElementVector_size(long jarg1, VectorElementVector jarg1_) {
    return Heap.list(jarg1).size();
  }

  public static boolean VectorElementVector_isEmpty(long jarg1, VectorElementVector jarg1_) {
    return Heap.list(jarg1).isEmpty();
  }

  public static void VectorElementVector_clear(long jarg1, VectorElementVector jarg1_) {
    Heap.list(jarg1).clear();
  }

  public static void VectorElementVector_add(long jarg1, VectorElementVector jarg1_, long jarg2, VectorElement jarg2_) {
    NObject.bind(jarg2, jarg2_);
    Heap.list(jarg1).add(jarg2);
  }

  public static long VectorElementVector_get(long jarg1, VectorElementVector jarg1_, int jarg2) {
    return (Long) Heap.list(jarg1).get(jarg2);
  }

  public static void VectorElementVector_set(long jarg1, VectorElementVector jarg1_, int jarg2, long jarg3, VectorElement jarg3_) {
    NObject.bind(jarg3, jarg3_);
    Heap.list(jarg1).set(jarg2, jarg3);
  }
}
