/*
 * Wraps a native list of strings. Entries are handed over and returned as Java String values,
 * unlike the position lists, which return wrapper objects.
 */
package com.garralin.mobile.core;

/**
 * List of strings.
 */
public class StringVector {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public StringVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(StringVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        StringVectorModuleJNI.delete_StringVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public StringVector() {
    this(StringVectorModuleJNI.new_StringVector(), true);
  }

  public long size() {
    return StringVectorModuleJNI.StringVector_size(swigCPtr, this);
  }

  public long capacity() {
    return StringVectorModuleJNI.StringVector_capacity(swigCPtr, this);
  }

  public void reserve(long n) {
    StringVectorModuleJNI.StringVector_reserve(swigCPtr, this, n);
  }

  public boolean isEmpty() {
    return StringVectorModuleJNI.StringVector_isEmpty(swigCPtr, this);
  }

  public void clear() {
    StringVectorModuleJNI.StringVector_clear(swigCPtr, this);
  }

  public void add(String x) {
    // A String is passed as a value, with no address or ownership to manage.
    StringVectorModuleJNI.StringVector_add(swigCPtr, this, x);
  }

  public String get(int i) {
    // Returns a plain Java String, so nothing needs deleting afterwards.
    return StringVectorModuleJNI.StringVector_get(swigCPtr, this, i);
  }

  public void set(int i, String val) {
    StringVectorModuleJNI.StringVector_set(swigCPtr, this, i, val);
  }
}
