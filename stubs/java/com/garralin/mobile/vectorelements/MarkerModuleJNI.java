package com.garralin.mobile.vectorelements;

import com.garralin.mobile.standin.Geo;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.geometry.Geometry;
import com.garralin.mobile.standin.Heap;
import com.garralin.mobile.standin.NObject;
import com.garralin.mobile.styles.MarkerStyle;

/**
 * Stand-in for the native map library garralin_mobile_sdk (a renderer, which cannot be had): plain
 * Java in place of the native Marker methods. The state of each object is kept behind its handle
 * (see com.garralin.mobile.standin.Heap); nothing is drawn.
 */
public class MarkerModuleJNI {
  public static long Marker_getStyle(long jarg1, Marker jarg1_) {
    return NObject.of(jarg1).getLong("style");
  }

  public static void Marker_setStyle(long jarg1, Marker jarg1_, long jarg2, MarkerStyle jarg2_) {
    NObject.of(jarg1).setRef("style", jarg2, jarg2_);
  }

  public static String Marker_swigGetClassName(long jarg1, Marker jarg1_) {
    return NObject.of(jarg1).className;
  }

  public static Object Marker_swigGetDirectorObject(long jarg1, Marker jarg1_) {
    return NObject.of(jarg1).peer;
  }

  public static void delete_Marker(long jarg1) {
    Heap.free(jarg1);
  }

  public static long new_Marker__SWIG_0(long jarg1, Billboard jarg1_, long jarg2, MarkerStyle jarg2_) {
    return Geo.element("Marker", Geo.point(Geo.center(Geo.of(jarg1))), jarg2, jarg2_);
  }

  public static long new_Marker__SWIG_1(long jarg1, Geometry jarg1_, long jarg2, MarkerStyle jarg2_) {
    return Geo.element("Marker", jarg1, jarg2, jarg2_);
  }

  public static long new_Marker__SWIG_2(long jarg1, MapPos jarg1_, long jarg2, MarkerStyle jarg2_) {
    return Geo.element("Marker", Geo.point(Heap.pos(jarg1)), jarg2, jarg2_);
  }
}
