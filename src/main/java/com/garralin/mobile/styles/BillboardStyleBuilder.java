/*
 * Wraps a native builder for billboard styles, extending StyleBuilder: setters and getters for the
 * anchor point, DPI scaling and overlap hiding forward the stored pointer to
 * BillboardStyleBuilderModuleJNI and keep no values in Java. delete frees the native builder while
 * owned and then chains to StyleBuilder.delete, and swigCreatePolymorphicInstance maps native
 * pointers to wrapper classes in this package.
 */
package com.garralin.mobile.styles;

import com.garralin.mobile.utils.Log;

/**
 * Builder base for billboard styles (markers, labels, texts).
 */
public class BillboardStyleBuilder extends StyleBuilder {
  /**
   * This level's copy of the native pointer, zeroed by delete, after which calls here pass 0 to
   * native code.
   */
  private transient long swigCPtr;

  public BillboardStyleBuilder(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(BillboardStyleBuilder obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        // Clearing ownership first means a second delete, from finalize or a direct call, skips
        // this free.
        BillboardStyleBuilderModuleJNI.delete_BillboardStyleBuilder(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  /**
   * The Java object bound to the native object is returned as is; otherwise the native class name
   * picks the class in this package, which needs a (long, boolean) constructor.
   */
  public static BillboardStyleBuilder swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    }
    // A Java object already bound to the native builder is returned as is, without applying
    // cMemoryOwn.
    Object director = BillboardStyleBuilderModuleJNI.BillboardStyleBuilder_swigGetDirectorObject(cPtr, null);
    if (director != null) {
      return (BillboardStyleBuilder) director;
    }
    String className = BillboardStyleBuilderModuleJNI.BillboardStyleBuilder_swigGetClassName(cPtr, null);
    try {
      Class<?> cls = Class.forName("com.garralin.mobile.styles." + className);
      // Class lookup, constructor lookup and the cast can each throw; all are caught, logged and
      // mapped to null.
      return (BillboardStyleBuilder) cls.getDeclaredConstructor(long.class, boolean.class).newInstance(cPtr, cMemoryOwn);
    } catch (Exception e) {
      Log.error("garralin Mobile SDK: Could not instantiate class: " + className + " error: " + e.getMessage());
    }
    return null;
  }

  public String swigGetClassName() {
    return BillboardStyleBuilderModuleJNI.BillboardStyleBuilder_swigGetClassName(swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return BillboardStyleBuilderModuleJNI.BillboardStyleBuilder_swigGetDirectorObject(swigCPtr, this);
  }

  public void setAnchorPoint(float anchorPointX, float anchorPointY) {
    // Sets both coordinates in one native call, whereas setAnchorPointX and setAnchorPointY each
    // change one.
    BillboardStyleBuilderModuleJNI.BillboardStyleBuilder_setAnchorPoint(swigCPtr, this, anchorPointX, anchorPointY);
  }

  public void setAnchorPointX(float anchorPointX) {
    BillboardStyleBuilderModuleJNI.BillboardStyleBuilder_setAnchorPointX(swigCPtr, this, anchorPointX);
  }

  public void setAnchorPointY(float anchorPointY) {
    BillboardStyleBuilderModuleJNI.BillboardStyleBuilder_setAnchorPointY(swigCPtr, this, anchorPointY);
  }

  public float getAnchorPointX() {
    // Reads the value back from the native builder, not from a Java field.
    return BillboardStyleBuilderModuleJNI.BillboardStyleBuilder_getAnchorPointX(swigCPtr, this);
  }

  public float getAnchorPointY() {
    return BillboardStyleBuilderModuleJNI.BillboardStyleBuilder_getAnchorPointY(swigCPtr, this);
  }

  public void setScaleWithDPI(boolean scaleWithDPI) {
    BillboardStyleBuilderModuleJNI.BillboardStyleBuilder_setScaleWithDPI(swigCPtr, this, scaleWithDPI);
  }

  public void setHideIfOverlapped(boolean hideIfOverlapped) {
    BillboardStyleBuilderModuleJNI.BillboardStyleBuilder_setHideIfOverlapped(swigCPtr, this, hideIfOverlapped);
  }
}
