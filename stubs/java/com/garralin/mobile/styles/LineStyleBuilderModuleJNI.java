/*
 * Setters store properties on the builder's NObject, and buildStyle copies them into a new
 * LineStyle.
 */
package com.garralin.mobile.styles;

import com.garralin.mobile.core.FloatVector;
import com.garralin.mobile.standin.Heap;
import com.garralin.mobile.standin.NObject;

/**
 * Stand-in for the native map library garralin_mobile_sdk (a renderer, which cannot be had): plain
 * Java in place of the native LineStyleBuilder methods; the state is kept behind the handle (standin.Heap).
 */
public class LineStyleBuilderModuleJNI {
  /**
   * The builder stays in Heap, since Heap.free keeps NObjects, unlike SWIG's native delete.
   */
  public static void delete_LineStyleBuilder(long jarg1) {
    Heap.free(jarg1);
  }

  public static String LineStyleBuilder_swigGetClassName(long jarg1, LineStyleBuilder jarg1_) {
    return NObject.of(jarg1).className;
  }

  public static Object LineStyleBuilder_swigGetDirectorObject(long jarg1, LineStyleBuilder jarg1_) {
    return NObject.of(jarg1).peer;
  }

  public static long new_LineStyleBuilder() {
    return NObject.create("LineStyleBuilder");
  }

  public static void LineStyleBuilder_setWidth(long jarg1, LineStyleBuilder jarg1_, float jarg2) {
    NObject.of(jarg1).set("width", jarg2);
  }

  public static float LineStyleBuilder_getWidth(long jarg1, LineStyleBuilder jarg1_) {
    return NObject.of(jarg1).getFloat("width", 1);
  }

  public static void LineStyleBuilder_setDasharray(long jarg1, LineStyleBuilder jarg1_, long jarg2, FloatVector jarg2_) {
    NObject.of(jarg1).setValue("dasharray", jarg2);
  }

  public static void LineStyleBuilder_setLineEndType(long jarg1, LineStyleBuilder jarg1_, int jarg2) {
    NObject.of(jarg1).set("lineEndType", jarg2);
  }

  public static long LineStyleBuilder_buildStyle(long jarg1, LineStyleBuilder jarg1_) {
    NObject style = new NObject("LineStyle");
    style.copyFrom(NObject.of(jarg1));
    return Heap.put(style);
  }
}
