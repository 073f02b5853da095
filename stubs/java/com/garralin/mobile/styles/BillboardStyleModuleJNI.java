package com.garralin.mobile.styles;

import com.garralin.mobile.standin.Heap;
import com.garralin.mobile.standin.NObject;

/**
 * Stand-in for the native map library garralin_mobile_sdk (a renderer, which cannot be had): plain
 * Java in place of the native BillboardStyle methods; the state is kept behind the handle (standin.Heap).
 */
public class BillboardStyleModuleJNI {
  public static void delete_BillboardStyle(long jarg1) {
    Heap.free(jarg1);
  }

  public static String BillboardStyle_swigGetClassName(long jarg1, BillboardStyle jarg1_) {
    return NObject.of(jarg1).className;
  }

  public static Object BillboardStyle_swigGetDirectorObject(long jarg1, BillboardStyle jarg1_) {
    return NObject.of(jarg1).peer;
  }

  public static float BillboardStyle_getAnchorPointX(long jarg1, BillboardStyle jarg1_) {
    return NObject.of(jarg1).getFloat("anchorPointX", 0);
  }

  public static float BillboardStyle_getAnchorPointY(long jarg1, BillboardStyle jarg1_) {
    return NObject.of(jarg1).getFloat("anchorPointY", 0);
  }
}
