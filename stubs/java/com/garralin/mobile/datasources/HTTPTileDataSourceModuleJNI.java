package com.garralin.mobile.datasources;

import com.garralin.mobile.core.StringMap;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.standin.Heap;
import com.garralin.mobile.standin.NObject;

/**
 * Stand-in for the native map library garralin_mobile_sdk (a renderer, which cannot be had): plain
 * Java in place of the native HTTPTileDataSource methods; the state is kept behind the handle (standin.Heap).
 */
public class HTTPTileDataSourceModuleJNI {
  public static void delete_HTTPTileDataSource(long jarg1) {
    Heap.free(jarg1);
  }

  public static String HTTPTileDataSource_swigGetClassName(long jarg1, HTTPTileDataSource jarg1_) {
    return NObject.of(jarg1).className;
  }

  public static Object HTTPTileDataSource_swigGetDirectorObject(long jarg1, HTTPTileDataSource jarg1_) {
    return NObject.of(jarg1).peer;
  }

  public static long new_HTTPTileDataSource(int jarg1, int jarg2, String jarg3, long jarg4, Projection jarg4_) {
    NObject obj = new NObject("HTTPTileDataSource");
    obj.set("minZoom", jarg1);
    obj.set("maxZoom", jarg2);
    obj.set("baseURL", jarg3);
    obj.setRef("projection", jarg4, jarg4_);
    return Heap.put(obj);
  }

  public static void HTTPTileDataSource_setCachePath(long jarg1, HTTPTileDataSource jarg1_, boolean jarg2, String jarg3) {
    NObject obj = NObject.of(jarg1);
    obj.set("useCache", jarg2);
    obj.set("cachePath", jarg3);
  }

  public static void HTTPTileDataSource_setHTTPHeaders(long jarg1, HTTPTileDataSource jarg1_, long jarg2, StringMap jarg2_) {
    NObject.of(jarg1).setValue("hTTPHeaders", jarg2);
  }

  public static void HTTPTileDataSource_setTileSize(long jarg1, HTTPTileDataSource jarg1_, int jarg2) {
    NObject.of(jarg1).set("tileSize", jarg2);
  }

  public static void HTTPTileDataSource_setCacheSize(long jarg1, HTTPTileDataSource jarg1_, int jarg2) {
    NObject.of(jarg1).set("cacheSize", jarg2);
  }

  public static void HTTPTileDataSource_setTdtRand(long jarg1, HTTPTileDataSource jarg1_, boolean jarg2) {
    NObject.of(jarg1).set("tdtRand", jarg2);
  }
}
