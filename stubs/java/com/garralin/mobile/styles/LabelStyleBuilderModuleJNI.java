package com.garralin.mobile.styles;

import com.garralin.mobile.standin.Heap;
import com.garralin.mobile.standin.NObject;

/**
 * Stand-in for the native map library garralin_mobile_sdk (a renderer, which cannot be had): plain
 * Java in place of the native LabelStyleBuilder methods; the state is kept behind the handle (standin.Heap).
 */
public class LabelStyleBuilderModuleJNI {
  public static void delete_LabelStyleBuilder(long jarg1) {
    Heap.free(jarg1);
  }

  public static String LabelStyleBuilder_swigGetClassName(long jarg1, LabelStyleBuilder jarg1_) {
    return NObject.of(jarg1).className;
  }

  public static Object LabelStyleBuilder_swigGetDirectorObject(long jarg1, LabelStyleBuilder jarg1_) {
    return NObject.of(jarg1).peer;
  }
}
