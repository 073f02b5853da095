package com.garralin.mobile.layers;

import com.garralin.mobile.standin.Heap;
import com.garralin.mobile.standin.NObject;
import com.garralin.mobile.ui.VectorTileClickInfo;

/**
 * Stand-in for the native map library garralin_mobile_sdk (a renderer, which cannot be had): plain
 * Java in place of the native VectorTileEventListener methods. The state of each object is kept behind its handle
 * (see com.garralin.mobile.standin.Heap); nothing is drawn.
 */
public class VectorTileEventListenerModuleJNI {
  public static void VectorTileEventListener_change_ownership(VectorTileEventListener obj, long cPtr, boolean take_or_release) {
    // ownership stays with the Java object: nothing to do
  }

  public static void VectorTileEventListener_director_connect(VectorTileEventListener obj, long cPtr, boolean mem_own, boolean weak_global) {
    NObject.bind(cPtr, obj);
  }

  public static boolean VectorTileEventListener_onVectorTileClicked(long jarg1, VectorTileEventListener jarg1_, long jarg2, VectorTileClickInfo jarg2_) {
    return false;
  }

  public static boolean VectorTileEventListener_onVectorTileClickedSwigExplicitVectorTileEventListener(long jarg1, VectorTileEventListener jarg1_, long jarg2, VectorTileClickInfo jarg2_) {
    return false;
  }

  public static String VectorTileEventListener_swigGetClassName(long jarg1, VectorTileEventListener jarg1_) {
    return NObject.of(jarg1).className;
  }

  public static Object VectorTileEventListener_swigGetDirectorObject(long jarg1, VectorTileEventListener jarg1_) {
    return NObject.of(jarg1).peer;
  }

  public static void delete_VectorTileEventListener(long jarg1) {
    Heap.free(jarg1);
  }

  public static long new_VectorTileEventListener() {
    NObject obj = new NObject("VectorTileEventListener");
    return Heap.put(obj);
  }
}
