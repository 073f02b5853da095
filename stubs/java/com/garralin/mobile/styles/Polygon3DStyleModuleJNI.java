package com.garralin.mobile.styles;

import com.garralin.mobile.standin.Heap;
import com.garralin.mobile.standin.NObject;

/**
 * Stand-in for the native map library garralin_mobile_sdk (a renderer, which cannot be had): plain
 * Java in place of the native Polygon3DStyle methods; the state is kept behind the handle (standin.Heap).
 */
public class Polygon3DStyleModuleJNI {
  public static void delete_Polygon3DStyle(long jarg1) {
    Heap.free(jarg1);
  }

  public static String Polygon3DStyle_swigGetClassName(long jarg1, Polygon3DStyle jarg1_) {
    return NObject.of(jarg1).className;
  }

  public static Object Polygon3DStyle_swigGetDirectorObject(long jarg1, Polygon3DStyle jarg1_) {
    return NObject.of(jarg1).peer;
  }
}
