/*
 * Wraps a native tile source set up from a base URL and a zoom range. The constructor creates the
 * native object and owns it, and the setters forward cache location, HTTP headers, tile size,
 * cache size and the TdtRand flag through JNI. Each setter acts on whatever swigCPtr holds at the
 * time, so after delete it passes zero. On release, this class clears ownership and frees the
 * native object before the base wrapper zeroes its own pointer.
 */
package com.garralin.mobile.datasources;

import com.garralin.mobile.core.StringMap;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.utils.Log;

/**
 * Tiles from a URL template; the stand-in fetches no tile (it draws nothing).
 */
public class HTTPTileDataSource extends TileDataSource {
  private transient long swigCPtr;

  public HTTPTileDataSource(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(HTTPTileDataSource obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * A second call finds swigCPtr zero and skips the native delete, and synchronized stops
   * finalization and an explicit call from both running the free at once.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        HTTPTileDataSourceModuleJNI.delete_HTTPTileDataSource(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  /**
   * The Java object bound to the native object is returned as is; otherwise the native class name
   * picks the class in this package, which needs a (long, boolean) constructor.
   */
  public static HTTPTileDataSource swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    }
    // The lookup passes null as the Java owner because no wrapper exists yet for cPtr; this cast
    // sits outside the try, so a mismatch here is not caught.
    Object director = HTTPTileDataSourceModuleJNI.HTTPTileDataSource_swigGetDirectorObject(cPtr, null);
    if (director != null) {
      return (HTTPTileDataSource) director;
    }
    String className = HTTPTileDataSourceModuleJNI.HTTPTileDataSource_swigGetClassName(cPtr, null);
    try {
      // The class is looked up by the native name in this package: for example a name of
      // TerrainTileDataSource loads that class. A missing class, a missing (long, boolean)
      // constructor or a failing constructor lands in the catch, which logs the error and returns
      // null.
      Class<?> cls = Class.forName("com.garralin.mobile.datasources." + className);
      return (HTTPTileDataSource) cls.getDeclaredConstructor(long.class, boolean.class).newInstance(cPtr, cMemoryOwn);
    } catch (Exception e) {
      Log.error("garralin Mobile SDK: Could not instantiate class: " + className + " error: " + e.getMessage());
    }
    return null;
  }

  public String swigGetClassName() {
    return HTTPTileDataSourceModuleJNI.HTTPTileDataSource_swigGetClassName(swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return HTTPTileDataSourceModuleJNI.HTTPTileDataSource_swigGetDirectorObject(swigCPtr, this);
  }

  public HTTPTileDataSource(int minZoom, int maxZoom, String baseURL, Projection projection) {
    // Ownership is true, so the native object lives until delete or finalization; a null
    // projection passes a zero pointer.
    this(HTTPTileDataSourceModuleJNI.new_HTTPTileDataSource(minZoom, maxZoom, baseURL, Projection.getCPtr(projection), projection), true);
  }

  public void setCachePath(boolean useCache, String cachePath) {
    HTTPTileDataSourceModuleJNI.HTTPTileDataSource_setCachePath(swigCPtr, this, useCache, cachePath);
  }

  public void setHTTPHeaders(StringMap headers) {
    HTTPTileDataSourceModuleJNI.HTTPTileDataSource_setHTTPHeaders(swigCPtr, this, StringMap.getCPtr(headers), headers);
  }

  public void setTileSize(int tileSize) {
    HTTPTileDataSourceModuleJNI.HTTPTileDataSource_setTileSize(swigCPtr, this, tileSize);
  }

  public void setCacheSize(int cacheSize) {
    HTTPTileDataSourceModuleJNI.HTTPTileDataSource_setCacheSize(swigCPtr, this, cacheSize);
  }

  public void setTdtRand(boolean tdtRand) {
    HTTPTileDataSourceModuleJNI.HTTPTileDataSource_setTdtRand(swigCPtr, this, tdtRand);
  }
}
