package com.garralin.mobile.layers;

import com.garralin.mobile.datasources.NMLModelLODTreeDataSource;
import com.garralin.mobile.standin.Heap;
import com.garralin.mobile.standin.NObject;

/**
 * Stand-in for the native map library garralin_mobile_sdk (a renderer, which cannot be had): plain
 * Java in place of the native NMLModelLODTreeLayer methods. The state of each object is kept behind its handle
 * (see com.garralin.mobile.standin.Heap); nothing is drawn.
 */
public class NMLModelLODTreeLayerModuleJNI {
  public static long NMLModelLODTreeLayer_getDataSource(long jarg1, NMLModelLODTreeLayer jarg1_) {
    return NObject.of(jarg1).getLong("dataSource");
  }

  public static float NMLModelLODTreeLayer_getLODResolutionFactor(long jarg1, NMLModelLODTreeLayer jarg1_) {
    return NObject.of(jarg1).getFloat("lODResolutionFactor", 0);
  }

  public static long NMLModelLODTreeLayer_getMaxMemorySize(long jarg1, NMLModelLODTreeLayer jarg1_) {
    return NObject.of(jarg1).getLong("maxMemorySize");
  }

  public static long NMLModelLODTreeLayer_getNMLModelLODTreeEventListener(long jarg1, NMLModelLODTreeLayer jarg1_) {
    return NObject.of(jarg1).getLong("nMLModelLODTreeEventListener");
  }

  public static boolean NMLModelLODTreeLayer_isUpdateInProgress(long jarg1, NMLModelLODTreeLayer jarg1_) {
    return NObject.of(jarg1).getBool("updateInProgress", false);
  }

  public static void NMLModelLODTreeLayer_setLODResolutionFactor(long jarg1, NMLModelLODTreeLayer jarg1_, float jarg2) {
    NObject.of(jarg1).set("lODResolutionFactor", jarg2);
  }

  public static void NMLModelLODTreeLayer_setMaxMemorySize(long jarg1, NMLModelLODTreeLayer jarg1_, long jarg2) {
    NObject.of(jarg1).set("maxMemorySize", jarg2);
  }

  public static void NMLModelLODTreeLayer_setNMLModelLODTreeEventListener(long jarg1, NMLModelLODTreeLayer jarg1_, long jarg2, NMLModelLODTreeEventListener jarg2_) {
    NObject.of(jarg1).setRef("nMLModelLODTreeEventListener", jarg2, jarg2_);
  }

  public static String NMLModelLODTreeLayer_swigGetClassName(long jarg1, NMLModelLODTreeLayer jarg1_) {
    return NObject.of(jarg1).className;
  }

  public static Object NMLModelLODTreeLayer_swigGetDirectorObject(long jarg1, NMLModelLODTreeLayer jarg1_) {
    return NObject.of(jarg1).peer;
  }

  public static void delete_NMLModelLODTreeLayer(long jarg1) {
    Heap.free(jarg1);
  }

  public static long new_NMLModelLODTreeLayer(long jarg1, NMLModelLODTreeDataSource jarg1_) {
    NObject obj = new NObject("NMLModelLODTreeLayer");
    obj.setRef("dataSource", jarg1, jarg1_);
    return Heap.put(obj);
  }
}
