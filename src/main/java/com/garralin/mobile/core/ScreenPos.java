/*
 * Wraps a native pair of float pixel coordinates; getters, setters and toString forward to
 * ScreenPosModuleJNI with the stored address. Options uses it as compass and scale bar padding.
 */
package com.garralin.mobile.core;

/**
 * Screen position in pixels, origin at the top left corner of the map view.
 */
public class ScreenPos {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public ScreenPos(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(ScreenPos obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        ScreenPosModuleJNI.delete_ScreenPos(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public ScreenPos() {
    this(ScreenPosModuleJNI.new_ScreenPos__SWIG_0(), true);
  }

  /**
   * Java widens int arguments, so new ScreenPos(10, 20) picks this constructor.
   */
  public ScreenPos(float x, float y) {
    this(ScreenPosModuleJNI.new_ScreenPos__SWIG_1(x, y), true);
  }

  public float getX() {
    return ScreenPosModuleJNI.ScreenPos_getX(swigCPtr, this);
  }

  public float getY() {
    return ScreenPosModuleJNI.ScreenPos_getY(swigCPtr, this);
  }

  /**
   * Setters change the native object itself, so every wrapper holding the same address sees the
   * new value.
   */
  public void setX(float x) {
    ScreenPosModuleJNI.ScreenPos_setX(swigCPtr, this, x);
  }

  public void setY(float y) {
    ScreenPosModuleJNI.ScreenPos_setY(swigCPtr, this, y);
  }

  /**
   * The text form is built on the native side.
   */
  public String toString() {
    return ScreenPosModuleJNI.ScreenPos_toString(swigCPtr, this);
  }
}
