/*
 * Wraps a native list of polygons that only the native side creates. With no public no-argument
 * constructor, each instance comes from the (long, boolean) constructor with an existing address.
 */
package com.garralin.mobile.core;

/**
 * List of the polygons of a multi-polygon.
 */
public class PolygonDataVector {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public PolygonDataVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(PolygonDataVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        PolygonDataVectorModuleJNI.delete_PolygonDataVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Size and emptiness are the only queries; entries cannot be read from Java.
   */
  public long size() {
    return PolygonDataVectorModuleJNI.PolygonDataVector_size(swigCPtr, this);
  }

  public boolean isEmpty() {
    return PolygonDataVectorModuleJNI.PolygonDataVector_isEmpty(swigCPtr, this);
  }
}
