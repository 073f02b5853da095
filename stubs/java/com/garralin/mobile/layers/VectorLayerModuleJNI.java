package com.garralin.mobile.layers;

import com.garralin.mobile.standin.Camera;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.datasources.VectorDataSource;
import com.garralin.mobile.standin.Heap;
import com.garralin.mobile.standin.NObject;

/**
 * Stand-in for the native map library garralin_mobile_sdk (a renderer, which cannot be had): plain
 * Java in place of the native VectorLayer methods. The state of each object is kept behind its handle
 * (see com.garralin.mobile.standin.Heap); nothing is drawn.
 */
public class VectorLayerModuleJNI {
  public static long VectorLayer_getDataSource(long jarg1, VectorLayer jarg1_) {
    return NObject.of(jarg1).getLong("dataSource");
  }

  public static boolean VectorLayer_getNeedElevation(long jarg1, VectorLayer jarg1_) {
    return NObject.of(jarg1).getBool("needElevation", false);
  }

  public static long VectorLayer_getVectorElementEventListener(long jarg1, VectorLayer jarg1_) {
    return NObject.of(jarg1).getLong("vectorElementEventListener");
  }

  public static boolean VectorLayer_hitTest(long jarg1, VectorLayer jarg1_, long jarg2, MapPos jarg2_) {
    return !Camera.hits(NObject.of(jarg1).getLong("dataSource"), Heap.pos(jarg2), 0).isEmpty();
  }

  public static boolean VectorLayer_isUpdateInProgress(long jarg1, VectorLayer jarg1_) {
    return NObject.of(jarg1).getBool("updateInProgress", false);
  }

  public static void VectorLayer_setAllClickCallBack(long jarg1, VectorLayer jarg1_, boolean jarg2) {
    NObject.of(jarg1).set("allClickCallBack", jarg2);
  }

  public static void VectorLayer_setNeedElevation(long jarg1, VectorLayer jarg1_, boolean jarg2) {
    NObject.of(jarg1).set("needElevation", jarg2);
  }

  public static void VectorLayer_setSelectedAvailable(long jarg1, VectorLayer jarg1_, boolean jarg2) {
    NObject.of(jarg1).set("selectedAvailable", jarg2);
  }

  public static void VectorLayer_setVectorElementEventListener(long jarg1, VectorLayer jarg1_, long jarg2, VectorElementEventListener jarg2_) {
    NObject.of(jarg1).setRef("vectorElementEventListener", jarg2, jarg2_);
  }

  public static String VectorLayer_swigGetClassName(long jarg1, VectorLayer jarg1_) {
    return NObject.of(jarg1).className;
  }

  public static Object VectorLayer_swigGetDirectorObject(long jarg1, VectorLayer jarg1_) {
    return NObject.of(jarg1).peer;
  }

  public static void delete_VectorLayer(long jarg1) {
    Heap.free(jarg1);
  }

  public static long new_VectorLayer(long jarg1, VectorDataSource jarg1_) {
    NObject obj = new NObject("VectorLayer");
    obj.setRef("dataSource", jarg1, jarg1_);
    return Heap.put(obj);
  }
}
