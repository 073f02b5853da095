package com.garralin.mobile.styles;

import com.garralin.mobile.standin.Heap;
import com.garralin.mobile.standin.NObject;

/**
 * Stand-in for the native map library garralin_mobile_sdk (a renderer, which cannot be had): plain
 * Java in place of the native GeometryCollectionStyle methods; the state is kept behind the handle (standin.Heap).
 */
public class GeometryCollectionStyleModuleJNI {
  public static void delete_GeometryCollectionStyle(long jarg1) {
    Heap.free(jarg1);
  }

  public static String GeometryCollectionStyle_swigGetClassName(long jarg1, GeometryCollectionStyle jarg1_) {
    return NObject.of(jarg1).className;
  }

  public static Object GeometryCollectionStyle_swigGetDirectorObject(long jarg1, GeometryCollectionStyle jarg1_) {
    return NObject.of(jarg1).peer;
  }

  public static long GeometryCollectionStyle_getLineStyle(long jarg1, GeometryCollectionStyle jarg1_) {
    return NObject.of(jarg1).getLong("lineStyle");
  }
}
