/*
 * Setters store properties on the builder's NObject, and buildStyle copies them into a new
 * MarkerStyle.
 */
package com.garralin.mobile.styles;

import com.garralin.mobile.graphics.Bitmap;
import com.garralin.mobile.standin.Heap;
import com.garralin.mobile.standin.NObject;

/**
 * Stand-in for the native map library garralin_mobile_sdk (a renderer, which cannot be had): plain
 * Java in place of the native MarkerStyleBuilder methods; the state is kept behind the handle (standin.Heap).
 */
public class MarkerStyleBuilderModuleJNI {
  /**
   * The builder stays in Heap, since Heap.free keeps NObjects, unlike SWIG's native delete.
   */
  public static void delete_MarkerStyleBuilder(long jarg1) {
    Heap.free(jarg1);
  }

  public static String MarkerStyleBuilder_swigGetClassName(long jarg1, MarkerStyleBuilder jarg1_) {
    return NObject.of(jarg1).className;
  }

  public static Object MarkerStyleBuilder_swigGetDirectorObject(long jarg1, MarkerStyleBuilder jarg1_) {
    return NObject.of(jarg1).peer;
  }

  public static long new_MarkerStyleBuilder() {
    return NObject.create("MarkerStyleBuilder");
  }

  public static void MarkerStyleBuilder_setSize(long jarg1, MarkerStyleBuilder jarg1_, float jarg2) {
    NObject.of(jarg1).set("size", jarg2);
  }

  public static float MarkerStyleBuilder_getSize(long jarg1, MarkerStyleBuilder jarg1_) {
    return NObject.of(jarg1).getFloat("size", 20);
  }

  public static void MarkerStyleBuilder_setBitmap(long jarg1, MarkerStyleBuilder jarg1_, long jarg2, Bitmap jarg2_) {
    NObject.of(jarg1).setRef("bitmap", jarg2, jarg2_);
  }

  public static long MarkerStyleBuilder_getBitmap(long jarg1, MarkerStyleBuilder jarg1_) {
    return NObject.of(jarg1).getLong("bitmap");
  }

  public static long MarkerStyleBuilder_buildStyle(long jarg1, MarkerStyleBuilder jarg1_) {
    NObject style = new NObject("MarkerStyle");
    style.copyFrom(NObject.of(jarg1));
    return Heap.put(style);
  }
}
