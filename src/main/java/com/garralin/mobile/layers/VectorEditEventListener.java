/*
 * Lets Java code receive native edit callbacks: the no-argument constructor creates a native
 * listener and connects this object as its director, so subclasses can override onElementModified.
 * The ownership methods update the Java flag and the native side together, and delete frees the
 * native listener only while owned.
 */
package com.garralin.mobile.layers;

import com.garralin.mobile.vectorelements.VectorElement;
import com.garralin.mobile.utils.Log;

/**
 * Listener for edits of the selected element of an editable layer. Subclass it and override onElementModified; the library calls the override through the
 * director connection made in the constructor.
 */
public class VectorEditEventListener {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public VectorEditEventListener(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(VectorEditEventListener obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        VectorEditEventListenerModuleJNI.delete_VectorEditEventListener(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected void swigDirectorDisconnect() {
    // With the flag cleared, delete skips the native free and just zeroes swigCPtr.
    swigCMemOwn = false;
    delete();
  }

  public void swigReleaseOwnership() {
    // Once released, delete and finalize no longer free the native listener from Java.
    swigCMemOwn = false;
    VectorEditEventListenerModuleJNI.VectorEditEventListener_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    VectorEditEventListenerModuleJNI.VectorEditEventListener_change_ownership(this, swigCPtr, true);
  }

  /**
   * A 0 pointer gives null and a bound Java object is returned as is; otherwise the native class
   * name picks a class in this package, and any reflection failure is logged and yields null.
   */
  public static VectorEditEventListener swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    }
    Object director = VectorEditEventListenerModuleJNI.VectorEditEventListener_swigGetDirectorObject(cPtr, null);
    if (director != null) {
      return (VectorEditEventListener) director;
    }
    String className = VectorEditEventListenerModuleJNI.VectorEditEventListener_swigGetClassName(cPtr, null);
    try {
      Class<?> cls = Class.forName("com.garralin.mobile.layers." + className);
      return (VectorEditEventListener) cls.getDeclaredConstructor(long.class, boolean.class).newInstance(cPtr, cMemoryOwn);
    } catch (Exception e) {
      Log.error("garralin Mobile SDK: Could not instantiate class: " + className + " error: " + e.getMessage());
    }
    return null;
  }

  public VectorEditEventListener() {
    this(VectorEditEventListenerModuleJNI.new_VectorEditEventListener(), true);
    // Connecting needs swigCPtr, which the this(...) call has already set.
    VectorEditEventListenerModuleJNI.VectorEditEventListener_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

  public void onElementModified(VectorElement element) {
    // A plain VectorEditEventListener takes the ordinary native entry and any subclass takes the
    // explicit one, so super.onElementModified inside an override reaches the base behaviour.
    if (getClass() == VectorEditEventListener.class) {
       VectorEditEventListenerModuleJNI.VectorEditEventListener_onElementModified(swigCPtr, this, VectorElement.getCPtr(element), element);
    } else {
      VectorEditEventListenerModuleJNI.VectorEditEventListener_onElementModifiedSwigExplicitVectorEditEventListener(swigCPtr, this, VectorElement.getCPtr(element), element);
    }
  }

  public String swigGetClassName() {
    return VectorEditEventListenerModuleJNI.VectorEditEventListener_swigGetClassName(swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return VectorEditEventListenerModuleJNI.VectorEditEventListener_swigGetDirectorObject(swigCPtr, this);
  }
}
