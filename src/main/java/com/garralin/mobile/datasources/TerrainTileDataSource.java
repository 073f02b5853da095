/*
 * Wraps a native terrain elevation tile source built from a zoom range, base URL, projection and
 * source type. The constructor creates the native object and owns it, and setCachePath and
 * setHTTPHeaders forward settings to it through JNI. When it owns the native object, delete frees
 * it, then clears the shared ownership flag so TileDataSource.delete does not free it a second
 * time.
 */
package com.garralin.mobile.datasources;

import com.garralin.mobile.core.StringMap;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.utils.Log;

/**
 * Terrain elevation tiles.
 */
public class TerrainTileDataSource extends TileDataSource {
  private transient long swigCPtr;

  public TerrainTileDataSource(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(TerrainTileDataSource obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * The subclass frees first and then calls super.delete(), which sees swigCMemOwn false and only
   * zeroes the base pointer.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        TerrainTileDataSourceModuleJNI.delete_TerrainTileDataSource(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  /**
   * The Java object bound to the native object is returned as is; otherwise the native class name
   * picks the class in this package, which needs a (long, boolean) constructor.
   */
  public static TerrainTileDataSource swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    }
    Object director = TerrainTileDataSourceModuleJNI.TerrainTileDataSource_swigGetDirectorObject(cPtr, null);
    if (director != null) {
      return (TerrainTileDataSource) director;
    }
    String className = TerrainTileDataSourceModuleJNI.TerrainTileDataSource_swigGetClassName(cPtr, null);
    try {
      Class<?> cls = Class.forName("com.garralin.mobile.datasources." + className);
      // For example, a native name of HTTPTileDataSource builds that class here, and the cast to
      // TerrainTileDataSource then fails inside the try, so the error is logged and null is
      // returned.
      return (TerrainTileDataSource) cls.getDeclaredConstructor(long.class, boolean.class).newInstance(cPtr, cMemoryOwn);
    } catch (Exception e) {
      Log.error("garralin Mobile SDK: Could not instantiate class: " + className + " error: " + e.getMessage());
    }
    return null;
  }

  public String swigGetClassName() {
    return TerrainTileDataSourceModuleJNI.TerrainTileDataSource_swigGetClassName(swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return TerrainTileDataSourceModuleJNI.TerrainTileDataSource_swigGetDirectorObject(swigCPtr, this);
  }

  public TerrainTileDataSource(int minZoom, int maxZoom, String baseURL, Projection projection, TerrainTileDataSourceType type) {
    // type.swigValue() is evaluated in Java first, so a null type throws NullPointerException; the
    // wrapper owns the created native object.
    this(TerrainTileDataSourceModuleJNI.new_TerrainTileDataSource(minZoom, maxZoom, baseURL, Projection.getCPtr(projection), projection, type.swigValue()), true);
  }

  public void setCachePath(boolean useCache, String cachePath) {
    TerrainTileDataSourceModuleJNI.TerrainTileDataSource_setCachePath(swigCPtr, this, useCache, cachePath);
  }

  public void setHTTPHeaders(StringMap headers) {
    // A null headers map is passed as a zero pointer, alongside the object reference that keeps
    // the map alive during the call.
    TerrainTileDataSourceModuleJNI.TerrainTileDataSource_setHTTPHeaders(swigCPtr, this, StringMap.getCPtr(headers), headers);
  }
}
