package com.garralin.mobile.layers;

import com.garralin.mobile.datasources.TileDataSource;
import com.garralin.mobile.standin.Heap;
import com.garralin.mobile.standin.NObject;

/**
 * Stand-in for the native map library garralin_mobile_sdk (a renderer, which cannot be had): plain
 * Java in place of the native CustomTileLayer methods. The state of each object is kept behind its handle
 * (see com.garralin.mobile.standin.Heap); nothing is drawn.
 */
public class CustomTileLayerModuleJNI {
  public static long CustomTileLayer_getTextureCacheCapacity(long jarg1, CustomTileLayer jarg1_) {
    return NObject.of(jarg1).getLong("textureCacheCapacity");
  }

  public static void CustomTileLayer_setTextureCacheCapacity(long jarg1, CustomTileLayer jarg1_, long jarg2) {
    NObject.of(jarg1).set("textureCacheCapacity", jarg2);
  }

  public static String CustomTileLayer_swigGetClassName(long jarg1, CustomTileLayer jarg1_) {
    return NObject.of(jarg1).className;
  }

  public static Object CustomTileLayer_swigGetDirectorObject(long jarg1, CustomTileLayer jarg1_) {
    return NObject.of(jarg1).peer;
  }

  public static void delete_CustomTileLayer(long jarg1) {
    Heap.free(jarg1);
  }

  public static long new_CustomTileLayer(long jarg1, TileDataSource jarg1_) {
    NObject obj = new NObject("CustomTileLayer");
    obj.setRef("dataSource", jarg1, jarg1_);
    return Heap.put(obj);
  }
}
