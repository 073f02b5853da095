package com.garralin.mobile.layers;

import com.garralin.mobile.datasources.TileDataSource;
import com.garralin.mobile.datasources.TileDataSourceVector;
import com.garralin.mobile.standin.Heap;
import com.garralin.mobile.standin.NObject;

/**
 * Stand-in for the native map library garralin_mobile_sdk (a renderer, which cannot be had): plain
 * Java in place of the native TerrainTileLayer methods; the state is kept behind the handle (standin.Heap).
 */
public class TerrainTileLayerModuleJNI {
  public static void delete_TerrainTileLayer(long jarg1) {
    Heap.free(jarg1);
  }

  public static String TerrainTileLayer_swigGetClassName(long jarg1, TerrainTileLayer jarg1_) {
    return NObject.of(jarg1).className;
  }

  public static Object TerrainTileLayer_swigGetDirectorObject(long jarg1, TerrainTileLayer jarg1_) {
    return NObject.of(jarg1).peer;
  }

  public static void TerrainTileLayer_setVectorElementEventListener(long jarg1, TerrainTileLayer jarg1_, long jarg2, VectorElementEventListener jarg2_) {
    // the terrain is not drawn: no element is under a click, the listener is only kept
    NObject.of(jarg1).setRef("vectorElementEventListener", jarg2, jarg2_);
  }

  public static long new_TerrainTileLayer(long jarg1, TileDataSourceVector jarg1_, long jarg2, TileDataSource jarg2_) {
    NObject layer = new NObject("TerrainTileLayer");
    layer.setValue("dataSources", jarg1);
    layer.setRef("dataSource", jarg2, jarg2_);
    return Heap.put(layer);
  }
}
