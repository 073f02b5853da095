/*
 * Wraps a native record of a popup click and exposes the clicked map position. The pointer, the
 * ownership flag and delete, which also runs from finalize, follow the same rules as the other
 * wrappers here.
 */
package com.garralin.mobile.ui;

import com.garralin.mobile.core.MapPos;

/**
 * A click on a popup.
 */
public class PopupClickInfo {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public PopupClickInfo(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(PopupClickInfo obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        PopupClickInfoModuleJNI.delete_PopupClickInfo(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public MapPos getClickPos() {
    // Each call returns a new MapPos wrapper with ownership true, which frees its native object
    // itself.
    return new MapPos(PopupClickInfoModuleJNI.PopupClickInfo_getClickPos(swigCPtr, this), true);
  }
}
