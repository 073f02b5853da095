/*
 * Wraps a native list of MapPos values. add and set hand positions over by address, and get
 * returns a new owning MapPos wrapper for the stored position, so the list and each result are
 * freed separately.
 */
package com.garralin.mobile.core;

/**
 * List of map positions.
 */
public class MapPosVector {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public MapPosVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(MapPosVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        MapPosVectorModuleJNI.delete_MapPosVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public MapPosVector() {
    this(MapPosVectorModuleJNI.new_MapPosVector(), true);
  }

  public long size() {
    return MapPosVectorModuleJNI.MapPosVector_size(swigCPtr, this);
  }

  public long capacity() {
    return MapPosVectorModuleJNI.MapPosVector_capacity(swigCPtr, this);
  }

  public void reserve(long n) {
    MapPosVectorModuleJNI.MapPosVector_reserve(swigCPtr, this, n);
  }

  public boolean isEmpty() {
    return MapPosVectorModuleJNI.MapPosVector_isEmpty(swigCPtr, this);
  }

  public void clear() {
    MapPosVectorModuleJNI.MapPosVector_clear(swigCPtr, this);
  }

  public void add(MapPos x) {
    // Passing x along with its address keeps x reachable during the native call, even if the
    // caller drops it right after.
    MapPosVectorModuleJNI.MapPosVector_add(swigCPtr, this, MapPos.getCPtr(x), x);
  }

  public MapPos get(int i) {
    // Each call builds a new wrapper marked as owning, which frees its native object on delete or
    // finalize.
    return new MapPos(MapPosVectorModuleJNI.MapPosVector_get(swigCPtr, this, i), true);
  }

  public void set(int i, MapPos val) {
    MapPosVectorModuleJNI.MapPosVector_set(swigCPtr, this, i, MapPos.getCPtr(val), val);
  }
}
