package com.garralin.mobile.layers;

import com.garralin.mobile.datasources.TileDataSource;
import com.garralin.mobile.standin.Heap;
import com.garralin.mobile.standin.NObject;

/**
 * Stand-in for the native map library garralin_mobile_sdk (a renderer, which cannot be had): plain
 * Java in place of the native TileLayer methods; the state is kept behind the handle (standin.Heap).
 */
public class TileLayerModuleJNI {
  public static void delete_TileLayer(long jarg1) {
    Heap.free(jarg1);
  }

  public static String TileLayer_swigGetClassName(long jarg1, TileLayer jarg1_) {
    return NObject.of(jarg1).className;
  }

  public static Object TileLayer_swigGetDirectorObject(long jarg1, TileLayer jarg1_) {
    return NObject.of(jarg1).peer;
  }

  public static long TileLayer_getDataSource(long jarg1, TileLayer jarg1_) {
    return NObject.of(jarg1).getLong("dataSource");
  }

  public static void TileLayer_setPreloading(long jarg1, TileLayer jarg1_, boolean jarg2) {
    NObject.of(jarg1).set("preloading", jarg2);
  }

  public static void TileLayer_setTileSubstitutionPolicy(long jarg1, TileLayer jarg1_, int jarg2) {
    NObject.of(jarg1).set("tileSubstitutionPolicy", jarg2);
  }

  public static int VECTOR_TILE_RENDER_ORDER_HIDDEN_get() {
    return -1;
  }

  public static int VECTOR_TILE_RENDER_ORDER_LAYER_get() {
    return 0;
  }

  public static int VECTOR_TILE_RENDER_ORDER_LAST_get() {
    return 1;
  }
}
