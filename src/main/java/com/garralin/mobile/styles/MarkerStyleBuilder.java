/*
 * Configures a native marker style builder and produces MarkerStyle wrappers from it. The
 * no-argument constructor allocates and owns the builder. setSize and setBitmap forward values
 * through swigCPtr, the getters read them back, and buildStyle wraps the style the native builder
 * returns. delete frees an owned builder once and then passes on to BillboardStyleBuilder, and
 * finalize runs it when the wrapper is collected.
 */
package com.garralin.mobile.styles;

import com.garralin.mobile.graphics.Bitmap;
import com.garralin.mobile.utils.Log;

/**
 * Builds marker styles.
 */
public class MarkerStyleBuilder extends BillboardStyleBuilder {
  private transient long swigCPtr;

  public MarkerStyleBuilder(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(MarkerStyleBuilder obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      // A wrapper made with cMemoryOwn false never frees the native builder; it only zeroes its
      // handle.
      if (swigCMemOwn) {
        swigCMemOwn = false;
        MarkerStyleBuilderModuleJNI.delete_MarkerStyleBuilder(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  /**
   * The Java object bound to the native object is returned as is; otherwise the native class name
   * picks the class in this package, which needs a (long, boolean) constructor.
   */
  public static MarkerStyleBuilder swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    }
    Object director = MarkerStyleBuilderModuleJNI.MarkerStyleBuilder_swigGetDirectorObject(cPtr, null);
    if (director != null) {
      return (MarkerStyleBuilder) director;
    }
    String className = MarkerStyleBuilderModuleJNI.MarkerStyleBuilder_swigGetClassName(cPtr, null);
    try {
      Class<?> cls = Class.forName("com.garralin.mobile.styles." + className);
      return (MarkerStyleBuilder) cls.getDeclaredConstructor(long.class, boolean.class).newInstance(cPtr, cMemoryOwn);
    } catch (Exception e) {
      Log.error("garralin Mobile SDK: Could not instantiate class: " + className + " error: " + e.getMessage());
    }
    return null;
  }

  public String swigGetClassName() {
    return MarkerStyleBuilderModuleJNI.MarkerStyleBuilder_swigGetClassName(swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return MarkerStyleBuilderModuleJNI.MarkerStyleBuilder_swigGetDirectorObject(swigCPtr, this);
  }

  /**
   * Marks the newly allocated builder as owned (true), so this wrapper is responsible for freeing
   * it.
   */
  public MarkerStyleBuilder() {
    this(MarkerStyleBuilderModuleJNI.new_MarkerStyleBuilder(), true);
  }

  public void setSize(float size) {
    MarkerStyleBuilderModuleJNI.MarkerStyleBuilder_setSize(swigCPtr, this, size);
  }

  public float getSize() {
    return MarkerStyleBuilderModuleJNI.MarkerStyleBuilder_getSize(swigCPtr, this);
  }

  public void setBitmap(Bitmap bitmap) {
    MarkerStyleBuilderModuleJNI.MarkerStyleBuilder_setBitmap(swigCPtr, this, Bitmap.getCPtr(bitmap), bitmap);
  }

  public Bitmap getBitmap() {
    long cPtr = MarkerStyleBuilderModuleJNI.MarkerStyleBuilder_getBitmap(swigCPtr, this);
    // Each call builds a new owning Bitmap wrapper for a non-zero handle, so two calls give two
    // distinct wrappers.
    return (cPtr == 0) ? null : new Bitmap(cPtr, true);
  }

  public MarkerStyle buildStyle() {
    long cPtr = MarkerStyleBuilderModuleJNI.MarkerStyleBuilder_buildStyle(swigCPtr, this);
    // Handle 0 gives null. Otherwise the class lookup may return a subclass of MarkerStyle or an
    // already bound Java object.
    return (cPtr == 0) ? null : MarkerStyle.swigCreatePolymorphicInstance(cPtr, true);
  }
}
