/*
 * Keeps a CustomVectorMarkerTileLayerEncrypt as an NObject behind a Heap handle. new_ stores the
 * data source and decoder references, setters write named properties, and getters read them back,
 * with boolean and int properties reading as false or 0 when unset. Custom symbols live in the
 * list that CustomMarkerTileLayerModuleJNI.symbols returns for the handle: addCustomSymbol returns
 * the new symbol's index in that list, and deletion puts 0 in its slot instead of removing it, so
 * the indices of later symbols stay valid. Highlight and show or hide calls change nothing, and
 * selectCustomSymbol always returns 0.
 */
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
 * Java in place of the native CustomVectorMarkerTileLayerEncrypt methods. The state of each object is kept behind its handle
 * (see com.garralin.mobile.standin.Heap); nothing is drawn.
 */
public class CustomVectorMarkerTileLayerEncryptModuleJNI {
  public static int CustomVectorMarkerTileLayerEncrypt_addCustomSymbol(long jarg1, CustomVectorMarkerTileLayerEncrypt jarg1_, int jarg2, long jarg3, MapPosVectorVector jarg3_, String jarg4, long jarg5, String jarg6) {
    NObject symbol = new NObject("CustomSymbol");
    symbol.set("type", jarg2).setValue("posArray", jarg3).set("style", jarg4).set("id", jarg5).set("text", jarg6);
    java.util.List<Long> symbols = CustomMarkerTileLayerModuleJNI.symbols(jarg1);
    symbols.add(Heap.put(symbol));
    return symbols.size() - 1;
  }

  public static void CustomVectorMarkerTileLayerEncrypt_clear(long jarg1, CustomVectorMarkerTileLayerEncrypt jarg1_) {
    CustomMarkerTileLayerModuleJNI.symbols(jarg1).clear();
  }

  public static void CustomVectorMarkerTileLayerEncrypt_clearHighLight(long jarg1, CustomVectorMarkerTileLayerEncrypt jarg1_) {
    // nothing is drawn: nothing to change
  }

  public static void CustomVectorMarkerTileLayerEncrypt_deleteCustomSymbol(long jarg1, CustomVectorMarkerTileLayerEncrypt jarg1_, int jarg2) {
    java.util.List<Long> symbols = CustomMarkerTileLayerModuleJNI.symbols(jarg1);
    // An index outside the list is ignored without any error.
    if (jarg2 >= 0 && jarg2 < symbols.size()) {
      symbols.set(jarg2, 0L);
    }
  }

  public static boolean CustomVectorMarkerTileLayerEncrypt_getBkVisibile(long jarg1, CustomVectorMarkerTileLayerEncrypt jarg1_) {
    return NObject.of(jarg1).getBool("bkVisibile", false);
  }

  public static int CustomVectorMarkerTileLayerEncrypt_getBuildingRenderOrder(long jarg1, CustomVectorMarkerTileLayerEncrypt jarg1_) {
    return NObject.of(jarg1).getInt("buildingRenderOrder", 0);
  }

  public static long CustomVectorMarkerTileLayerEncrypt_getDataSourceLayerPropertyNames(long jarg1, CustomVectorMarkerTileLayerEncrypt jarg1_, String jarg2) {
    return Heap.put(new java.util.ArrayList<Object>());
  }

  public static long CustomVectorMarkerTileLayerEncrypt_getDataSourceLayersName(long jarg1, CustomVectorMarkerTileLayerEncrypt jarg1_) {
    return NObject.of(jarg1).getValue("dataSourceLayersName");
  }

  public static long CustomVectorMarkerTileLayerEncrypt_getDataSourceSubLayersName(long jarg1, CustomVectorMarkerTileLayerEncrypt jarg1_, String jarg2) {
    return Heap.put(new java.util.ArrayList<Object>());
  }

  public static int CustomVectorMarkerTileLayerEncrypt_getLabelRenderOrder(long jarg1, CustomVectorMarkerTileLayerEncrypt jarg1_) {
    return NObject.of(jarg1).getInt("labelRenderOrder", 0);
  }

  public static boolean CustomVectorMarkerTileLayerEncrypt_getLabelVisibile(long jarg1, CustomVectorMarkerTileLayerEncrypt jarg1_) {
    return NObject.of(jarg1).getBool("labelVisibile", false);
  }

  public static long CustomVectorMarkerTileLayerEncrypt_getTileCacheCapacity(long jarg1, CustomVectorMarkerTileLayerEncrypt jarg1_) {
    return NObject.of(jarg1).getLong("tileCacheCapacity");
  }

