/*
 * Java view of a native list of tile sources: it creates and owns the list, appends wrappers with
 * add, and hands elements back as polymorphic wrappers.
 */
package com.garralin.mobile.datasources;

/**
 * List of tile data sources.
 */
public class TileDataSourceVector {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public TileDataSourceVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(TileDataSourceVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        TileDataSourceVectorModuleJNI.delete_TileDataSourceVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public TileDataSourceVector() {
    this(TileDataSourceVectorModuleJNI.new_TileDataSourceVector(), true);
  }

  /**
   * size returns a long while get takes an int index, so the caller narrows it, for example (int)
   * size() - 1 for the last element.
   */
  public long size() {
    return TileDataSourceVectorModuleJNI.TileDataSourceVector_size(swigCPtr, this);
  }

  public void add(TileDataSource x) {
    TileDataSourceVectorModuleJNI.TileDataSourceVector_add(swigCPtr, this, TileDataSource.getCPtr(x), x);
  }

  public TileDataSource get(int i) {
    long cPtr = TileDataSourceVectorModuleJNI.TileDataSourceVector_get(swigCPtr, this, i);
    // Each get builds a fresh wrapper that owns the returned pointer (true), chosen by the
    // element's native class name; a zero pointer gives null.
    return (cPtr == 0) ? null : TileDataSource.swigCreatePolymorphicInstance(cPtr, true);
  }
}
