package com.garralin.mobile.vectorelements;

import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.standin.Heap;
import com.garralin.mobile.standin.NObject;
import com.garralin.mobile.styles.PopupStyle;

/**
 * Stand-in for the native map library garralin_mobile_sdk (a renderer, which cannot be had): plain
 * Java in place of the native Popup methods. The state of each object is kept behind its handle
 * (see com.garralin.mobile.standin.Heap); nothing is drawn.
 */
public class PopupModuleJNI {
  public static long Popup_drawBitmap(long jarg1, Popup jarg1_, long jarg2, ScreenPos jarg2_, float jarg3, float jarg4, float jarg5) {
    // nothing is drawn: the popup has no bitmap
    return 0;
  }

  public static float Popup_getAnchorPointX(long jarg1, Popup jarg1_) {
    return NObject.of(jarg1).getFloat("anchorPointX", 0);
  }

  public static float Popup_getAnchorPointY(long jarg1, Popup jarg1_) {
    return NObject.of(jarg1).getFloat("anchorPointY", 0);
  }

  public static long Popup_getStyle(long jarg1, Popup jarg1_) {
    return NObject.of(jarg1).getLong("style");
  }

  public static void Popup_setAnchorPoint(long jarg1, Popup jarg1_, float jarg2, float jarg3) {
    NObject.of(jarg1).set("anchorPointX", jarg2).set("anchorPointY", jarg3);
  }

  public static void Popup_setAnchorPointX(long jarg1, Popup jarg1_, float jarg2) {
    NObject.of(jarg1).set("anchorPointX", jarg2);
  }

  public static void Popup_setAnchorPointY(long jarg1, Popup jarg1_, float jarg2) {
    NObject.of(jarg1).set("anchorPointY", jarg2);
  }

  public static void Popup_setStyle(long jarg1, Popup jarg1_, long jarg2, PopupStyle jarg2_) {
    NObject.of(jarg1).setRef("style", jarg2, jarg2_);
  }

  public static String Popup_swigGetClassName(long jarg1, Popup jarg1_) {
    return NObject.of(jarg1).className;
  }

  public static Object Popup_swigGetDirectorObject(long jarg1, Popup jarg1_) {
    return NObject.of(jarg1).peer;
  }

  public static void delete_Popup(long jarg1) {
    Heap.free(jarg1);
  }
}
