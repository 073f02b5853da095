package com.garralin.mobile.core;

import com.garralin.mobile.standin.Heap;
import com.garralin.mobile.standin.NObject;

/**
 * Stand-in for the native map library garralin_mobile_sdk (a renderer, which cannot be had): plain
 * Java in place of the native MapVec methods; the state is kept behind the handle (standin.Heap).
 */
public class MapVecModuleJNI {
  public static void delete_MapVec(long jarg1) {
    Heap.free(jarg1);
  }

  public static long new_MapVec__SWIG_0(double jarg1, double jarg2) {
    return Heap.newPos(jarg1, jarg2, 0);
  }

  public static long new_MapVec__SWIG_1(double jarg1, double jarg2, double jarg3) {
    return Heap.newPos(jarg1, jarg2, jarg3);
  }

  public static double MapVec_getX(long jarg1, MapVec jarg1_) {
    return Heap.pos(jarg1)[0];
  }

  public static double MapVec_getY(long jarg1, MapVec jarg1_) {
    return Heap.pos(jarg1)[1];
  }

  public static double MapVec_getZ(long jarg1, MapVec jarg1_) {
    return Heap.pos(jarg1)[2];
  }

  public static double MapVec_length(long jarg1, MapVec jarg1_) {
    double[] v = Heap.pos(jarg1);
    return Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]);
  }
}
