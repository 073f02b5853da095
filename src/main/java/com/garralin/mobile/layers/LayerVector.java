/*
 * Wraps a native list of layers. Each method forwards to a LayerModuleJNI function with the
 * handle, and delete frees the list only when this wrapper owns it, as Layer does.
 */
package com.garralin.mobile.layers;

public class LayerVector {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  public LayerVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(LayerVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        LayerModuleJNI.delete_LayerVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Both public constructors create a new native list that this wrapper owns, so delete or
   * finalize frees it.
   */
  public LayerVector() {
    this(LayerModuleJNI.new_LayerVector__SWIG_0(), true);
  }

  public LayerVector(long arg0) {
    this(LayerModuleJNI.new_LayerVector__SWIG_1(arg0), true);
  }

  public void add(Layer x) {
    LayerModuleJNI.LayerVector_add(swigCPtr, this, Layer.getCPtr(x), x);
  }

  public long capacity() {
    return LayerModuleJNI.LayerVector_capacity(swigCPtr, this);
  }

  public void clear() {
    LayerModuleJNI.LayerVector_clear(swigCPtr, this);
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public Layer get(int index) {
    // A zero handle gives null. Otherwise the element is rebuilt as its most specific Layer
    // subclass, with ownership flag true.
    long cPtr = LayerModuleJNI.LayerVector_get(swigCPtr, this, index);
    return (cPtr == 0) ? null : Layer.swigCreatePolymorphicInstance(cPtr, true);
  }

  public boolean isEmpty() {
    return LayerModuleJNI.LayerVector_isEmpty(swigCPtr, this);
  }

  public void reserve(long n) {
    LayerModuleJNI.LayerVector_reserve(swigCPtr, this, n);
  }

  public void set(int index, Layer val) {
    // A null layer is sent as handle 0.
    LayerModuleJNI.LayerVector_set(swigCPtr, this, index, Layer.getCPtr(val), val);
  }

  public long size() {
    return LayerModuleJNI.LayerVector_size(swigCPtr, this);
  }

}
