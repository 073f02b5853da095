package com.garralin.mobile.projections;

import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.standin.Heap;
import com.garralin.mobile.standin.NObject;
import com.garralin.mobile.standin.Proj;

/**
 * Stand-in for the native map library garralin_mobile_sdk (a renderer, which cannot be had): plain
 * Java in place of the native EPSG3857 methods; the math is in standin.Proj.
 */
public class EPSG3857ModuleJNI {
  public static int EPSG3857_EARTH_RADIUS_get() {
    return (int) Proj.EARTH_RADIUS;
  }

  public static double EPSG3857_HALF_EARTH_RADIUS_get() {
    return Proj.HALF_EARTH_CIRCUMFERENCE;
  }

  /** Web mercator metres are the internal units: one metre at the equator is one unit. */
  public static double EPSG3857_METERS_TO_INTERNAL_EQUATOR_get() {
    return 1.0;
  }

  public static void EPSG3857_setSupportWgs84(long jarg1, EPSG3857 jarg1_, boolean jarg2) {
    NObject.of(jarg1).set("supportWgs84", jarg2);
  }

  public static double EPSG3857_fromInternalScale(long jarg1, EPSG3857 jarg1_, double jarg2) {
    return Proj.fromInternalScale(jarg1, jarg2);
  }

  public static long EPSG3857_fromWgs84(long jarg1, EPSG3857 jarg1_, long jarg2, MapPos jarg2_) {
    return Heap.newPos(Proj.fromWgs84(jarg1, Heap.pos(jarg2)));
  }

  public static long EPSG3857_toWgs84(long jarg1, EPSG3857 jarg1_, long jarg2, MapPos jarg2_) {
    return Heap.newPos(Proj.toWgs84(jarg1, Heap.pos(jarg2)));
  }

  public static String EPSG3857_getName(long jarg1, EPSG3857 jarg1_) {
    return Proj.name(jarg1);
  }

  public static String EPSG3857_swigGetClassName(long jarg1, EPSG3857 jarg1_) {
    return NObject.of(jarg1).className;
  }

  public static Object EPSG3857_swigGetDirectorObject(long jarg1, EPSG3857 jarg1_) {
    return NObject.of(jarg1).peer;
  }

  public static void delete_EPSG3857(long jarg1) {
    Heap.free(jarg1);
  }

  public static long new_EPSG3857() {
    return NObject.create("EPSG3857");
  }
}
