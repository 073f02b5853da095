package com.garralin.mobile.projections;

import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.standin.Heap;
import com.garralin.mobile.standin.NObject;
import com.garralin.mobile.standin.Proj;

/**
 * Stand-in for the native map library garralin_mobile_sdk (a renderer, which cannot be had): plain
 * Java in place of the native Projection methods. The math is in standin.Proj, chosen by the
 * projection's class (EPSG3857 or EPSG4326).
 */
public class ProjectionModuleJNI {
  public static double Projection_fromInternalScale(long jarg1, Projection jarg1_, double jarg2) {
    return Proj.fromInternalScale(jarg1, jarg2);
  }

  public static long Projection_fromLatLong(long jarg1, Projection jarg1_, double jarg2, double jarg3) {
    return Heap.newPos(Proj.fromWgs84(jarg1, new double[] { jarg3, jarg2, 0 }));
  }

  public static long Projection_fromWgs84(long jarg1, Projection jarg1_, long jarg2, MapPos jarg2_) {
    return Heap.newPos(Proj.fromWgs84(jarg1, Heap.pos(jarg2)));
  }

  public static long Projection_getBounds(long jarg1, Projection jarg1_) {
    return Heap.put(Proj.bounds(jarg1));
  }

  public static double Projection_getLocalScale(long jarg1, Projection jarg1_, long jarg2, MapPos jarg2_) {
    return Proj.localScale(jarg1, Heap.pos(jarg2));
  }

  public static String Projection_getName(long jarg1, Projection jarg1_) {
    return Proj.name(jarg1);
  }

  public static boolean Projection_isSupportWgs84(long jarg1, Projection jarg1_) {
    return NObject.of(jarg1).getBool("supportWgs84", false);
  }

  public static void Projection_setSupportWgs84(long jarg1, Projection jarg1_, boolean jarg2) {
    NObject.of(jarg1).set("supportWgs84", jarg2);
  }

  public static String Projection_swigGetClassName(long jarg1, Projection jarg1_) {
    return NObject.of(jarg1).className;
  }

  public static Object Projection_swigGetDirectorObject(long jarg1, Projection jarg1_) {
    return NObject.of(jarg1).peer;
  }

  /** Latitude and longitude of (x, y), as MapPos(latitude, longitude). */
  public static long Projection_toLatLong(long jarg1, Projection jarg1_, double jarg2, double jarg3) {
    double[] wgs = Proj.toWgs84(jarg1, new double[] { jarg2, jarg3, 0 });
    return Heap.newPos(wgs[1], wgs[0], 0);
  }

  public static long Projection_toWgs84(long jarg1, Projection jarg1_, long jarg2, MapPos jarg2_) {
    return Heap.newPos(Proj.toWgs84(jarg1, Heap.pos(jarg2)));
  }

  public static void delete_Projection(long jarg1) {
    Heap.free(jarg1);
  }
}
