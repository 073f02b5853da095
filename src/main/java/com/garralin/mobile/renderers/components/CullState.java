/*
 * Holds only a native pointer and an ownership flag; the only constructor takes an existing
 * pointer, and delete frees the native state once, while owned.
 */
package com.garralin.mobile.renderers.components;

/**
 * The visible area the renderer culls against.
 */
public class CullState {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public CullState(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(CullState obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        CullStateModuleJNI.delete_CullState(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
}
