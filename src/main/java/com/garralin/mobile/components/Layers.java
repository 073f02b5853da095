/*
 * Wraps a native ordered collection of map layers plus a height value. Instances come only from an
 * existing native pointer, since no other constructor exists. Layers move in and out as native
 * pointers, and get and getAll hand back owning Java wrappers. setLayersStyle and
 * setResourceRootPath forward style and resource settings, with extras given as a
 * LayerConfigVector.
 */
package com.garralin.mobile.components;

import com.garralin.mobile.layers.Layer;
import com.garralin.mobile.layers.LayerVector;

public class Layers {
  private long swigCPtr;
  protected boolean swigCMemOwn;
  
  public Layers(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  public static long getCPtr(Layers obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  public synchronized void delete() {
    if(swigCPtr != 0) {
      if(swigCMemOwn) {
        swigCMemOwn = false;
        LayersModuleJNI.delete_Layers(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  @Override
  protected void finalize() {
    delete();
  }
  
  public void add(Layer layer) {
    LayersModuleJNI.Layers_add(swigCPtr, this, Layer.getCPtr(layer), layer);
  }
  
  public void addAll(LayerVector layers) {
    LayersModuleJNI.Layers_addAll(swigCPtr, this, LayerVector.getCPtr(layers), layers);
  }
  
  public void clear() {
    LayersModuleJNI.Layers_clear(swigCPtr, this);
  }
  
  public int count() {
    return LayersModuleJNI.Layers_count(swigCPtr, this);
  }
  
  @Override
  public boolean equals(Object obj) {
    boolean equal = false;
    // Two wrappers are equal when they hold the same native pointer, even if only one of them owns
    // it.
    if (obj instanceof Layers)
      equal = ((Layers)obj).swigCPtr == this.swigCPtr;
    return equal;
  }
  
  public Layer get(int index) {
    long cPtr = LayersModuleJNI.Layers_get(swigCPtr, this, index);
    // A zero pointer from native code yields null. Otherwise the concrete Layer subclass is
    // resolved by swigCreatePolymorphicInstance, and the wrapper is marked as owner.
    return (cPtr == 0) ? null : Layer.swigCreatePolymorphicInstance(cPtr, true);
  }
  
  public LayerVector getAll() {
    return new LayerVector(LayersModuleJNI.Layers_getAll(swigCPtr, this), true);
  }
  
  public float getHeight() {
    return LayersModuleJNI.Layers_getHeight(swigCPtr, this);
  }
  
  @Override
  public int hashCode() {
    // Truncates the pointer to int; equal pointers give equal hashes, which matches equals.
    return (int)swigCPtr;
  }
  
  public void insert(int index, Layer layer) {
    LayersModuleJNI.Layers_insert(swigCPtr, this, index, Layer.getCPtr(layer), layer);
  }
  
  public boolean remove(Layer layer) {
    return LayersModuleJNI.Layers_remove(swigCPtr, this, Layer.getCPtr(layer), layer);
  }
  
  public boolean removeAll(LayerVector collection) {
    return LayersModuleJNI.Layers_removeAll(swigCPtr, this, LayerVector.getCPtr(collection), collection);
  }
  
  public void set(int index, Layer layer) {
    LayersModuleJNI.Layers_set(swigCPtr, this, index, Layer.getCPtr(layer), layer);
  }
  
  public void setAll(LayerVector layers) {
    LayersModuleJNI.Layers_setAll(swigCPtr, this, LayerVector.getCPtr(layers), layers);
  }
  
  public void setHeight(float height) {
    LayersModuleJNI.Layers_setHeight(swigCPtr, this, height);
  }
  
  // 设置图层渲染
  public void setLayersStyle(String path, String styleName, String license, boolean isInitLegend) {
    LayersModuleJNI.Layers_setLayersStyle__SWIG_0(swigCPtr, this, path, styleName, license, isInitLegend);
  }
  
  // 设置图层渲染
  public void setLayersStyle(String path, String styleName, LayerConfigVector extras, String license, boolean isInitLegend) {
    // Same as the overload above, but also sends extras, one LayerConfig per entry, as a native
    // pointer. A null extras passes pointer 0 through LayerConfigVector.getCPtr.
    LayersModuleJNI.Layers_setLayersStyle__SWIG_1(swigCPtr, this, path, styleName, LayerConfigVector.getCPtr(extras), extras, license, isInitLegend);
  }
  
  public void setResourceRootPath(String rootPath) {
    // The single-argument form calls the native overload without a layer filter.
    LayersModuleJNI.Layers_setResourceRootPath__SWIG_1(swigCPtr, this, rootPath);
  }
  
  public void setResourceRootPath(String rootPath, String layerFilter) {
    LayersModuleJNI.Layers_setResourceRootPath__SWIG_0(swigCPtr, this, rootPath, layerFilter);
  }
  
  public void swapLayerOrder(Layer layer1, Layer layer2) {
    LayersModuleJNI.Layers_swapLayerOrder(swigCPtr, this, Layer.getCPtr(layer1), layer1, Layer.getCPtr(layer2), layer2);
  }
}
