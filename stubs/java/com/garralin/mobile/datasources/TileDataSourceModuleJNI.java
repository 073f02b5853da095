package com.garralin.mobile.datasources;

import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.standin.Heap;
import com.garralin.mobile.standin.NObject;

/**
 * Stand-in for the native map library garralin_mobile_sdk (a renderer, which cannot be had): plain
 * Java in place of the native TileDataSource methods; the state is kept behind the handle (standin.Heap).
 */
public class TileDataSourceModuleJNI {
  public static void delete_TileDataSource(long jarg1) {
    Heap.free(jarg1);
  }

  public static String TileDataSource_swigGetClassName(long jarg1, TileDataSource jarg1_) {
    return NObject.of(jarg1).className;
  }

  public static Object TileDataSource_swigGetDirectorObject(long jarg1, TileDataSource jarg1_) {
    return NObject.of(jarg1).peer;
  }

  public static int TileDataSource_getMaxZoom(long jarg1, TileDataSource jarg1_) {
    return NObject.of(jarg1).getInt("maxZoom", 24);
  }

  public static long TileDataSource_getProjection(long jarg1, TileDataSource jarg1_) {
    return NObject.of(jarg1).getLong("projection");
  }
}
