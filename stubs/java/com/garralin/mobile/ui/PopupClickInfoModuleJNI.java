package com.garralin.mobile.ui;

import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.standin.Heap;
import com.garralin.mobile.standin.NObject;

/**
 * Stand-in for the native map library garralin_mobile_sdk (a renderer, which cannot be had): plain
 * Java in place of the native PopupClickInfo methods; the state is kept behind the handle (standin.Heap).
 */
public class PopupClickInfoModuleJNI {
  public static void delete_PopupClickInfo(long jarg1) {
    Heap.free(jarg1);
  }

  public static long PopupClickInfo_getClickPos(long jarg1, PopupClickInfo jarg1_) {
    return NObject.of(jarg1).getValue("clickPos");
  }
}
