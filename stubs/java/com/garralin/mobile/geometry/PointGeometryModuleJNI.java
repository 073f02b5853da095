package com.garralin.mobile.geometry;

import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.standin.Geo;
import com.garralin.mobile.standin.Heap;
import com.garralin.mobile.standin.NObject;

/**
 * Stand-in for the native map library garralin_mobile_sdk (a renderer, which cannot be had): plain
 * Java in place of the native PointGeometry methods; the state is kept behind the handle (standin.Heap).
 */
public class PointGeometryModuleJNI {
  public static void delete_PointGeometry(long jarg1) {
    Heap.free(jarg1);
  }

  public static String PointGeometry_swigGetClassName(long jarg1, PointGeometry jarg1_) {
    return NObject.of(jarg1).className;
  }

  public static Object PointGeometry_swigGetDirectorObject(long jarg1, PointGeometry jarg1_) {
    return NObject.of(jarg1).peer;
  }

  public static long new_PointGeometry(long jarg1, MapPos jarg1_) {
    return Geo.point(Heap.pos(jarg1));
  }

  public static long PointGeometry_getPos(long jarg1, PointGeometry jarg1_) {
    return Heap.newPos(Geo.poses(jarg1).get(0));
  }
}
