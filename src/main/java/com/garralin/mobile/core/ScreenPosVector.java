/*
 * Wraps a native list of ScreenPos values, e.g. the bitmap pixel points that
 * BitmapOverlayRasterTileDataSource pairs with map positions. add and set pass positions by
 * address, and get returns a new owning ScreenPos.
 */
package com.garralin.mobile.core;

/**
 * List of screen positions.
 */
public class ScreenPosVector {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public ScreenPosVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(ScreenPosVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        ScreenPosVectorModuleJNI.delete_ScreenPosVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public ScreenPosVector() {
    this(ScreenPosVectorModuleJNI.new_ScreenPosVector(), true);
  }

  public long size() {
    return ScreenPosVectorModuleJNI.ScreenPosVector_size(swigCPtr, this);
  }

  public long capacity() {
    return ScreenPosVectorModuleJNI.ScreenPosVector_capacity(swigCPtr, this);
  }

  public void reserve(long n) {
    ScreenPosVectorModuleJNI.ScreenPosVector_reserve(swigCPtr, this, n);
  }

  public boolean isEmpty() {
    return ScreenPosVectorModuleJNI.ScreenPosVector_isEmpty(swigCPtr, this);
  }

  public void clear() {
    ScreenPosVectorModuleJNI.ScreenPosVector_clear(swigCPtr, this);
  }

  public void add(ScreenPos x) {
    // x is passed twice, as address and as object, which keeps it reachable through the native
    // call.
    ScreenPosVectorModuleJNI.ScreenPosVector_add(swigCPtr, this, ScreenPos.getCPtr(x), x);
  }

  public ScreenPos get(int i) {
    // Each call makes a distinct Java wrapper, so compare entries by their coordinates, not with
    // ==.
    return new ScreenPos(ScreenPosVectorModuleJNI.ScreenPosVector_get(swigCPtr, this, i), true);
  }

  public void set(int i, ScreenPos val) {
    ScreenPosVectorModuleJNI.ScreenPosVector_set(swigCPtr, this, i, ScreenPos.getCPtr(val), val);
  }
}
