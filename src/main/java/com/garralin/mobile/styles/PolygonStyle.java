/*
 * Wraps a native polygon style and exposes the line style of its outline. Calls pass swigCPtr to
 * native code, and getLineStyle wraps the returned handle through LineStyle's class lookup. delete
 * frees the native object once when owned and continues to Style, and finalize runs it when the
 * wrapper is collected.
 */
package com.garralin.mobile.styles;

import com.garralin.mobile.utils.Log;

/**
 * Style of polygons: fill colour and outline.
 */
public class PolygonStyle extends Style {
  private transient long swigCPtr;

  public PolygonStyle(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(PolygonStyle obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    // Synchronized and idempotent: the first call clears ownership and the handle, and later calls
    // only reach Style's delete.
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        PolygonStyleModuleJNI.delete_PolygonStyle(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  /**
   * The Java object bound to the native object is returned as is; otherwise the native class name
   * picks the class in this package, which needs a (long, boolean) constructor.
   */
  public static PolygonStyle swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    }
    Object director = PolygonStyleModuleJNI.PolygonStyle_swigGetDirectorObject(cPtr, null);
    if (director != null) {
      return (PolygonStyle) director;
    }
    // If the named class cannot be found or built, the failure is logged and null is returned
    // instead of throwing.
    String className = PolygonStyleModuleJNI.PolygonStyle_swigGetClassName(cPtr, null);
    try {
      Class<?> cls = Class.forName("com.garralin.mobile.styles." + className);
      return (PolygonStyle) cls.getDeclaredConstructor(long.class, boolean.class).newInstance(cPtr, cMemoryOwn);
    } catch (Exception e) {
      Log.error("garralin Mobile SDK: Could not instantiate class: " + className + " error: " + e.getMessage());
    }
    return null;
  }

  public String swigGetClassName() {
    return PolygonStyleModuleJNI.PolygonStyle_swigGetClassName(swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return PolygonStyleModuleJNI.PolygonStyle_swigGetDirectorObject(swigCPtr, this);
  }

  public LineStyle getLineStyle() {
    long cPtr = PolygonStyleModuleJNI.PolygonStyle_getLineStyle(swigCPtr, this);
    // Handle 0 means there is no outline style and gives null. Otherwise the returned LineStyle is
    // created as owner (true).
    return (cPtr == 0) ? null : LineStyle.swigCreatePolymorphicInstance(cPtr, true);
  }
}