  public static long CustomVectorMarkerTileLayerEncrypt_getTileDecoder(long jarg1, CustomVectorMarkerTileLayerEncrypt jarg1_) {
    return NObject.of(jarg1).getLong("tileDecoder");
  }

  public static long CustomVectorMarkerTileLayerEncrypt_getVectorTileEventListener(long jarg1, CustomVectorMarkerTileLayerEncrypt jarg1_) {
    return NObject.of(jarg1).getLong("vectorTileEventListener");
  }

  public static void CustomVectorMarkerTileLayerEncrypt_highLightFeature(long jarg1, CustomVectorMarkerTileLayerEncrypt jarg1_, int jarg2, String jarg3) {
    // nothing is drawn: nothing to change
  }

  public static boolean CustomVectorMarkerTileLayerEncrypt_isOnlyLabelInTile(long jarg1, CustomVectorMarkerTileLayerEncrypt jarg1_) {
    return NObject.of(jarg1).getBool("onlyLabelInTile", false);
  }

  public static void CustomVectorMarkerTileLayerEncrypt_notToShowCustomSymbols(long jarg1, CustomVectorMarkerTileLayerEncrypt jarg1_, long jarg2, IntVector jarg2_) {
    // nothing is drawn: nothing to change
  }

  public static void CustomVectorMarkerTileLayerEncrypt_onlyShowCustomSymbol(long jarg1, CustomVectorMarkerTileLayerEncrypt jarg1_, boolean jarg2) {
    // nothing is drawn: nothing to change
  }

  public static long CustomVectorMarkerTileLayerEncrypt_selectCustomSymbol(long jarg1, CustomVectorMarkerTileLayerEncrypt jarg1_, long jarg2, ScreenPos jarg2_) {
    // the symbols are not drawn, so none is under a screen position
    return 0;
  }

  public static void CustomVectorMarkerTileLayerEncrypt_setAllClickCallBack(long jarg1, CustomVectorMarkerTileLayerEncrypt jarg1_, boolean jarg2) {
    NObject.of(jarg1).set("allClickCallBack", jarg2);
  }

  public static void CustomVectorMarkerTileLayerEncrypt_setBkVisibile(long jarg1, CustomVectorMarkerTileLayerEncrypt jarg1_, boolean jarg2) {
    NObject.of(jarg1).set("bkVisibile", jarg2);
  }

  public static void CustomVectorMarkerTileLayerEncrypt_setBuildingRenderOrder(long jarg1, CustomVectorMarkerTileLayerEncrypt jarg1_, int jarg2) {
    NObject.of(jarg1).set("buildingRenderOrder", jarg2);
  }

  public static void CustomVectorMarkerTileLayerEncrypt_setIsRelativeCoord(long jarg1, CustomVectorMarkerTileLayerEncrypt jarg1_, boolean jarg2) {
    NObject.of(jarg1).set("isRelativeCoord", jarg2);
  }

  public static void CustomVectorMarkerTileLayerEncrypt_setLabelRenderOrder(long jarg1, CustomVectorMarkerTileLayerEncrypt jarg1_, int jarg2) {
    NObject.of(jarg1).set("labelRenderOrder", jarg2);
  }

  public static void CustomVectorMarkerTileLayerEncrypt_setLabelVisibile(long jarg1, CustomVectorMarkerTileLayerEncrypt jarg1_, boolean jarg2) {
    NObject.of(jarg1).set("labelVisibile", jarg2);
  }

  public static void CustomVectorMarkerTileLayerEncrypt_setOmittedSubLayersForSelect(long jarg1, CustomVectorMarkerTileLayerEncrypt jarg1_, long jarg2, StringVector jarg2_) {
    NObject.of(jarg1).setValue("omittedSubLayersForSelect", jarg2);
  }

  public static void CustomVectorMarkerTileLayerEncrypt_setOnlyLabelInTile(long jarg1, CustomVectorMarkerTileLayerEncrypt jarg1_, boolean jarg2) {
    NObject.of(jarg1).set("onlyLabelInTile", jarg2);
  }

  public static void CustomVectorMarkerTileLayerEncrypt_setSelectSymbolAvailable(long jarg1, CustomVectorMarkerTileLayerEncrypt jarg1_, boolean jarg2) {
    NObject.of(jarg1).set("selectSymbolAvailable", jarg2);
  }

  public static void CustomVectorMarkerTileLayerEncrypt_setSelectVectorAvailable(long jarg1, CustomVectorMarkerTileLayerEncrypt jarg1_, boolean jarg2) {
    NObject.of(jarg1).set("selectVectorAvailable", jarg2);
  }

