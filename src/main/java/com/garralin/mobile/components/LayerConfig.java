/*
 * Holds one native layer configuration: a data source layer id, a float change3dLevel and a height
 * field name. Each getter and setter passes the stored native pointer to a native call, so the
 * wrapper keeps no copy of these values.
 */
package com.garralin.mobile.components;

public class LayerConfig {
  private long swigCPtr;
  protected boolean swigCMemOwn;
  
  public LayerConfig() {
    this(LayerConfigModuleJNI.new_LayerConfig__SWIG_0(), true);
  }
  
  /**
   * Wraps an existing native pointer; cMemoryOwn decides whether delete frees it.
   */
  public LayerConfig(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  public LayerConfig(String _dataSourceLayerId, float _change3dLevel, String _heightFieldName) {
    this(LayerConfigModuleJNI.new_LayerConfig__SWIG_1(_dataSourceLayerId, _change3dLevel, _heightFieldName), true);
  }
  
  public static long getCPtr(LayerConfig obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  /**
   * Frees the native object only when this wrapper owns it, then zeroes the pointer. A second
   * call, including the one from finalize, then does nothing, and accessors called afterwards pass
   * a zero pointer.
   */
  public synchronized void delete() {
    if(swigCPtr != 0) {
      if(swigCMemOwn) {
        swigCMemOwn = false;
        LayerConfigModuleJNI.delete_LayerConfig(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  @Override
  protected void finalize() {
    delete();
  }
  
  public float get_change3dLevel() {
    return LayerConfigModuleJNI.LayerConfig__change3dLevel_get(swigCPtr, this);
  }
  
  public String get_dataSourceLayerId() {
    return LayerConfigModuleJNI.LayerConfig__dataSourceLayerId_get(swigCPtr, this);
  }
  
  public String get_heightFieldName() {
    return LayerConfigModuleJNI.LayerConfig__heightFieldName_get(swigCPtr, this);
  }
  
  public void set_change3dLevel(float _change3dLevel) {
    LayerConfigModuleJNI.LayerConfig__change3dLevel_set(swigCPtr, this, _change3dLevel);
  }
  
  public void set_dataSourceLayerId(String _dataSourceLayerId) {
    LayerConfigModuleJNI.LayerConfig__dataSourceLayerId_set(swigCPtr, this, _dataSourceLayerId);
  }
  
  public void set_heightFieldName(String _heightFieldName) {
    LayerConfigModuleJNI.LayerConfig__heightFieldName_set(swigCPtr, this, _heightFieldName);
  }
}
