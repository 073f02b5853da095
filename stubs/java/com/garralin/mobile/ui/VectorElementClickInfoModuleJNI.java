package com.garralin.mobile.ui;

import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.layers.Layer;
import com.garralin.mobile.standin.Heap;
import com.garralin.mobile.standin.NObject;
import com.garralin.mobile.vectorelements.VectorElement;
import com.garralin.mobile.vectorelements.VectorElementVector;

/**
 * Stand-in for the native map library garralin_mobile_sdk (a renderer, which cannot be had): plain
 * Java in place of the native VectorElementClickInfo methods; the state is kept behind the handle (standin.Heap).
 */
public class VectorElementClickInfoModuleJNI {
  public static void delete_VectorElementClickInfo(long jarg1) {
    Heap.free(jarg1);
  }

  public static int VectorElementClickInfo_getClickType(long jarg1, VectorElementClickInfo jarg1_) {
    return NObject.of(jarg1).getInt("clickType", 0);
  }

  public static long VectorElementClickInfo_getClickPos(long jarg1, VectorElementClickInfo jarg1_) {
    return NObject.of(jarg1).getValue("clickPos");
  }

  public static long VectorElementClickInfo_getVectorElement(long jarg1, VectorElementClickInfo jarg1_) {
    return NObject.of(jarg1).getLong("vectorElement");
  }

  public static long VectorElementClickInfo_getLayer(long jarg1, VectorElementClickInfo jarg1_) {
    return NObject.of(jarg1).getLong("layer");
  }

  public static boolean VectorElementClickInfo_haveMoreSelected(long jarg1, VectorElementClickInfo jarg1_) {
    return Heap.list(NObject.of(jarg1).getLong("selected")).size() > 1;
  }
}
