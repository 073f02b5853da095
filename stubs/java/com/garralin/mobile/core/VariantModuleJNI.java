package com.garralin.mobile.core;

import com.garralin.mobile.standin.Heap;
import com.garralin.mobile.standin.NObject;

/**
 * Stand-in for the native map library garralin_mobile_sdk (a renderer, which cannot be had): plain
 * Java in place of the native Variant methods; the state is kept behind the handle (standin.Heap).
 */
public class VariantModuleJNI {
  public static void delete_Variant(long jarg1) {
    Heap.free(jarg1);
  }

  public static long new_Variant__SWIG_0() {
    return Heap.put(new Object[1]);
  }

  public static long new_Variant__SWIG_1(String jarg1) {
    return Heap.put(new Object[] { jarg1 });
  }

  public static long new_Variant__SWIG_2(boolean jarg1) {
    return Heap.put(new Object[] { jarg1 });
  }

  public static long new_Variant__SWIG_3(long jarg1) {
    return Heap.put(new Object[] { jarg1 });
  }

  public static long new_Variant__SWIG_4(double jarg1) {
    return Heap.put(new Object[] { jarg1 });
  }

  public static String Variant_getString(long jarg1, Variant jarg1_) {
    Object v = ((Object[]) Heap.get(jarg1))[0];
    return v == null ? "" : v.toString();
  }

  public static long Variant_getLong(long jarg1, Variant jarg1_) {
    Object v = ((Object[]) Heap.get(jarg1))[0];
    if (v instanceof Number) {
      return ((Number) v).longValue();
    }
    try {
      return Long.parseLong(String.valueOf(v));
    } catch (NumberFormatException e) {
      return 0;
    }
  }

  public static double Variant_getDouble(long jarg1, Variant jarg1_) {
    Object v = ((Object[]) Heap.get(jarg1))[0];
    if (v instanceof Number) {
      return ((Number) v).doubleValue();
    }
    try {
      return Double.parseDouble(String.valueOf(v));
    } catch (NumberFormatException e) {
      return 0;
    }
  }

  public static boolean Variant_isEqualInternal(long jarg1, Variant jarg1_, long jarg2, Variant jarg2_) {
    return java.util.Objects.equals(((Object[]) Heap.get(jarg1))[0], ((Object[]) Heap.get(jarg2))[0]);
  }

  public static String Variant_toString(long jarg1, Variant jarg1_) {
    Object v = ((Object[]) Heap.get(jarg1))[0];
    return v == null ? "null" : v instanceof String ? "\"" + v + "\"" : v.toString();
  }
}
