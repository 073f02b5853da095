package com.garralin.mobile.components;

import com.garralin.mobile.layers.Layer;
import com.garralin.mobile.layers.LayerVector;
import com.garralin.mobile.standin.Heap;
import com.garralin.mobile.standin.NObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the native map library garralin_mobile_sdk (a renderer, which cannot be had): plain
 * Java in place of the native Layers methods. The layers of a map view are a list of layer handles
 * in drawing order (the last one on top).
 */
public class LayersModuleJNI {
  /** The layer handles of a Layers object. */
  @SuppressWarnings("unchecked")
  public static List<Long> list(long layers) {
    NObject obj = NObject.of(layers);
    if (obj.get("list") == null) {
      obj.set("list", Collections.synchronizedList(new ArrayList<Long>()));
    }
    return (List<Long>) obj.get("list");
  }

  public static void Layers_add(long jarg1, Layers jarg1_, long jarg2, Layer jarg2_) {
    NObject.bind(jarg2, jarg2_);
    if (!list(jarg1).contains(jarg2)) {
      list(jarg1).add(jarg2);
    }
  }

  public static void Layers_addAll(long jarg1, Layers jarg1_, long jarg2, LayerVector jarg2_) {
    for (long layer : Heap.handles(jarg2)) {
      if (!list(jarg1).contains(layer)) {
        list(jarg1).add(layer);
      }
    }
  }

  public static void Layers_clear(long jarg1, Layers jarg1_) {
    list(jarg1).clear();
  }

  public static int Layers_count(long jarg1, Layers jarg1_) {
    return list(jarg1).size();
  }

  public static long Layers_get(long jarg1, Layers jarg1_, int jarg2) {
    List<Long> list = list(jarg1);
    return jarg2 >= 0 && jarg2 < list.size() ? list.get(jarg2) : 0;
  }

  public static long Layers_getAll(long jarg1, Layers jarg1_) {
    return Heap.newHandles(new ArrayList<>(list(jarg1)));
  }

  public static float Layers_getHeight(long jarg1, Layers jarg1_) {
    return NObject.of(jarg1).getFloat("height", 0);
  }

  public static void Layers_insert(long jarg1, Layers jarg1_, int jarg2, long jarg3, Layer jarg3_) {
    NObject.bind(jarg3, jarg3_);
    List<Long> list = list(jarg1);
    list.remove(jarg3);
    list.add(Math.max(0, Math.min(jarg2, list.size())), jarg3);
  }

  public static boolean Layers_remove(long jarg1, Layers jarg1_, long jarg2, Layer jarg2_) {
    return list(jarg1).remove(jarg2);
  }

  public static boolean Layers_removeAll(long jarg1, Layers jarg1_, long jarg2, LayerVector jarg2_) {
    return list(jarg1).removeAll(Heap.handles(jarg2));
  }

  public static void Layers_set(long jarg1, Layers jarg1_, int jarg2, long jarg3, Layer jarg3_) {
    NObject.bind(jarg3, jarg3_);
    list(jarg1).set(jarg2, jarg3);
  }

  public static void Layers_setAll(long jarg1, Layers jarg1_, long jarg2, LayerVector jarg2_) {
    list(jarg1).clear();
    list(jarg1).addAll(Heap.handles(jarg2));
  }

  public static void Layers_setHeight(long jarg1, Layers jarg1_, float jarg2) {
    NObject.of(jarg1).set("height", jarg2);
  }

  public static void Layers_setLayersStyle__SWIG_0(long jarg1, Layers jarg1_, String jarg2, String jarg3, String jarg4, boolean jarg5) {
    NObject.of(jarg1).set("stylePath", jarg2).set("styleName", jarg3);
  }

  public static void Layers_setLayersStyle__SWIG_1(long jarg1, Layers jarg1_, String jarg2, String jarg3, long jarg4, LayerConfigVector jarg4_, String jarg5, boolean jarg6) {
    NObject.of(jarg1).set("stylePath", jarg2).set("styleName", jarg3).setValue("styleExtras", jarg4);
  }

  public static void Layers_setResourceRootPath__SWIG_0(long jarg1, Layers jarg1_, String jarg2, String jarg3) {
    NObject.of(jarg1).set("resourceRootPath", jarg2).set("layerFilter", jarg3);
  }

  public static void Layers_setResourceRootPath__SWIG_1(long jarg1, Layers jarg1_, String jarg2) {
    NObject.of(jarg1).set("resourceRootPath", jarg2);
  }

  public static void Layers_swapLayerOrder(long jarg1, Layers jarg1_, long jarg2, Layer jarg2_, long jarg3, Layer jarg3_) {
    List<Long> list = list(jarg1);
    int i = list.indexOf(jarg2);
    int j = list.indexOf(jarg3);
    if (i >= 0 && j >= 0) {
      Collections.swap(list, i, j);
    }
  }

  public static void delete_Layers(long jarg1) {
    Heap.free(jarg1);
  }
}
