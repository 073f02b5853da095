package com.garralin.mobile.geometry;

import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.standin.Geo;
import com.garralin.mobile.standin.Heap;
import com.garralin.mobile.standin.NObject;

/**
 * Stand-in for the native map library garralin_mobile_sdk (a renderer, which cannot be had): plain
 * Java in place of the native Geometry methods; the state is kept behind the handle (standin.Heap).
 */
public class GeometryModuleJNI {
  public static void delete_Geometry(long jarg1) {
    Heap.free(jarg1);
  }

  public static String Geometry_swigGetClassName(long jarg1, Geometry jarg1_) {
    return NObject.of(jarg1).className;
  }

  public static Object Geometry_swigGetDirectorObject(long jarg1, Geometry jarg1_) {
    return NObject.of(jarg1).peer;
  }

  public static long Geometry_getBounds(long jarg1, Geometry jarg1_) {
    return Heap.put(Geo.bounds(jarg1));
  }

  public static long Geometry_getCenterPos(long jarg1, Geometry jarg1_) {
    return Heap.newPos(Geo.center(jarg1));
  }
}
