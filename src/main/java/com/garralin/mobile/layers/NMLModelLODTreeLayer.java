/*
 * Layer subclass built from an NMLModelLODTreeDataSource. It keeps its own copy of the native
 * handle beside Layer's and routes its extra methods and its delete through
 * NMLModelLODTreeLayerModuleJNI. It hands back the data source and the event listener as wrappers
 * rebuilt from native handles.
 */
package com.garralin.mobile.layers;

import com.garralin.mobile.datasources.NMLModelLODTreeDataSource;
import com.garralin.mobile.utils.Log;

public class NMLModelLODTreeLayer extends Layer {
  /**
   * Shadows Layer's private field with the same handle. The constructor sets both copies and
   * delete clears both.
   */
  private long swigCPtr;

  public NMLModelLODTreeLayer(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(NMLModelLODTreeLayer obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }


  /**
   * Works like Layer's lookup but casts to this type. A native class not assignable to
   * NMLModelLODTreeLayer is logged and gives null.
   */
  public static NMLModelLODTreeLayer swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    }
    Object director = NMLModelLODTreeLayerModuleJNI.NMLModelLODTreeLayer_swigGetDirectorObject(cPtr, null);
    if (director != null) {
      return (NMLModelLODTreeLayer)director;
    }

    String swigClassName = NMLModelLODTreeLayerModuleJNI.NMLModelLODTreeLayer_swigGetClassName(cPtr, null);
    String swigJavaClassName = "com.garralin.mobile.layers." + swigClassName;
    Class  swigJavaClass = null;
    NMLModelLODTreeLayer instance = null;
    try {
      swigJavaClass = Class.forName(swigJavaClassName);
    } catch (Exception e) {
      Log.error("garralin Mobile SDK: Could not instantiate class: " + swigClassName + " error: " + e.getMessage());
    }
    if (swigJavaClass == null) {
      return null;
    }
    Class[] paramTypes = { Long.TYPE, Boolean.TYPE };
    Object[] params = { cPtr, cMemoryOwn };

    try {
      instance = (NMLModelLODTreeLayer) swigJavaClass.getDeclaredConstructor(paramTypes).newInstance(params);
    } catch (Exception e) {
      Log.error("garralin Mobile SDK: Could not instantiate class: " + swigClassName + " error: " + e.getMessage());
    }
    return instance;
  }

  /**
   * Frees through this class's native delete when owned. It clears swigCMemOwn first, so the
   * following super.delete only zeroes Layer's handle and frees nothing a second time.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        NMLModelLODTreeLayerModuleJNI.delete_NMLModelLODTreeLayer(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public NMLModelLODTreeLayer(NMLModelLODTreeDataSource dataSource) {
    // The new native layer is owned by this wrapper, and the data source is passed with its
    // handle.
    this(NMLModelLODTreeLayerModuleJNI.new_NMLModelLODTreeLayer(NMLModelLODTreeDataSource.getCPtr(dataSource), dataSource), true);
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public NMLModelLODTreeDataSource getDataSource() {
    // A zero handle gives null. Otherwise a new wrapper is built with ownership flag true.
    long cPtr = NMLModelLODTreeLayerModuleJNI.NMLModelLODTreeLayer_getDataSource(swigCPtr, this);
    return (cPtr == 0) ? null : NMLModelLODTreeDataSource.swigCreatePolymorphicInstance(cPtr, true);
  }

  public float getLODResolutionFactor() {
    return NMLModelLODTreeLayerModuleJNI.NMLModelLODTreeLayer_getLODResolutionFactor(swigCPtr, this);
  }

  public long getMaxMemorySize() {
    return NMLModelLODTreeLayerModuleJNI.NMLModelLODTreeLayer_getMaxMemorySize(swigCPtr, this);
  }

  public NMLModelLODTreeEventListener getNMLModelLODTreeEventListener() {
    long cPtr = NMLModelLODTreeLayerModuleJNI.NMLModelLODTreeLayer_getNMLModelLODTreeEventListener(swigCPtr, this);
    // A Java subclass listener registered earlier comes back as that same Java object through the
    // director lookup.
    return (cPtr == 0) ? null : NMLModelLODTreeEventListener.swigCreatePolymorphicInstance(cPtr, true);
  }

  /**
   * Overrides Layer's version with this class's own native query.
   */
  public boolean isUpdateInProgress() {
    return NMLModelLODTreeLayerModuleJNI.NMLModelLODTreeLayer_isUpdateInProgress(swigCPtr, this);
  }

  public void setLODResolutionFactor(float factor) {
    NMLModelLODTreeLayerModuleJNI.NMLModelLODTreeLayer_setLODResolutionFactor(swigCPtr, this, factor);
  }

  public void setMaxMemorySize(long size) {
    NMLModelLODTreeLayerModuleJNI.NMLModelLODTreeLayer_setMaxMemorySize(swigCPtr, this, size);
  }

  public void setNMLModelLODTreeEventListener(NMLModelLODTreeEventListener listener) {
    // A null listener is sent as handle 0.
    NMLModelLODTreeLayerModuleJNI.NMLModelLODTreeLayer_setNMLModelLODTreeEventListener(swigCPtr, this, NMLModelLODTreeEventListener.getCPtr(listener), listener);
  }

  public String swigGetClassName() {
    return NMLModelLODTreeLayerModuleJNI.NMLModelLODTreeLayer_swigGetClassName(swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return NMLModelLODTreeLayerModuleJNI.NMLModelLODTreeLayer_swigGetDirectorObject(swigCPtr, this);
  }

}
