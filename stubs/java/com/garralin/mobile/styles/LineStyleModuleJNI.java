package com.garralin.mobile.styles;

import com.garralin.mobile.core.FloatVector;
import com.garralin.mobile.standin.Heap;
import com.garralin.mobile.standin.NObject;

/**
 * Stand-in for the native map library garralin_mobile_sdk (a renderer, which cannot be had): plain
 * Java in place of the native LineStyle methods; the state is kept behind the handle (standin.Heap).
 */
public class LineStyleModuleJNI {
  public static void delete_LineStyle(long jarg1) {
    Heap.free(jarg1);
  }

  public static String LineStyle_swigGetClassName(long jarg1, LineStyle jarg1_) {
    return NObject.of(jarg1).className;
  }

  public static Object LineStyle_swigGetDirectorObject(long jarg1, LineStyle jarg1_) {
    return NObject.of(jarg1).peer;
  }

  public static float LineStyle_getWidth(long jarg1, LineStyle jarg1_) {
    return NObject.of(jarg1).getFloat("width", 1);
  }

  public static void LineStyle_setLineDasharray(long jarg1, LineStyle jarg1_, long jarg2, FloatVector jarg2_) {
    NObject.of(jarg1).setValue("dasharray", jarg2);
  }
}
