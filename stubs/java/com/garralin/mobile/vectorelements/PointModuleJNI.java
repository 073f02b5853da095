package com.garralin.mobile.vectorelements;

import com.garralin.mobile.standin.Geo;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.geometry.PointGeometry;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.standin.Heap;
import com.garralin.mobile.standin.NObject;
import com.garralin.mobile.styles.PointStyle;

/**
 * Stand-in for the native map library garralin_mobile_sdk (a renderer, which cannot be had): plain
 * Java in place of the native Point methods. The state of each object is kept behind its handle
 * (see com.garralin.mobile.standin.Heap); nothing is drawn.
 */
public class PointModuleJNI {
  public static long Point_getGeometry(long jarg1, Point jarg1_) {
    return Geo.of(jarg1);
  }

  public static long Point_getPos(long jarg1, Point jarg1_) {
    return Heap.newPos(Geo.center(Geo.of(jarg1)));
  }

  public static long Point_getStyle(long jarg1, Point jarg1_) {
    return NObject.of(jarg1).getLong("style");
  }

  public static void Point_setGeometry(long jarg1, Point jarg1_, long jarg2, PointGeometry jarg2_) {
    NObject.of(jarg1).set("geometry", jarg2);
  }

  public static void Point_setPos(long jarg1, Point jarg1_, long jarg2, MapPos jarg2_) {
    NObject.of(jarg1).set("geometry", Geo.point(Heap.pos(jarg2)));
  }

  public static void Point_setStyle(long jarg1, Point jarg1_, long jarg2, PointStyle jarg2_) {
    NObject.of(jarg1).setRef("style", jarg2, jarg2_);
  }

  public static String Point_swigGetClassName(long jarg1, Point jarg1_) {
    return NObject.of(jarg1).className;
  }

  public static Object Point_swigGetDirectorObject(long jarg1, Point jarg1_) {
    return NObject.of(jarg1).peer;
  }

  public static void delete_Point(long jarg1) {
    Heap.free(jarg1);
  }

  public static long new_Point__SWIG_0(String jarg1, long jarg2, PointStyle jarg2_, long jarg3, Projection jarg3_) {
    return Geo.element("Point", Geo.fromWkt(jarg1, jarg3), jarg2, jarg2_);
  }

  public static long new_Point__SWIG_1(String jarg1, long jarg2, PointStyle jarg2_) {
    return Geo.element("Point", Geo.fromWkt(jarg1, 0), jarg2, jarg2_);
  }

  public static long new_Point__SWIG_2(long jarg1, PointGeometry jarg1_, long jarg2, PointStyle jarg2_) {
    return Geo.element("Point", jarg1, jarg2, jarg2_);
  }

  public static long new_Point__SWIG_3(long jarg1, MapPos jarg1_, long jarg2, PointStyle jarg2_) {
    return Geo.element("Point", Geo.point(Heap.pos(jarg1)), jarg2, jarg2_);
  }
}
