/*
 * Wraps native pixel bounds made from two ScreenPos corners. Width, height and the corners are
 * read back through ScreenBoundsModuleJNI, and each corner comes back as a new owning ScreenPos.
 */
package com.garralin.mobile.core;

/**
 * Axis-aligned bounds on the screen, in pixels.
 */
public class ScreenBounds {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public ScreenBounds(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(ScreenBounds obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        ScreenBoundsModuleJNI.delete_ScreenBounds(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public ScreenBounds(ScreenPos min, ScreenPos max) {
    // Both corners are required, and a null corner is passed as address 0.
    this(ScreenBoundsModuleJNI.new_ScreenBounds(ScreenPos.getCPtr(min), min, ScreenPos.getCPtr(max), max), true);
  }

  public ScreenPos getMin() {
    return new ScreenPos(ScreenBoundsModuleJNI.ScreenBounds_getMin(swigCPtr, this), true);
  }

  public ScreenPos getMax() {
    return new ScreenPos(ScreenBoundsModuleJNI.ScreenBounds_getMax(swigCPtr, this), true);
  }

  public float getWidth() {
    // Width and height are computed natively from the stored corners.
    return ScreenBoundsModuleJNI.ScreenBounds_getWidth(swigCPtr, this);
  }

  public float getHeight() {
    return ScreenBoundsModuleJNI.ScreenBounds_getHeight(swigCPtr, this);
  }
}