  public static void CustomVectorMarkerTileLayerEncrypt_setSelectedFillColor(long jarg1, CustomVectorMarkerTileLayerEncrypt jarg1_, float jarg2, float jarg3, float jarg4) {
    NObject obj = NObject.of(jarg1);
    obj.set("r", jarg2);
    obj.set("g", jarg3);
    obj.set("b", jarg4);
  }

  public static void CustomVectorMarkerTileLayerEncrypt_setSelectedFillOpacity(long jarg1, CustomVectorMarkerTileLayerEncrypt jarg1_, float jarg2) {
    NObject.of(jarg1).set("selectedFillOpacity", jarg2);
  }

  public static void CustomVectorMarkerTileLayerEncrypt_setSelectedStrokeColor(long jarg1, CustomVectorMarkerTileLayerEncrypt jarg1_, float jarg2, float jarg3, float jarg4) {
    NObject obj = NObject.of(jarg1);
    obj.set("r", jarg2);
    obj.set("g", jarg3);
    obj.set("b", jarg4);
  }

  public static void CustomVectorMarkerTileLayerEncrypt_setSelectedStrokeOpacity(long jarg1, CustomVectorMarkerTileLayerEncrypt jarg1_, float jarg2) {
    NObject.of(jarg1).set("selectedStrokeOpacity", jarg2);
  }

  public static void CustomVectorMarkerTileLayerEncrypt_setSelectedStrokeWidth(long jarg1, CustomVectorMarkerTileLayerEncrypt jarg1_, float jarg2) {
    NObject.of(jarg1).set("selectedStrokeWidth", jarg2);
  }

  public static void CustomVectorMarkerTileLayerEncrypt_setSubLayers3DStyle(long jarg1, CustomVectorMarkerTileLayerEncrypt jarg1_, long jarg2, StringVector jarg2_, long jarg3, BoolVector jarg3_) {
    NObject obj = NObject.of(jarg1);
    obj.setValue("subLayerName", jarg2);
    obj.setValue("bHas3DStyle", jarg3);
  }

  public static void CustomVectorMarkerTileLayerEncrypt_setTileCacheCapacity(long jarg1, CustomVectorMarkerTileLayerEncrypt jarg1_, long jarg2) {
    NObject.of(jarg1).set("tileCacheCapacity", jarg2);
  }

  public static void CustomVectorMarkerTileLayerEncrypt_setTileLayerVectorOpacity(long jarg1, CustomVectorMarkerTileLayerEncrypt jarg1_, float jarg2) {
    NObject.of(jarg1).set("tileLayerVectorOpacity", jarg2);
  }

  public static void CustomVectorMarkerTileLayerEncrypt_setVectorTileEventListener(long jarg1, CustomVectorMarkerTileLayerEncrypt jarg1_, long jarg2, VectorTileEventListener jarg2_) {
    NObject.of(jarg1).setRef("vectorTileEventListener", jarg2, jarg2_);
  }

  public static void CustomVectorMarkerTileLayerEncrypt_showCustomSymbols(long jarg1, CustomVectorMarkerTileLayerEncrypt jarg1_, long jarg2, IntVector jarg2_) {
    // nothing is drawn: nothing to change
  }

  public static void CustomVectorMarkerTileLayerEncrypt_showSubLayers(long jarg1, CustomVectorMarkerTileLayerEncrypt jarg1_, long jarg2, StringVector jarg2_, long jarg3, BoolVector jarg3_) {
    // nothing is drawn: nothing to change
  }

  public static String CustomVectorMarkerTileLayerEncrypt_swigGetClassName(long jarg1, CustomVectorMarkerTileLayerEncrypt jarg1_) {
    return NObject.of(jarg1).className;
  }

  public static Object CustomVectorMarkerTileLayerEncrypt_swigGetDirectorObject(long jarg1, CustomVectorMarkerTileLayerEncrypt jarg1_) {
    return NObject.of(jarg1).peer;
  }

  public static void delete_CustomVectorMarkerTileLayerEncrypt(long jarg1) {
    Heap.free(jarg1);
  }

  public static long new_CustomVectorMarkerTileLayerEncrypt(long jarg1, TileDataSource jarg1_, long jarg2, VectorTileDecoder jarg2_) {
    NObject obj = new NObject("CustomVectorMarkerTileLayerEncrypt");
    obj.setRef("dataSource", jarg1, jarg1_);
    obj.setRef("tileDecoder", jarg2, jarg2_);
    return Heap.put(obj);
  }
}
