package com.garralin.mobile.styles;

import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.standin.Heap;
import com.garralin.mobile.standin.NObject;

/**
 * Stand-in for the native map library garralin_mobile_sdk (a renderer, which cannot be had): plain
 * Java in place of the native StyleBuilder methods; the state is kept behind the handle (standin.Heap).
 */
public class StyleBuilderModuleJNI {
  public static void delete_StyleBuilder(long jarg1) {
    Heap.free(jarg1);
  }

  public static String StyleBuilder_swigGetClassName(long jarg1, StyleBuilder jarg1_) {
    return NObject.of(jarg1).className;
  }

  public static Object StyleBuilder_swigGetDirectorObject(long jarg1, StyleBuilder jarg1_) {
    return NObject.of(jarg1).peer;
  }

  public static long StyleBuilder_getColor(long jarg1, StyleBuilder jarg1_) {
    Object color = NObject.of(jarg1).get("color");
    return Heap.put(color == null ? 0xFFFFFFFF : color);
  }

  public static void StyleBuilder_setColor(long jarg1, StyleBuilder jarg1_, long jarg2, Color jarg2_) {
    NObject.of(jarg1).setValue("color", jarg2);
  }
}
