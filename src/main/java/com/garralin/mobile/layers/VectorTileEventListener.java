/*
 * Callback object for vector-tile clicks that can be subclassed in Java. The no-argument
 * constructor creates a native listener and links it back to this object, so native click events
 * reach an overriding onVectorTileClicked. The handle keeps its own ownership flag, and delete
 * frees the native listener only while owned. The ownership methods hand that duty to the native
 * side or take it back.
 */
package com.garralin.mobile.layers;

import com.garralin.mobile.ui.VectorTileClickInfo;
import com.garralin.mobile.utils.Log;

public class VectorTileEventListener
{
  protected boolean swigCMemOwn;
  private long swigCPtr;
  
  public VectorTileEventListener(long cPtr, boolean cMemoryOwn)
  {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  public static long getCPtr(VectorTileEventListener obj)
  {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  public static VectorTileEventListener swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn)
  {
    if (cPtr == 0) {
      return null;
    }
    VectorTileEventListener result = (VectorTileEventListener)VectorTileEventListenerModuleJNI.VectorTileEventListener_swigGetDirectorObject(cPtr, null);
    if (result != null) {
      return result;
    }
    String name = VectorTileEventListenerModuleJNI.VectorTileEventListener_swigGetClassName(cPtr, null);
    try
    {
      Class<?> cls = Class.forName("com.garralin.mobile.layers." + name);
      
      return (VectorTileEventListener)cls.getDeclaredConstructor(new Class[] { Long.TYPE, Boolean.TYPE }).newInstance(new Object[] { Long.valueOf(cPtr), Boolean.valueOf(cMemoryOwn) });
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
        swigCMemOwn = false;
        VectorTileEventListenerModuleJNI.delete_VectorTileEventListener(swigCPtr);
      }
      
      swigCPtr = 0;
    }
  }
  
  protected void finalize()
  {
    delete();
  }
  
  public VectorTileEventListener()
  {
    this(VectorTileEventListenerModuleJNI.new_VectorTileEventListener(), true);
    // Must run after the native creation because it needs swigCPtr; it registers this Java object
    // as the target of native callbacks.
    VectorTileEventListenerModuleJNI.VectorTileEventListener_director_connect(this, swigCPtr, swigCMemOwn, true);
  }
  
  public boolean onVectorTileClicked(VectorTileClickInfo clickInfo)
  {
    // An exact VectorTileEventListener runs the normal native method. A subclass uses the explicit
    // variant, so a super.onVectorTileClicked call from an override reaches the base behaviour
    // instead of calling the override again.
    return getClass() == VectorTileEventListener.class ? VectorTileEventListenerModuleJNI.VectorTileEventListener_onVectorTileClicked(swigCPtr, this, VectorTileClickInfo.getCPtr(clickInfo), clickInfo) : VectorTileEventListenerModuleJNI.VectorTileEventListener_onVectorTileClickedSwigExplicitVectorTileEventListener(swigCPtr, this, VectorTileClickInfo.getCPtr(clickInfo), clickInfo);
  }
  
  protected void swigDirectorDisconnect() {
    // Dropping ownership first makes delete only detach the pointer without freeing the native
    // listener.
    swigCMemOwn = false;
    delete();
  }
  
  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    VectorTileEventListenerModuleJNI.VectorTileEventListener_change_ownership(this, swigCPtr, false);
  }
  
  public void swigTakeOwnership() {
    swigCMemOwn = true;
    VectorTileEventListenerModuleJNI.VectorTileEventListener_change_ownership(this, swigCPtr, true);
  }
  
  public String swigGetClassName() {
    return VectorTileEventListenerModuleJNI.VectorTileEventListener_swigGetClassName(swigCPtr, this);
  }
  
  public Object swigGetDirectorObject() {
    return VectorTileEventListenerModuleJNI.VectorTileEventListener_swigGetDirectorObject(swigCPtr, this);
  }
}
