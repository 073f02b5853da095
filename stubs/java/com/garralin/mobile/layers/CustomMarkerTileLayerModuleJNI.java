package com.garralin.mobile.layers;

import com.garralin.mobile.core.BoolVector;
import com.garralin.mobile.core.IntVector;
import com.garralin.mobile.core.MapPosVectorVector;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.core.StringVector;
import com.garralin.mobile.datasources.TileDataSource;
import com.garralin.mobile.standin.Heap;
import com.garralin.mobile.standin.NObject;
import com.garralin.mobile.vectortiles.VectorTileDecoder;

/**
 * Stand-in for the native map library garralin_mobile_sdk (a renderer, which cannot be had): plain
 * Java in place of the native CustomMarkerTileLayer methods. The state of each object is kept behind its handle
 * (see com.garralin.mobile.standin.Heap); nothing is drawn.
 */
public class CustomMarkerTileLayerModuleJNI {
  public static float CustomMarkerTileLayer__fZoom_get(long jarg1, CustomMarkerTileLayer jarg1_) {
    return NObject.of(jarg1).getFloat("_fZoom", 0);
  }

  public static void CustomMarkerTileLayer__fZoom_set(long jarg1, CustomMarkerTileLayer jarg1_, float jarg2) {
    NObject.of(jarg1).set("_fZoom", jarg2);
  }

  public static int CustomMarkerTileLayer_addCustomSymbol(long jarg1, CustomMarkerTileLayer jarg1_, int jarg2, long jarg3, MapPosVectorVector jarg3_, String jarg4, long jarg5, String jarg6) {
    NObject symbol = new NObject("CustomSymbol");
    symbol.set("type", jarg2).setValue("posArray", jarg3).set("style", jarg4).set("id", jarg5).set("text", jarg6);
    java.util.List<Long> symbols = symbols(jarg1);
    symbols.add(Heap.put(symbol));
    return symbols.size() - 1;
  }

  public static void CustomMarkerTileLayer_deleteCustomSymbol(long jarg1, CustomMarkerTileLayer jarg1_, int jarg2) {
    java.util.List<Long> symbols = symbols(jarg1);
    if (jarg2 >= 0 && jarg2 < symbols.size()) {
      symbols.set(jarg2, 0L);
    }
  }

  public static int CustomMarkerTileLayer_getBuildingRenderOrder(long jarg1, CustomMarkerTileLayer jarg1_) {
    return NObject.of(jarg1).getInt("buildingRenderOrder", 0);
  }

  public static long CustomMarkerTileLayer_getDataSourceLayerPropertyNames(long jarg1, CustomMarkerTileLayer jarg1_, String jarg2) {
    return Heap.put(new java.util.ArrayList<Object>());
  }

  public static int CustomMarkerTileLayer_getLabelRenderOrder(long jarg1, CustomMarkerTileLayer jarg1_) {
    return NObject.of(jarg1).getInt("labelRenderOrder", 0);
  }

  public static long CustomMarkerTileLayer_getTileCacheCapacity(long jarg1, CustomMarkerTileLayer jarg1_) {
    return NObject.of(jarg1).getLong("tileCacheCapacity");
  }

  public static long CustomMarkerTileLayer_getTileDecoder(long jarg1, CustomMarkerTileLayer jarg1_) {
    return NObject.of(jarg1).getLong("tileDecoder");
  }

  public static long CustomMarkerTileLayer_getVectorTileEventListener(long jarg1, CustomMarkerTileLayer jarg1_) {
    return NObject.of(jarg1).getLong("vectorTileEventListener");
  }

  public static void CustomMarkerTileLayer_notToShowCustomSymbols(long jarg1, CustomMarkerTileLayer jarg1_, long jarg2, IntVector jarg2_) {
    // nothing is drawn: nothing to change
  }

  public static void CustomMarkerTileLayer_onlyShowCustomSymbol(long jarg1, CustomMarkerTileLayer jarg1_, boolean jarg2) {
    // nothing is drawn: nothing to change
  }

  public static long CustomMarkerTileLayer_selectCustomSymbol(long jarg1, CustomMarkerTileLayer jarg1_, long jarg2, ScreenPos jarg2_) {
    // the symbols are not drawn, so none is under a screen position
    return 0;
  }

  public static void CustomMarkerTileLayer_setBuildingRenderOrder(long jarg1, CustomMarkerTileLayer jarg1_, int jarg2) {
    NObject.of(jarg1).set("buildingRenderOrder", jarg2);
  }

  public static void CustomMarkerTileLayer_setLabelRenderOrder(long jarg1, CustomMarkerTileLayer jarg1_, int jarg2) {
    NObject.of(jarg1).set("labelRenderOrder", jarg2);
  }

  public static void CustomMarkerTileLayer_setTileCacheCapacity(long jarg1, CustomMarkerTileLayer jarg1_, long jarg2) {
    NObject.of(jarg1).set("tileCacheCapacity", jarg2);
  }

  public static void CustomMarkerTileLayer_setVectorTileEventListener(long jarg1, CustomMarkerTileLayer jarg1_, long jarg2, VectorTileEventListener jarg2_) {
    NObject.of(jarg1).setRef("vectorTileEventListener", jarg2, jarg2_);
  }

  public static void CustomMarkerTileLayer_showCustomSymbols(long jarg1, CustomMarkerTileLayer jarg1_, long jarg2, IntVector jarg2_) {
    // nothing is drawn: nothing to change
  }

  public static void CustomMarkerTileLayer_showSubLayers(long jarg1, CustomMarkerTileLayer jarg1_, long jarg2, StringVector jarg2_, long jarg3, BoolVector jarg3_) {
    // nothing is drawn: nothing to change
  }

  public static String CustomMarkerTileLayer_swigGetClassName(long jarg1, CustomMarkerTileLayer jarg1_) {
    return NObject.of(jarg1).className;
  }

  public static Object CustomMarkerTileLayer_swigGetDirectorObject(long jarg1, CustomMarkerTileLayer jarg1_) {
    return NObject.of(jarg1).peer;
  }

  public static void delete_CustomMarkerTileLayer(long jarg1) {
    Heap.free(jarg1);
  }

  public static long new_CustomMarkerTileLayer(long jarg1, TileDataSource jarg1_, long jarg2, VectorTileDecoder jarg2_) {
    NObject obj = new NObject("CustomMarkerTileLayer");
    obj.setRef("dataSource", jarg1, jarg1_);
    obj.setRef("tileDecoder", jarg2, jarg2_);
    return Heap.put(obj);
  }

  /** The custom symbols added to a layer (also the encrypted marker layer's). */
  @SuppressWarnings("unchecked")
  static java.util.List<Long> symbols(long layer) {
    NObject obj = NObject.of(layer);
    if (obj.get("customSymbols") == null) {
      obj.set("customSymbols", new java.util.ArrayList<Long>());
    }
    return (java.util.List<Long>) obj.get("customSymbols");
  }
}
