package com.garralin.mobile.layers;

import com.garralin.mobile.core.MapRange;
import com.garralin.mobile.renderers.components.CullState;
import com.garralin.mobile.standin.Heap;
import com.garralin.mobile.standin.NObject;

/**
 * Stand-in for the native map library garralin_mobile_sdk (a renderer, which cannot be had): plain
 * Java in place of the native Layer methods. The state of each object is kept behind its handle
 * (see com.garralin.mobile.standin.Heap); nothing is drawn.
 */
public class LayerModuleJNI {
  public static void LayerVector_add(long jarg1, LayerVector jarg1_, long jarg2, Layer jarg2_) {
    NObject.bind(jarg2, jarg2_);
    Heap.list(jarg1).add(jarg2);
  }

  /**
   * Unlike the capacity of the C++ std::vector that a SWIG vector such as this wraps, which can be
   * larger than the size after a reserve or as the vector grows, this gives the element count
   * itself, so it never reports spare room and always equals LayerVector_size.
   */
  public static long LayerVector_capacity(long jarg1, LayerVector jarg1_) {
    return Heap.list(jarg1).size();
  }

  public static void LayerVector_clear(long jarg1, LayerVector jarg1_) {
    Heap.list(jarg1).clear();
  }

  public static long LayerVector_get(long jarg1, LayerVector jarg1_, int jarg2) {
    return (Long) Heap.list(jarg1).get(jarg2);
  }

  public static boolean LayerVector_isEmpty(long jarg1, LayerVector jarg1_) {
    return Heap.list(jarg1).isEmpty();
  }

  public static void LayerVector_reserve(long jarg1, LayerVector jarg1_, long jarg2) {
    // capacity is not kept
  }

  public static void LayerVector_set(long jarg1, LayerVector jarg1_, int jarg2, long jarg3, Layer jarg3_) {
    NObject.bind(jarg3, jarg3_);
    Heap.list(jarg1).set(jarg2, jarg3);
  }

  public static long LayerVector_size(long jarg1, LayerVector jarg1_) {
    return Heap.list(jarg1).size();
  }

  public static void Layer_deleteInGLThread(long jarg1, Layer jarg1_) {
    // no GL thread: nothing to release
  }

  public static float Layer_getLayerBrightness(long jarg1, Layer jarg1_) {
    return NObject.of(jarg1).getFloat("layerBrightness", 0);
  }

  public static float Layer_getLayerContrast(long jarg1, Layer jarg1_) {
    return NObject.of(jarg1).getFloat("layerContrast", 0);
  }

  public static float Layer_getLayerOpacity(long jarg1, Layer jarg1_) {
    return NObject.of(jarg1).getFloat("layerOpacity", 1);
  }

  public static float Layer_getLayerSaturation(long jarg1, Layer jarg1_) {
    return NObject.of(jarg1).getFloat("layerSaturation", 0);
  }

  public static int Layer_getPriority(long jarg1, Layer jarg1_) {
    return NObject.of(jarg1).getInt("priority", 0);
  }

  public static int Layer_getUUID(long jarg1, Layer jarg1_) {
    return (int) jarg1;
  }

  public static int Layer_getUpdatePriority(long jarg1, Layer jarg1_) {
    return NObject.of(jarg1).getInt("updatePriority", 0);
  }

  public static long Layer_getVisibleZoomRange(long jarg1, Layer jarg1_) {
    Object range = NObject.of(jarg1).get("visibleZoomRange");
    return Heap.put(range == null ? new float[] { 0, 24 } : Heap.copy(range));
  }

  public static boolean Layer_inVisibleZoomRange(long jarg1, Layer jarg1_, float jarg2) {
    Object range = NObject.of(jarg1).get("visibleZoomRange");
    return range == null || (jarg2 >= ((float[]) range)[0] && jarg2 <= ((float[]) range)[1]);
  }

  public static boolean Layer_isUpdateInProgress(long jarg1, Layer jarg1_) {
    return NObject.of(jarg1).getBool("updateInProgress", false);
  }

  public static boolean Layer_isVisible(long jarg1, Layer jarg1_) {
    return NObject.of(jarg1).getBool("visible", true);
  }

  public static void Layer_refresh(long jarg1, Layer jarg1_) {
    // nothing is drawn: the layer reads its data source when asked
  }

  public static void Layer_screenClip(long jarg1, Layer jarg1_, int jarg2, float jarg3) {
    NObject.of(jarg1).set("screenClipDirection", jarg2).set("screenClip", jarg3);
  }

  public static void Layer_setCullDelay(long jarg1, Layer jarg1_, int jarg2) {
    NObject.of(jarg1).set("cullDelay", jarg2);
  }

  public static void Layer_setLayerBrightness(long jarg1, Layer jarg1_, float jarg2) {
    NObject.of(jarg1).set("layerBrightness", jarg2);
  }

  public static void Layer_setLayerContrast(long jarg1, Layer jarg1_, float jarg2) {
    NObject.of(jarg1).set("layerContrast", jarg2);
  }

  public static void Layer_setLayerOpacity(long jarg1, Layer jarg1_, float jarg2) {
    NObject.of(jarg1).set("layerOpacity", jarg2);
  }

  public static void Layer_setLayerSaturation(long jarg1, Layer jarg1_, float jarg2) {
    NObject.of(jarg1).set("layerSaturation", jarg2);
  }

  public static void Layer_setPriority(long jarg1, Layer jarg1_, int jarg2) {
    NObject.of(jarg1).set("priority", jarg2);
  }

  public static void Layer_setUpdatePriority(long jarg1, Layer jarg1_, int jarg2) {
    NObject.of(jarg1).set("updatePriority", jarg2);
  }

  public static void Layer_setVisible(long jarg1, Layer jarg1_, boolean jarg2) {
    NObject.of(jarg1).set("visible", jarg2);
  }

  public static void Layer_setVisibleZoomRange(long jarg1, Layer jarg1_, long jarg2, MapRange jarg2_) {
    NObject.of(jarg1).setValue("visibleZoomRange", jarg2);
  }

  public static String Layer_swigGetClassName(long jarg1, Layer jarg1_) {
    return NObject.of(jarg1).className;
  }

  public static Object Layer_swigGetDirectorObject(long jarg1, Layer jarg1_) {
    return NObject.of(jarg1).peer;
  }

  public static void Layer_update(long jarg1, Layer jarg1_, long jarg2, CullState jarg2_) {
    // nothing is drawn: no tiles to cull
  }

  public static int SCREEN_CLIP_BOTTOM_TO_TOP_get() {
    return 3;
  }

  public static int SCREEN_CLIP_LEFT_TO_RIGHT_get() {
    return 0;
  }

  public static int SCREEN_CLIP_NONE_get() {
    return 4;
  }

  public static int SCREEN_CLIP_RIGHT_TO_LEFT_get() {
    return 1;
  }

  public static int SCREEN_CLIP_TOP_TO_BOTTOM_get() {
    return 2;
  }

  public static void delete_Layer(long jarg1) {
    Heap.free(jarg1);
  }

  public static void delete_LayerVector(long jarg1) {
    Heap.free(jarg1);
  }

  public static long new_LayerVector__SWIG_0() {
    return Heap.newList();
  }

  public static long new_LayerVector__SWIG_1(long jarg1) {
    java.util.List<Long> items = new java.util.ArrayList<>();
    for (long i = 0; i < jarg1; i++) {
      items.add(0L);
    }
    return Heap.newHandles(items);
  }
}
