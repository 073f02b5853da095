package com.garralin.mobile.core;

import com.garralin.mobile.standin.Heap;
import com.garralin.mobile.standin.NObject;

/**
 * Stand-in for the native map library garralin_mobile_sdk (a renderer, which cannot be had): plain
 * Java in place of the native StringMap methods; the state is kept behind the handle (standin.Heap).
 */
public class StringMapModuleJNI {
  public static void delete_StringMap(long jarg1) {
    Heap.free(jarg1);
  }

  public static long new_StringMap() {
    return Heap.put(new java.util.LinkedHashMap<String, String>());
  }

  public static long StringMap_size(long jarg1, StringMap jarg1_) {
    return ((java.util.Map<?, ?>) Heap.get(jarg1)).size();
  }

  public static void StringMap_clear(long jarg1, StringMap jarg1_) {
    ((java.util.Map<?, ?>) Heap.get(jarg1)).clear();
  }

  public static String StringMap_get(long jarg1, StringMap jarg1_, String jarg2) {
    java.util.Map<String, String> map = Heap.get(jarg1);
    return map.get(jarg2);
  }

  public static void StringMap_set(long jarg1, StringMap jarg1_, String jarg2, String jarg3) {
    java.util.Map<String, String> map = Heap.get(jarg1);
    map.put(jarg2, jarg3);
  }
}
