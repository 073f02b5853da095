/*
 * Wraps a native zoom-event listener whose address is kept in swigCPtr, with swigCMemOwn saying
 * whether Java must free it. onMapZoomChange forwards both zoom values to native code. The
 * no-argument constructor creates and connects a native peer so native code can call back through
 * MapZoomEventListenerModuleJNI. swigCreatePolymorphicInstance maps a native address back to a
 * Java object, and delete frees an owned peer once.
 */
package com.garralin.mobile.ui;

import com.garralin.mobile.utils.Log;

import java.lang.reflect.Constructor;

public class MapZoomEventListener
{
  /**
   * Set means delete must free the native object, not just forget its address.
   */
  protected boolean swigCMemOwn;
  /**
   * Native address, reset to 0 by delete; getCPtr also yields 0 for a null listener.
   */
  private long swigCPtr;
  
  public static long getCPtr(MapZoomEventListener listener)
  {
    return listener == null ? 0L : listener.swigCPtr;
  }
  
  public MapZoomEventListener(long cPtr, boolean cMemoryOwn)
  {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  public void onMapZoomChange(float firstZoom, float secondZoom)
  {
    // Only the exact base class takes the plain entry; subclasses take the SwigExplicit entry, the
    // one super.onMapZoomChange reaches.
    if (getClass() == MapZoomEventListener.class) {
      MapZoomEventListenerModuleJNI.MapZoomEventListener_onMapZoomChange(swigCPtr, this, firstZoom, secondZoom);
    } else {
      MapZoomEventListenerModuleJNI.MapZoomEventListener_onMapZoomChangeSwigExplicitMapZoomEventListener(swigCPtr, this, firstZoom, secondZoom);
    }
  }
  
  public MapZoomEventListener()
  {
    // The address must be stored by this(...) before director_connect receives it.
    this(MapZoomEventListenerModuleJNI.new_MapZoomEventListener(), true);
    MapZoomEventListenerModuleJNI.MapZoomEventListener_director_connect(this, swigCPtr, swigCMemOwn, true);
  }
  
  public static MapZoomEventListener swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn)
  {
    MapZoomEventListener listener = null;
    // A zero address gives null without any native call.
    if (cPtr == 0L) {
      return null;
    }
    Object obj = MapZoomEventListenerModuleJNI.MapZoomEventListener_swigGetDirectorObject(cPtr, null);
    // A Java object already connected to this address is returned as is, keeping its subclass.
    if (obj != null) {
      return (MapZoomEventListener)obj;
    }
    String str = MapZoomEventListenerModuleJNI.MapZoomEventListener_swigGetClassName(cPtr, null);
    try
    {
      // The lookup name always begins with com.garralin.mobile.ui.; obj is reused to hold the
      // (long, boolean) constructor.
      Class clazz = Class.forName("com.garralin.mobile.ui." + str);
      obj = clazz.getDeclaredConstructor(new Class[] { Long.TYPE, Boolean.TYPE });
      listener = (MapZoomEventListener)((Constructor)obj).newInstance(new Object[] { Long.valueOf(cPtr), Boolean.valueOf(cMemoryOwn) });
    }
    catch (Exception exception)
    {
      // Any reflection or cast failure is logged and null is returned.
      Log.error("garralin Mobile SDK: Could not instantiate class: " + str + " error: " + exception.getMessage());
    }
    return listener;
  }
  
  public synchronized void delete()
  {
    // A second call finds 0 and returns, so finalize after an explicit delete never frees twice.
    if (swigCPtr != 0L) {
      if (swigCMemOwn)
      {
        swigCMemOwn = false;
        MapZoomEventListenerModuleJNI.delete_MapZoomEventListener(swigCPtr);
      }
      swigCPtr = 0L;
    }
  }
  
  protected void finalize()
  {
    delete();
  }
  
  protected void swigDirectorDisconnect()
  {
    // With ownership cleared, delete only zeroes the address and leaves the native object alone.
    swigCMemOwn = false;
    delete();
  }
  
  public void swigReleaseOwnership()
  {
    // The Java flag and the native side are switched together so they stay in step.
    swigCMemOwn = false;
    MapZoomEventListenerModuleJNI.MapZoomEventListener_change_ownership(this, swigCPtr, false);
  }
  
  public void swigTakeOwnership()
  {
    swigCMemOwn = true;
    MapZoomEventListenerModuleJNI.MapZoomEventListener_change_ownership(this, swigCPtr, true);
  }
  
  public String swigGetClassName()
  {
    return MapZoomEventListenerModuleJNI.MapZoomEventListener_swigGetClassName(swigCPtr, this);
  }
  
  public Object swigGetDirectorObject()
  {
    return MapZoomEventListenerModuleJNI.MapZoomEventListener_swigGetDirectorObject(swigCPtr, this);
  }
}
