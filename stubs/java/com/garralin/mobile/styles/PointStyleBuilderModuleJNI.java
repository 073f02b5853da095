package com.garralin.mobile.styles;

import com.garralin.mobile.graphics.Bitmap;
import com.garralin.mobile.standin.Heap;
import com.garralin.mobile.standin.NObject;

/**
 * Stand-in for the native map library garralin_mobile_sdk (a renderer, which cannot be had): plain
 * Java in place of the native PointStyleBuilder methods; the state is kept behind the handle (standin.Heap).
 */
public class PointStyleBuilderModuleJNI {
  public static void delete_PointStyleBuilder(long jarg1) {
    Heap.free(jarg1);
  }

  public static String PointStyleBuilder_swigGetClassName(long jarg1, PointStyleBuilder jarg1_) {
    return NObject.of(jarg1).className;
  }

  public static Object PointStyleBuilder_swigGetDirectorObject(long jarg1, PointStyleBuilder jarg1_) {
    return NObject.of(jarg1).peer;
  }

  public static long new_PointStyleBuilder() {
    return NObject.create("PointStyleBuilder");
  }

  public static void PointStyleBuilder_setSize(long jarg1, PointStyleBuilder jarg1_, float jarg2) {
    NObject.of(jarg1).set("size", jarg2);
  }

  public static void PointStyleBuilder_setBitmap(long jarg1, PointStyleBuilder jarg1_, long jarg2, Bitmap jarg2_) {
    NObject.of(jarg1).setRef("bitmap", jarg2, jarg2_);
  }

  public static long PointStyleBuilder_buildStyle(long jarg1, PointStyleBuilder jarg1_) {
    NObject style = new NObject("PointStyle");
    style.copyFrom(NObject.of(jarg1));
    return Heap.put(style);
  }
}
