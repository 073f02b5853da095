package com.garralin.mobile.datasources;

import com.garralin.mobile.core.StringVector;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.standin.Heap;
import com.garralin.mobile.standin.NObject;

/**
 * Stand-in for the native map library garralin_mobile_sdk (a renderer, which cannot be had): plain
 * Java in place of the native CustomOfflineTdtTileDataSource methods; the state is kept behind the handle (standin.Heap).
 */
public class CustomOfflineTdtTileDataSourceModuleJNI {
  public static void delete_CustomOfflineTdtTileDataSource(long jarg1) {
    Heap.free(jarg1);
  }

  public static String CustomOfflineTdtTileDataSource_swigGetClassName(long jarg1, CustomOfflineTdtTileDataSource jarg1_) {
    return NObject.of(jarg1).className;
  }

  public static Object CustomOfflineTdtTileDataSource_swigGetDirectorObject(long jarg1, CustomOfflineTdtTileDataSource jarg1_) {
    return NObject.of(jarg1).peer;
  }

  public static long new_CustomOfflineTdtTileDataSource(int jarg1, int jarg2, long jarg3, StringVector jarg3_, long jarg4, Projection jarg4_) throws java.io.IOException {
    for (Object name : Heap.list(jarg3)) {
      if (!new java.io.File(String.valueOf(name)).canRead()) {
        throw new java.io.FileNotFoundException(String.valueOf(name));
      }
    }
    NObject obj = new NObject("CustomOfflineTdtTileDataSource");
    obj.set("minZoom", jarg1);
    obj.set("maxZoom", jarg2);
    obj.setValue("fileNames", jarg3);
    obj.setRef("projection", jarg4, jarg4_);
    return Heap.put(obj);
  }

  public static void CustomOfflineTdtTileDataSource_setTileSize(long jarg1, CustomOfflineTdtTileDataSource jarg1_, int jarg2) {
    NObject.of(jarg1).set("tileSize", jarg2);
  }

  public static void CustomOfflineTdtTileDataSource_dataForImage(long jarg1, CustomOfflineTdtTileDataSource jarg1_) {
    NObject.of(jarg1).set("dataType", "image");
  }

  public static void CustomOfflineTdtTileDataSource_dataForLabel(long jarg1, CustomOfflineTdtTileDataSource jarg1_) {
    NObject.of(jarg1).set("dataType", "label");
  }
}
