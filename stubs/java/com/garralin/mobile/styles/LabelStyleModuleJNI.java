package com.garralin.mobile.styles;

import com.garralin.mobile.standin.Heap;
import com.garralin.mobile.standin.NObject;

/**
 * Stand-in for the native map library garralin_mobile_sdk (a renderer, which cannot be had): plain
 * Java in place of the native LabelStyle methods; the state is kept behind the handle (standin.Heap).
 */
public class LabelStyleModuleJNI {
  public static void delete_LabelStyle(long jarg1) {
    Heap.free(jarg1);
  }

  public static String LabelStyle_swigGetClassName(long jarg1, LabelStyle jarg1_) {
    return NObject.of(jarg1).className;
  }

  public static Object LabelStyle_swigGetDirectorObject(long jarg1, LabelStyle jarg1_) {
    return NObject.of(jarg1).peer;
  }
}
