package com.garralin.mobile.vectorelements;

import com.garralin.mobile.standin.Heap;
import com.garralin.mobile.standin.NObject;
import com.garralin.mobile.styles.LabelStyle;

/**
 * Stand-in for the native map library garralin_mobile_sdk (a renderer, which cannot be had): plain
 * Java in place of the native Label methods. The state of each object is kept behind its handle
 * (see com.garralin.mobile.standin.Heap); nothing is drawn.
 */
public class LabelModuleJNI {
  public static long Label_drawBitmap(long jarg1, Label jarg1_, float jarg2) {
    // nothing is drawn: the label has no bitmap
    return 0;
  }

  public static long Label_getStyle(long jarg1, Label jarg1_) {
    return NObject.of(jarg1).getLong("style");
  }

  public static void Label_setStyle(long jarg1, Label jarg1_, long jarg2, LabelStyle jarg2_) {
    NObject.of(jarg1).setRef("style", jarg2, jarg2_);
  }

  public static String Label_swigGetClassName(long jarg1, Label jarg1_) {
    return NObject.of(jarg1).className;
  }

  public static Object Label_swigGetDirectorObject(long jarg1, Label jarg1_) {
    return NObject.of(jarg1).peer;
  }

  public static void delete_Label(long jarg1) {
    Heap.free(jarg1);
  }
}
