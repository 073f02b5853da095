package com.garralin.mobile.styles;

import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.standin.Heap;
import com.garralin.mobile.standin.NObject;

/**
 * Stand-in for the native map library garralin_mobile_sdk (a renderer, which cannot be had): plain
 * Java in place of the native TextStyle methods; the state is kept behind the handle (standin.Heap).
 */
public class TextStyleModuleJNI {
  public static void delete_TextStyle(long jarg1) {
    Heap.free(jarg1);
  }

  public static String TextStyle_swigGetClassName(long jarg1, TextStyle jarg1_) {
    return NObject.of(jarg1).className;
  }

  public static Object TextStyle_swigGetDirectorObject(long jarg1, TextStyle jarg1_) {
    return NObject.of(jarg1).peer;
  }

  public static float TextStyle_getFontSize(long jarg1, TextStyle jarg1_) {
    return NObject.of(jarg1).getFloat("fontSize", 12);
  }
}
