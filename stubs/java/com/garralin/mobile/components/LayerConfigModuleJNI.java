package com.garralin.mobile.components;

import com.garralin.mobile.standin.Heap;
import com.garralin.mobile.standin.NObject;

/**
 * Stand-in for the native map library garralin_mobile_sdk (a renderer, which cannot be had): plain
 * Java in place of the native LayerConfig methods. The state of each object is kept behind its handle
 * (see com.garralin.mobile.standin.Heap); nothing is drawn.
 */
public class LayerConfigModuleJNI {
  public static void LayerConfigVector_add(long jarg1, LayerConfigVector jarg1_, long jarg2, LayerConfig jarg2_) {
    NObject.bind(jarg2, jarg2_);
    Heap.list(jarg1).add(jarg2);
  }

  /**
   * Gives the current size, because reserve keeps no capacity here; a std::vector behind the real
   * wrapper reports a capacity of at least n after reserve(n), which can be more than its size.
   */
  public static long LayerConfigVector_capacity(long jarg1, LayerConfigVector jarg1_) {
    return Heap.list(jarg1).size();
  }

  public static void LayerConfigVector_clear(long jarg1, LayerConfigVector jarg1_) {
    Heap.list(jarg1).clear();
  }

  public static long LayerConfigVector_get(long jarg1, LayerConfigVector jarg1_, int jarg2) {
    return (Long) Heap.list(jarg1).get(jarg2);
  }

  public static boolean LayerConfigVector_isEmpty(long jarg1, LayerConfigVector jarg1_) {
    return Heap.list(jarg1).isEmpty();
  }

  public static void LayerConfigVector_reserve(long jarg1, LayerConfigVector jarg1_, long jarg2) {
    // capacity is not kept
  }

  public static void LayerConfigVector_set(long jarg1, LayerConfigVector jarg1_, int jarg2, long jarg3, LayerConfig jarg3_) {
    NObject.bind(jarg3, jarg3_);
    Heap.list(jarg1).set(jarg2, jarg3);
  }

  public static long LayerConfigVector_size(long jarg1, LayerConfigVector jarg1_) {
    return Heap.list(jarg1).size();
  }

  public static float LayerConfig__change3dLevel_get(long jarg1, LayerConfig jarg1_) {
    return NObject.of(jarg1).getFloat("_change3dLevel", 0);
  }

  public static void LayerConfig__change3dLevel_set(long jarg1, LayerConfig jarg1_, float jarg2) {
    NObject.of(jarg1).set("_change3dLevel", jarg2);
  }

  public static String LayerConfig__dataSourceLayerId_get(long jarg1, LayerConfig jarg1_) {
    return NObject.of(jarg1).getString("_dataSourceLayerId");
  }

  public static void LayerConfig__dataSourceLayerId_set(long jarg1, LayerConfig jarg1_, String jarg2) {
    NObject.of(jarg1).set("_dataSourceLayerId", jarg2);
  }

  public static String LayerConfig__heightFieldName_get(long jarg1, LayerConfig jarg1_) {
    return NObject.of(jarg1).getString("_heightFieldName");
  }

  public static void LayerConfig__heightFieldName_set(long jarg1, LayerConfig jarg1_, String jarg2) {
    NObject.of(jarg1).set("_heightFieldName", jarg2);
  }

  public static void delete_LayerConfig(long jarg1) {
    Heap.free(jarg1);
  }

  public static void delete_LayerConfigVector(long jarg1) {
    Heap.free(jarg1);
  }

  public static long new_LayerConfigVector__SWIG_0() {
    return Heap.newList();
  }

  public static long new_LayerConfigVector__SWIG_1(long jarg1) {
    java.util.List<Long> items = new java.util.ArrayList<>();
    for (long i = 0; i < jarg1; i++) {
      items.add(0L);
    }
    return Heap.newHandles(items);
  }

  public static long new_LayerConfig__SWIG_0() {
    NObject obj = new NObject("LayerConfig");
    return Heap.put(obj);
  }

  public static long new_LayerConfig__SWIG_1(String jarg1, float jarg2, String jarg3) {
    NObject obj = new NObject("LayerConfig");
    obj.set("_dataSourceLayerId", jarg1);
    obj.set("_change3dLevel", jarg2);
    obj.set("_heightFieldName", jarg3);
    return Heap.put(obj);
  }
}
