/*
 * Wraps a native growable list of floats; operations forward to FloatVectorModuleJNI with the
 * stored address, and an owning wrapper frees the list once, through delete or at finalization.
 */
package com.garralin.mobile.core;

/**
 * List of floats.
 */
public class FloatVector {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public FloatVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(FloatVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Runs when the collector reclaims the wrapper, so an owned list is released even if delete was
   * never called.
   */
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        FloatVectorModuleJNI.delete_FloatVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public FloatVector() {
    // Creates an empty native list that this wrapper owns.
    this(FloatVectorModuleJNI.new_FloatVector(), true);
  }

  public long size() {
    return FloatVectorModuleJNI.FloatVector_size(swigCPtr, this);
  }

  public long capacity() {
    return FloatVectorModuleJNI.FloatVector_capacity(swigCPtr, this);
  }

  public void reserve(long n) {
    FloatVectorModuleJNI.FloatVector_reserve(swigCPtr, this, n);
  }

  public boolean isEmpty() {
    return FloatVectorModuleJNI.FloatVector_isEmpty(swigCPtr, this);
  }

  public void clear() {
    FloatVectorModuleJNI.FloatVector_clear(swigCPtr, this);
  }

  public void add(float x) {
    // Takes a float, so a double such as 1.5 must be passed as 1.5f or cast; Java does not narrow
    // it implicitly.
    FloatVectorModuleJNI.FloatVector_add(swigCPtr, this, x);
  }

  public float get(int i) {
    return FloatVectorModuleJNI.FloatVector_get(swigCPtr, this, i);
  }

  public void set(int i, float val) {
    FloatVectorModuleJNI.FloatVector_set(swigCPtr, this, i, val);
  }
}
