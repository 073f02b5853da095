/*
 * Lets Java code answer native click callbacks: the no-argument constructor creates a native
 * listener and connects this object as its director, so a subclass override of
 * onVectorElementClicked supplies the boolean result. Ownership moves between Java and native code
 * through swigReleaseOwnership and swigTakeOwnership, and delete frees the native listener only
 * while owned.
 */
package com.garralin.mobile.layers;

import com.garralin.mobile.ui.VectorElementClickInfo;
import com.garralin.mobile.utils.Log;

/**
 * Listener for clicks on the vector elements of a layer. Subclass it and override onVectorElementClicked; the library calls the override through the
 * director connection made in the constructor.
 */
public class VectorElementEventListener {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public VectorElementEventListener(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(VectorElementEventListener obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        VectorElementEventListenerModuleJNI.delete_VectorElementEventListener(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected void swigDirectorDisconnect() {
    // Ownership is cleared first so that delete only zeroes the pointer and does not call
    // delete_VectorElementEventListener.
    swigCMemOwn = false;
    delete();
  }

  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    VectorElementEventListenerModuleJNI.VectorElementEventListener_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    // After taking ownership, an explicit delete or finalize frees the native listener.
    VectorElementEventListenerModuleJNI.VectorElementEventListener_change_ownership(this, swigCPtr, true);
  }

  /**
   * A 0 pointer yields null; a Java object already bound to the native listener is returned as is;
   * otherwise reflection loads the named class in this package, and a failure is logged and yields
   * null.
   */
  public static VectorElementEventListener swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    }
    Object director = VectorElementEventListenerModuleJNI.VectorElementEventListener_swigGetDirectorObject(cPtr, null);
    if (director != null) {
      return (VectorElementEventListener) director;
    }
    String className = VectorElementEventListenerModuleJNI.VectorElementEventListener_swigGetClassName(cPtr, null);
    try {
      Class<?> cls = Class.forName("com.garralin.mobile.layers." + className);
      return (VectorElementEventListener) cls.getDeclaredConstructor(long.class, boolean.class).newInstance(cPtr, cMemoryOwn);
    } catch (Exception e) {
      Log.error("garralin Mobile SDK: Could not instantiate class: " + className + " error: " + e.getMessage());
    }
    return null;
  }

  public VectorElementEventListener() {
    this(VectorElementEventListenerModuleJNI.new_VectorElementEventListener(), true);
    // The connect call uses swigCPtr and swigCMemOwn, both set by the this(...) call just before.
    VectorElementEventListenerModuleJNI.VectorElementEventListener_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

  public boolean onVectorElementClicked(VectorElementClickInfo clickInfo) {
    // Dispatch is chosen by runtime class: the base class itself uses the ordinary native call and
    // any subclass the explicit base variant, so a subclass calling super gets the base result.
    return (getClass() == VectorElementEventListener.class) ? VectorElementEventListenerModuleJNI.VectorElementEventListener_onVectorElementClicked(swigCPtr, this, VectorElementClickInfo.getCPtr(clickInfo), clickInfo) : VectorElementEventListenerModuleJNI.VectorElementEventListener_onVectorElementClickedSwigExplicitVectorElementEventListener(swigCPtr, this, VectorElementClickInfo.getCPtr(clickInfo), clickInfo);
  }

  public String swigGetClassName() {
    return VectorElementEventListenerModuleJNI.VectorElementEventListener_swigGetClassName(swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return VectorElementEventListenerModuleJNI.VectorElementEventListener_swigGetDirectorObject(swigCPtr, this);
  }
}
