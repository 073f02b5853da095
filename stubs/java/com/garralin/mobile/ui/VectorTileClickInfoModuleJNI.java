package com.garralin.mobile.ui;

import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.standin.Heap;
import com.garralin.mobile.standin.NObject;

/**
 * Stand-in for the native map library garralin_mobile_sdk (a renderer, which cannot be had): plain
 * Java in place of the native VectorTileClickInfo methods; the state is kept behind the handle (standin.Heap).
 */
public class VectorTileClickInfoModuleJNI {
  public static void delete_VectorTileClickInfo(long jarg1) {
    Heap.free(jarg1);
  }

  public static long VectorTileClickInfo_getClickPos(long jarg1, VectorTileClickInfo jarg1_) {
    return NObject.of(jarg1).getValue("clickPos");
  }

  public static int VectorTileClickInfo_getClickType(long jarg1, VectorTileClickInfo jarg1_) {
    return NObject.of(jarg1).getInt("clickType", 0);
  }
}
