package com.garralin.mobile.geometry;

import com.garralin.mobile.standin.Heap;
import com.garralin.mobile.standin.NObject;

/**
 * Stand-in for the native map library garralin_mobile_sdk (a renderer, which cannot be had): plain
 * Java in place of the native MultiGeometry methods; the state is kept behind the handle (standin.Heap).
 */
public class MultiGeometryModuleJNI {
  public static void delete_MultiGeometry(long jarg1) {
    Heap.free(jarg1);
  }

  public static String MultiGeometry_swigGetClassName(long jarg1, MultiGeometry jarg1_) {
    return NObject.of(jarg1).className;
  }

  public static Object MultiGeometry_swigGetDirectorObject(long jarg1, MultiGeometry jarg1_) {
    return NObject.of(jarg1).peer;
  }

  public static long MultiGeometry_getGeometry(long jarg1, MultiGeometry jarg1_, int jarg2) {
    return ((java.util.List<?>) NObject.of(jarg1).get("geometries")).get(jarg2) instanceof Long ? (Long) ((java.util.List<?>) NObject.of(jarg1).get("geometries")).get(jarg2) : 0;
  }
}
