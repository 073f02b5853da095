package com.garralin.mobile.geometry;

import com.garralin.mobile.core.MapPosVector;
import com.garralin.mobile.standin.Geo;
import com.garralin.mobile.standin.Heap;
import com.garralin.mobile.standin.NObject;

/**
 * Stand-in for the native map library garralin_mobile_sdk (a renderer, which cannot be had): plain
 * Java in place of the native LineGeometry methods; the state is kept behind the handle (standin.Heap).
 */
public class LineGeometryModuleJNI {
  public static void delete_LineGeometry(long jarg1) {
    Heap.free(jarg1);
  }

  public static String LineGeometry_swigGetClassName(long jarg1, LineGeometry jarg1_) {
    return NObject.of(jarg1).className;
  }

  public static Object LineGeometry_swigGetDirectorObject(long jarg1, LineGeometry jarg1_) {
    return NObject.of(jarg1).peer;
  }

  public static long new_LineGeometry(long jarg1, MapPosVector jarg1_) {
    return Geo.line(Heap.poses(jarg1));
  }

  public static long LineGeometry_getPoses(long jarg1, LineGeometry jarg1_) {
    return Heap.newPoses(Geo.poses(jarg1));
  }
}
