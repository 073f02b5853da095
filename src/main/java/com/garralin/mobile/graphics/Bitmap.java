/*
 * Holds a native bitmap pointer with an ownership flag; bitmaps come from compressed image data
 * through createFromCompressed or from an existing pointer, and the size getters query the native
 * object on each call.
 */
package com.garralin.mobile.graphics;

import com.garralin.mobile.core.BinaryData;

/**
 * An image handed to the library (marker icons, overlays), kept as an Android bitmap.
 */
public class Bitmap {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public Bitmap(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(Bitmap obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        BitmapModuleJNI.delete_Bitmap(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public static Bitmap createFromCompressed(BinaryData compressedData) {
    long cPtr = BitmapModuleJNI.Bitmap_createFromCompressed(BinaryData.getCPtr(compressedData), compressedData);
    // A 0 pointer, returned when the native side yields no bitmap, becomes null, so callers must
    // check the result before using it.
    return (cPtr == 0) ? null : new Bitmap(cPtr, true);
  }

  public long getWidth() {
    return BitmapModuleJNI.Bitmap_getWidth(swigCPtr, this);
  }

  public long getHeight() {
    return BitmapModuleJNI.Bitmap_getHeight(swigCPtr, this);
  }
}
