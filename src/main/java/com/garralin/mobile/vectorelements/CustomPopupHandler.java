/*
 * Connects native popup drawing and click handling to Java. Constructing it, or a subclass,
 * creates a native handler and connects it as a director to this object, so native requests to
 * draw a popup or report a click reach the onDrawPopup and onPopupClicked overrides. Each base
 * method uses the plain native call for an exact CustomPopupHandler and the explicit base-class
 * call for subclasses. swigReleaseOwnership and swigTakeOwnership shift who frees the native
 * handler, and swigDirectorDisconnect detaches this object without freeing it.
 */
package com.garralin.mobile.vectorelements;

import com.garralin.mobile.graphics.Bitmap;
import com.garralin.mobile.ui.PopupClickInfo;
import com.garralin.mobile.ui.PopupDrawInfo;
import com.garralin.mobile.utils.Log;

/**
 * Draws and handles clicks on custom popups. Subclass it and override onDrawPopup and
 * onPopupClicked; the library calls the overrides through the director connection made in the
 * constructor.
 */
public class CustomPopupHandler {
  /**
   * Address of the native handler; zero once delete or swigDirectorDisconnect has run.
   */
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public CustomPopupHandler(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(CustomPopupHandler obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        CustomPopupHandlerModuleJNI.delete_CustomPopupHandler(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Ownership is cleared first, so delete only zeroes the pointer and leaves the native handler
   * alive.
   */
  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    // From here on, native code is expected to free the handler; a Java delete only zeroes the
    // pointer.
    CustomPopupHandlerModuleJNI.CustomPopupHandler_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    // Makes Java responsible again, so delete or finalize frees the native handler.
    CustomPopupHandlerModuleJNI.CustomPopupHandler_change_ownership(this, swigCPtr, true);
  }

  public static CustomPopupHandler swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    }
    Object director = CustomPopupHandlerModuleJNI.CustomPopupHandler_swigGetDirectorObject(cPtr, null);
    if (director != null) {
      return (CustomPopupHandler) director;
    }
    String className = CustomPopupHandlerModuleJNI.CustomPopupHandler_swigGetClassName(cPtr, null);
    try {
      Class<?> cls = Class.forName("com.garralin.mobile.vectorelements." + className);
      // The native class name picks a class in this package; a failure is logged and null is
      // returned.
      return (CustomPopupHandler) cls.getDeclaredConstructor(long.class, boolean.class).newInstance(cPtr, cMemoryOwn);
    } catch (Exception e) {
      Log.error("garralin Mobile SDK: Could not instantiate class: " + className + " error: " + e.getMessage());
    }
    return null;
  }

  public CustomPopupHandler() {
    this(CustomPopupHandlerModuleJNI.new_CustomPopupHandler(), true);
    // Runs after this(...) has stored the pointer and ownership, because the director link passes
    // both to native code.
    CustomPopupHandlerModuleJNI.CustomPopupHandler_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

  public Bitmap onDrawPopup(PopupDrawInfo popupDrawInfo) {
    // An exact class test: a subclass always takes the explicit base-class call, whether or not it
    // overrides this method.
    long cPtr = (getClass() == CustomPopupHandler.class) ? CustomPopupHandlerModuleJNI.CustomPopupHandler_onDrawPopup(swigCPtr, this, PopupDrawInfo.getCPtr(popupDrawInfo), popupDrawInfo) : CustomPopupHandlerModuleJNI.CustomPopupHandler_onDrawPopupSwigExplicitCustomPopupHandler(swigCPtr, this, PopupDrawInfo.getCPtr(popupDrawInfo), popupDrawInfo);
    // Zero means no bitmap and gives null. Otherwise the Bitmap is wrapped with ownership true and
    // frees its native object when it is deleted or finalized.
    return (cPtr == 0) ? null : new Bitmap(cPtr, true);
  }

  public boolean onPopupClicked(PopupClickInfo popupClickInfo) {
    // Uses the same exact-class choice as onDrawPopup; the boolean from native code is returned
    // unchanged.
    return (getClass() == CustomPopupHandler.class) ? CustomPopupHandlerModuleJNI.CustomPopupHandler_onPopupClicked(swigCPtr, this, PopupClickInfo.getCPtr(popupClickInfo), popupClickInfo) : CustomPopupHandlerModuleJNI.CustomPopupHandler_onPopupClickedSwigExplicitCustomPopupHandler(swigCPtr, this, PopupClickInfo.getCPtr(popupClickInfo), popupClickInfo);
  }

  public String swigGetClassName() {
    return CustomPopupHandlerModuleJNI.CustomPopupHandler_swigGetClassName(swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return CustomPopupHandlerModuleJNI.CustomPopupHandler_swigGetDirectorObject(swigCPtr, this);
  }
}
