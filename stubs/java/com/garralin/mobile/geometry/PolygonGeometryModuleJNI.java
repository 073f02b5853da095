package com.garralin.mobile.geometry;

import com.garralin.mobile.core.MapPosVector;
import com.garralin.mobile.core.MapPosVectorVector;
import com.garralin.mobile.standin.Geo;
import com.garralin.mobile.standin.Heap;
import com.garralin.mobile.standin.NObject;

/**
 * Stand-in for the native map library garralin_mobile_sdk (a renderer, which cannot be had): plain
 * Java in place of the native PolygonGeometry methods; the state is kept behind the handle (standin.Heap).
 */
public class PolygonGeometryModuleJNI {
  public static void delete_PolygonGeometry(long jarg1) {
    Heap.free(jarg1);
  }

  public static String PolygonGeometry_swigGetClassName(long jarg1, PolygonGeometry jarg1_) {
    return NObject.of(jarg1).className;
  }

  public static Object PolygonGeometry_swigGetDirectorObject(long jarg1, PolygonGeometry jarg1_) {
    return NObject.of(jarg1).peer;
  }

  public static long new_PolygonGeometry__SWIG_0(long jarg1, MapPosVector jarg1_) {
    return Geo.polygon(Heap.poses(jarg1), null);
  }

  public static long new_PolygonGeometry__SWIG_1(long jarg1, MapPosVector jarg1_, long jarg2, MapPosVectorVector jarg2_) {
    return Geo.polygon(Heap.poses(jarg1), Heap.rings(jarg2));
  }

  public static long PolygonGeometry_getPoses(long jarg1, PolygonGeometry jarg1_) {
    return Heap.newPoses(Geo.poses(jarg1));
  }

  public static long PolygonGeometry_getHoles(long jarg1, PolygonGeometry jarg1_) {
    return Heap.newRings(Geo.holes(jarg1));
  }
}
