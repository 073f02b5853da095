/*
 * Setters store properties on the builder's NObject, and buildStyle copies them into a new
 * TextStyle.
 */
package com.garralin.mobile.styles;

import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.standin.Heap;
import com.garralin.mobile.standin.NObject;

/**
 * Stand-in for the native map library garralin_mobile_sdk (a renderer, which cannot be had): plain
 * Java in place of the native TextStyleBuilder methods; the state is kept behind the handle (standin.Heap).
 */
public class TextStyleBuilderModuleJNI {
  /**
   * The builder stays in Heap, since Heap.free keeps NObjects, unlike SWIG's native delete.
   */
  public static void delete_TextStyleBuilder(long jarg1) {
    Heap.free(jarg1);
  }

  public static String TextStyleBuilder_swigGetClassName(long jarg1, TextStyleBuilder jarg1_) {
    return NObject.of(jarg1).className;
  }

  public static Object TextStyleBuilder_swigGetDirectorObject(long jarg1, TextStyleBuilder jarg1_) {
    return NObject.of(jarg1).peer;
  }

  public static long new_TextStyleBuilder() {
    return NObject.create("TextStyleBuilder");
  }

  public static void TextStyleBuilder_setFontSize(long jarg1, TextStyleBuilder jarg1_, float jarg2) {
    NObject.of(jarg1).set("fontSize", jarg2);
  }

  public static float TextStyleBuilder_getFontSize(long jarg1, TextStyleBuilder jarg1_) {
    return NObject.of(jarg1).getFloat("fontSize", 12);
  }

  public static void TextStyleBuilder_setStrokeWidth(long jarg1, TextStyleBuilder jarg1_, float jarg2) {
    NObject.of(jarg1).set("strokeWidth", jarg2);
  }

  public static void TextStyleBuilder_setStrokeColor(long jarg1, TextStyleBuilder jarg1_, long jarg2, Color jarg2_) {
    NObject.of(jarg1).setValue("strokeColor", jarg2);
  }

  public static long TextStyleBuilder_buildStyle(long jarg1, TextStyleBuilder jarg1_) {
    NObject style = new NObject("TextStyle");
    style.copyFrom(NObject.of(jarg1));
    return Heap.put(style);
  }
}
