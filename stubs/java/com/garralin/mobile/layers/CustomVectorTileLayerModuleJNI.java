/*
 * Keeps a CustomVectorTileLayer as an NObject behind a Heap handle, created by new_ with the data
 * source and decoder references. Each accessor pair and each setter writes or reads named
 * properties; unset booleans read as false and unset float and int fields as 0, except the two
 * opacity fields, which read as 1. The per-layer colour setters keep only the last layer name and
 * colour given, in the same r, g and b keys the selected-colour setters use, so a later call
 * replaces an earlier one. Highlight and sub-layer calls change nothing, and the property-name and
 * sub-layer-name queries return a new empty list on each call.
 */
package com.garralin.mobile.layers;

import com.garralin.mobile.core.BoolVector;
import com.garralin.mobile.core.StringVector;
import com.garralin.mobile.datasources.TileDataSource;
import com.garralin.mobile.standin.Heap;
import com.garralin.mobile.standin.NObject;
import com.garralin.mobile.vectortiles.VectorTileDecoder;

/**
 * Stand-in for the native map library garralin_mobile_sdk (a renderer, which cannot be had): plain
 * Java in place of the native CustomVectorTileLayer methods. The state of each object is kept behind its handle
 * (see com.garralin.mobile.standin.Heap); nothing is drawn.
 */
public class CustomVectorTileLayerModuleJNI {
  public static boolean CustomVectorTileLayer__bFillColorChange_get(long jarg1, CustomVectorTileLayer jarg1_) {
    return NObject.of(jarg1).getBool("_bFillColorChange", false);
  }

  public static void CustomVectorTileLayer__bFillColorChange_set(long jarg1, CustomVectorTileLayer jarg1_, boolean jarg2) {
    NObject.of(jarg1).set("_bFillColorChange", jarg2);
  }

  public static boolean CustomVectorTileLayer__bFillOpacityChange_get(long jarg1, CustomVectorTileLayer jarg1_) {
    return NObject.of(jarg1).getBool("_bFillOpacityChange", false);
  }

  public static void CustomVectorTileLayer__bFillOpacityChange_set(long jarg1, CustomVectorTileLayer jarg1_, boolean jarg2) {
    NObject.of(jarg1).set("_bFillOpacityChange", jarg2);
  }

  public static boolean CustomVectorTileLayer__bStrokeColorChange_get(long jarg1, CustomVectorTileLayer jarg1_) {
    return NObject.of(jarg1).getBool("_bStrokeColorChange", false);
  }

  public static void CustomVectorTileLayer__bStrokeColorChange_set(long jarg1, CustomVectorTileLayer jarg1_, boolean jarg2) {
    NObject.of(jarg1).set("_bStrokeColorChange", jarg2);
  }

  public static boolean CustomVectorTileLayer__bStrokeOpacityChange_get(long jarg1, CustomVectorTileLayer jarg1_) {
    return NObject.of(jarg1).getBool("_bStrokeOpacityChange", false);
  }

  public static void CustomVectorTileLayer__bStrokeOpacityChange_set(long jarg1, CustomVectorTileLayer jarg1_, boolean jarg2) {
    NObject.of(jarg1).set("_bStrokeOpacityChange", jarg2);
  }

  public static long CustomVectorTileLayer__dataSourceLayersName_get(long jarg1, CustomVectorTileLayer jarg1_) {
    return NObject.of(jarg1).getValue("_dataSourceLayersName");
  }

  public static void CustomVectorTileLayer__dataSourceLayersName_set(long jarg1, CustomVectorTileLayer jarg1_, long jarg2, StringVector jarg2_) {
    NObject.of(jarg1).setValue("_dataSourceLayersName", jarg2);
  }

  public static float CustomVectorTileLayer__defaultFillColorB_get(long jarg1, CustomVectorTileLayer jarg1_) {
    return NObject.of(jarg1).getFloat("_defaultFillColorB", 0);
  }

  public static void CustomVectorTileLayer__defaultFillColorB_set(long jarg1, CustomVectorTileLayer jarg1_, float jarg2) {
    NObject.of(jarg1).set("_defaultFillColorB", jarg2);
  }

