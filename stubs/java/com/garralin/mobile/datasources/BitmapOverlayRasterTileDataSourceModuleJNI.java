package com.garralin.mobile.datasources;

import com.garralin.mobile.core.MapPosVector;
import com.garralin.mobile.core.ScreenPosVector;
import com.garralin.mobile.graphics.Bitmap;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.standin.Heap;
import com.garralin.mobile.standin.NObject;

/**
 * Stand-in for the native map library garralin_mobile_sdk (a renderer, which cannot be had): plain
 * Java in place of the native BitmapOverlayRasterTileDataSource methods; the state is kept behind the handle (standin.Heap).
 */
public class BitmapOverlayRasterTileDataSourceModuleJNI {
  public static void delete_BitmapOverlayRasterTileDataSource(long jarg1) {
    Heap.free(jarg1);
  }

  public static String BitmapOverlayRasterTileDataSource_swigGetClassName(long jarg1, BitmapOverlayRasterTileDataSource jarg1_) {
    return NObject.of(jarg1).className;
  }

  public static Object BitmapOverlayRasterTileDataSource_swigGetDirectorObject(long jarg1, BitmapOverlayRasterTileDataSource jarg1_) {
    return NObject.of(jarg1).peer;
  }

  public static long new_BitmapOverlayRasterTileDataSource(int jarg1, int jarg2, long jarg3, Bitmap jarg3_, long jarg4, Projection jarg4_, long jarg5, MapPosVector jarg5_, long jarg6, ScreenPosVector jarg6_) {
    NObject obj = new NObject("BitmapOverlayRasterTileDataSource");
    obj.set("minZoom", jarg1);
    obj.set("maxZoom", jarg2);
    obj.setRef("bitmap", jarg3, jarg3_);
    obj.setRef("projection", jarg4, jarg4_);
    obj.setValue("mapPoses", jarg5);
    obj.setValue("bitmapPoses", jarg6);
    return Heap.put(obj);
  }
}
