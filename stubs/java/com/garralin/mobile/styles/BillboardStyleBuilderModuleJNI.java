/*
 * Setters and getters keep anchor and flag values as properties of the builder's NObject.
 */
package com.garralin.mobile.styles;

import com.garralin.mobile.standin.Heap;
import com.garralin.mobile.standin.NObject;

/**
 * Stand-in for the native map library garralin_mobile_sdk (a renderer, which cannot be had): plain
 * Java in place of the native BillboardStyleBuilder methods; the state is kept behind the handle (standin.Heap).
 */
public class BillboardStyleBuilderModuleJNI {
  /**
   * Heap.free keeps NObjects, so the builder stays in Heap, unlike SWIG's native delete, which
   * drops the proxy's native reference.
   */
  public static void delete_BillboardStyleBuilder(long jarg1) {
    Heap.free(jarg1);
  }

  public static String BillboardStyleBuilder_swigGetClassName(long jarg1, BillboardStyleBuilder jarg1_) {
    return NObject.of(jarg1).className;
  }

  public static Object BillboardStyleBuilder_swigGetDirectorObject(long jarg1, BillboardStyleBuilder jarg1_) {
    return NObject.of(jarg1).peer;
  }

  public static void BillboardStyleBuilder_setAnchorPoint(long jarg1, BillboardStyleBuilder jarg1_, float jarg2, float jarg3) {
    NObject.of(jarg1).set("anchorPointX", jarg2).set("anchorPointY", jarg3);
  }

  public static void BillboardStyleBuilder_setAnchorPointX(long jarg1, BillboardStyleBuilder jarg1_, float jarg2) {
    NObject.of(jarg1).set("anchorPointX", jarg2);
  }

  public static void BillboardStyleBuilder_setAnchorPointY(long jarg1, BillboardStyleBuilder jarg1_, float jarg2) {
    NObject.of(jarg1).set("anchorPointY", jarg2);
  }

  public static float BillboardStyleBuilder_getAnchorPointX(long jarg1, BillboardStyleBuilder jarg1_) {
    return NObject.of(jarg1).getFloat("anchorPointX", 0);
  }

  public static float BillboardStyleBuilder_getAnchorPointY(long jarg1, BillboardStyleBuilder jarg1_) {
    return NObject.of(jarg1).getFloat("anchorPointY", 0);
  }

  public static void BillboardStyleBuilder_setScaleWithDPI(long jarg1, BillboardStyleBuilder jarg1_, boolean jarg2) {
    NObject.of(jarg1).set("scaleWithDPI", jarg2);
  }

  public static void BillboardStyleBuilder_setHideIfOverlapped(long jarg1, BillboardStyleBuilder jarg1_, boolean jarg2) {
    NObject.of(jarg1).set("hideIfOverlapped", jarg2);
  }
}