  public static float CustomVectorTileLayer__defaultFillColorG_get(long jarg1, CustomVectorTileLayer jarg1_) {
    return NObject.of(jarg1).getFloat("_defaultFillColorG", 0);
  }

  public static void CustomVectorTileLayer__defaultFillColorG_set(long jarg1, CustomVectorTileLayer jarg1_, float jarg2) {
    NObject.of(jarg1).set("_defaultFillColorG", jarg2);
  }

  public static float CustomVectorTileLayer__defaultFillColorR_get(long jarg1, CustomVectorTileLayer jarg1_) {
    return NObject.of(jarg1).getFloat("_defaultFillColorR", 0);
  }

  public static void CustomVectorTileLayer__defaultFillColorR_set(long jarg1, CustomVectorTileLayer jarg1_, float jarg2) {
    NObject.of(jarg1).set("_defaultFillColorR", jarg2);
  }

  public static float CustomVectorTileLayer__defaultFillOpacity_get(long jarg1, CustomVectorTileLayer jarg1_) {
    return NObject.of(jarg1).getFloat("_defaultFillOpacity", 1);
  }

  public static void CustomVectorTileLayer__defaultFillOpacity_set(long jarg1, CustomVectorTileLayer jarg1_, float jarg2) {
    NObject.of(jarg1).set("_defaultFillOpacity", jarg2);
  }

  public static float CustomVectorTileLayer__fZoom_get(long jarg1, CustomVectorTileLayer jarg1_) {
    return NObject.of(jarg1).getFloat("_fZoom", 0);
  }

  public static void CustomVectorTileLayer__fZoom_set(long jarg1, CustomVectorTileLayer jarg1_, float jarg2) {
    NObject.of(jarg1).set("_fZoom", jarg2);
  }

  public static int CustomVectorTileLayer__featurePropertyKeyIndex_get(long jarg1, CustomVectorTileLayer jarg1_) {
    return NObject.of(jarg1).getInt("_featurePropertyKeyIndex", 0);
  }

  public static void CustomVectorTileLayer__featurePropertyKeyIndex_set(long jarg1, CustomVectorTileLayer jarg1_, int jarg2) {
    NObject.of(jarg1).set("_featurePropertyKeyIndex", jarg2);
  }

  public static String CustomVectorTileLayer__featurePropertyKey_get(long jarg1, CustomVectorTileLayer jarg1_) {
    return NObject.of(jarg1).getString("_featurePropertyKey");
  }

  public static void CustomVectorTileLayer__featurePropertyKey_set(long jarg1, CustomVectorTileLayer jarg1_, String jarg2) {
    NObject.of(jarg1).set("_featurePropertyKey", jarg2);
  }

  public static boolean CustomVectorTileLayer__fromStyleJson_get(long jarg1, CustomVectorTileLayer jarg1_) {
    return NObject.of(jarg1).getBool("_fromStyleJson", false);
  }

  public static void CustomVectorTileLayer__fromStyleJson_set(long jarg1, CustomVectorTileLayer jarg1_, boolean jarg2) {
    NObject.of(jarg1).set("_fromStyleJson", jarg2);
  }

  public static float CustomVectorTileLayer__strokeColorB_get(long jarg1, CustomVectorTileLayer jarg1_) {
    return NObject.of(jarg1).getFloat("_strokeColorB", 0);
  }

  public static void CustomVectorTileLayer__strokeColorB_set(long jarg1, CustomVectorTileLayer jarg1_, float jarg2) {
    NObject.of(jarg1).set("_strokeColorB", jarg2);
  }

  public static float CustomVectorTileLayer__strokeColorG_get(long jarg1, CustomVectorTileLayer jarg1_) {
    return NObject.of(jarg1).getFloat("_strokeColorG", 0);
  }

  public static void CustomVectorTileLayer__strokeColorG_set(long jarg1, CustomVectorTileLayer jarg1_, float jarg2) {
    NObject.of(jarg1).set("_strokeColorG", jarg2);
  }

  public static float CustomVectorTileLayer__strokeColorR_get(long jarg1, CustomVectorTileLayer jarg1_) {
    return NObject.of(jarg1).getFloat("_strokeColorR", 0);
  }

