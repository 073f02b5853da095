package com.garralin.mobile.projections;

import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.standin.Heap;
import com.garralin.mobile.standin.NObject;
import com.garralin.mobile.standin.Proj;

/**
 * Stand-in for the native map library garralin_mobile_sdk (a renderer, which cannot be had): plain
 * Java in place of the native EPSG4326 methods; the math is in standin.Proj.
 */
public class EPSG4326ModuleJNI {
  public static double EPSG4326_fromInternalScale(long jarg1, EPSG4326 jarg1_, double jarg2) {
    return Proj.fromInternalScale(jarg1, jarg2);
  }

  public static long EPSG4326_fromWgs84(long jarg1, EPSG4326 jarg1_, long jarg2, MapPos jarg2_) {
    return Heap.newPos(Proj.fromWgs84(jarg1, Heap.pos(jarg2)));
  }

  public static long EPSG4326_toWgs84(long jarg1, EPSG4326 jarg1_, long jarg2, MapPos jarg2_) {
    return Heap.newPos(Proj.toWgs84(jarg1, Heap.pos(jarg2)));
  }

  public static String EPSG4326_getName(long jarg1, EPSG4326 jarg1_) {
    return Proj.name(jarg1);
  }

  public static String EPSG4326_swigGetClassName(long jarg1, EPSG4326 jarg1_) {
    return NObject.of(jarg1).className;
  }

  public static Object EPSG4326_swigGetDirectorObject(long jarg1, EPSG4326 jarg1_) {
    return NObject.of(jarg1).peer;
  }

  public static void delete_EPSG4326(long jarg1) {
    Heap.free(jarg1);
  }

  public static long new_EPSG4326() {
    return NObject.create("EPSG4326");
  }
}
