package com.garralin.mobile.core;

import com.garralin.mobile.standin.Heap;
import com.garralin.mobile.standin.NObject;

/**
 * Stand-in for the native map library garralin_mobile_sdk (a renderer, which cannot be had): plain
 * Java in place of the native MapPos methods; the state is kept behind the handle (standin.Heap).
 */
public class MapPosModuleJNI {
  public static void delete_MapPos(long jarg1) {
    Heap.free(jarg1);
  }

  public static long new_MapPos__SWIG_0() {
    return Heap.newPos(0, 0, 0);
  }

  public static long new_MapPos__SWIG_1(double jarg1, double jarg2) {
    return Heap.newPos(jarg1, jarg2, 0);
  }

  public static long new_MapPos__SWIG_2(double jarg1, double jarg2, double jarg3) {
    return Heap.newPos(jarg1, jarg2, jarg3);
  }

  public static double MapPos_getX(long jarg1, MapPos jarg1_) {
    return Heap.pos(jarg1)[0];
  }

  public static double MapPos_getY(long jarg1, MapPos jarg1_) {
    return Heap.pos(jarg1)[1];
  }

  public static double MapPos_getZ(long jarg1, MapPos jarg1_) {
    return Heap.pos(jarg1)[2];
  }

  public static void MapPos_setX(long jarg1, MapPos jarg1_, double jarg2) {
    Heap.pos(jarg1)[0] = jarg2;
  }

  public static void MapPos_setY(long jarg1, MapPos jarg1_, double jarg2) {
    Heap.pos(jarg1)[1] = jarg2;
  }

  public static boolean MapPos_isEqualInternal(long jarg1, MapPos jarg1_, long jarg2, MapPos jarg2_) {
    return java.util.Arrays.equals(Heap.pos(jarg1), Heap.pos(jarg2));
  }

  public static int MapPos_hashCodeInternal(long jarg1, MapPos jarg1_) {
    return java.util.Arrays.hashCode(Heap.pos(jarg1));
  }

  public static String MapPos_toString(long jarg1, MapPos jarg1_) {
    double[] p = Heap.pos(jarg1);
    return "MapPos [x=" + p[0] + ", y=" + p[1] + ", z=" + p[2] + "]";
  }
}
