package com.garralin.mobile.layers;

import com.garralin.mobile.datasources.TileDataSource;
import com.garralin.mobile.standin.Heap;
import com.garralin.mobile.standin.NObject;
import com.garralin.mobile.vectortiles.VectorTileDecoder;

/**
 * Stand-in for the native map library garralin_mobile_sdk (a renderer, which cannot be had): plain
 * Java in place of the native VectorTileLayer methods. The state of each object is kept behind its handle
 * (see com.garralin.mobile.standin.Heap); nothing is drawn.
 */
public class VectorTileLayerModuleJNI {
  public static int VectorTileLayer_getBuildingRenderOrder(long jarg1, VectorTileLayer jarg1_) {
    return NObject.of(jarg1).getInt("buildingRenderOrder", 0);
  }

  public static int VectorTileLayer_getLabelRenderOrder(long jarg1, VectorTileLayer jarg1_) {
    return NObject.of(jarg1).getInt("labelRenderOrder", 0);
  }

  public static long VectorTileLayer_getTileCacheCapacity(long jarg1, VectorTileLayer jarg1_) {
    return NObject.of(jarg1).getLong("tileCacheCapacity");
  }

  public static long VectorTileLayer_getTileDecoder(long jarg1, VectorTileLayer jarg1_) {
    return NObject.of(jarg1).getLong("tileDecoder");
  }

  public static long VectorTileLayer_getVectorTileEventListener(long jarg1, VectorTileLayer jarg1_) {
    return NObject.of(jarg1).getLong("vectorTileEventListener");
  }

  public static void VectorTileLayer_setBuildingRenderOrder(long jarg1, VectorTileLayer jarg1_, int jarg2) {
    NObject.of(jarg1).set("buildingRenderOrder", jarg2);
  }

  public static void VectorTileLayer_setLabelRenderOrder(long jarg1, VectorTileLayer jarg1_, int jarg2) {
    NObject.of(jarg1).set("labelRenderOrder", jarg2);
  }

  public static void VectorTileLayer_setTileCacheCapacity(long jarg1, VectorTileLayer jarg1_, long jarg2) {
    NObject.of(jarg1).set("tileCacheCapacity", jarg2);
  }

  public static void VectorTileLayer_setVectorTileEventListener(long jarg1, VectorTileLayer jarg1_, long jarg2, VectorTileEventListener jarg2_) {
    NObject.of(jarg1).setRef("vectorTileEventListener", jarg2, jarg2_);
  }

  public static String VectorTileLayer_swigGetClassName(long jarg1, VectorTileLayer jarg1_) {
    return NObject.of(jarg1).className;
  }

  public static Object VectorTileLayer_swigGetDirectorObject(long jarg1, VectorTileLayer jarg1_) {
    return NObject.of(jarg1).peer;
  }

  public static void delete_VectorTileLayer(long jarg1) {
    Heap.free(jarg1);
  }

  public static long new_VectorTileLayer(long jarg1, TileDataSource jarg1_, long jarg2, VectorTileDecoder jarg2_) {
    NObject obj = new NObject("VectorTileLayer");
    obj.setRef("dataSource", jarg1, jarg1_);
    obj.setRef("tileDecoder", jarg2, jarg2_);
    return Heap.put(obj);
  }
}
