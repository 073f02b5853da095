package com.garralin.mobile.layers;

import com.garralin.mobile.datasources.TileDataSource;
import com.garralin.mobile.standin.Heap;
import com.garralin.mobile.standin.NObject;

/**
 * Stand-in for the native map library garralin_mobile_sdk (a renderer, which cannot be had): plain
 * Java in place of the native RasterTileLayer methods. The state of each object is kept behind its handle
 * (see com.garralin.mobile.standin.Heap); nothing is drawn.
 */
public class RasterTileLayerModuleJNI {
  public static long RasterTileLayer_getTextureCacheCapacity(long jarg1, RasterTileLayer jarg1_) {
    return NObject.of(jarg1).getLong("textureCacheCapacity");
  }

  public static void RasterTileLayer_setAllClickCallBack(long jarg1, RasterTileLayer jarg1_, boolean jarg2) {
    NObject.of(jarg1).set("allClickCallBack", jarg2);
  }

  public static void RasterTileLayer_setLayerBrightness(long jarg1, RasterTileLayer jarg1_, float jarg2) {
    NObject.of(jarg1).set("layerBrightness", jarg2);
  }

  public static void RasterTileLayer_setLayerContrast(long jarg1, RasterTileLayer jarg1_, float jarg2) {
    NObject.of(jarg1).set("layerContrast", jarg2);
  }

  public static void RasterTileLayer_setLayerOpacity(long jarg1, RasterTileLayer jarg1_, float jarg2) {
    NObject.of(jarg1).set("layerOpacity", jarg2);
  }

  public static void RasterTileLayer_setLayerSaturation(long jarg1, RasterTileLayer jarg1_, float jarg2) {
    NObject.of(jarg1).set("layerSaturation", jarg2);
  }

  public static void RasterTileLayer_setShowWaterXYZ(long jarg1, RasterTileLayer jarg1_, boolean jarg2) {
    NObject.of(jarg1).set("showWaterXYZ", jarg2);
  }

  public static void RasterTileLayer_setTextureCacheCapacity(long jarg1, RasterTileLayer jarg1_, long jarg2) {
    NObject.of(jarg1).set("textureCacheCapacity", jarg2);
  }

  public static String RasterTileLayer_swigGetClassName(long jarg1, RasterTileLayer jarg1_) {
    return NObject.of(jarg1).className;
  }

  public static Object RasterTileLayer_swigGetDirectorObject(long jarg1, RasterTileLayer jarg1_) {
    return NObject.of(jarg1).peer;
  }

  public static void delete_RasterTileLayer(long jarg1) {
    Heap.free(jarg1);
  }

  public static long new_RasterTileLayer(long jarg1, TileDataSource jarg1_) {
    NObject obj = new NObject("RasterTileLayer");
    obj.setRef("dataSource", jarg1, jarg1_);
    return Heap.put(obj);
  }
}
