/*
 * Wraps the native result of a click on a vector tile feature and exposes the clicked map position
 * and click type. delete frees the native record only when this wrapper owns it and zeroes the
 * pointer so that later calls do nothing.
 */
package com.garralin.mobile.ui;

import com.garralin.mobile.core.MapPos;

/**
 * A click on a vector tile feature.
 */
public class VectorTileClickInfo {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public VectorTileClickInfo(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(VectorTileClickInfo obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        VectorTileClickInfoModuleJNI.delete_VectorTileClickInfo(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public MapPos getClickPos() {
    return new MapPos(VectorTileClickInfoModuleJNI.VectorTileClickInfo_getClickPos(swigCPtr, this), true);
  }

  public ClickType getClickType() {
    // The native integer is turned into a ClickType constant through swigToEnum.
    return ClickType.swigToEnum(VectorTileClickInfoModuleJNI.VectorTileClickInfo_getClickType(swigCPtr, this));
  }
}
