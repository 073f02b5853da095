/*
 * Wraps a native record of a click on a 3D model tree and lets Java read the clicked map position.
 * delete frees the record only when this wrapper owns it, then zeroes the pointer, so repeated
 * calls do nothing.
 */
package com.garralin.mobile.ui;

import com.garralin.mobile.core.MapPos;

/**
 * A click on a 3D model tree.
 */
public class NMLModelLODTreeClickInfo {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public NMLModelLODTreeClickInfo(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(NMLModelLODTreeClickInfo obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        NMLModelLODTreeClickInfoModuleJNI.delete_NMLModelLODTreeClickInfo(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public MapPos getClickPos() {
    // Each call wraps a new native position with ownership true, so the returned MapPos frees its
    // own native object.
    return new MapPos(NMLModelLODTreeClickInfoModuleJNI.NMLModelLODTreeClickInfo_getClickPos(swigCPtr, this), true);
  }
}
