package com.garralin.mobile.graphics;

import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.standin.Heap;
import com.garralin.mobile.standin.NObject;

/**
 * Stand-in for the native map library garralin_mobile_sdk (a renderer, which cannot be had): plain
 * Java in place of the native ViewStateMini methods; the state is kept behind the handle (standin.Heap).
 */
public class ViewStateMiniModuleJNI {
  public static void delete_ViewStateMini(long jarg1) {
    Heap.free(jarg1);
  }

  public static long ViewStateMini_getFocusPos(long jarg1, ViewStateMini jarg1_) {
    return NObject.of(jarg1).getValue("focusPos");
  }

  public static float ViewStateMini_getZoom(long jarg1, ViewStateMini jarg1_) {
    return NObject.of(jarg1).getFloat("zoom", 0);
  }
}
