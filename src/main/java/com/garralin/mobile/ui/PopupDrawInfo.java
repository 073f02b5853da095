/*
 * Opaque handle to the native data a popup is drawn with. Java only passes it on, as
 * CustomPopupHandler.onDrawPopup does; this class gives no accessors beyond the pointer and
 * delete.
 */
package com.garralin.mobile.ui;

/**
 * What a popup is drawn with.
 */
public class PopupDrawInfo {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public PopupDrawInfo(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(PopupDrawInfo obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * The native data is freed only when owned; the pointer is then zeroed, so finalize after an
   * explicit delete does nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        PopupDrawInfoModuleJNI.delete_PopupDrawInfo(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
}
