/*
 * Base wrapper for native tile sources: it holds the native pointer and the ownership flag its
 * subclasses share, and exposes the maximum zoom and the projection through JNI. Subclass delete
 * methods free their own native object and clear the flag before calling into this delete, so only
 * one native destructor call happens per object.
 */
package com.garralin.mobile.datasources;

import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.utils.Log;

/**
 * Base class of tile data sources.
 */
public class TileDataSource {
  private transient long swigCPtr;
  /**
   * This flag is shared with all subclasses; the most derived delete clears it before freeing,
   * which turns this class's delete into a pointer reset.
   */
  protected transient boolean swigCMemOwn;

  public TileDataSource(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(TileDataSource obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        TileDataSourceModuleJNI.delete_TileDataSource(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * The Java object bound to the native object is returned as is; otherwise the native class name
   * picks the class in this package, which needs a (long, boolean) constructor.
   */
  public static TileDataSource swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    // A zero pointer maps to null with no native call.
    if (cPtr == 0) {
      return null;
    }
    Object director = TileDataSourceModuleJNI.TileDataSource_swigGetDirectorObject(cPtr, null);
    if (director != null) {
      return (TileDataSource) director;
    }
    String className = TileDataSourceModuleJNI.TileDataSource_swigGetClassName(cPtr, null);
    try {
      Class<?> cls = Class.forName("com.garralin.mobile.datasources." + className);
      return (TileDataSource) cls.getDeclaredConstructor(long.class, boolean.class).newInstance(cPtr, cMemoryOwn);
    } catch (Exception e) {
      Log.error("garralin Mobile SDK: Could not instantiate class: " + className + " error: " + e.getMessage());
    }
    return null;
  }

  public String swigGetClassName() {
    return TileDataSourceModuleJNI.TileDataSource_swigGetClassName(swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return TileDataSourceModuleJNI.TileDataSource_swigGetDirectorObject(swigCPtr, this);
  }

  public int getMaxZoom() {
    // This reads through the base pointer; after delete it passes zero to the native side.
    return TileDataSourceModuleJNI.TileDataSource_getMaxZoom(swigCPtr, this);
  }

  public Projection getProjection() {
    long cPtr = TileDataSourceModuleJNI.TileDataSource_getProjection(swigCPtr, this);
    // The projection wrapper is created with ownership true and may be a Projection subclass
    // chosen by its native class name.
    return (cPtr == 0) ? null : Projection.swigCreatePolymorphicInstance(cPtr, true);
  }
}
