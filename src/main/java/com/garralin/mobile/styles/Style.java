package com.garralin.mobile.styles;

import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.utils.Log;

/**
 * Base class of the styles of vector elements.
 */
public class Style {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public Style(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(Style obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        StyleModuleJNI.delete_Style(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * The Java object bound to the native object is returned as is; otherwise the native class name
   * picks the class in this package, which needs a (long, boolean) constructor.
   */
  public static Style swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    }
    Object director = StyleModuleJNI.Style_swigGetDirectorObject(cPtr, null);
    if (director != null) {
      return (Style) director;
    }
    String className = StyleModuleJNI.Style_swigGetClassName(cPtr, null);
    try {
      Class<?> cls = Class.forName("com.garralin.mobile.styles." + className);
      return (Style) cls.getDeclaredConstructor(long.class, boolean.class).newInstance(cPtr, cMemoryOwn);
    } catch (Exception e) {
      Log.error("garralin Mobile SDK: Could not instantiate class: " + className + " error: " + e.getMessage());
    }
    return null;
  }

  public String swigGetClassName() {
    return StyleModuleJNI.Style_swigGetClassName(swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return StyleModuleJNI.Style_swigGetDirectorObject(swigCPtr, this);
  }

  public Color getColor() {
    return new Color(StyleModuleJNI.Style_getColor(swigCPtr, this), true);
  }
}
