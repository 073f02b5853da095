/*
 * Wraps a native list whose entries are MapPosVector lists, e.g. one ring per entry. add and set
 * pass a list by address, and get returns a new owning MapPosVector wrapper for entry i.
 */
package com.garralin.mobile.core;

/**
 * List of position lists, e.g. the holes of a polygon.
 */
public class MapPosVectorVector {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  /**
   * With cMemoryOwn false, delete only forgets the address and never frees the native list.
   */
  public MapPosVectorVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(MapPosVectorVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    // A wrapper that was already deleted has address 0 and skips both branches.
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        MapPosVectorVectorModuleJNI.delete_MapPosVectorVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public MapPosVectorVector() {
    this(MapPosVectorVectorModuleJNI.new_MapPosVectorVector(), true);
  }

  public long size() {
    return MapPosVectorVectorModuleJNI.MapPosVectorVector_size(swigCPtr, this);
  }

  public long capacity() {
    return MapPosVectorVectorModuleJNI.MapPosVectorVector_capacity(swigCPtr, this);
  }

  public void reserve(long n) {
    MapPosVectorVectorModuleJNI.MapPosVectorVector_reserve(swigCPtr, this, n);
  }

  public boolean isEmpty() {
    return MapPosVectorVectorModuleJNI.MapPosVectorVector_isEmpty(swigCPtr, this);
  }

  public void clear() {
    MapPosVectorVectorModuleJNI.MapPosVectorVector_clear(swigCPtr, this);
  }

  public void add(MapPosVector x) {
    MapPosVectorVectorModuleJNI.MapPosVectorVector_add(swigCPtr, this, MapPosVector.getCPtr(x), x);
  }

  public MapPosVector get(int i) {
    // The returned wrapper owns its native list and frees it on delete or finalization; after
    // delete its address is 0.
    return new MapPosVector(MapPosVectorVectorModuleJNI.MapPosVectorVector_get(swigCPtr, this, i), true);
  }

  public void set(int i, MapPosVector val) {
    MapPosVectorVectorModuleJNI.MapPosVectorVector_set(swigCPtr, this, i, MapPosVector.getCPtr(val), val);
  }
}
