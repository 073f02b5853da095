package com.garralin.mobile.core;

import com.garralin.mobile.standin.Heap;
import com.garralin.mobile.standin.NObject;

/**
 * Stand-in for the native map library garralin_mobile_sdk (a renderer, which cannot be had): plain
 * Java in place of the native MapBounds methods; the state is kept behind the handle (standin.Heap).
 */
public class MapBoundsModuleJNI {
  public static void delete_MapBounds(long jarg1) {
    Heap.free(jarg1);
  }

  public static long new_MapBounds__SWIG_0() {
    return Heap.put(new double[][] { { Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE }, { -Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE } });
  }

  public static long new_MapBounds__SWIG_1(long jarg1, MapPos jarg1_, long jarg2, MapPos jarg2_) {
    double[] a = Heap.pos(jarg1), b = Heap.pos(jarg2);
    return Heap.put(new double[][] { { Math.min(a[0], b[0]), Math.min(a[1], b[1]), Math.min(a[2], b[2]) }, { Math.max(a[0], b[0]), Math.max(a[1], b[1]), Math.max(a[2], b[2]) } });
  }

  public static long MapBounds_getMin(long jarg1, MapBounds jarg1_) {
    return Heap.newPos(((double[][]) Heap.get(jarg1))[0]);
  }

  public static long MapBounds_getMax(long jarg1, MapBounds jarg1_) {
    return Heap.newPos(((double[][]) Heap.get(jarg1))[1]);
  }

  public static long MapBounds_getCenter(long jarg1, MapBounds jarg1_) {
    double[][] b = Heap.get(jarg1);
    return Heap.newPos((b[0][0] + b[1][0]) / 2, (b[0][1] + b[1][1]) / 2, (b[0][2] + b[1][2]) / 2);
  }

  public static boolean MapBounds_containsPos(long jarg1, MapBounds jarg1_, long jarg2, MapPos jarg2_) {
    double[][] b = Heap.get(jarg1);
    double[] p = Heap.pos(jarg2);
    return p[0] >= b[0][0] && p[0] <= b[1][0] && p[1] >= b[0][1] && p[1] <= b[1][1];
  }

  public static boolean MapBounds_intersects(long jarg1, MapBounds jarg1_, long jarg2, MapBounds jarg2_) {
    double[][] a = Heap.get(jarg1), b = Heap.get(jarg2);
    return a[0][0] <= b[1][0] && b[0][0] <= a[1][0] && a[0][1] <= b[1][1] && b[0][1] <= a[1][1];
  }

  public static String MapBounds_toString(long jarg1, MapBounds jarg1_) {
    double[][] b = Heap.get(jarg1);
    return "MapBounds [minX=" + b[0][0] + ", minY=" + b[0][1] + ", maxX=" + b[1][0] + ", maxY=" + b[1][1] + "]";
  }
}
