/*
 * Read-only view of a native camera with focus and zoom only; the getters call into the native
 * object each time and store nothing in Java, and the single pointer constructor means instances
 * only wrap existing native pointers.
 */
package com.garralin.mobile.graphics;

import com.garralin.mobile.core.MapPos;

/**
 * The camera of the small overview map.
 */
public class ViewStateMini {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public ViewStateMini(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(ViewStateMini obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        ViewStateMiniModuleJNI.delete_ViewStateMini(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public MapPos getFocusPos() {
    // Each call makes a new MapPos wrapper that owns the returned pointer.
    return new MapPos(ViewStateMiniModuleJNI.ViewStateMini_getFocusPos(swigCPtr, this), true);
  }

  public float getZoom() {
    return ViewStateMiniModuleJNI.ViewStateMini_getZoom(swigCPtr, this);
  }
}
