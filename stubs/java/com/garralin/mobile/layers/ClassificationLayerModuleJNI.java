package com.garralin.mobile.layers;

import com.garralin.mobile.datasources.VectorDataSource;
import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.standin.Heap;
import com.garralin.mobile.standin.NObject;
import com.garralin.mobile.vectorelements.VectorElement;
import com.garralin.mobile.vectorelements.VectorElementVector;

/**
 * Stand-in for the native map library garralin_mobile_sdk (a renderer, which cannot be had): plain
 * Java in place of the native ClassificationLayer methods. The state of each object is kept behind its handle
 * (see com.garralin.mobile.standin.Heap); nothing is drawn.
 */
public class ClassificationLayerModuleJNI {
  public static void ClassificationLayer_deleteInGLThread(long jarg1, ClassificationLayer jarg1_) {
    // nothing is drawn: nothing to change
  }

  public static long ClassificationLayer_getDataSource(long jarg1, ClassificationLayer jarg1_) {
    return NObject.of(jarg1).getLong("dataSource");
  }

  public static long ClassificationLayer_getLayerColor(long jarg1, ClassificationLayer jarg1_) {
    return NObject.of(jarg1).getValue("layerColor");
  }

  public static long ClassificationLayer_getVectorElementEventListener(long jarg1, ClassificationLayer jarg1_) {
    return NObject.of(jarg1).getLong("vectorElementEventListener");
  }

  public static boolean ClassificationLayer_isUpdateInProgress(long jarg1, ClassificationLayer jarg1_) {
    return NObject.of(jarg1).getBool("updateInProgress", false);
  }

  public static void ClassificationLayer_select(long jarg1, ClassificationLayer jarg1_, long jarg2, VectorElement jarg2_, long jarg3, VectorElementVector jarg3_) {
    // nothing is drawn: nothing to change
  }

  public static void ClassificationLayer_setAllClickCallBack(long jarg1, ClassificationLayer jarg1_, boolean jarg2) {
    NObject.of(jarg1).set("allClickCallBack", jarg2);
  }

  public static void ClassificationLayer_setLayerColor(long jarg1, ClassificationLayer jarg1_, long jarg2, Color jarg2_) {
    NObject.of(jarg1).setValue("layerColor", jarg2);
  }

  public static void ClassificationLayer_setSelectedAvailable(long jarg1, ClassificationLayer jarg1_, boolean jarg2) {
    NObject.of(jarg1).set("selectedAvailable", jarg2);
  }

  public static void ClassificationLayer_setVectorElementEventListener(long jarg1, ClassificationLayer jarg1_, long jarg2, VectorElementEventListener jarg2_) {
    NObject.of(jarg1).setRef("vectorElementEventListener", jarg2, jarg2_);
  }

  public static String ClassificationLayer_swigGetClassName(long jarg1, ClassificationLayer jarg1_) {
    return NObject.of(jarg1).className;
  }

  public static Object ClassificationLayer_swigGetDirectorObject(long jarg1, ClassificationLayer jarg1_) {
    return NObject.of(jarg1).peer;
  }

  public static void delete_ClassificationLayer(long jarg1) {
    Heap.free(jarg1);
  }

  public static long new_ClassificationLayer(long jarg1, VectorDataSource jarg1_, boolean jarg2) {
    NObject obj = new NObject("ClassificationLayer");
    obj.setRef("dataSource", jarg1, jarg1_);
    obj.set("useRange", jarg2);
    return Heap.put(obj);
  }
}
