/*
 * Java handle for a native tile layer that decodes vector tiles. It is built from a TileDataSource
 * and a VectorTileDecoder and driven through VectorTileLayerModuleJNI calls on the stored pointer.
 * Building and label render orders cross the bridge as ints, converted with swigValue going in and
 * VectorTileRenderOrder.swigToEnum coming out. Object-valued getters rebuild Java wrappers from
 * returned pointers, and delete frees the native layer at most once before TileLayer's cleanup.
 */
package com.garralin.mobile.layers;

import com.garralin.mobile.datasources.TileDataSource;
import com.garralin.mobile.utils.Log;
import com.garralin.mobile.vectortiles.VectorTileDecoder;

public class VectorTileLayer extends TileLayer {
  private long swigCPtr;
  
  public VectorTileLayer(long cPtr, boolean cMemoryOwn)
  {
    super(cPtr, cMemoryOwn);
    swigCPtr = cPtr;
  }
  
  public static long getCPtr(VectorTileLayer obj)
  {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  /**
   * Zero gives null, and a native object already tied to a Java instance returns that instance.
   * Otherwise the class named by the native side is loaded from this package through its (long,
   * boolean) constructor; any failure is logged and returns null.
   */
  public static VectorTileLayer swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn)
  {
    if (cPtr == 0) {
      return null;
    }
    VectorTileLayer result = (VectorTileLayer)VectorTileLayerModuleJNI.VectorTileLayer_swigGetDirectorObject(cPtr, null);
    if (result != null) {
      return result;
    }
    String name = VectorTileLayerModuleJNI.VectorTileLayer_swigGetClassName(cPtr, null);
    try
    {
      Class<?> cls = Class.forName("com.garralin.mobile.layers." + name);
      
      return (VectorTileLayer)cls.getDeclaredConstructor(new Class[] { Long.TYPE, Boolean.TYPE }).newInstance(new Object[] { Long.valueOf(cPtr), Boolean.valueOf(cMemoryOwn) });
    }
    catch (Exception ex) {
      Log.error("garralin Mobile SDK: Could not instantiate class: " + name + " error: " + ex.getMessage()); }
    return null;
  }
  
  public synchronized void delete()
  {
    if (swigCPtr != 0)
    {
      if (swigCMemOwn)
      {
        // Cleared before the native call so that repeated delete or finalize calls cannot free the
        // layer twice.
        swigCMemOwn = false;
        VectorTileLayerModuleJNI.delete_VectorTileLayer(swigCPtr);
      }
      
      swigCPtr = 0;
    }
    super.delete();
  }
  
  protected void finalize()
  {
    delete();
  }
  
  public VectorTileLayer(TileDataSource dataSource, VectorTileDecoder vectorTileDecoder)
  {
    // Both the native pointers and the Java objects are passed, and the resulting native layer is
    // owned by this handle.
    this(VectorTileLayerModuleJNI.new_VectorTileLayer(TileDataSource.getCPtr(dataSource), dataSource, VectorTileDecoder.getCPtr(vectorTileDecoder), vectorTileDecoder), true);
  }
  
  public VectorTileRenderOrder getBuildingRenderOrder()
  {
    // swigToEnum throws IllegalArgumentException if the native side reports a value that no
    // constant holds.
    return VectorTileRenderOrder.swigToEnum(VectorTileLayerModuleJNI.VectorTileLayer_getBuildingRenderOrder(swigCPtr, this));
  }
  
  public VectorTileRenderOrder getLabelRenderOrder()
  {
    return VectorTileRenderOrder.swigToEnum(VectorTileLayerModuleJNI.VectorTileLayer_getLabelRenderOrder(swigCPtr, this));
  }
  
  public long getTileCacheCapacity()
  {
    return VectorTileLayerModuleJNI.VectorTileLayer_getTileCacheCapacity(swigCPtr, this);
  }
  
  public VectorTileDecoder getTileDecoder()
  {
    long cPtr = VectorTileLayerModuleJNI.VectorTileLayer_getTileDecoder(swigCPtr, this);return cPtr == 0 ? null : VectorTileDecoder.swigCreatePolymorphicInstance(cPtr, true);
  }
  
  public VectorTileEventListener getVectorTileEventListener()
  {
    // A listener created in Java comes back as that same object through its director link.
    // Otherwise a new wrapper with the ownership flag set is returned, or null when no listener is
    // set.
    long cPtr = VectorTileLayerModuleJNI.VectorTileLayer_getVectorTileEventListener(swigCPtr, this);return cPtr == 0 ? null : VectorTileEventListener.swigCreatePolymorphicInstance(cPtr, true);
  }
  
  public void setBuildingRenderOrder(VectorTileRenderOrder buildingRenderOrder)
  {
    // A null order throws NullPointerException here, before the native layer is reached.
    VectorTileLayerModuleJNI.VectorTileLayer_setBuildingRenderOrder(swigCPtr, this, buildingRenderOrder.swigValue());
  }
  
  public void setLabelRenderOrder(VectorTileRenderOrder labelRenderOrder)
  {
    VectorTileLayerModuleJNI.VectorTileLayer_setLabelRenderOrder(swigCPtr, this, labelRenderOrder.swigValue());
  }
  
  public void setTileCacheCapacity(long memoryCacheSize)
  {
    VectorTileLayerModuleJNI.VectorTileLayer_setTileCacheCapacity(swigCPtr, this, memoryCacheSize);
  }
  
  public void setVectorTileEventListener(VectorTileEventListener listener)
  {
    VectorTileLayerModuleJNI.VectorTileLayer_setVectorTileEventListener(swigCPtr, this, VectorTileEventListener.getCPtr(listener), listener);
  }
  
  public String swigGetClassName() {
    return VectorTileLayerModuleJNI.VectorTileLayer_swigGetClassName(swigCPtr, this);
  }
  
  public Object swigGetDirectorObject() {
    return VectorTileLayerModuleJNI.VectorTileLayer_swigGetDirectorObject(swigCPtr, this);
  }
}