  public static void CustomVectorTileLayer__strokeColorR_set(long jarg1, CustomVectorTileLayer jarg1_, float jarg2) {
    NObject.of(jarg1).set("_strokeColorR", jarg2);
  }

  public static float CustomVectorTileLayer__strokeOpacity_get(long jarg1, CustomVectorTileLayer jarg1_) {
    return NObject.of(jarg1).getFloat("_strokeOpacity", 1);
  }

  public static void CustomVectorTileLayer__strokeOpacity_set(long jarg1, CustomVectorTileLayer jarg1_, float jarg2) {
    NObject.of(jarg1).set("_strokeOpacity", jarg2);
  }

  public static void CustomVectorTileLayer_clearHighLight(long jarg1, CustomVectorTileLayer jarg1_) {
    // nothing is drawn: nothing to change
  }

  public static int CustomVectorTileLayer_getBuildingRenderOrder(long jarg1, CustomVectorTileLayer jarg1_) {
    return NObject.of(jarg1).getInt("buildingRenderOrder", 0);
  }

  public static long CustomVectorTileLayer_getDataSourceLayerColor(long jarg1, CustomVectorTileLayer jarg1_, String jarg2, String jarg3) {
    // The colour is looked up under a key joined from the layer and property names. When no value
    // is stored under that key, a fixed default value is put on the heap instead. Each call adds a
    // new heap entry.
    Object color = NObject.of(jarg1).get("color:" + jarg2 + ":" + jarg3);
    return Heap.put(color == null ? 0xFFFFFFFF : color);
  }

  public static long CustomVectorTileLayer_getDataSourceLayerPropertyNames(long jarg1, CustomVectorTileLayer jarg1_, String jarg2) {
    return Heap.put(new java.util.ArrayList<Object>());
  }

  public static long CustomVectorTileLayer_getDataSourceLayersName(long jarg1, CustomVectorTileLayer jarg1_) {
    return NObject.of(jarg1).getValue("dataSourceLayersName");
  }

  public static long CustomVectorTileLayer_getDataSourceSubLayersName(long jarg1, CustomVectorTileLayer jarg1_, String jarg2) {
    return Heap.put(new java.util.ArrayList<Object>());
  }

  public static int CustomVectorTileLayer_getLabelRenderOrder(long jarg1, CustomVectorTileLayer jarg1_) {
    return NObject.of(jarg1).getInt("labelRenderOrder", 0);
  }

  public static long CustomVectorTileLayer_getTileCacheCapacity(long jarg1, CustomVectorTileLayer jarg1_) {
    return NObject.of(jarg1).getLong("tileCacheCapacity");
  }

  public static long CustomVectorTileLayer_getTileDecoder(long jarg1, CustomVectorTileLayer jarg1_) {
    return NObject.of(jarg1).getLong("tileDecoder");
  }

  public static long CustomVectorTileLayer_getVectorTileEventListener(long jarg1, CustomVectorTileLayer jarg1_) {
    return NObject.of(jarg1).getLong("vectorTileEventListener");
  }

  public static void CustomVectorTileLayer_highLightFeature(long jarg1, CustomVectorTileLayer jarg1_, int jarg2, String jarg3) {
    // nothing is drawn: nothing to change
  }

  public static void CustomVectorTileLayer_setBuildingRenderOrder(long jarg1, CustomVectorTileLayer jarg1_, int jarg2) {
    NObject.of(jarg1).set("buildingRenderOrder", jarg2);
  }

  public static void CustomVectorTileLayer_setDataSourceLayerFillColor(long jarg1, CustomVectorTileLayer jarg1_, String jarg2, String jarg3, float jarg4, float jarg5, float jarg6, float jarg7) {
    NObject obj = NObject.of(jarg1);
    obj.set("dataSourceLayerName", jarg2);
    obj.set("dataSourcePropName", jarg3);
    obj.set("r", jarg4);
    obj.set("g", jarg5);
    obj.set("b", jarg6);
    obj.set("a", jarg7);
  }

