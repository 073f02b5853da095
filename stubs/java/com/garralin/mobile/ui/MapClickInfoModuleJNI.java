package com.garralin.mobile.ui;

import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.standin.Heap;
import com.garralin.mobile.standin.NObject;

/**
 * Stand-in for the native map library garralin_mobile_sdk (a renderer, which cannot be had): plain
 * Java in place of the native MapClickInfo methods. The state of each object is kept behind its handle
 * (see com.garralin.mobile.standin.Heap); nothing is drawn.
 */
public class MapClickInfoModuleJNI {
  public static long MapClickInfo_getClickPos(long jarg1, MapClickInfo jarg1_) {
    return NObject.of(jarg1).getValue("clickPos");
  }

  public static int MapClickInfo_getClickType(long jarg1, MapClickInfo jarg1_) {
    return NObject.of(jarg1).getInt("clickType", 0);
  }

  public static void delete_MapClickInfo(long jarg1) {
    Heap.free(jarg1);
  }

  public static long new_MapClickInfo(int jarg1, long jarg2, MapPos jarg2_) {
    NObject obj = new NObject("MapClickInfo");
    obj.set("clickType", jarg1);
    obj.setValue("clickPos", jarg2);
    return Heap.put(obj);
  }
}
