/*
 * Wraps a native growable list of ints; each method forwards to IntVectorModuleJNI with the stored
 * address, and delete frees the list only when this wrapper owns it, then marks it deleted.
 */
package com.garralin.mobile.core;

/**
 * List of integers.
 */
public class IntVector {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  /**
   * With cMemoryOwn false the wrapper uses a list owned elsewhere; delete then only forgets the
   * address and leaves the native list alive.
   */
  public IntVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(IntVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        IntVectorModuleJNI.delete_IntVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public IntVector() {
    this(IntVectorModuleJNI.new_IntVector(), true);
  }

  public long size() {
    return IntVectorModuleJNI.IntVector_size(swigCPtr, this);
  }

  public long capacity() {
    return IntVectorModuleJNI.IntVector_capacity(swigCPtr, this);
  }

  public void reserve(long n) {
    IntVectorModuleJNI.IntVector_reserve(swigCPtr, this, n);
  }

  public boolean isEmpty() {
    return IntVectorModuleJNI.IntVector_isEmpty(swigCPtr, this);
  }

  public void clear() {
    IntVectorModuleJNI.IntVector_clear(swigCPtr, this);
  }

  public void add(int x) {
    // A long value must be cast down before adding, e.g. add((int) 7L), since the parameter is
    // int.
    IntVectorModuleJNI.IntVector_add(swigCPtr, this, x);
  }

  public int get(int i) {
    return IntVectorModuleJNI.IntVector_get(swigCPtr, this, i);
  }

  public void set(int i, int val) {
    IntVectorModuleJNI.IntVector_set(swigCPtr, this, i, val);
  }
}
