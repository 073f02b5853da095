/*
 * Configures a native polygon style builder and produces PolygonStyle wrappers from it. The
 * no-argument constructor allocates and owns the builder. setLineStyle passes a LineStyle's
 * handle, getLineStyle wraps the current one, and buildStyle wraps the style the native builder
 * returns. delete frees an owned builder once and then continues to StyleBuilder, and finalize
 * runs it when the wrapper is collected.
 */
package com.garralin.mobile.styles;

import com.garralin.mobile.utils.Log;

/**
 * Builds polygon styles.
 */
public class PolygonStyleBuilder extends StyleBuilder {
  private transient long swigCPtr;

  public PolygonStyleBuilder(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(PolygonStyleBuilder obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        PolygonStyleBuilderModuleJNI.delete_PolygonStyleBuilder(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  /**
   * The Java object bound to the native object is returned as is; otherwise the native class name
   * picks the class in this package, which needs a (long, boolean) constructor.
   */
  public static PolygonStyleBuilder swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    }
    Object director = PolygonStyleBuilderModuleJNI.PolygonStyleBuilder_swigGetDirectorObject(cPtr, null);
    if (director != null) {
      return (PolygonStyleBuilder) director;
    }
    String className = PolygonStyleBuilderModuleJNI.PolygonStyleBuilder_swigGetClassName(cPtr, null);
    try {
      Class<?> cls = Class.forName("com.garralin.mobile.styles." + className);
      return (PolygonStyleBuilder) cls.getDeclaredConstructor(long.class, boolean.class).newInstance(cPtr, cMemoryOwn);
    } catch (Exception e) {
      Log.error("garralin Mobile SDK: Could not instantiate class: " + className + " error: " + e.getMessage());
    }
    return null;
  }

  public String swigGetClassName() {
    return PolygonStyleBuilderModuleJNI.PolygonStyleBuilder_swigGetClassName(swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return PolygonStyleBuilderModuleJNI.PolygonStyleBuilder_swigGetDirectorObject(swigCPtr, this);
  }

  /**
   * The new native builder is marked as owned (true), so this wrapper frees it.
   */
  public PolygonStyleBuilder() {
    this(PolygonStyleBuilderModuleJNI.new_PolygonStyleBuilder(), true);
  }

  public void setLineStyle(LineStyle lineStyle) {
    // LineStyle.getCPtr turns a null lineStyle into handle 0, so a null argument reaches native
    // code instead of failing in Java.
    PolygonStyleBuilderModuleJNI.PolygonStyleBuilder_setLineStyle(swigCPtr, this, LineStyle.getCPtr(lineStyle), lineStyle);
  }

  public LineStyle getLineStyle() {
    long cPtr = PolygonStyleBuilderModuleJNI.PolygonStyleBuilder_getLineStyle(swigCPtr, this);
    // Each call makes a new LineStyle wrapper marked as owner, unless the lookup finds a bound
    // Java object.
    return (cPtr == 0) ? null : LineStyle.swigCreatePolymorphicInstance(cPtr, true);
  }

  public PolygonStyle buildStyle() {
    long cPtr = PolygonStyleBuilderModuleJNI.PolygonStyleBuilder_buildStyle(swigCPtr, this);
    // Handle 0 gives null. Otherwise the wrapper class named by the native object is used.
    return (cPtr == 0) ? null : PolygonStyle.swigCreatePolymorphicInstance(cPtr, true);
  }
}
