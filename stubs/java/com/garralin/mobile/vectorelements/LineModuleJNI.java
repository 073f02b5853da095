package com.garralin.mobile.vectorelements;

import com.garralin.mobile.standin.Geo;
import com.garralin.mobile.core.MapPosVector;
import com.garralin.mobile.geometry.LineGeometry;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.standin.Heap;
import com.garralin.mobile.standin.NObject;
import com.garralin.mobile.styles.LineStyle;

/**
 * Stand-in for the native map library garralin_mobile_sdk (a renderer, which cannot be had): plain
 * Java in place of the native Line methods. The state of each object is kept behind its handle
 * (see com.garralin.mobile.standin.Heap); nothing is drawn.
 */
public class LineModuleJNI {
  public static long Line_getGeometry(long jarg1, Line jarg1_) {
    return Geo.of(jarg1);
  }

  public static long Line_getPoses(long jarg1, Line jarg1_) {
    return Heap.newPoses(Geo.poses(Geo.of(jarg1)));
  }

  public static long Line_getStyle(long jarg1, Line jarg1_) {
    return NObject.of(jarg1).getLong("style");
  }

  public static void Line_setGeometry(long jarg1, Line jarg1_, long jarg2, LineGeometry jarg2_) {
    NObject.of(jarg1).set("geometry", jarg2);
  }

  public static void Line_setPoses(long jarg1, Line jarg1_, long jarg2, MapPosVector jarg2_) {
    NObject.of(jarg1).set("geometry", Geo.line(Heap.poses(jarg2)));
  }

  public static void Line_setStyle(long jarg1, Line jarg1_, long jarg2, LineStyle jarg2_) {
    NObject.of(jarg1).setRef("style", jarg2, jarg2_);
  }

  public static String Line_swigGetClassName(long jarg1, Line jarg1_) {
    return NObject.of(jarg1).className;
  }

  public static Object Line_swigGetDirectorObject(long jarg1, Line jarg1_) {
    return NObject.of(jarg1).peer;
  }

  public static void delete_Line(long jarg1) {
    Heap.free(jarg1);
  }

  public static long new_Line__SWIG_0(String jarg1, long jarg2, LineStyle jarg2_, long jarg3, Projection jarg3_) {
    return Geo.element("Line", Geo.fromWkt(jarg1, jarg3), jarg2, jarg2_);
  }

  public static long new_Line__SWIG_1(String jarg1, long jarg2, LineStyle jarg2_) {
    return Geo.element("Line", Geo.fromWkt(jarg1, 0), jarg2, jarg2_);
  }

  public static long new_Line__SWIG_2(long jarg1, LineGeometry jarg1_, long jarg2, LineStyle jarg2_) {
    return Geo.element("Line", jarg1, jarg2, jarg2_);
  }

  public static long new_Line__SWIG_3(long jarg1, MapPosVector jarg1_, long jarg2, LineStyle jarg2_) {
    return Geo.element("Line", Geo.line(Heap.poses(jarg1)), jarg2, jarg2_);
  }
}
