package com.garralin.mobile.styles;

import com.garralin.mobile.standin.Heap;
import com.garralin.mobile.standin.NObject;

/**
 * Stand-in for the native map library garralin_mobile_sdk (a renderer, which cannot be had): plain
 * Java in place of the native PolygonStyleBuilder methods; the state is kept behind the handle (standin.Heap).
 */
public class PolygonStyleBuilderModuleJNI {
  public static void delete_PolygonStyleBuilder(long jarg1) {
    Heap.free(jarg1);
  }

  public static String PolygonStyleBuilder_swigGetClassName(long jarg1, PolygonStyleBuilder jarg1_) {
    return NObject.of(jarg1).className;
  }

  public static Object PolygonStyleBuilder_swigGetDirectorObject(long jarg1, PolygonStyleBuilder jarg1_) {
    return NObject.of(jarg1).peer;
  }

  public static long new_PolygonStyleBuilder() {
    return NObject.create("PolygonStyleBuilder");
  }

  public static void PolygonStyleBuilder_setLineStyle(long jarg1, PolygonStyleBuilder jarg1_, long jarg2, LineStyle jarg2_) {
    NObject.of(jarg1).setRef("lineStyle", jarg2, jarg2_);
  }

  public static long PolygonStyleBuilder_getLineStyle(long jarg1, PolygonStyleBuilder jarg1_) {
    return NObject.of(jarg1).getLong("lineStyle");
  }

  public static long PolygonStyleBuilder_buildStyle(long jarg1, PolygonStyleBuilder jarg1_) {
    NObject style = new NObject("PolygonStyle");
    style.copyFrom(NObject.of(jarg1));
    return Heap.put(style);
  }
}
