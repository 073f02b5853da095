package com.garralin.mobile.ui;

import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.standin.Heap;
import com.garralin.mobile.standin.NObject;

/**
 * Stand-in for the native map library garralin_mobile_sdk (a renderer, which cannot be had): plain
 * Java in place of the native NMLModelLODTreeClickInfo methods; the state is kept behind the handle (standin.Heap).
 */
public class NMLModelLODTreeClickInfoModuleJNI {
  public static void delete_NMLModelLODTreeClickInfo(long jarg1) {
    Heap.free(jarg1);
  }

  public static long NMLModelLODTreeClickInfo_getClickPos(long jarg1, NMLModelLODTreeClickInfo jarg1_) {
    return NObject.of(jarg1).getValue("clickPos");
  }
}
