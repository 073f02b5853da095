/*
 * Read-only view of a native camera: each getter asks the native object on every call and nothing
 * is cached on the Java side. The only constructor takes a pointer, so instances always wrap a
 * native object obtained elsewhere.
 */
package com.garralin.mobile.graphics;

import com.garralin.mobile.core.MapPos;

/**
 * The camera of a map renderer.
 */
public class ViewState {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public ViewState(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(ViewState obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        ViewStateModuleJNI.delete_ViewState(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public MapPos getFocusPos() {
    // Every call returns a new MapPos wrapper that is given ownership of the returned pointer.
    return new MapPos(ViewStateModuleJNI.ViewState_getFocusPos(swigCPtr, this), true);
  }

  public float getZoom() {
    return ViewStateModuleJNI.ViewState_getZoom(swigCPtr, this);
  }

  public float getRotation() {
    return ViewStateModuleJNI.ViewState_getRotation(swigCPtr, this);
  }

  public float getTilt() {
    return ViewStateModuleJNI.ViewState_getTilt(swigCPtr, this);
  }
}
