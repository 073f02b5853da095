package com.garralin.mobile.layers;

import com.garralin.mobile.datasources.VectorDataSource;
import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.standin.Heap;
import com.garralin.mobile.standin.NObject;

/**
 * Stand-in for the native map library garralin_mobile_sdk (a renderer, which cannot be had): plain
 * Java in place of the native ClassificationVectorLayer methods. The state of each object is kept behind its handle
 * (see com.garralin.mobile.standin.Heap); nothing is drawn.
 */
public class ClassificationVectorLayerModuleJNI {
  public static void ClassificationVectorLayer_deleteInGLThread(long jarg1, ClassificationVectorLayer jarg1_) {
    // nothing is drawn: nothing to change
  }

  public static long ClassificationVectorLayer_getDataSource(long jarg1, ClassificationVectorLayer jarg1_) {
    return NObject.of(jarg1).getLong("dataSource");
  }

  public static long ClassificationVectorLayer_getLayerColor(long jarg1, ClassificationVectorLayer jarg1_) {
    return NObject.of(jarg1).getValue("layerColor");
  }

  public static long ClassificationVectorLayer_getVectorElementEventListener(long jarg1, ClassificationVectorLayer jarg1_) {
    return NObject.of(jarg1).getLong("vectorElementEventListener");
  }

  public static boolean ClassificationVectorLayer_is2dMode(long jarg1, ClassificationVectorLayer jarg1_) {
    return NObject.of(jarg1).getBool("2dMode", false);
  }

  public static boolean ClassificationVectorLayer_isUpdateInProgress(long jarg1, ClassificationVectorLayer jarg1_) {
    return NObject.of(jarg1).getBool("updateInProgress", false);
  }

  public static void ClassificationVectorLayer_set2dMode(long jarg1, ClassificationVectorLayer jarg1_, boolean jarg2) {
    NObject.of(jarg1).set("2dMode", jarg2);
  }

  public static void ClassificationVectorLayer_setAllClickCallBack(long jarg1, ClassificationVectorLayer jarg1_, boolean jarg2) {
    NObject.of(jarg1).set("allClickCallBack", jarg2);
  }

  public static void ClassificationVectorLayer_setLayerColor(long jarg1, ClassificationVectorLayer jarg1_, long jarg2, Color jarg2_) {
    NObject.of(jarg1).setValue("layerColor", jarg2);
  }

  public static void ClassificationVectorLayer_setSelectedAvailable(long jarg1, ClassificationVectorLayer jarg1_, boolean jarg2) {
    NObject.of(jarg1).set("selectedAvailable", jarg2);
  }

  public static void ClassificationVectorLayer_setVectorElementEventListener(long jarg1, ClassificationVectorLayer jarg1_, long jarg2, VectorElementEventListener jarg2_) {
    NObject.of(jarg1).setRef("vectorElementEventListener", jarg2, jarg2_);
  }

  public static String ClassificationVectorLayer_swigGetClassName(long jarg1, ClassificationVectorLayer jarg1_) {
    return NObject.of(jarg1).className;
  }

  public static Object ClassificationVectorLayer_swigGetDirectorObject(long jarg1, ClassificationVectorLayer jarg1_) {
    return NObject.of(jarg1).peer;
  }

  public static int Classification_Terrain_get() {
    return 0;
  }

  public static void delete_ClassificationVectorLayer(long jarg1) {
    Heap.free(jarg1);
  }

  public static long new_ClassificationVectorLayer(long jarg1, VectorDataSource jarg1_, int jarg2) {
    NObject obj = new NObject("ClassificationVectorLayer");
    obj.setRef("dataSource", jarg1, jarg1_);
    obj.set("classificationType", jarg2);
    return Heap.put(obj);
  }
}