  public static void CustomVectorTileLayer_setDataSourceLayerStrokeColor(long jarg1, CustomVectorTileLayer jarg1_, String jarg2, float jarg3, float jarg4, float jarg5) {
    NObject obj = NObject.of(jarg1);
    obj.set("dataSourceLayerName", jarg2);
    obj.set("r", jarg3);
    obj.set("g", jarg4);
    obj.set("b", jarg5);
  }

  public static void CustomVectorTileLayer_setDataSourceLayerStrokeOpacity(long jarg1, CustomVectorTileLayer jarg1_, String jarg2, float jarg3) {
    NObject obj = NObject.of(jarg1);
    obj.set("dataSourceLayerName", jarg2);
    obj.set("opacity", jarg3);
  }

  public static void CustomVectorTileLayer_setLabelRenderOrder(long jarg1, CustomVectorTileLayer jarg1_, int jarg2) {
    NObject.of(jarg1).set("labelRenderOrder", jarg2);
  }

  public static void CustomVectorTileLayer_setSelectedAvailable(long jarg1, CustomVectorTileLayer jarg1_, boolean jarg2) {
    NObject.of(jarg1).set("selectedAvailable", jarg2);
  }

  public static void CustomVectorTileLayer_setSelectedFillColor(long jarg1, CustomVectorTileLayer jarg1_, float jarg2, float jarg3, float jarg4) {
    NObject obj = NObject.of(jarg1);
    obj.set("r", jarg2);
    obj.set("g", jarg3);
    obj.set("b", jarg4);
  }

  public static void CustomVectorTileLayer_setSelectedFillOpacity(long jarg1, CustomVectorTileLayer jarg1_, float jarg2) {
    NObject.of(jarg1).set("selectedFillOpacity", jarg2);
  }

  public static void CustomVectorTileLayer_setSelectedStrokeColor(long jarg1, CustomVectorTileLayer jarg1_, float jarg2, float jarg3, float jarg4) {
    NObject obj = NObject.of(jarg1);
    obj.set("r", jarg2);
    obj.set("g", jarg3);
    obj.set("b", jarg4);
  }

  public static void CustomVectorTileLayer_setSelectedStrokeOpacity(long jarg1, CustomVectorTileLayer jarg1_, float jarg2) {
    NObject.of(jarg1).set("selectedStrokeOpacity", jarg2);
  }

  public static void CustomVectorTileLayer_setSelectedStrokeWidth(long jarg1, CustomVectorTileLayer jarg1_, float jarg2) {
    NObject.of(jarg1).set("selectedStrokeWidth", jarg2);
  }

  public static void CustomVectorTileLayer_setTileCacheCapacity(long jarg1, CustomVectorTileLayer jarg1_, long jarg2) {
    NObject.of(jarg1).set("tileCacheCapacity", jarg2);
  }

  public static void CustomVectorTileLayer_setVectorTileEventListener(long jarg1, CustomVectorTileLayer jarg1_, long jarg2, VectorTileEventListener jarg2_) {
    NObject.of(jarg1).setRef("vectorTileEventListener", jarg2, jarg2_);
  }

  public static void CustomVectorTileLayer_showSubLayers(long jarg1, CustomVectorTileLayer jarg1_, long jarg2, StringVector jarg2_, long jarg3, BoolVector jarg3_) {
    // nothing is drawn: nothing to change
  }

  public static String CustomVectorTileLayer_swigGetClassName(long jarg1, CustomVectorTileLayer jarg1_) {
    return NObject.of(jarg1).className;
  }

  public static Object CustomVectorTileLayer_swigGetDirectorObject(long jarg1, CustomVectorTileLayer jarg1_) {
    return NObject.of(jarg1).peer;
  }

  public static void delete_CustomVectorTileLayer(long jarg1) {
    Heap.free(jarg1);
  }

  public static long new_CustomVectorTileLayer(long jarg1, TileDataSource jarg1_, long jarg2, VectorTileDecoder jarg2_) {
    NObject obj = new NObject("CustomVectorTileLayer");
    obj.setRef("dataSource", jarg1, jarg1_);
    obj.setRef("tileDecoder", jarg2, jarg2_);
    return Heap.put(obj);
  }
}
