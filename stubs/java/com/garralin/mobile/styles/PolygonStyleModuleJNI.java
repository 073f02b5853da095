package com.garralin.mobile.styles;

import com.garralin.mobile.standin.Heap;
import com.garralin.mobile.standin.NObject;

/**
 * Stand-in for the native map library garralin_mobile_sdk (a renderer, which cannot be had): plain
 * Java in place of the native PolygonStyle methods; the state is kept behind the handle (standin.Heap).
 */
public class PolygonStyleModuleJNI {
  public static void delete_PolygonStyle(long jarg1) {
    Heap.free(jarg1);
  }

  public static String PolygonStyle_swigGetClassName(long jarg1, PolygonStyle jarg1_) {
    return NObject.of(jarg1).className;
  }

  public static Object PolygonStyle_swigGetDirectorObject(long jarg1, PolygonStyle jarg1_) {
    return NObject.of(jarg1).peer;
  }

  public static long PolygonStyle_getLineStyle(long jarg1, PolygonStyle jarg1_) {
    return NObject.of(jarg1).getLong("lineStyle");
  }
}
