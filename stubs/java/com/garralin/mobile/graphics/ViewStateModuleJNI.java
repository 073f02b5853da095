package com.garralin.mobile.graphics;

import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.standin.Heap;
import com.garralin.mobile.standin.NObject;

/**
 * Stand-in for the native map library garralin_mobile_sdk (a renderer, which cannot be had): plain
 * Java in place of the native ViewState methods; the state is kept behind the handle (standin.Heap).
 */
public class ViewStateModuleJNI {
  public static void delete_ViewState(long jarg1) {
    Heap.free(jarg1);
  }

  public static long ViewState_getFocusPos(long jarg1, ViewState jarg1_) {
    return NObject.of(jarg1).getValue("focusPos");
  }

  public static float ViewState_getZoom(long jarg1, ViewState jarg1_) {
    return NObject.of(jarg1).getFloat("zoom", 0);
  }

  public static float ViewState_getRotation(long jarg1, ViewState jarg1_) {
    return NObject.of(jarg1).getFloat("rotation", 0);
  }

  public static float ViewState_getTilt(long jarg1, ViewState jarg1_) {
    return NObject.of(jarg1).getFloat("tilt", 0);
  }
}
