/*
 * Wraps a native tile source that places one bitmap on the map. The constructor passes zoom
 * limits, the bitmap, a projection and two parallel point lists (map positions and bitmap pixels)
 * to the native side. The subclass keeps its own address, frees its native object before the
 * parent's delete, and can rebuild the matching Java class for a native address.
 */
package com.garralin.mobile.datasources;

import com.garralin.mobile.core.MapPosVector;
import com.garralin.mobile.core.ScreenPosVector;
import com.garralin.mobile.graphics.Bitmap;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.utils.Log;

/**
 * One bitmap placed on the map by control points.
 */
public class BitmapOverlayRasterTileDataSource extends TileDataSource {
  /**
   * Own copy of the native address, separate from the parent's; the constructor sets both from the
   * same cPtr.
   */
  private transient long swigCPtr;

  public BitmapOverlayRasterTileDataSource(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(BitmapOverlayRasterTileDataSource obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        BitmapOverlayRasterTileDataSourceModuleJNI.delete_BitmapOverlayRasterTileDataSource(swigCPtr);
      }
      swigCPtr = 0;
    }
    // Called last, after the own flag, which the parent holds, has been set to false.
    super.delete();
  }

  /**
   * The Java object bound to the native object is returned as is; otherwise the native class name
   * picks the class in this package, which needs a (long, boolean) constructor.
   */
  public static BitmapOverlayRasterTileDataSource swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    }
    // A non-null director is an existing Java object bound to this native object; it is returned
    // as it is, and cMemoryOwn is not applied to it.
    Object director = BitmapOverlayRasterTileDataSourceModuleJNI.BitmapOverlayRasterTileDataSource_swigGetDirectorObject(cPtr, null);
    if (director != null) {
      return (BitmapOverlayRasterTileDataSource) director;
    }
    // e.g. a native class name BitmapOverlayRasterTileDataSource loads
    // com.garralin.mobile.datasources.BitmapOverlayRasterTileDataSource.
    String className = BitmapOverlayRasterTileDataSourceModuleJNI.BitmapOverlayRasterTileDataSource_swigGetClassName(cPtr, null);
    try {
      Class<?> cls = Class.forName("com.garralin.mobile.datasources." + className);
      // A class that is found but is not this type throws ClassCastException here; the catch below
      // logs it like any other failure, and null is returned.
      return (BitmapOverlayRasterTileDataSource) cls.getDeclaredConstructor(long.class, boolean.class).newInstance(cPtr, cMemoryOwn);
    } catch (Exception e) {
      Log.error("garralin Mobile SDK: Could not instantiate class: " + className + " error: " + e.getMessage());
    }
    return null;
  }

  public String swigGetClassName() {
    return BitmapOverlayRasterTileDataSourceModuleJNI.BitmapOverlayRasterTileDataSource_swigGetClassName(swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return BitmapOverlayRasterTileDataSourceModuleJNI.BitmapOverlayRasterTileDataSource_swigGetDirectorObject(swigCPtr, this);
  }

  public BitmapOverlayRasterTileDataSource(int minZoom, int maxZoom, Bitmap bitmap, Projection projection, MapPosVector mapPoses, ScreenPosVector bitmapPoses) {
    // The new native object is owned by this wrapper.
    this(BitmapOverlayRasterTileDataSourceModuleJNI.new_BitmapOverlayRasterTileDataSource(minZoom, maxZoom, Bitmap.getCPtr(bitmap), bitmap, Projection.getCPtr(projection), projection, MapPosVector.getCPtr(mapPoses), mapPoses, ScreenPosVector.getCPtr(bitmapPoses), bitmapPoses), true);
  }
}
