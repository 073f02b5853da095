/*
 * Native list of vector elements, accessed only through VectorElementVectorModuleJNI. Indices from
 * get and set go to native code unchecked on the Java side. get restores each element's subclass
 * through VectorElement.swigCreatePolymorphicInstance. delete frees the list only while it is
 * owned, and clears the flag first so that a repeated call does nothing.
 */
package com.garralin.mobile.vectorelements;

/**
 * List of vector elements.
 */
public class VectorElementVector {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public VectorElementVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(VectorElementVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        VectorElementVectorModuleJNI.delete_VectorElementVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public VectorElementVector() {
    // Creates an empty native list that this wrapper owns.
    this(VectorElementVectorModuleJNI.new_VectorElementVector(), true);
  }

  public long size() {
    // The size comes back as a long, while get and set take an int index.
    return VectorElementVectorModuleJNI.VectorElementVector_size(swigCPtr, this);
  }

  public boolean isEmpty() {
    return VectorElementVectorModuleJNI.VectorElementVector_isEmpty(swigCPtr, this);
  }

  public void clear() {
    VectorElementVectorModuleJNI.VectorElementVector_clear(swigCPtr, this);
  }

  public void add(VectorElement x) {
    // A null element is passed as pointer 0 by VectorElement.getCPtr.
    VectorElementVectorModuleJNI.VectorElementVector_add(swigCPtr, this, VectorElement.getCPtr(x), x);
  }

  public VectorElement get(int i) {
    long cPtr = VectorElementVectorModuleJNI.VectorElementVector_get(swigCPtr, this, i);
    // Each call builds a new wrapper that owns the returned pointer, unless a Java object is
    // already bound to the native element.
    return (cPtr == 0) ? null : VectorElement.swigCreatePolymorphicInstance(cPtr, true);
  }

  public void set(int i, VectorElement val) {
    VectorElementVectorModuleJNI.VectorElementVector_set(swigCPtr, this, i, VectorElement.getCPtr(val), val);
  }
}
