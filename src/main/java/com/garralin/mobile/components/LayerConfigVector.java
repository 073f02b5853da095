/*
 * Wraps a native vector of LayerConfig entries, used as the extras list for Layers.setLayersStyle.
 * Elements go in through add or set by passing their native pointer. get hands out a new owning
 * wrapper for each read.
 */
package com.garralin.mobile.components;

public class LayerConfigVector {
  private long swigCPtr;
  protected boolean swigCMemOwn;
  
  public LayerConfigVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  /**
   * Creates an owned native vector, passing capacity to the native constructor.
   */
  public LayerConfigVector(long capacity) {
    this(LayerConfigModuleJNI.new_LayerConfigVector__SWIG_1(capacity), true);
  }
  
  public static long getCPtr(LayerConfigVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  public LayerConfigVector() {
    this(LayerConfigModuleJNI.new_LayerConfigVector__SWIG_0(), true);
  }
  
  public void add(LayerConfig element) {
    LayerConfigModuleJNI.LayerConfigVector_add(swigCPtr, this, LayerConfig.getCPtr(element), element);
  }
  
  public long capacity() {
    return LayerConfigModuleJNI.LayerConfigVector_capacity(swigCPtr, this);
  }
  
  public void clear() {
    LayerConfigModuleJNI.LayerConfigVector_clear(swigCPtr, this);
  }
  
  public synchronized void delete() {
    if(swigCPtr != 0) {
      if(swigCMemOwn) {
        swigCMemOwn = false;
        LayerConfigModuleJNI.delete_LayerConfigVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  @Override
  protected void finalize() {
    delete();
  }
  
  /**
   * Each call builds a separate wrapper marked as owner, so that wrapper's own delete or finalize
   * frees the returned native object independently of this vector. The index is not checked on the
   * Java side.
   */
  public LayerConfig get(int index) {
    return new LayerConfig(LayerConfigModuleJNI.LayerConfigVector_get(swigCPtr, this, index), true);
  }
  
  public boolean isEmpty() {
    return LayerConfigModuleJNI.LayerConfigVector_isEmpty(swigCPtr, this);
  }
  
  public void reserve(long n) {
    LayerConfigModuleJNI.LayerConfigVector_reserve(swigCPtr, this, n);
  }
  
  public void set(int index, LayerConfig val) {
    LayerConfigModuleJNI.LayerConfigVector_set(swigCPtr, this, index, LayerConfig.getCPtr(val), val);
  }
  
  public long size() {
    return LayerConfigModuleJNI.LayerConfigVector_size(swigCPtr, this);
  }
}
