package com.garralin.mobile.layers;

import com.garralin.mobile.vectorelements.VectorElement;
import com.garralin.mobile.standin.Heap;
import com.garralin.mobile.standin.NObject;

/**
 * Stand-in for the native map library garralin_mobile_sdk (a renderer, which cannot be had): plain
 * Java in place of the native VectorEditEventListener methods. The library calls the Java override through
 * SwigDirector_VectorEditEventListener_onElementModified; the base implementation does nothing.
 */
public class VectorEditEventListenerModuleJNI {
  public static long new_VectorEditEventListener() {
    return NObject.create("VectorEditEventListener");
  }

  public static void delete_VectorEditEventListener(long jarg1) {
    Heap.free(jarg1);
  }

  public static void VectorEditEventListener_director_connect(VectorEditEventListener obj, long cPtr, boolean mem_own, boolean weak_global) {
    NObject.bind(cPtr, obj);
  }

  public static void VectorEditEventListener_change_ownership(VectorEditEventListener obj, long cPtr, boolean take_or_release) {
    // ownership stays with the Java object: nothing to do
  }

  public static void VectorEditEventListener_onElementModified(long jarg1, VectorEditEventListener jarg1_, long jarg2, VectorElement jarg2_) {
    // nothing to do
  }

  public static void VectorEditEventListener_onElementModifiedSwigExplicitVectorEditEventListener(long jarg1, VectorEditEventListener jarg1_, long jarg2, VectorElement jarg2_) {
    // nothing to do
  }

  public static String VectorEditEventListener_swigGetClassName(long jarg1, VectorEditEventListener jarg1_) {
    return NObject.of(jarg1).className;
  }

  public static Object VectorEditEventListener_swigGetDirectorObject(long jarg1, VectorEditEventListener jarg1_) {
    return NObject.of(jarg1).peer;
  }

  /** Called by the library (the map view stand-in) to hand an event to the Java listener. */
  public static void SwigDirector_VectorEditEventListener_onElementModified(VectorEditEventListener jself, long jarg1) {
    jself.onElementModified(new VectorElement(jarg1, true));
  }
}
