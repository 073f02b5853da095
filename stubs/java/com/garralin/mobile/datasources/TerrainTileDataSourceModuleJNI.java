package com.garralin.mobile.datasources;

import com.garralin.mobile.core.StringMap;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.standin.Heap;
import com.garralin.mobile.standin.NObject;

/**
 * Stand-in for the native map library garralin_mobile_sdk (a renderer, which cannot be had): plain
 * Java in place of the native TerrainTileDataSource methods; the state is kept behind the handle (standin.Heap).
 */
public class TerrainTileDataSourceModuleJNI {
  public static void delete_TerrainTileDataSource(long jarg1) {
    Heap.free(jarg1);
  }

  public static String TerrainTileDataSource_swigGetClassName(long jarg1, TerrainTileDataSource jarg1_) {
    return NObject.of(jarg1).className;
  }

  public static Object TerrainTileDataSource_swigGetDirectorObject(long jarg1, TerrainTileDataSource jarg1_) {
    return NObject.of(jarg1).peer;
  }

  public static long new_TerrainTileDataSource(int jarg1, int jarg2, String jarg3, long jarg4, Projection jarg4_, int jarg5) {
    NObject obj = new NObject("TerrainTileDataSource");
    obj.set("minZoom", jarg1);
    obj.set("maxZoom", jarg2);
    obj.set("baseURL", jarg3);
    obj.setRef("projection", jarg4, jarg4_);
    obj.set("type", jarg5);
    return Heap.put(obj);
  }

  public static void TerrainTileDataSource_setCachePath(long jarg1, TerrainTileDataSource jarg1_, boolean jarg2, String jarg3) {
    NObject obj = NObject.of(jarg1);
    obj.set("useCache", jarg2);
    obj.set("cachePath", jarg3);
  }

  public static void TerrainTileDataSource_setHTTPHeaders(long jarg1, TerrainTileDataSource jarg1_, long jarg2, StringMap jarg2_) {
    NObject.of(jarg1).setValue("hTTPHeaders", jarg2);
  }
}
