/*
 * Wraps a native growable list of booleans. Every list operation forwards to BoolVectorModuleJNI
 * with the stored address, and delete frees the list at most once when this wrapper owns it.
 */
package com.garralin.mobile.core;

/**
 * List of booleans.
 */
public class BoolVector {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public BoolVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(BoolVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Zeroes the address after freeing, so any further call passes 0 to the native side instead of a
   * freed address.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        BoolVectorModuleJNI.delete_BoolVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public BoolVector() {
    this(BoolVectorModuleJNI.new_BoolVector(), true);
  }

  public long size() {
    return BoolVectorModuleJNI.BoolVector_size(swigCPtr, this);
  }

  public long capacity() {
    return BoolVectorModuleJNI.BoolVector_capacity(swigCPtr, this);
  }

  public void reserve(long n) {
    BoolVectorModuleJNI.BoolVector_reserve(swigCPtr, this, n);
  }

  public boolean isEmpty() {
    return BoolVectorModuleJNI.BoolVector_isEmpty(swigCPtr, this);
  }

  public void clear() {
    BoolVectorModuleJNI.BoolVector_clear(swigCPtr, this);
  }

  public void add(boolean x) {
    BoolVectorModuleJNI.BoolVector_add(swigCPtr, this, x);
  }

  /**
   * Indexes are int while size reports a long, so a loop must convert, e.g. for (int i = 0; i <
   * (int) v.size(); i++).
   */
  public boolean get(int i) {
    return BoolVectorModuleJNI.BoolVector_get(swigCPtr, this, i);
  }

  public void set(int i, boolean val) {
    BoolVectorModuleJNI.BoolVector_set(swigCPtr, this, i, val);
  }
}
