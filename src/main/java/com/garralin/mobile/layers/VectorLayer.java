/*
 * Java handle for a native vector layer that draws from a VectorDataSource. Each getter and setter
 * is forwarded to the VectorLayerModuleJNI bridge with the stored native pointer. Instances come
 * from the data-source constructor, which owns the new native object, or from
 * swigCreatePolymorphicInstance, which wraps an existing pointer as the most specific Java class.
 * delete releases the native object at most once and then lets Layer do its own cleanup, and
 * finalize calls it when the handle is collected.
 */
package com.garralin.mobile.layers;

import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.datasources.VectorDataSource;
import com.garralin.mobile.utils.Log;

public class VectorLayer extends Layer {
  /**
   * Kept apart from Layer's copy so that delete can zero this class's pointer; 0 means no native
   * object is attached.
   */
  private long swigCPtr;
  
  public VectorLayer(long cPtr, boolean cMemoryOwn)
  {
    super(cPtr, cMemoryOwn);
    swigCPtr = cPtr;
  }
  
  public static long getCPtr(VectorLayer obj)
  {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  /**
   * Returns null for a zero pointer and the existing Java object when the native side has one.
   * Otherwise it loads the class named by the native side from this package, so a native name of
   * VectorLayer loads this class, and calls its (long, boolean) constructor. Any lookup or
   * constructor failure is logged and yields null.
   */
  public static VectorLayer swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn)
  {
    if (cPtr == 0) {
      return null;
    }
    VectorLayer result = (VectorLayer)VectorLayerModuleJNI.VectorLayer_swigGetDirectorObject(cPtr, null);
    if (result != null) {
      return result;
    }
    String name = VectorLayerModuleJNI.VectorLayer_swigGetClassName(cPtr, null);
    try
    {
      Class<?> cls = Class.forName("com.garralin.mobile.layers." + name);
      
      return (VectorLayer)cls.getDeclaredConstructor(new Class[] { Long.TYPE, Boolean.TYPE }).newInstance(new Object[] { Long.valueOf(cPtr), Boolean.valueOf(cMemoryOwn) });
    }
    catch (Exception ex) {
      Log.error("garralin Mobile SDK: Could not instantiate class: " + name + " error: " + ex.getMessage()); }
    return null;
  }
  
  public synchronized void delete()
  {
    if (swigCPtr != 0)
    {
      // Clearing the inherited flag before the native delete keeps a second call from freeing the
      // same object twice.
      if (swigCMemOwn)
      {
        swigCMemOwn = false;
        VectorLayerModuleJNI.delete_VectorLayer(swigCPtr);
      }
      
      // Zeroed even when the handle never owned the object, so later calls see it as detached.
      swigCPtr = 0;
    }
    super.delete();
  }
  
  protected void finalize()
  {
    delete();
  }
  
  public VectorLayer(VectorDataSource dataSource)
  {
    // The new native object belongs to this handle, so delete will free it.
    this(VectorLayerModuleJNI.new_VectorLayer(VectorDataSource.getCPtr(dataSource), dataSource), true);
  }
  
  public VectorDataSource getDataSource()
  {
    long cPtr = VectorLayerModuleJNI.VectorLayer_getDataSource(swigCPtr, this);return cPtr == 0 ? null : VectorDataSource.swigCreatePolymorphicInstance(cPtr, true);
  }
  
  public boolean getNeedElevation()
  {
    return VectorLayerModuleJNI.VectorLayer_getNeedElevation(swigCPtr, this);
  }
  
  public VectorElementEventListener getVectorElementEventListener()
  {
    long cPtr = VectorLayerModuleJNI.VectorLayer_getVectorElementEventListener(swigCPtr, this);return cPtr == 0 ? null : VectorElementEventListener.swigCreatePolymorphicInstance(cPtr, true);
  }
  
  public boolean hitTest(MapPos testPoint)
  {
    return VectorLayerModuleJNI.VectorLayer_hitTest(swigCPtr, this, MapPos.getCPtr(testPoint), testPoint);
  }
  
  public boolean isUpdateInProgress()
  {
    return VectorLayerModuleJNI.VectorLayer_isUpdateInProgress(swigCPtr, this);
  }
  
  public void setAllClickCallBack(boolean bAllClickCallBack)
  {
    VectorLayerModuleJNI.VectorLayer_setAllClickCallBack(swigCPtr, this, bAllClickCallBack);
  }
  
  public void setNeedElevation(boolean needElevation)
  {
    VectorLayerModuleJNI.VectorLayer_setNeedElevation(swigCPtr, this, needElevation);
  }
  
  public void setSelectedAvailable(boolean bSelectedAvailable)
  {
    VectorLayerModuleJNI.VectorLayer_setSelectedAvailable(swigCPtr, this, bSelectedAvailable);
  }
  
  public void setVectorElementEventListener(VectorElementEventListener eventListener)
  {
    VectorLayerModuleJNI.VectorLayer_setVectorElementEventListener(swigCPtr, this, VectorElementEventListener.getCPtr(eventListener), eventListener);
  }
  
  public String swigGetClassName() {
    return VectorLayerModuleJNI.VectorLayer_swigGetClassName(swigCPtr, this);
  }
  
  public Object swigGetDirectorObject() {
    return VectorLayerModuleJNI.VectorLayer_swigGetDirectorObject(swigCPtr, this);
  }
}
