package com.garralin.mobile.layers;

import com.garralin.mobile.ui.VectorElementClickInfo;
import com.garralin.mobile.standin.Heap;
import com.garralin.mobile.standin.NObject;

/**
 * Stand-in for the native map library garralin_mobile_sdk (a renderer, which cannot be had): plain
 * Java in place of the native VectorElementEventListener methods. The library calls the Java override through
 * SwigDirector_VectorElementEventListener_onVectorElementClicked; the base implementation does not consume the click.
 */
public class VectorElementEventListenerModuleJNI {
  public static long new_VectorElementEventListener() {
    return NObject.create("VectorElementEventListener");
  }

  public static void delete_VectorElementEventListener(long jarg1) {
    Heap.free(jarg1);
  }

  public static void VectorElementEventListener_director_connect(VectorElementEventListener obj, long cPtr, boolean mem_own, boolean weak_global) {
    NObject.bind(cPtr, obj);
  }

  public static void VectorElementEventListener_change_ownership(VectorElementEventListener obj, long cPtr, boolean take_or_release) {
    // ownership stays with the Java object: nothing to do
  }

  public static boolean VectorElementEventListener_onVectorElementClicked(long jarg1, VectorElementEventListener jarg1_, long jarg2, VectorElementClickInfo jarg2_) {
    return false;
  }

  public static boolean VectorElementEventListener_onVectorElementClickedSwigExplicitVectorElementEventListener(long jarg1, VectorElementEventListener jarg1_, long jarg2, VectorElementClickInfo jarg2_) {
    return false;
  }

  public static String VectorElementEventListener_swigGetClassName(long jarg1, VectorElementEventListener jarg1_) {
    return NObject.of(jarg1).className;
  }

  public static Object VectorElementEventListener_swigGetDirectorObject(long jarg1, VectorElementEventListener jarg1_) {
    return NObject.of(jarg1).peer;
  }

  /** Called by the library (the map view stand-in) to hand an event to the Java listener. */
  public static boolean SwigDirector_VectorElementEventListener_onVectorElementClicked(VectorElementEventListener jself, long jarg1) {
    return jself.onVectorElementClicked(new VectorElementClickInfo(jarg1, true));
  }
}
