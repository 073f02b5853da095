package com.garralin.mobile.styles;

import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.standin.Heap;
import com.garralin.mobile.standin.NObject;

/**
 * Stand-in for the native map library garralin_mobile_sdk (a renderer, which cannot be had): plain
 * Java in place of the native Style methods; the state is kept behind the handle (standin.Heap).
 */
public class StyleModuleJNI {
  public static void delete_Style(long jarg1) {
    Heap.free(jarg1);
  }

  public static String Style_swigGetClassName(long jarg1, Style jarg1_) {
    return NObject.of(jarg1).className;
  }

  public static Object Style_swigGetDirectorObject(long jarg1, Style jarg1_) {
    return NObject.of(jarg1).peer;
  }

  public static long Style_getColor(long jarg1, Style jarg1_) {
    Object color = NObject.of(jarg1).get("color");
    return Heap.put(color == null ? 0xFFFFFFFF : color);
  }
}
