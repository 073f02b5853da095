/*
 * Java side of a native click listener for NML model LOD trees. The no-argument constructor builds
 * a native listener and connects it to this Java object, so native clicks reach
 * onNMLModelLODTreeClicked, including subclass overrides. Ownership can move between the two sides
 * through swigTakeOwnership and swigReleaseOwnership. delete frees the native object only while
 * Java owns it.
 */
package com.garralin.mobile.layers;

import com.garralin.mobile.ui.NMLModelLODTreeClickInfo;
import com.garralin.mobile.utils.Log;

public class NMLModelLODTreeEventListener {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  public NMLModelLODTreeEventListener(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(NMLModelLODTreeEventListener obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }


  /**
   * Same lookup as Layer.swigCreatePolymorphicInstance: an attached Java listener is returned
   * directly, and otherwise a class named after the native type is built by reflection. Failures
   * are logged and give null.
   */
  public static NMLModelLODTreeEventListener swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    }
    Object director = NMLModelLODTreeEventListenerModuleJNI.NMLModelLODTreeEventListener_swigGetDirectorObject(cPtr, null);
    if (director != null) {
      return (NMLModelLODTreeEventListener)director;
    }

    String swigClassName = NMLModelLODTreeEventListenerModuleJNI.NMLModelLODTreeEventListener_swigGetClassName(cPtr, null);
    String swigJavaClassName = "com.garralin.mobile.layers." + swigClassName;
    Class  swigJavaClass = null;
    NMLModelLODTreeEventListener instance = null;
    try {
      swigJavaClass = Class.forName(swigJavaClassName);
    } catch (Exception e) {
      Log.error("garralin Mobile SDK: Could not instantiate class: " + swigClassName + " error: " + e.getMessage());
    }
    if (swigJavaClass == null) {
      return null;
    }
    Class[] paramTypes = { Long.TYPE, Boolean.TYPE };
    Object[] params = { cPtr, cMemoryOwn };

    try {
      instance = (NMLModelLODTreeEventListener) swigJavaClass.getDeclaredConstructor(paramTypes).newInstance(params);
    } catch (Exception e) {
      Log.error("garralin Mobile SDK: Could not instantiate class: " + swigClassName + " error: " + e.getMessage());
    }
    return instance;
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        NMLModelLODTreeEventListenerModuleJNI.delete_NMLModelLODTreeEventListener(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public NMLModelLODTreeEventListener() {
    this(NMLModelLODTreeEventListenerModuleJNI.new_NMLModelLODTreeEventListener(), true);
    // Must run after this() has set the handle. It links the native object to this Java object so
    // native calls reach Java overrides.
    NMLModelLODTreeEventListenerModuleJNI.NMLModelLODTreeEventListener_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public boolean onNMLModelLODTreeClicked(NMLModelLODTreeClickInfo clickInfo) {
    // On the base class, the native virtual call is made. On a subclass, the explicit base
    // implementation is called instead, so a subclass override that calls super does not loop back
    // into Java.
    return (getClass() == NMLModelLODTreeEventListener.class) ? NMLModelLODTreeEventListenerModuleJNI.NMLModelLODTreeEventListener_onNMLModelLODTreeClicked(swigCPtr, this, NMLModelLODTreeClickInfo.getCPtr(clickInfo), clickInfo) : NMLModelLODTreeEventListenerModuleJNI.NMLModelLODTreeEventListener_onNMLModelLODTreeClickedSwigExplicitNMLModelLODTreeEventListener(swigCPtr, this, NMLModelLODTreeClickInfo.getCPtr(clickInfo), clickInfo);
  }

  /**
   * Clears ownership before delete, so the handle is dropped without freeing the native object.
   */
  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

  public String swigGetClassName() {
    return NMLModelLODTreeEventListenerModuleJNI.NMLModelLODTreeEventListener_swigGetClassName(swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return NMLModelLODTreeEventListenerModuleJNI.NMLModelLODTreeEventListener_swigGetDirectorObject(swigCPtr, this);
  }

  /**
   * Updates the Java flag and the native side together so both agree on who frees the object.
   */
  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    NMLModelLODTreeEventListenerModuleJNI.NMLModelLODTreeEventListener_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    NMLModelLODTreeEventListenerModuleJNI.NMLModelLODTreeEventListener_change_ownership(this, swigCPtr, true);
  }

}
